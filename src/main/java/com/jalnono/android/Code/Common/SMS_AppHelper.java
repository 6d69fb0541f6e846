/*
 * Returns the package name of the default SMS app, as Telephony.Sms reports it.
 */
package com.jalnono.android.Code.Common;

import android.content.Context;
import android.provider.Telephony;

public class SMS_AppHelper {

    public static String GetDefault_SMS_PACKAGENAME(Context context) {
        String defaultApplication = Telephony.Sms.getDefaultSmsPackage(context);
        return defaultApplication;
    }
}
