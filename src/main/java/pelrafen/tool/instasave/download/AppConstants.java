/*
 * Holds app-wide settings as public static fields: preference file and key names, host and URL
 * strings for post pages and for the app's own server, media type tags that the download code
 * compares, folder names for saved media, and notification and ad values. There are no methods.
 * Every field is a mutable static, so any class can read it or reassign it.
 */
package pelrafen.tool.instasave.download;

public class AppConstants {
    public static String preferenceFileName = "instasave_preferenece";
    public static String stringPrefsName = "instasave_string";
    public static String campaignCancelNumberKey = "instasave_campaign_cancel_number";
    public static String removeAdsPurchasedKey = "remove_ads_purchased";
    public static String showcaseShownKey = "showcase_showed";
    public static String disableDeleteDialogKey = "disable_delete_dialog";
    public static String disableCaptionDialogKey = "disable_caption_dialog";
    public static String disableAdsDialogKey = "disable_ads_dialog";
    public static String mediaCountKey = "media_count";
    public static String useServerFetchKey = "use_server_fetch";
    public static String instasaveDirectoryKey = "instasave_directory";
    public static String lastPromoShowKey = "last_promo_show";
    public static String firstTimeAppOpenKey = "first_time_app_open";
    public static String lastRateAppShowKey = "last_rate_app_show";
    public static String disableAdsDialogAltKey = "disable_ads_dialog";
    public static String enableAutoSaveKey = "enable_auto_save";
    public static String showNewBrandKey = "show_new_brand";
    public static String instagramHost = "instagram.com";
    public static String instasaveBaseUrl = "http://photo-keeper.example";
    /**
     * This value is built once, when the class initialises, by appending "/media/" to
     * instasaveBaseUrl. The fields are not final, so reassigning instasaveBaseUrl later does not
     * change this value, saveByIdUrl or checkVersionUrl, which are derived the same way.
     */
    public static String instasaveApiUrl = instasaveBaseUrl + "/media/";
    /**
     * imageType and videoType are the tags that InstaDownloader passes to setType and tests with
     * equals. Changing either string therefore changes how downloaded items are classified.
     */
    public static String imageType = "image";
    public static String videoType = "video";
    public static boolean adsEnabled = true;
    public static String quickSaveVideosPath = "/QuickSave Videos/";
    public static String quickSaveFolderName = "QuickSave";
    /**
     * This evaluates to "/QuickSave/". When no save directory is stored, downloadMediaFile appends
     * it to the external storage directory, giving a folder path that ends in /QuickSave/.
     */
    public static String quickSaveFolderPath = "/" + quickSaveFolderName + "/";
    public static String saveByIdUrl = instasaveBaseUrl+"/savebyid/";
    public static String checkVersionUrl = instasaveApiUrl+"check_version/";
    public static String instagramPackage = "com.instagram.android";
    public static String instagramHttpsWwwUrl = "https://www.instagram.com";
    public static String instagramHttpsUrl = "https://instagram.com";
    public static String instagramHttpWwwUrl = "http://www.instagram.com";
    public static String instagramHttpUrl = "http://instagram.com";
    public static String instagramHostAlt = "instagram.com";
    public static String backupFileName = "backup.inst";
    public static String encryptedBlobA = "Hsnxcn1lBG5HTpBgtFcVsWzgVuznIxT+4Jp1oisVUuuV4l4GdQsyOrxQHK8p8P3Wj4PFBY/j4s7Toea3OEEbZTRdoWJheHmOVBngJ8D56mCCbTPgHjXrWLOZ";
    public static String encryptedBlobB = "OJpCYWA3JkyRpcPifu0rMQ+smsG2zeRo70NMIrA0V4HPQYGCpB4WvrkdSQoGjuUhcGB0FbQsIc2jmrUwi0Mvq65Z0391ey7qpwNbpTh6u52WOzQPIP4mOUJ8805fWzTg1ytaH3/U6DtrGM85";
    public static String youtubeTutorialUrl = "https://www.youtube.com/watch?v=JadKDmbjhq8";
    public static int defaultNotificationId = 1989;
    public static String notificationKey = "notification_key";
    public static long interstitialFrequency = 6;
    public static String instagramPostUrlPrefix = "https://www.instagram.com/p/";
    public static String instagramHandleSuffix = "@sample.handle";
}
