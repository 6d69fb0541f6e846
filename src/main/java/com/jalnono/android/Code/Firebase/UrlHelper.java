package com.jalnono.android.Code.Firebase;

/**
 * Endpoint addresses. Every path is appended directly to Url_BaseURL.
 */
public class UrlHelper {


    /**
     * The trailing slash is needed, since paths are concatenated without a separator, e.g. base +
     * "getAppData".
     * The system property jalnono.backend.url points it at another backend, e.g. a local one.
     */
    public static final String Url_BaseURL = System.getProperty("jalnono.backend.url", "https://functions.backend.example/");
    public static final String Url_GetPackageInfo = Url_BaseURL + "getAppData";
    public static final String Url_GetPackageListInfo = Url_BaseURL + "getAppDataList";
    public static final String URL_feedback = Url_BaseURL + "putUserImprovementData";
    public static final String URL_Rawevents = Url_BaseURL + "putNotificationEvent";
    public static final String URL_NewRawevents = Url_BaseURL + "putNotificationEventList";


    private static final UrlHelper ourInstance = new UrlHelper();

    public static UrlHelper getInstance() {
        return ourInstance;
    }
}
