/* Stand-in for the Android HTTP helper of google-api-client-android (not served here): hands on to the served NetHttpTransport. */
package com.google.api.client.extensions.android.http;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;

public class AndroidHttp {

    public static HttpTransport newCompatibleTransport() {
        return new NetHttpTransport();
    }
}
