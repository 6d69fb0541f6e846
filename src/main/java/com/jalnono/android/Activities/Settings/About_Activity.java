/*
 * Builds the About screen: onCreate reads the package version, binds each row and social icon in
 * the layout to a click listener, then writes the version into its label. The document rows
 * (privacy, terms, FAQ, third-party licences, what's new) all open GenericHTMLActivity and differ
 * only in the App_HTMLContentType extra they pass. The social icons and the beta row fire external
 * intents, several of which try a particular app or URI scheme before a plain web address. Each
 * listener that starts an activity catches its own exceptions and logs them through LoggingHelper,
 * so a failed launch leaves the user on this screen.
 */
package com.jalnono.android.Activities.Settings;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnono.android.Activities.Common.GenericHTMLActivity;
import com.jalnono.android.Activities.Common.JalnonoRootActivity;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.Entities.Enums.Common.App_HTMLContentType;
import com.jalnono.android.R;

public class About_Activity extends JalnonoRootActivity {

    final private String TAG = "Act_About";

    /**
     * These are public and non-final, so getFacebookPageURL reads whatever values they hold at
     * click time. FACEBOOK_URL serves both as the web fallback and as the href inside the app deep
     * link, while FACEBOOK_PAGE_ID is used only for older app versions.
     */
    public static String FACEBOOK_URL = "https://www.facebook.com/exampleapp";
    public static String FACEBOOK_PAGE_ID = "Example Page";

    ImageButton imgbtn_back;
    private TextView txt_version;

