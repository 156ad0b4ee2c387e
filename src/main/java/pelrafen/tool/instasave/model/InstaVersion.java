/*
 * Holds a configuration record that Gson fills from JSON: feature switches, a version number, a
 * post prefix, message text, a demo video URL, a package name and an interstitial frequency. Each
 * annotated field reads the snake_case key named in its SerializedName. The version and message
 * fields read the keys "version" and "message" by field name. A key missing from the JSON leaves
 * its field at the Java default: false for booleans, 0 for the numbers and null for strings. The
 * getters and setters only read and write these fields.
 */
package pelrafen.tool.instasave.model;

import com.google.gson.annotations.SerializedName;

public class InstaVersion {

    @SerializedName("use_server_fetch")
    boolean useServerFetch;

    /**
     * Matched to the JSON key "version" by field name, since it has no annotation.
     */
    int version;

    @SerializedName("instagram_post_prefix")
    String igPostPrefix;

    @SerializedName("default_profile_pic_crawler")
    boolean defaultProfilePicCrawler;

    @SerializedName("show_introduce_quicksave")
    boolean showIntroduceQuicksave;

    @SerializedName("show_love_app_toolbar")
    boolean showLoveAppToolbar;

    String message;

    @SerializedName("force_update")
    boolean forceUpdate;

    @SerializedName("demo_video_url")
    String demoVideoUrl;

    @SerializedName("should_show_rate_app")
    boolean shouldShowRateApp;

    @SerializedName("should_migrate")
    boolean shouldMigrate;

    @SerializedName("new_package")
    String newPackage;

    /**
     * The field is named isPromo, but its getter is isPromo() and its setter is setPromo, while
     * Gson uses the key "is_promo".
     */
    @SerializedName("is_promo")
    boolean isPromo;

    @SerializedName("new_campaign")
    boolean newCampaign;

    @SerializedName("disable_interstitial_onstart")
    boolean disableInterstitialOnStart;

    /**
     * Read as a long, so a JSON value larger than the int range still fits.
     */
    @SerializedName("interstitial_frequency")
    long interstitialFrequency;

    /**
     * Returns the raw number read from JSON; this class gives it no unit and no bounds.
     */
    public long getInterstitialFrequency() {
        return interstitialFrequency;
    }

    public String getDemoVideoUrl() {
        return demoVideoUrl;
    }

    public String getIgPostPrefix() {
        return igPostPrefix;
    }

    public String getMessage() {
        return message;
    }

    public String getNewPackage() {
        return newPackage;
    }

    public int getVersion() {
        return version;
    }

    public boolean isDefaultProfilePicCrawler() {
        return defaultProfilePicCrawler;
    }

    public boolean isDisableInterstitialOnStart() {
        return disableInterstitialOnStart;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean isNewCampaign() {
        return newCampaign;
    }

    public boolean isPromo() {
        return isPromo;
    }

    public boolean isShouldMigrate() {
        return shouldMigrate;
    }

    public boolean isShouldShowRateApp() {
        return shouldShowRateApp;
    }

    public boolean isShowIntroduceQuicksave() {
        return showIntroduceQuicksave;
    }

    public boolean isShowLoveAppToolbar() {
        return showLoveAppToolbar;
    }

    public boolean isUseServerFetch() {
        return useServerFetch;
    }

    public void setDefaultProfilePicCrawler(boolean defaultProfilePicCrawler) {
        this.defaultProfilePicCrawler = defaultProfilePicCrawler;
    }

    public void setDemoVideoUrl(String demoVideoUrl) {
        this.demoVideoUrl = demoVideoUrl;
    }

    public void setDisableInterstitialOnStart(boolean disableInterstitialOnStart) {
        this.disableInterstitialOnStart = disableInterstitialOnStart;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setIgPostPrefix(String igPostPrefix) {
        this.igPostPrefix = igPostPrefix;
    }

    public void setInterstitialFrequency(long interstitialFrequency) {
        this.interstitialFrequency = interstitialFrequency;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNewCampaign(boolean newCampaign) {
        this.newCampaign = newCampaign;
    }

    public void setNewPackage(String newPackage) {
        this.newPackage = newPackage;
    }

    /**
     * The parameter is named promo, so the field needs no this. qualifier.
     */
    public void setPromo(boolean promo) {
        isPromo = promo;
    }

    public void setShouldMigrate(boolean shouldMigrate) {
        this.shouldMigrate = shouldMigrate;
    }

    public void setShouldShowRateApp(boolean shouldShowRateApp) {
        this.shouldShowRateApp = shouldShowRateApp;
    }

    public void setShowIntroduceQuicksave(boolean showIntroduceQuicksave) {
        this.showIntroduceQuicksave = showIntroduceQuicksave;
    }

    public void setShowLoveAppToolbar(boolean showLoveAppToolbar) {
        this.showLoveAppToolbar = showLoveAppToolbar;
    }

    public void setUseServerFetch(boolean useServerFetch) {
        this.useServerFetch = useServerFetch;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
