package com.jalnono.android.Code.Firebase;

import android.os.Build;
import android.os.Bundle;

import com.jalnono.android.Code.Common.Constants;
import com.jalnono.android.Code.Helpers.ObfiscationHelper;
import com.jalnono.android.Code.JalnonoApp;

/**
 * Builds the telemetry bundles: the device facts every event carries.
 */
public class BundleHelper {
    private static final BundleHelper ourInstance = new BundleHelper();

    public static BundleHelper getInstance() {
        return ourInstance;
    }

    /**
     * A new Bundle on every call, so callers may add their own keys to it.
     */
    public Bundle GetDeviceBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.MANUFACTURER, Build.MANUFACTURER);
        bundle.putString(Constants.MODEL, Build.MODEL);
        bundle.putString(Constants.DEVICENAME, Build.DEVICE);
        bundle.putInt("SDK", Build.VERSION.SDK_INT);
        bundle.putString("Client", Constants.clientId);
        JalnonoApp app = JalnonoApp.getInstance();
        if (app != null) {
            try {
                bundle.putString("AppVersion", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
            } catch (Exception ignore) {
            }
            bundle.putString("Country", app.GetCountry());
            bundle.putString("Language", app.GetLanguage());
        }
        return bundle;
    }

    /**
     * The device bundle plus the notification's key, masked like every other text that leaves
     * the device.
     */
    public Bundle GetGenericNotificationBundle(String notificationKey) {
        Bundle bundle = GetDeviceBundle();
        bundle.putString("NotificationKey", ObfiscationHelper.getInstance().Obfiscate(notificationKey));
        return bundle;
    }
}