    /**
     * Both fields stay null if getVersionInfo cannot find the package, and LoadData then shows
     * them through string concatenation as the text null.
     */
    private String versionName, versionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_about);
        // Order matters here: SetControls must run before LoadData because it assigns txt_version,
        // and getVersionInfo must run before LoadData because LoadData only reads the fields it
        // fills. Swapping either pair causes a NullPointerException or a label reading null.
        getVersionInfo();
        SetControls();
        LoadData();
    }

    View.OnClickListener BackPressed_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Looks up this app's own PackageInfo with no extra flags. The integer versionCode is turned
     * into a string, so a versionName of 2.1 with code 37 is later shown as 2.1 ( 37 ).
     */
    private void getVersionInfo() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            LoggingHelper.LogError(TAG, e);
        }
    }

    void LoadData() {
        txt_version.setText(versionName + " ( " + versionCode + " )");
    }

    /**
     * Finds each view by id and attaches the matching listener field. Instance field initialisers
     * run when the activity object is constructed, so every listener is already non-null here. An
     * id missing from activity_settings_about gives null, and the following setOnClickListener
     * would then throw.
     */
    void SetControls() {
        imgbtn_back = findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(BackPressed_list);

        txt_version = findViewById(R.id.About_txt_versionno);
        RelativeLayout privacyLayout = findViewById(R.id.About_PrivacyLayout);
        privacyLayout.setOnClickListener(privacylist);

        RelativeLayout termsLayout = findViewById(R.id.About_TermsLayout);
        termsLayout.setOnClickListener(termslist);

        RelativeLayout faqLayout = findViewById(R.id.About_FAQLayout);
        faqLayout.setOnClickListener(faq_list);

        RelativeLayout thirdpartLayout = findViewById(R.id.About_ThirdPartyLayout);
        thirdpartLayout.setOnClickListener(thirdparty_list);

        RelativeLayout joinbetaLayout = findViewById(R.id.About_JoinBetaLayout);
        joinbetaLayout.setOnClickListener(joinbeta__list);

        RelativeLayout whatesnewsLayout = findViewById(R.id.Profile_whatsnewsLayout);
        whatesnewsLayout.setOnClickListener(whatsnewclick_list);

        RelativeLayout devoptionsLayout = findViewById(R.id.Profile_devoptionsLayout);
        devoptionsLayout.setOnClickListener(devoptionslick_list);

        // The developer options row is shown only when JalnonoApp reports a beta build, and GONE
        // also removes its space from the layout.
        if (JalnonoApp.getInstance().isBetaBuild()) {
            devoptionsLayout.setVisibility(View.VISIBLE);
        } else {
            devoptionsLayout.setVisibility(View.GONE);
        }

        devoptionsLayout.invalidate();

        ImageView Facebook = findViewById(R.id.About_social_fb_img);
        ImageView Instagram = findViewById(R.id.About_social_insta_img);
        ImageView Website = findViewById(R.id.About_social_website_img);
        ImageView Twitter = findViewById(R.id.About_social_twitter_img);
        ImageView Telegram = findViewById(R.id.About_social_telegram_img);

        Website.setOnClickListener(Social_website_list);
        Facebook.setOnClickListener(Social_FB_list);
        Instagram.setOnClickListener(Social_insta_list);
        Twitter.setOnClickListener(Social_twitter_list);
        Telegram.setOnClickListener(Social_telegram_list);
    }

    View.OnClickListener whatsnewclick_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(getApplicationContext(), GenericHTMLActivity.class);
                // setFlags replaces every flag on the intent, so this launch carries only
                // CLEAR_TOP, while the other document rows use NEW_TASK alone.
                intent.putExtra(getString(R.string.code_HTMLContentType), App_HTMLContentType.WhatsNew);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The event is sent only after startActivity returns, so a launch that throws logs
                // the error and records no event.
                TelemetryEngine.GetInstance().Send_Event_Async("UI_Settings_WhatsNewClick", null);
            } catch (Exception ex) {
                LoggingHelper.LogError(TAG, ex);
            }

        }
    };

    View.OnClickListener privacylist = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(getApplicationContext(), GenericHTMLActivity.class);
                intent.putExtra(getString(R.string.code_HTMLContentType), App_HTMLContentType.PrivacyPolicy);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception ex) {
                LoggingHelper.LogError(TAG, ex);
            }
        }
    };
    View.OnClickListener termslist = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(getApplicationContext(), GenericHTMLActivity.class);
                intent.putExtra(getString(R.string.code_HTMLContentType), App_HTMLContentType.Terms);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception ex) {
                LoggingHelper.LogError(TAG, ex);
            }
        }
    };

    View.OnClickListener devoptionslick_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Opens the developer screen with no extras. Its row is visible only on beta
                // builds, as set in SetControls.
                Intent intent = new Intent(getApplicationContext(), DevOptionsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                TelemetryEngine.GetInstance().Send_Event_Async("UI_Settings_devoptionsClick", null);
            } catch (Exception ex) {
                LoggingHelper.LogError(TAG, ex);
            }
        }
    };

    View.OnClickListener thirdparty_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(getApplicationContext(), GenericHTMLActivity.class);
                intent.putExtra(getString(R.string.code_HTMLContentType), App_HTMLContentType.ThirdPartLicense);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception ex) {
                LoggingHelper.LogError(TAG, ex);
            }
        }
    };

    View.OnClickListener Social_FB_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent facebookIntent;
            try {
                facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getFacebookPageURL(getApplicationContext())));
                startActivity(facebookIntent);
            } catch (Exception ex) {
                LoggingHelper.LogError(TAG, ex);
            }
        }
    };
    View.OnClickListener Social_website_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app.example"));
                // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed
                // for both starts below. The flag is kept when setPackage(null) is used in the
                // fallback.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // firstly try to open in chrome
                launchIntent.setPackage("com.android.chrome");

                try {
                    getApplicationContext().startActivity(launchIntent);
                } catch (ActivityNotFoundException ex) {
                    // chrome is not installed, let it be resolved normally
                    launchIntent.setPackage(null);
                    getApplicationContext().startActivity(launchIntent);
                }

            } catch (Exception ex) {
                LoggingHelper.LogError(TAG, ex);
            }

        }
    };
    View.OnClickListener Social_twitter_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The twitter scheme resolves only when some app registers it. Any exception,
                // including ActivityNotFoundException, falls through to the https profile link,
                // and only a failure of that second start is logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=exampleapp"));
                startActivity(intent);

            } catch (Exception e) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/exampleapp")));
                } catch (Exception e1) {
                    LoggingHelper.LogError(TAG, e1);
                }
            }
        }
    };
    View.OnClickListener Social_telegram_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // If the first start fails, the same link is started once more, and only the
                // second error is logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/exampleapp"));
                startActivity(intent);

            } catch (Exception e) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/exampleapp")));
                } catch (Exception e1) {
                    LoggingHelper.LogError(TAG, e1);
                }
            }
        }
    };
    View.OnClickListener Social_insta_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Uri uri = Uri.parse("http://instagram.com/_u/exampleapp");
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                // Restricting the intent to the Instagram package makes startActivity throw
                // ActivityNotFoundException when that app is absent. That triggers the plain
                // profile URL with no package set, which any browser may open.
                likeIng.setPackage("com.instagram.android");

                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/exampleapp")));
                }

            } catch (Exception ex) {
                LoggingHelper.LogError(TAG, ex);
            }

        }
    };
    View.OnClickListener joinbeta__list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {


                try {
                    Intent chromeIntent = new Intent(Intent.ACTION_MAIN);
                    // An explicit component targets Chrome's launcher activity directly, with the
                    // testing page as data. If Chrome or that component is absent,
                    // ActivityNotFoundException switches to an ordinary VIEW intent that any
                    // handler may take; other exceptions reach the outer catch and are logged.
                    chromeIntent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                    chromeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    chromeIntent.setData(Uri.parse("https://play.google.com/apps/testing/com.example.app/join"));
                    startActivity(chromeIntent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/apps/testing/com.example.app/join"));
                    startActivity(i);
                }

            } catch (Exception ex) {
                LoggingHelper.LogError(TAG, ex);
            }
        }
    };

    View.OnClickListener faq_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(getApplicationContext(), GenericHTMLActivity.class);
                intent.putExtra(getString(R.string.code_HTMLContentType), App_HTMLContentType.FAQ);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception ex) {
                LoggingHelper.LogError(TAG, ex);
            }
        }
    };

    public String getFacebookPageURL(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
    }

}
