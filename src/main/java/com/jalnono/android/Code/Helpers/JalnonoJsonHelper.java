/*
 * Reads two JSON assets into lists of strings and caches each one in the process-wide instance, so
 * an asset is read again only after a failed load. Both public loaders share
 * LoadStringArrayFromAsset and differ only in the file and the array key.
 */
package com.jalnono.android.Code.Helpers;

import android.content.Context;

import com.google.common.io.ByteStreams;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the promotional keyword and number-pattern lists from the assets once and keeps them.
 */
public class JalnonoJsonHelper {
    private static final String TAG = "JalnonoJsonHelper";
    private static JalnonoJsonHelper mInstance;
    private List<String> promotionalKeywords;
    private List<String> promotionalNumberPatterns;

    /**
     * Only creating the instance is synchronized. The lazy loads below are not, so first calls
     * from two threads may each read the asset, and the later result is kept.
     */
    public static synchronized JalnonoJsonHelper getInstance() {
        if (mInstance == null) {
            mInstance = new JalnonoJsonHelper();
        }
        return mInstance;
    }

    /**
     * promotional_keywords.json: {"PromotionalKeywords": ["sale", ...]}.
     */
    public List<String> LoadPromotionalKeywordJSONFromAsset(Context context) {
        // A null cache means the list was never loaded or the last load failed. A loaded but empty
        // array is kept and not read again.
        if (promotionalKeywords == null) {
            promotionalKeywords = LoadStringArrayFromAsset(context, "promotional_keywords.json", "PromotionalKeywords");
        }
        return promotionalKeywords;
    }

    /**
     * promotional_number_patterns.json: {"PromotionalNumberPatterns": ["<regular expression>", ...]}.
     */
    public List<String> LoadPromotionalNumberPatternJSONFromAsset(Context context) {
        if (promotionalNumberPatterns == null) {
            promotionalNumberPatterns = LoadStringArrayFromAsset(context, "promotional_number_patterns.json", "PromotionalNumberPatterns");
        }
        return promotionalNumberPatterns;
    }

    /**
     * A missing or malformed asset is logged and gives null, so the next call tries again.
     */
    private List<String> LoadStringArrayFromAsset(Context context, String assetName, String arrayName) {
        try (InputStream is = context.getAssets().open(assetName)) {
            // The whole file is decoded as UTF-8 and must be an object holding the named array;
            // otherwise the parse throws and the catch returns null.
            JSONArray array = new JSONObject(new String(ByteStreams.toByteArray(is), StandardCharsets.UTF_8)).getJSONArray(arrayName);
            List<String> values = new ArrayList<>();
            for (int i = 0; i < array.length(); ++i) {
                values.add(array.getString(i));
            }
            return values;
        } catch (Exception ex) {
            LoggingHelper.LogError(TAG, ex, true);
            return null;
        }
    }
}
