/*
 * Drives the app's main screen. Instagram post links arrive by share intent, from the clipboard at
 * start, or from later clipboard changes, and go through fetchPostFromUrl, which asks the server
 * API or runs PostFetchTask locally. Each result goes to the top of the static photoList shown by
 * the RecyclerView adapter, and the list is saved as JSON in preferences. Rows can be saved,
 * shared, reposted with a copied caption, opened in Instagram, or swiped away. Remote config, with
 * a server fallback, yields remoteVersion, which drives the update and promo dialogs, the fetch
 * mode, the interstitial frequency and the post URL prefix. Billing runs on its own thread and
 * sets the shared AppConstants.adsEnabled flag, which gates banners, interstitials, the premium
 * dialog and the promo together with the saved media count.
 */
package pelrafen.tool.instasave;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;

import pelrafen.tool.instasave.adapter.PostAdapter;
import pelrafen.tool.instasave.api.ApiClient;
import pelrafen.tool.instasave.billing.BillingHelper;
import pelrafen.tool.instasave.billing.BillingInventory;
import pelrafen.tool.instasave.billing.BillingPurchase;
import pelrafen.tool.instasave.billing.BillingResult;
import pelrafen.tool.instasave.download.AppConstants;
import pelrafen.tool.instasave.download.DownloadHelper;
import pelrafen.tool.instasave.download.InstaDownloader;
import pelrafen.tool.instasave.download.PhotoUtils;
import pelrafen.tool.instasave.download.ShareUtils;
import pelrafen.tool.instasave.helper.AnalyticsTracker;
import pelrafen.tool.instasave.helper.Events;
import pelrafen.tool.instasave.helper.SettingsStore;
import pelrafen.tool.instasave.model.InstaPhoto;
import pelrafen.tool.instasave.model.InstaPhoto2;
import pelrafen.tool.instasave.model.InstaVersion;
import pelrafen.tool.instasave.model.InstatPhotoList;
import pelrafen.tool.instasave.service.InstasaveClipboardService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends Activity {

    /**
     * Static, so the adapter and every instance of this activity share one list, with the newest
     * items at index 0. It is rebuilt by loadSavedPhotos in each onCreate and written back by
     * saveInstaPhotoList.
     */
    public static ArrayList<InstaPhoto> photoList;
    /**
     * Created in setupRecyclerView over photoList. Each change to photoList is followed by a
     * notify call on it, so the rows match the list.
     */
    static PostAdapter postAdapter;
    public static ClipboardManager clipboardManager;
    /**
     * Assigned on the background thread started in onCreate, used by purchaseRemoveAds and
     * onActivityResult, and disposed in onDestroy.
     */
    public static BillingHelper billingHelper;
    @BindView(R.id.adView) AdView mAdView;
    @BindView(R.id.main_listview) RecyclerView mainListview;
    @BindView(R.id.guideline_layout) LinearLayout saveItLayout;
    @BindView(R.id.open_instagram_btn) TextView openIGBtn;
    @BindView(R.id.open_guideline_btn) TextView openGuidelineBtn;
    @BindView(R.id.instruction_btn) ImageView instructionBtn;
    @BindView(R.id.switch_service) SwitchCompat switchService;
    @BindView(R.id.open_instagram_icon_btn) ImageView openIGIconBtn;
    @BindView(R.id.love_toolbar_btn) ImageView loveToolbarBtn;
    @BindView(R.id.open_instagram_toolbar_btn) ImageView openInstaToolbarBtn;
    @BindView(R.id.download_progress_bar) ProgressBar progressBar;

    /**
     * The listener set in initAds shows the ad as soon as a load finishes, so loading an
     * interstitial is what puts it on screen.
     */
    InterstitialAd interstitialAd;

    Gson gson;
    /**
     * Set true by a failed interstitial load and false after a loaded one is shown.
     */
    private boolean interstitialFailed;
    /**
     * Counts fetches in flight to drive the progress bar. fetchPostFromUrl adds one, and either
     * the server success callback or PostFetchTask takes one away. A server failure hands off to
     * PostFetchTask, so it still takes away just one. The count is clamped at zero and reset in
     * onCreate.
     */
    static int pendingDownloads=0;
    /**
     * initBilling joins this with two AppConstants parts and a reversed slice of licenseKeyTail to
     * form the key handed to BillingHelper.
     */
    private String licenseKeyHead = "YOUR_LICENSE_KEY_HEAD";
    private String licenseKeyTail = "YOUR_LICENSE_KEY_TAIL";
    /**
     * Filled with the remove-ads price when the billing details query returns. While it is empty,
     * the premium dialog hides its price line.
     */
    public static String priceText;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Null until remote config or the server fallback answers. Readers such as
     * showIntroduceDialog, setupButtons, maybeShowInterstitialOnStart and maybeShowRateDialog
     * check for null first. Being static, it keeps the value an earlier instance received.
     */
    public static InstaVersion remoteVersion;
    /**
     * Holds the text of the last clip the change listener saw. Copying the same link again, or a
     * repeated change event, therefore triggers no second fetch.
     */
    String lastClipboardText = "";
    ClipboardManager.OnPrimaryClipChangedListener clipListener;
    Handler handler = new Handler();

    /**
     * Shows the introduction dialog only while the stored showNewBrandKey flag is unset. The flag
     * is saved before the dialog opens, so the dialog won't return even if it is never dismissed.
     * The dialog can't be cancelled, and only its submit button closes it.
     */
    private void showIntroduceDialog() {
        if (remoteVersion==null) return;
        if (remoteVersion.isShowIntroduceQuicksave()
                && !SettingsStore.getBoolean(this, AppConstants.showNewBrandKey)) {
            SettingsStore.putBoolean(this, AppConstants.showNewBrandKey, true);
            final Dialog dialog = new Dialog(MainActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_new_brand);
            dialog.findViewById(R.id.introduce_submit_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Sends the MP4 at the given path with an ACTION_SEND intent. With useInstagram the intent
     * targets the Instagram package directly; otherwise a chooser lets the user pick an app. The
     * subject carries the author name and the text carries the app's folder name.
     */
    private void shareVideo(InstaPhoto instaPhoto, String file, boolean useInstagram) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Repost @" + instaPhoto.getAuthorName());
        intent.putExtra(Intent.EXTRA_TEXT, "Share with " + AppConstants.quickSaveFolderName);
        // Other apps read the file through this app's FileProvider, with a read grant.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(file)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (useInstagram) {
            intent.setPackage(AppConstants.instagramPackage);
            startActivity(intent);
        } else {
            startActivity(Intent.createChooser(intent, "Share Your Video"));
        }
    }

    /**
     * Applies a fetched InstaVersion. The introduction dialog, the saved fetch mode and the love
     * button are handled on every call. The update or promo dialog and the migration run only when
     * the installed versionCode is below version.getVersion(). Both callers catch every exception,
     * including the NameNotFoundException thrown by the package lookup.
     */
    private void handleVersion(final InstaVersion version) throws PackageManager.NameNotFoundException {
        showIntroduceDialog();

        // The flag is persisted through setUseServerFetch and read again by fetchPostFromUrl. It
        // decides whether later links go to the server API or are fetched locally.
        SettingsStore.setUseServerFetch(this, version.isUseServerFetch());

        // The love button needs the remote flag and at least 6 saved media. The change is skipped
        // while the activity is finishing, and the view is checked for null first.
        if (!isFinishing() && version.isShowLoveAppToolbar() && SettingsStore.getMediaCount(this) >= 6) {
            if (loveToolbarBtn != null) {
                loveToolbarBtn.setVisibility(View.VISIBLE);
            }
        }
        //handle fo version upgrading
        String thisPackage = getApplicationContext().getPackageName();
        int versionCode;
        String versionName;
        versionCode = this.getApplicationContext().getPackageManager().getPackageInfo(thisPackage, 0).versionCode;
        versionName = this.getApplicationContext().getPackageManager().getPackageInfo(thisPackage, 0).versionName;
        // A new campaign clears the cancel counter, so a promo that was cancelled three times, or
        // accepted, can show again.
        if (version.isNewCampaign()) {
            //reset cancel time
            SettingsStore.putInt(this, AppConstants.campaignCancelNumberKey, 0);
        }
        // Each Cancel adds one to this counter and Download sets it to 3. With 0, 1 or 2 the promo
        // may show. At 3 only a forced update shows it, until a new campaign resets the counter.
        int cancelTime = this.getSharedPreferences(AppConstants.preferenceFileName, MODE_PRIVATE)
                .getInt(AppConstants.campaignCancelNumberKey, 0);
        if (versionCode < version.getVersion()) {
            if (version.isPromo()) {
                //show promotion here
                if (cancelTime < 3 || version.isForceUpdate()) {
                    final String message = version.getMessage();
                    final String newPackage = version.getNewPackage();
                    final String updateText = getString(R.string.txt_download);

                    long lastPromoShow = PhotoUtils.hoursBetween(SettingsStore.getLong(this, AppConstants.lastPromoShowKey), System.currentTimeMillis());
                    long firstTimeOpen = PhotoUtils.hoursBetween(SettingsStore.getLong(this, AppConstants.firstTimeAppOpenKey), System.currentTimeMillis());
                    //check if newPackage installed
                    boolean installed = PhotoUtils.isPackageInstalled(newPackage, this);
                    // A forced update always passes. Otherwise all four checks must hold. For
                    // example, 4 saved rows, ads on, 80 since the last promo against the 72 limit,
                    // and 50 since first open against 48 (both as counted by hoursBetween) pass. 3
                    // rows, or 70 since the last promo, block it.
                    boolean canShow = version.isForceUpdate() || (photoList.size() > 3 && AppConstants.adsEnabled && lastPromoShow >= 72 && firstTimeOpen>=48);
                    // nothing more is done for this version, not even the migration
                    if (installed || !canShow) return;

                    // The show time is saved before the dialog opens, so the 72 gap counts from
                    // the showing, whichever button is pressed.
                    SettingsStore.putLong(this, AppConstants.lastPromoShowKey, System.currentTimeMillis());

                    AlertDialog.Builder builder = new AlertDialog.Builder(this)
                            .setTitle(R.string.app_name)
                            .setMessage(message)
                            .setPositiveButton(updateText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Accepting sets the counter to the cancel limit, so this
                                    // campaign stops showing unless it is forced or reset.
                                    SettingsStore.putInt(MainActivity.this, AppConstants.campaignCancelNumberKey, 3);
                                    //start activity view
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    // A value starting with http is opened as a web link. Anything
                                    // else is treated as a package id and opened on its store
                                    // page.
                                    if (newPackage.startsWith("http"))
                                        i.setData(Uri.parse(newPackage));
                                    else
                                        i.setData(Uri.parse("market://details?id=" + newPackage));
                                    startActivity(i);
                                    AnalyticsTracker.getInstance(MainActivity.this)
                                            .logPromoDownloadClick(newPackage, SettingsStore.getMediaCount(MainActivity.this));
                                }
                            }).setCancelable(false);
                    // A forced update gets no Cancel button, and the builder is not cancelable, so
                    // the dialog stays until Download is pressed.
                    if (!version.isForceUpdate()) {
                        builder.setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int currentCancelNumber = SettingsStore.getInt(MainActivity.this, AppConstants.campaignCancelNumberKey) + 1;
                                SettingsStore.putInt(MainActivity.this, AppConstants.campaignCancelNumberKey, currentCancelNumber);
                                dialog.dismiss();
                            }
                        });
                    }
                    builder.show();
                    AnalyticsTracker.getInstance(this)
                            .logPromoDialogShown(newPackage, SettingsStore.getMediaCount(this));
                }
            } else {
                // A plain update dialog: the message includes the installed versionName, and the
                // button opens this app's own store page.
                String message = getString(R.string.txt_update_message, versionName);
                final String updateText = getString(R.string.txt_update);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setPositiveButton(updateText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //start activity view
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("market://details?id=" + thisPackage));
                                startActivity(i);
                                AnalyticsTracker.getInstance(MainActivity.this)
                                        .logUpgradeClick(thisPackage, SettingsStore.getMediaCount(MainActivity.this));
                            }
                        }).setCancelable(false);
                if (!version.isForceUpdate()) {
                    builder.setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
                builder.show();
                AnalyticsTracker.getInstance(this)
                        .logPromoDialogShown(thisPackage, SettingsStore.getMediaCount(this));
            }
            // Runs for both branches, including a promo that was skipped because of too many
            // cancels, but only while the installed version is older.
            if (version.isShouldMigrate()) {
                persistPhotoList();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding must come before any view field is used. initAds and the progress bar below rely
        // on it.
        ButterKnife.bind(MainActivity.this);
        // Registered here and unregistered in onDestroy. It delivers HistoryCleared to onEvent.
        EventBus.getDefault().register(this);
        // adsEnabled is true while remove-ads has not been bought. Ads, interstitials, the
        // premium dialog and the promo all gate on it. It must be set before initAds, which uses
        // it to decide whether to load the banner.
        AppConstants.adsEnabled = !this.getSharedPreferences(AppConstants.preferenceFileName, MODE_PRIVATE)
                .getBoolean(AppConstants.removeAdsPurchasedKey, false);
        initAds();

        // The static counter can still hold a value from an earlier instance, so it is reset
        // together with hiding the progress bar.
        pendingDownloads = 0;
        progressBar.setVisibility(View.GONE);
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The listener is registered for the life of the activity, and removed in onDestroy. Only
        // clips whose text contains the host, and which differ from the previous clip, trigger a
        // fetch.
        clipboardManager.addPrimaryClipChangedListener(clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                if (clipboardManager.getPrimaryClip() != null
                        && clipboardManager.getPrimaryClip().getItemAt(0) != null
                        && clipboardManager.getPrimaryClip().getItemAt(0).getText() != null) {
                    String clip = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                    if (!lastClipboardText.equals(clip)) {
                        lastClipboardText = clip;
                        // The host test is case-insensitive, but the clip is passed on unchanged,
                        // and extractPostUrl then searches it for the exact prefixes.
                        if (clip.toLowerCase().contains(AppConstants.instagramHost)) {
                            fetchPostFromUrl(clip);
                        }
                    }
                }
            }
        });

        // gson must exist before loadSavedPhotos parses with it.
        gson = new Gson();
        recordInstallTime();
        // Builds photoList before setupRecyclerView hands it to the adapter and before the share
        // or clipboard fetch below adds to it.
        loadSavedPhotos();
        //set user properties for analytic
        AnalyticsTracker.getInstance(this)
                .setUserProperties(SettingsStore.getMediaCount(this), AppConstants.adsEnabled);
        //set up buttons
        setupButtons();
        //setup recyclerview
        mainListview.setLayoutManager(new LinearLayoutManager(this));
        mainListview.setHasFixedSize(true);
        setupRecyclerView();
        //set up instruction button
        setupInstructionButton();
        //handle share intent
        Intent intent = getIntent();
        // A share launch is handled only on a fresh start. After recreation savedInstanceState is
        // set, so the same shared link is not fetched again. Without a share intent, the current
        // clipboard is checked once.
        if (savedInstanceState == null && intent != null && intent.getAction() != null
                && intent.getAction().equals(Intent.ACTION_SEND)) {
            String extraText = intent.getStringExtra(Intent.EXTRA_TEXT);
            // EXTRA_TEXT can be null, and extractPostUrl calls indexOf on its argument.
            if (extraText != null) fetchPostFromUrl(extraText);
        } else if (clipboardManager.getPrimaryClip() != null
                && clipboardManager.getPrimaryClip().getItemAt(0) != null
                && clipboardManager.getPrimaryClip().getItemAt(0).getText() != null) {
            String clip = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
            if (clip != null && clip.toLowerCase().contains(AppConstants.instagramHost)) {
                fetchPostFromUrl(clip);
            }
        }

        //check for billing
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Billing setup runs off the main thread. Its listeners can hide the banner and
                // open the premium dialog.
                initBilling();
            }
        }).start();

        // Remote config starts after a delay, so the interstitial and rate checks that follow see
        // whatever remoteVersion an earlier instance left, or null.
        fetchRemoteConfig();
        maybeShowInterstitialOnStart();
        maybeShowRateDialog();
    }

    @Override
    protected void onDestroy() {
        // Saves the list, releases the banner and billing, then removes the EventBus registration
        // and the clipboard listener added in onCreate. Dispose errors are printed and dropped,
        // and billingHelper is set to null once dispose returns.
        super.onDestroy();
        saveInstaPhotoList();
        mAdView.destroy();
        try {
            if (billingHelper != null) {
                billingHelper.dispose();
            }
            billingHelper = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().unregister(this);
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipListener);
    }

    @Subscribe
    public void onEvent(final Events.HistoryCleared event) {
        photoList.clear();
        if (postAdapter != null) postAdapter.notifyDataSetChanged();
        saveItLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        mAdView.pause();
        super.onPause();
    }

    /**
     * Request code 0 is the one requestStoragePermission uses. Only the first result is checked,
     * since a single permission is asked for.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showSnackbar(R.string.txt_request_permission_granted);
                } else {
                    showSnackbar(R.string.txt_request_permission_declined);
                }
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdView.resume();
        syncServiceSwitch();
    }

    /**
     * Wires the settings button and opens ShowcaseActivity only while showcaseShownKey is unset.
     * The flag is saved right after the start, so later launches skip the showcase.
     */
    void setupInstructionButton() {
        instructionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //go to settings
                openSettings();
            }
        });
        if (!this.getSharedPreferences(AppConstants.preferenceFileName, MODE_PRIVATE)
                .getBoolean(AppConstants.showcaseShownKey, false)) {//not shown yet
            //show showcase
            startActivity(new Intent(this, ShowcaseActivity.class));
            SettingsStore.putBoolean(this, AppConstants.showcaseShownKey, true);
        }
    }

    /**
     * Snackbars anchor to the snackbar_position view. The app's snackbar color and white text are
     * set on the inner views before showing.
     */
    public void showSnackbar(int string) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbar_position), string, Snackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSnackBar));
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Album items carry the album post's id in albumId, so that id is preferred and the whole post
     * opens. The ACTION_VIEW intent first targets the Instagram app. If no activity handles it,
     * the same link opens without a package.
     */
    public void openInInstagram(final InstaPhoto instaPhoto) {
        String postId = instaPhoto.getPhotoId();
        if (!TextUtils.isEmpty(instaPhoto.getAlbumId())) {
            postId = instaPhoto.getAlbumId();
        }
        String link = AppConstants.instagramPostUrlPrefix + postId;
        Uri uri = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        intent.setPackage(AppConstants.instagramPackage);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(link)));
        }
        AnalyticsTracker.getInstance(this)
                .logOpenInstagramClick();
    }

    /**
     * Photos are saved from the bitmap already shown in the row, so the image view must hold a
     * BitmapDrawable by then, and only this branch may show an interstitial right away. Videos are
     * downloaded by VideoDownloadTask, which reports the result without playing.
     */
    public void saveMedia(final InstaPhoto instaPhoto, PostAdapter.ViewHolder holder) {
        if (AppConstants.imageType.equals(instaPhoto.getType())) {
            String file = PhotoUtils.buildFileName(instaPhoto, ".jpg");
            Bitmap btm = ((BitmapDrawable) holder.photo.getDrawable()).getBitmap();
            PhotoUtils.savePhoto(MainActivity.this, btm, file);
            if (shouldShowInterstitial()) {
                showInterstitialAd();
            }
            AnalyticsTracker.getInstance(this)
                    .logPhotoSaved(SettingsStore.getMediaCount(this));

        } else {
            VideoDownloadTask videoDownloadTask = new VideoDownloadTask(PhotoUtils.buildFileName(instaPhoto, ".mp4"), instaPhoto.getVideoUrl(), false);
            videoDownloadTask.execute();
            AnalyticsTracker.getInstance(this)
                    .logVideoSaved(SettingsStore.getMediaCount(this));
        }
    }

    /**
     * The path is getSavePath plus the same name buildFileName gives DownloadVideoTask. A video
     * saved earlier is therefore shared at once without another download.
     */
    public void downloadVideo(InstaPhoto instaPhoto, boolean useInstagram) {
        String file = PhotoUtils.getSavePath(this)
                + PhotoUtils.buildFileName(instaPhoto, ".mp4");
        boolean savePathExists = new File(file).exists();
        if (savePathExists) {
            shareVideo(instaPhoto, file, useInstagram);
        } else {
            new DownloadVideoTask(instaPhoto, useInstagram).execute();
        }
    }

    public void openSettings() {
        //start setting activity
        Intent i = new Intent(this, SettingActivity.class);
        startActivity(i);
        AnalyticsTracker.getInstance(this)
                .logSettingClick();
    }

    /**
     * The interstitial load starts first. Since a loaded ad shows itself, it can appear over the
     * repost flow.
     */
    public void onRepostClicked(final InstaPhoto instaPhoto, PostAdapter.ViewHolder holder) {
        if (shouldShowInterstitial()) {
            loadInterstitialAd();
        }
        repostWithCaptionCheck(instaPhoto, holder);
    }

    /**
     * Tries the five prefixes in a fixed order and takes the first one found, not the leftmost,
     * then cuts at the next space, searching from one past the match. If the match is at index 4
     * and the next space is at 30, characters 4 through 29 are returned. With no later space, the
     * rest of the string is returned; with no prefix, the result is empty.
     */
    public String extractPostUrl(String url) {
        int start = url.indexOf(AppConstants.instagramHttpsUrl);
        if (start == -1) start = url.indexOf(AppConstants.instagramHttpsWwwUrl);
        if (start == -1) start = url.indexOf(AppConstants.instagramHttpWwwUrl);
        if (start == -1) start = url.indexOf(AppConstants.instagramHttpUrl);
        if (start == -1) start = url.indexOf(AppConstants.instagramHostAlt);
        if (start == -1) {
            return "";
        }
        //find end of url
        int end = url.indexOf(" ", start + 1);
        if (end == -1) {
            return url.substring(start, url.length());
        }
        return url.substring(start, end);
    }

    /**
     * Starts one fetch for the link found in url and shows the progress bar. With server fetch on,
     * the API call goes first, and its failure falls back to PostFetchTask on the same link.
     * Otherwise PostFetchTask runs at once.
     */
    public void fetchPostFromUrl(final String url) {
        final String postUrl = extractPostUrl(url);

        pendingDownloads++;
        progressBar.setVisibility(View.VISIBLE);
        if (SettingsStore.getUseServerFetch(this)) {
            ApiClient.getApi().fetchMediaInfo(PhotoUtils.extractPostId(postUrl), new Callback<InstaPhoto2>() {
                @Override
                public void success(InstaPhoto2 instaPhoto2, Response response) {
                    // The id comes from the post link, not the server, so it compares equal to ids
                    // stored by the local path.
                    instaPhoto2.setPhotoId(PhotoUtils.extractPostId(postUrl));
                    pendingDownloads--;
                    if (pendingDownloads <= 0) {
                        progressBar.setVisibility(View.GONE);
                        pendingDownloads = 0;
                    }
                    if (photoList != null) {
                        //validate or remove duplicate
                        for (int i = photoList.size() - 1; i >= 0; i--) {
                            // The loop walks backward, so removing index i doesn't shift entries
                            // not yet checked. Every match is removed, not just the first. A
                            // missing profile photo is taken from the removed entry.
                            if (PhotoUtils.isSameFileName(photoList.get(i).getUrl(), instaPhoto2.getUrl())
                                    || photoList.get(i).getPhotoId().equals(instaPhoto2.getPhotoId())) {
                                //make sure profile photo of this is set
                                if (instaPhoto2.getProfilePhoto() == null || instaPhoto2.getProfilePhoto().isEmpty()) {
                                    instaPhoto2.setProfilePhoto(photoList.get(i).getProfilePhoto());
                                }
                                photoList.remove(i);
                            }
                        }
                        // photoList holds InstaPhoto, so the server's InstaPhoto2 is copied field
                        // by field. albumId is not among the copied fields.
                        InstaPhoto instaPhoto = new InstaPhoto();
                        instaPhoto.setVideoUrl(instaPhoto2.getVideoUrl());
                        instaPhoto.setAuthorName(instaPhoto2.getAuthorName());
                        instaPhoto.setCaption(instaPhoto2.getCaption());
                        instaPhoto.setPhotoId(PhotoUtils.extractPostId(postUrl));
                        instaPhoto.setType(instaPhoto2.getType());
                        instaPhoto.setUrl(instaPhoto2.getUrl());
                        instaPhoto.setProfilePhoto(instaPhoto2.getProfilePhoto());
                        photoList.add(0, instaPhoto);
                        postAdapter.notifyDataSetChanged();
                        saveInstaPhotoList();
                        saveItLayout.setVisibility(View.GONE);
                        /* auto save photo if needed */
                        autoSavePhoto(instaPhoto);
                    }
                    AnalyticsTracker.getInstance(MainActivity.this)
                            .logServerDownloadRequest(postUrl, true);
                }

                @Override
                public void failure(RetrofitError error) {
                    //download locally
                    new PostFetchTask(postUrl).execute();
                    AnalyticsTracker.getInstance(MainActivity.this)
                            .logServerDownloadRequest(postUrl, false);
                }
            });
            // The media count grows when the request is sent, before any answer. The local path
            // counts only after PostFetchTask gets a result.
            SettingsStore.addMediaCount(this, 1);
        } else {
            new PostFetchTask(postUrl).execute();
        }
    }

    /**
     * Runs only when auto-save is on. Images go to a .jpg from the image URL, and anything else to
     * a .mp4 from the video URL. Each download runs in its own AutoSaveTask, which reports by
     * toast.
     */
    private void autoSavePhoto(InstaPhoto instaPhoto) {
        if (SettingsStore.getBoolean(getApplicationContext(), AppConstants.enableAutoSaveKey)) {
            if (instaPhoto.getType().equals(AppConstants.imageType)) {
                String file = PhotoUtils.buildFileName(instaPhoto, ".jpg");
                new AutoSaveTask(file, instaPhoto.getUrl(), false).execute();
            } else {
                String file = PhotoUtils.buildFileName(instaPhoto, ".mp4");
                new AutoSaveTask(file, instaPhoto.getVideoUrl(), true).execute();
            }
            AnalyticsTracker.getInstance(this)
                    .logEvent("download_by_autosave");
        }
    }

    /**
     * This is the server fallback used when remote config fails. Its version info stands in
     * remoteVersion as the remote config's does. Errors from handleVersion and network failures
     * are dropped.
     */
    public void fetchVersionInfo() {
        ApiClient.getApi().getVersion(new Callback<InstaVersion>() {
            @Override
            public void success(InstaVersion version, Response response) {
                try {
                    remoteVersion = version;
                    handleVersion(version);
                } catch (Exception e) {
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Wires the header and toolbar buttons, shows the love button when the known config allows it,
     * and sets the service switch from the live service state.
     */
    private void setupButtons() {
        openIGBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When launchApp fails, a snackbar explains and Instagram's store page opens. Only
                // a successful launch is logged here.
                if (!PhotoUtils.launchApp(getApplicationContext(), AppConstants.instagramPackage)) {
                    showSnackbar(R.string.txt_can_not_open_ig);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=" + AppConstants.instagramPackage));
                    startActivity(i);
                } else {
                    AnalyticsTracker.getInstance(MainActivity.this)
                            .logEvent("instagram_start_click");
                }
            }
        });
        openIGIconBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick runs openIGBtn's listener, which logs instagram_start_click when
                // the launch works.
                openIGBtn.performClick();
            }
        });
        openGuidelineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, ShowcaseActivity.class);
                startActivity(i);
                AnalyticsTracker.getInstance(MainActivity.this)
                        .logGuidelineShown();
            }
        });

        openInstaToolbarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PhotoUtils.launchApp(getApplicationContext(), AppConstants.instagramPackage)) {
                    showSnackbar(R.string.txt_can_not_open_ig);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=" + AppConstants.instagramPackage));
                    startActivity(i);
                }
                // Unlike openIGBtn, this button logs the click whether or not the launch worked.
                AnalyticsTracker.getInstance(MainActivity.this).logInstagramToolbarClick();
            }
        });

        // Uses a remoteVersion left by an earlier instance. handleVersion makes the same check
        // again when fresh config arrives.
        if (remoteVersion != null && remoteVersion.isShowLoveAppToolbar() && SettingsStore.getMediaCount(this) >= 6) {
            loveToolbarBtn.setVisibility(View.VISIBLE);
        }
        loveToolbarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance(MainActivity.this).logEvent("rate_app_toolbar_click");
                openRatePage();
            }
        });

        //service switch
        boolean serviceRunning = PhotoUtils.isServiceRunning(this, InstasaveClipboardService.class);
        switchService.setChecked(serviceRunning);
        switchService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleService sets the switch itself, so the tint below follows the new state:
                // the primary color while running, and no filter once stopped.
                toggleService();
                if (!switchService.isChecked()) {
                    openIGIconBtn.setColorFilter(0);
                } else {
                    openIGIconBtn.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.colorPrimary));
                }
            }
        });
    }

    /**
     * After a 1000 ms delay, fetches remote config with a cache expiry of 30 * 60 = 1800 seconds,
     * so a repeat within half an hour can be served from cache. Each key is copied into a new
     * InstaVersion that replaces remoteVersion, and then handleVersion applies it.
     */
    public void fetchRemoteConfig() {
        final Handler handler = new Handler();
        //check for remote version
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setDeveloperModeEnabled(false)
                        .build();
                remoteConfig = FirebaseRemoteConfig.getInstance();
                remoteConfig.setConfigSettings(configSettings);
                remoteConfig.fetch(30 * 60).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            try {
                                remoteConfig.activateFetched();
                                long version = remoteConfig.getLong("version");
                                String message = remoteConfig.getString("message");
                                String pack = remoteConfig.getString("new_package");
                                boolean force = remoteConfig.getBoolean("force_update");
                                boolean reset = remoteConfig.getBoolean("new_campaign");
                                boolean promo = remoteConfig.getBoolean("is_promo");
                                boolean migrate = remoteConfig.getBoolean("should_migrate");
                                boolean useServerFetch = remoteConfig.getBoolean("use_server_fetch");
                                String demoVideoUrl = remoteConfig.getString("demo_video_url");
                                boolean disableInterstitialOnStart = remoteConfig.getBoolean("disable_interstitial_onstart");
                                boolean showRate = remoteConfig.getBoolean("should_show_rate_app");
                                boolean showLoveApp = remoteConfig.getBoolean("show_love_app_toolbar");
                                long interstitialFreq = remoteConfig.getLong("interstitial_frequency");
                                String igPostPrefix = remoteConfig.getString("instagram_post_prefix");
                                boolean defaultPC = remoteConfig.getBoolean("default_profile_pic_crawler");
                                boolean showIntroduceQuicksave = remoteConfig.getBoolean("show_introduce_quicksave");

                                remoteVersion = new InstaVersion();
                                remoteVersion.setMessage(message);
                                remoteVersion.setVersion((int) version);
                                remoteVersion.setNewCampaign(reset);
                                remoteVersion.setNewPackage(pack);
                                remoteVersion.setForceUpdate(force);
                                remoteVersion.setPromo(promo);
                                remoteVersion.setShouldMigrate(migrate);
                                remoteVersion.setUseServerFetch(useServerFetch);
                                remoteVersion.setDemoVideoUrl(demoVideoUrl);
                                remoteVersion.setDisableInterstitialOnStart(disableInterstitialOnStart);
                                remoteVersion.setInterstitialFrequency(interstitialFreq);
                                remoteVersion.setIgPostPrefix(igPostPrefix);
                                remoteVersion.setShouldShowRateApp(showRate);
                                remoteVersion.setShowLoveAppToolbar(showLoveApp);
                                remoteVersion.setDefaultProfilePicCrawler(defaultPC);
                                remoteVersion.setShowIntroduceQuicksave(showIntroduceQuicksave);

                                // The frequency and prefix are also written to AppConstants, where
                                // the interstitial checks and openInInstagram read them. An empty
                                // prefix falls back to the standard post URL.
                                AppConstants.interstitialFrequency = interstitialFreq;
                                if (TextUtils.isEmpty(igPostPrefix))
                                    AppConstants.instagramPostUrlPrefix = "https://www.instagram.com/p/";
                                else
                                    AppConstants.instagramPostUrlPrefix = igPostPrefix;

                                //apply this local version
                                handleVersion(remoteVersion);
                            } catch (Exception e) {
                                // Any exception, whether from reading keys or from handleVersion,
                                // falls back to the server version. If the server answers,
                                // remoteVersion, already replaced above, is overwritten again.
                                fetchVersionInfo();
                                e.printStackTrace();
                            }
                        } else {
                            //use server version fetch as backup plan
                            fetchVersionInfo();
                        }

                    }
                });
            }
        }, 1000);
    }

    /**
     * Writes the list as JSON to the backup file through PhotoUtils.writeTextFile. An empty list
     * writes nothing, so an older backup stays as it was.
     */
    public void persistPhotoList() {
        if (photoList.size() == 0) return;
        InstatPhotoList instatPhotoList = new InstatPhotoList();
        instatPhotoList.list = photoList;
        String json = gson.toJson(instatPhotoList);
        PhotoUtils.writeTextFile(AppConstants.backupFileName, json);
    }

    private void initAds() {
        // Load an ad into the AdMob banner view.
        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_unit_id));
        mAdView.setAdListener(null);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_unit_iters_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                interstitialFailed = true;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Because the ad is shown here, every successful loadInterstitialAd call ends in a
                // shown ad.
                interstitialAd.show();
                interstitialFailed = false;
            }
        });

        // With ads off, the banner is hidden and never requested.
        if (!AppConstants.adsEnabled) {
            mAdView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Builds the license key, then queries owned items. That result updates the saved purchase
     * flag and adsEnabled, may open the premium dialog, and then requests the remove-ads price.
     * Exceptions thrown when starting either query are printed and dropped.
     */
    private void initBilling() {
        // Takes characters 1 to 8 of the tail and reverses them. A tail of abcdefghij gives
        // bcdefghi, then ihgfedcb. The tail needs at least 9 characters, or substring throws.
        String shortKey = licenseKeyTail.substring(1, 9);
        shortKey = new StringBuilder(shortKey)
                .reverse()
                .toString();
        String licenseKey = licenseKeyHead + AppConstants.encryptedBlobA + AppConstants.encryptedBlobB + shortKey;
        billingHelper = new BillingHelper(this, licenseKey);
        billingHelper.enableDebugLogging(true);
        billingHelper.startSetup(new BillingHelper.OnBillingSetupListener() {
            @Override
            public void onSetupFinished(BillingResult billingResult) {
                if (!billingResult.isSuccess()) {
                    // a failed setup is not reported to the user
                }

                final BillingHelper.OnInventoryListener priceListener = new BillingHelper.OnInventoryListener() {
                    @Override
                    public void onInventoryLoaded(BillingResult billingResult, BillingInventory billingInventory) {
                        if (!billingResult.isFailure()) {
                            //check for product status
                            if (billingInventory.getProductDetails("instasave_remove_ads") != null) {
                                priceText = billingInventory.getProductDetails("instasave_remove_ads").getPrice();
                            }
                        }
                    }
                };

                BillingHelper.OnInventoryListener inventoryListener = new BillingHelper.OnInventoryListener() {
                    @Override
                    public void onInventoryLoaded(BillingResult billingResult, BillingInventory billingInventory) {
                        if (!billingResult.isFailure()) {
                            //check for product status
                            boolean hasRemoveAds = billingInventory.hasPurchase("instasave_remove_ads");
                            // A failed inventory query leaves the stored purchase flag and
                            // adsEnabled as they were.
                            SettingsStore.putBoolean(MainActivity.this, AppConstants.removeAdsPurchasedKey, hasRemoveAds);
                            AppConstants.adsEnabled = !hasRemoveAds;
                            if (hasRemoveAds) {
                                mAdView.setVisibility(View.GONE);
                            }
                        }
                        // The premium prompt runs even after a failed query, using the adsEnabled
                        // value set in onCreate.
                        maybeShowPremiumDialog();

                        final List<String> skus = new ArrayList<>();
                        skus.add("instasave_remove_ads");
                        try {
                            // Price details are requested only after ownership is known.
                            // priceListener stores the price in priceText for showPremiumDialog.
                            billingHelper.queryInventoryDetails(true, skus, null, priceListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                try {
                    billingHelper.queryInventory(inventoryListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Reads the JSON that saveInstaPhotoList stores under stringPrefsName. photoList is a new
     * empty list first, so a parse error leaves it empty rather than null. A null parse result
     * fails when .list is read and also lands in the catch, which shows the guideline layout.
     */
    private void loadSavedPhotos() {
        photoList = new ArrayList<>();
        String json = this.getSharedPreferences(AppConstants.preferenceFileName, MODE_PRIVATE)
                .getString(AppConstants.stringPrefsName, "");
        try {
            InstatPhotoList instatPhotoList = gson.fromJson(json, InstatPhotoList.class);
            ArrayList<InstaPhoto> list = instatPhotoList.list;
            if (list != null) photoList.addAll(list);
            if (photoList.size() == 0) {
                saveItLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            saveItLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Errors from the service check are dropped, which leaves the switch as it was.
     */
    private void syncServiceSwitch() {
        try {
            boolean serviceRunning = PhotoUtils.isServiceRunning(this, InstasaveClipboardService.class);
            switchService.setChecked(serviceRunning);
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Needs at least 6 saved media and ads on, then passes about 1 in 8 times. Random.nextInt can
     * be negative, but any multiple of 8, such as -16, 0 or 24, leaves remainder 0.
     */
    private void maybeShowPremiumDialog() {
        if (SettingsStore.getMediaCount(this) >= 6 && AppConstants.adsEnabled && (new Random()).nextInt() % 8 == 0) {
            showPremiumDialog();
        }
    }

    /**
     * Skipped once the dialog's checkbox has been ticked. The checkbox writes disableAdsDialogKey
     * on every change, so unticking it writes false again.
     */
    private void showPremiumDialog() {
        if (SettingsStore.getBoolean(this, AppConstants.disableAdsDialogKey)) {
            return;
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_main_remove_ads);
        //handle for subtext
        TextView textView = (TextView) dialog.findViewById(R.id.unlock_premium_sub_message);
        if (TextUtils.isEmpty(priceText)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(getString(R.string.txt_premium_dialog_button_sub_message, priceText));
        }
        LinearLayout btn = (LinearLayout) dialog.findViewById(R.id.unlock_premium_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseRemoveAds();
                AnalyticsTracker.getInstance(MainActivity.this)
                        .logUnlockProClick();
            }
        });
        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsStore.putBoolean(MainActivity.this, AppConstants.disableAdsDialogKey, isChecked);
            }
        });
        dialog.show();
        AnalyticsTracker.getInstance(this)
                .logEvent("premium_dialog_show");
    }

    /**
     * Request code 10001 must match the code onActivityResult forwards to billingHelper.
     * ANDROID_ID is passed as the last argument of launchPurchaseFlow. A finished purchase of any
     * other product id changes nothing saved.
     */
    private void purchaseRemoveAds() {
        BillingHelper.OnPurchaseFinishedListener purchaseFinishedListener = new BillingHelper.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(BillingResult billingResult, BillingPurchase billingPurchase) {
                if (billingResult.isFailure()) {
                    showSnackbar(R.string.txt_setting_remove_ads_failed);
                } else {
                    if (billingPurchase.getProductId().equals("instasave_remove_ads")) {
                        //mark
                        SettingsStore.putBoolean(MainActivity.this, AppConstants.removeAdsPurchasedKey, true);
                        // A purchase also turns the auto-save setting on. That setting is separate
                        // from adsEnabled, which is cleared.
                        SettingsStore.putBoolean(MainActivity.this, AppConstants.enableAutoSaveKey, true);
                        AppConstants.adsEnabled = false;
                    }
                }
            }
        };

        try {
            String ad = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            billingHelper.launchPurchaseFlow(this, "instasave_remove_ads", 10001, purchaseFinishedListener, ad);
        } catch (Exception e) {
            e.printStackTrace();
            showSnackbar(R.string.txt_setting_remove_ads_failed);
        }
    }

    /**
     * Runs only when the launch intent's extras hold notificationKey equal to
     * defaultNotificationId, the id toggleService uses for its ongoing notification, and
     * shouldShowInterstitial passes. The remote flag can turn it off.
     */
    private void maybeShowInterstitialOnStart() {
        if (getIntent().getExtras() != null
                && getIntent().getExtras().getInt(AppConstants.notificationKey)
                == AppConstants.defaultNotificationId && shouldShowInterstitial()) {
            if (remoteVersion == null || !remoteVersion.isDisableInterstitialOnStart()) {
                showInterstitialAd();
            }
        }
    }

    private boolean shouldShowInterstitial() {
        int rate = (new Random()).nextInt(100);
        // An interstitialFrequency of 0 is checked first because a modulo by zero would throw.
        // Otherwise one rate in interstitialFrequency passes. With interstitialFrequency 5, the
        // rates 0, 5, …, 95 pass, which is 20 of 100, or about 1 in 5.
        boolean condition = AppConstants.interstitialFrequency == 0 || rate % AppConstants.interstitialFrequency == 0;
        // Besides the random pass, the user needs at least 8 saved media and ads on.
        return (condition && SettingsStore.getMediaCount(this) >= 8 && AppConstants.adsEnabled);
    }

    private boolean shouldShowInterstitialAfterDownload() {
        int rate = (new Random()).nextInt(100);
        // Operator precedence makes this (rate % interstitialFrequency) / 2 == 0, which holds for
        // remainders 0 and 1. With interstitialFrequency 4, the rates 0, 1, 4, 5, 8, 9… pass,
        // which is 50 of 100. That is about twice the chance shouldShowInterstitial gives.
        boolean condition = AppConstants.interstitialFrequency == 0 || rate % AppConstants.interstitialFrequency / 2 == 0;
        return (condition && SettingsStore.getMediaCount(this) >= 8 && AppConstants.adsEnabled);
    }

    /**
     * Fetches a post on a background thread through InstaDownloader.fetchPhotoInfo, then updates
     * photoList on the main thread. A result with posts is an album, and each of its items is
     * added. Otherwise the single item is added with its id taken from the link. A null result
     * shows the failure snackbar.
     */
    public class PostFetchTask extends AsyncTask<Void, Void, Void> {
        InstaPhoto instaPhoto;
        String caption;
        String postUrl;
        String albumId;

        public PostFetchTask(String postUrl) {
            this.postUrl = postUrl;
        }

        @Override
        protected Void doInBackground(Void... params) {
            //fetch photo info here
            instaPhoto = InstaDownloader.fetchPhotoInfo(postUrl);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Every run takes back the count fetchPostFromUrl added, whether or not the fetch
            // succeeded.
            pendingDownloads--;
            if (pendingDownloads <= 0) {
                progressBar.setVisibility(View.GONE);
                pendingDownloads = 0;
            }
            if (instaPhoto != null) {
                if (instaPhoto.getPosts() != null && instaPhoto.getPosts().size() > 0) {
                    //handle album post
                    for (int i = instaPhoto.getPosts().size() - 1; i >= 0; i--) {
                        // Items are walked from last to first and each goes to index 0, so the
                        // album keeps its order at the top. Posts A, B and C are added as C, B, A
                        // and read A, B, C from the top.
                        InstaPhoto p = instaPhoto.getPosts().get(i);
                        // Album items take the author, caption and profile photo of the album
                        // post, and its id as albumId, which openInInstagram uses later.
                        p.setAuthorName(instaPhoto.getAuthorName());
                        p.setCaption(instaPhoto.getCaption());
                        p.setAlbumId(instaPhoto.getPhotoId());
                        p.setProfilePhoto(instaPhoto.getProfilePhoto());
                        //validate or remove duplicate
                        for (int j = photoList.size() - 1; j >= 0; j--) {
                            // Only the first duplicate is removed here, while the server path
                            // removes every match.
                            if (PhotoUtils.isSameFileName(photoList.get(j).getUrl(), p.getUrl())
                                    || photoList.get(j).getPhotoId().equals(p.getPhotoId())) {
                                photoList.remove(j);
                                break;
                            }
                        }
                        photoList.add(0, p);
                        postAdapter.notifyDataSetChanged();
                        saveInstaPhotoList();
                        saveItLayout.setVisibility(View.GONE);
                        // Each album item adds one to the media count, and the count after the
                        // branch adds one more, so a 3-post album adds 4.
                        SettingsStore.addMediaCount(MainActivity.this, 1);

                        autoSavePhoto(p);
                    }
                    AnalyticsTracker.getInstance(MainActivity.this)
                            .logEvent("album_download");
                } else if (photoList != null) {
                    //validate or remove duplicate
                    instaPhoto.setPhotoId(PhotoUtils.extractPostId(postUrl));

                    for (int i = photoList.size() - 1; i >= 0; i--) {
                        if (PhotoUtils.isSameFileName(photoList.get(i).getUrl(), instaPhoto.getUrl())
                                || photoList.get(i).getPhotoId().equals(instaPhoto.getPhotoId())) {
                            //make sure profile photo of this is set
                            if (instaPhoto.getProfilePhoto() == null || instaPhoto.getProfilePhoto().isEmpty()) {
                                instaPhoto.setProfilePhoto(photoList.get(i).getProfilePhoto());
                            }
                            photoList.remove(i);
                            break;
                        }
                    }
                    //make sure that album id exists
                    if (!TextUtils.isEmpty(albumId))
                        instaPhoto.setAlbumId(albumId);
                    //make sure that caption has valuye
                    if (!TextUtils.isEmpty(caption))
                        instaPhoto.setCaption(caption);
                    photoList.add(0, instaPhoto);
                    postAdapter.notifyDataSetChanged();
                    saveInstaPhotoList();
                    saveItLayout.setVisibility(View.GONE);
                    //save this using autosave
                    autoSavePhoto(instaPhoto);
                }
                // Logged as a local success for albums and single posts alike.
                AnalyticsTracker.getInstance(MainActivity.this)
                        .logLocalDownloadSuccess(postUrl, true);
                SettingsStore.addMediaCount(MainActivity.this, 1);
            } else {
                showSnackbar(R.string.txt_save_photo_failed);
                AnalyticsTracker.getInstance(MainActivity.this)
                        .logDownloadError(postUrl);
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Opens this app's own store page with a market link.
     */
    private void openRatePage() {
        String thisPackage = getApplicationContext().getPackageName();
        // start activity view
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=" + thisPackage));
        startActivity(i);
    }

    /**
     * Used by downloadVideo when the file is not saved yet. It shows a cancelable progress dialog,
     * downloads to the name from buildFileName, and on success shares through shareVideo. It may
     * then show an interstitial at the after-download odds.
     */
    public class DownloadVideoTask extends AsyncTask<Void, Void, Void> {
        InstaPhoto instaPhoto;
        String videoUrl;
        String filePath;
        boolean succeeded = false;
        ProgressDialog progressDialog;
        boolean useInstagram;

        public DownloadVideoTask(InstaPhoto instaPhoto, boolean useInstagram) {
            this.instaPhoto = instaPhoto;
            this.videoUrl = instaPhoto.getVideoUrl();
            this.filePath = PhotoUtils.buildFileName(instaPhoto, ".mp4");
            this.useInstagram = useInstagram;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(MainActivity.this, "", getString(R.string.txt_downloading), true, true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            succeeded = InstaDownloader.downloadVideoFile(videoUrl, filePath, MainActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            if (succeeded) {
                // The shared path is built as getSavePath plus the same file name, the path
                // downloadVideo checks on later calls.
                String s = PhotoUtils.getSavePath(MainActivity.this) + PhotoUtils.buildFileName(instaPhoto, ".mp4");
                shareVideo(instaPhoto, s, useInstagram);
                if (shouldShowInterstitialAfterDownload()) {
                    showInterstitialAd();
                }
            } else {
                showSnackbar(R.string.txt_save_video_failed);
            }
        }
    }

    /**
     * Downloads one file for autoSavePhoto, choosing downloadVideoFile or downloadMediaFile by
     * isVideo. It reports by a prefixed toast and shows no progress dialog.
     */
    public class AutoSaveTask extends AsyncTask<Void, Void, Void> {
        boolean succeeded = false;
        String url;
        String fileName;
        boolean isVideo;

        public AutoSaveTask(String fileName, String url, boolean isVideo) {
            this.url = url;
            this.fileName = fileName;
            this.isVideo = isVideo;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isVideo) {
                succeeded = InstaDownloader.downloadVideoFile(url, fileName, MainActivity.this);
            } else {
                succeeded = InstaDownloader.downloadMediaFile(url, fileName, MainActivity.this);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            String prefix = getString(R.string.txt_auto_save_prefix) + " ";
            if (succeeded) {
                if (isVideo) {
                    Toast.makeText(MainActivity.this,
                            prefix + getString(R.string.txt_save_video_successful), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this,
                            prefix + getString(R.string.txt_save_photo_successful), Toast.LENGTH_SHORT).show();
                }
            } else if (isVideo) {
                Toast.makeText(MainActivity.this, prefix + getString(R.string.txt_save_video_failed), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(MainActivity.this, prefix + getString(R.string.txt_save_photo_failed), Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Downloads a video for saveMedia behind a progress dialog and reports by snackbar. With
     * playAfterSave, PlayerActivity gets the remote videoUrl, not the saved file.
     */
    public class VideoDownloadTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        boolean succeeded = false;
        String videoUrl;
        String fileName;
        boolean playAfterSave;

        public VideoDownloadTask(String fileName, String videoUrl, boolean playAfterSave) {
            this.videoUrl = videoUrl;
            this.fileName = fileName;
            this.playAfterSave = playAfterSave;
        }

        @Override
        protected Void doInBackground(Void... params) {
            succeeded = InstaDownloader.downloadVideoFile(videoUrl, fileName, MainActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            if (succeeded) {
                showSnackbar(R.string.txt_save_video_successful);
                if (playAfterSave) {
                    openVideoPlayer(videoUrl);
                }
                if (shouldShowInterstitialAfterDownload()) {
                    showInterstitialAd();
                }
            } else {
                showSnackbar(R.string.txt_save_video_failed);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(MainActivity.this, "", getString(R.string.txt_downloading),
                    true, true);
        }
    }

    /**
     * Photos are shared from the shown bitmap as photoId plus .png through ShareUtils. Videos go
     * through downloadVideo without targeting Instagram, so the user picks the app.
     */
    public void shareMedia(final InstaPhoto instaPhoto, PostAdapter.ViewHolder holder) {
        if (instaPhoto.getType().equals(AppConstants.imageType)) {
            Bitmap btm = ((BitmapDrawable) holder.photo.getDrawable()).getBitmap();
            ShareUtils.shareImage(this, btm, instaPhoto.getPhotoId() + ".png");
        } else {//download first then share
            downloadVideo(instaPhoto, false);
        }
        AnalyticsTracker.getInstance(this)
                .logEvent("share_post");
    }

    /**
     * Creates the adapter over the shared photoList and adds swipe-to-delete in both horizontal
     * directions. Drag is off: the drag flags are zero and onMove returns false.
     */
    public void setupRecyclerView() {
        postAdapter = new PostAdapter(this, photoList);
        mainListview.setAdapter(postAdapter);
        ItemTouchHelper.Callback simpleItemTouchCallback = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView,
                                        RecyclerView.ViewHolder viewHolder) {
                return makeMovementFlags(0, ItemTouchHelper.END | ItemTouchHelper.START);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int swipeDir) {
                boolean disable = MainActivity.this.getSharedPreferences(AppConstants.preferenceFileName, MODE_PRIVATE)
                        .getBoolean(AppConstants.disableDeleteDialogKey, false);
                // With the confirm dialog turned off, the row is removed and the list saved at
                // once. The guideline layout returns when the list becomes empty.
                if (disable) {
                    photoList.remove(viewHolder.getAdapterPosition());
                    postAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());
                    saveInstaPhotoList();
                    if (photoList.size() == 0) {
                        saveItLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // delete after confirm
                    View view = View.inflate(MainActivity.this, R.layout.delete_checkbox, null);
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            //mark to disable
                            SettingsStore.putBoolean(MainActivity.this, AppConstants.disableDeleteDialogKey, isChecked);
                        }
                    });
                    checkBox.setText(R.string.txt_delete_checkbox);
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
                            .setMessage(R.string.txt_delete_confirm_message)
                            .setView(view)
                            .setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Cancel redraws all rows, so the swiped-away row comes back.
                                    postAdapter.notifyDataSetChanged();
                                }
                            })
                            .setPositiveButton(R.string.txt_delete_now, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    photoList.remove(viewHolder.getAdapterPosition());
                                    postAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());
                                    saveInstaPhotoList();
                                    if (photoList.size() == 0) {
                                        saveItLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                    // Not cancelable, so the user must pick Cancel or Delete, and the row is
                    // either restored or removed.
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mainListview);
    }

    /**
     * Uses the same interstitial handling as onRepostClicked, then shares.
     */
    public void onShareClicked(final InstaPhoto instaPhoto, PostAdapter.ViewHolder holder) {
        if (shouldShowInterstitial()) {
            loadInterstitialAd();
        }
        shareMedia(instaPhoto, holder);
    }

    /**
     * Reposting needs a launchable Instagram; otherwise only a snackbar shows. Unless the user
     * turned it off with the dialog's checkbox, a non-cancelable note about pasting the caption
     * comes first, and its OK button runs repostPhoto.
     */
    public void repostWithCaptionCheck(final InstaPhoto photo, final PostAdapter.ViewHolder holder) {
        if (PhotoUtils.isPackageLaunchable(this, AppConstants.instagramPackage)) {
            boolean disableCaptionDialog = this.getSharedPreferences(AppConstants.preferenceFileName, MODE_PRIVATE)
                    .getBoolean(AppConstants.disableCaptionDialogKey, false);
            if (disableCaptionDialog) {
                repostPhoto(photo, holder);
            } else {
                View view = View.inflate(MainActivity.this, R.layout.paste_caption_checkbox, null);
                final CheckBox checkBox = (CheckBox) view.findViewById(R.id.caption_checkbox);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        //mark to disable
                        SettingsStore.putBoolean(MainActivity.this, AppConstants.disableCaptionDialogKey, isChecked);
                    }
                });
                checkBox.setText(R.string.txt_delete_checkbox);
                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
                        .setMessage(R.string.txt_repost_caption_guideline)
                        .setView(view)
                        .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //copy to clipboard here
                                repostPhoto(photo, holder);
                            }
                        });
                builder.setCancelable(false);
                builder.show();
            }
        } else {
            showSnackbar(R.string.txt_can_not_open_ig);
        }
    }

    /**
     * Builds the repost prefix with the author name plus the caption, runs it through
     * trimHashtags, adds two fixed tags and copies the result to the clipboard. Photos get the
     * row's repost layout drawn on as a watermark and go to shareImageAndDelete. Videos go to
     * downloadVideo with Instagram as the target.
     */
    private void repostPhoto(final InstaPhoto instaPhoto, PostAdapter.ViewHolder holder) {
        //copy caption here
        String caption = instaPhoto.getCaption();
        String authorText = getString(R.string.txt_repost_prefix, instaPhoto.getAuthorName());
        String trimmedCaption = PhotoUtils.trimHashtags(authorText + caption);
        String fixedTags = " #InstaSaveApp #QuickSaveApp";
        PhotoUtils.copyToClipboard(this, trimmedCaption + fixedTags);

        if (instaPhoto.getType().equals(AppConstants.imageType)) {
            try {
                Bitmap watermark = ShareUtils.getViewDrawingCache(holder.repostLayout);
                Bitmap btm = ((BitmapDrawable) holder.photo.getDrawable()).getBitmap();
                Bitmap btmWithWatermark = ShareUtils.applyWatermark(btm, watermark);
                ShareUtils.shareImageAndDelete(this, btmWithWatermark, instaPhoto.getPhotoId() + ".png");
            } catch (Exception e) {
                showSnackbar(R.string.txt_setting_remove_ads_failed);
            }
            AnalyticsTracker.getInstance(this)
                    .logEvent("repost_photo");
        } else {
            downloadVideo(instaPhoto, true);
            AnalyticsTracker.getInstance(this)
                    .logEvent("repost_video");
        }
    }

    /**
     * Does nothing with ads off. The listener set in initAds shows the ad once it has loaded.
     */
    public void loadInterstitialAd() {
        if (!AppConstants.adsEnabled) return;
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }


    /**
     * Showing is done by loading, because a finished load shows the ad itself.
     */
    public void showInterstitialAd() {
        if (!AppConstants.adsEnabled) return;
        loadInterstitialAd();
    }

    /**
     * Saves the whole list as JSON under stringPrefsName, the key loadSavedPhotos reads. Errors
     * are dropped, so a failed save leaves the previously saved copy.
     */
    public void saveInstaPhotoList() {
        try {
            InstatPhotoList instatPhotoList = new InstatPhotoList();
            instatPhotoList.list = photoList;
            if (photoList != null) {
                SettingsStore.putString(this, AppConstants.stringPrefsName, gson.toJson(instatPhotoList));
            }
        } catch (Exception e) {
        }
    }

    public void openVideoPlayer(String path) {
        startActivity(new Intent(this, PlayerActivity.class)
                .setData(Uri.parse(path))
                .putExtra("content_type", 3));
    }

    /**
     * Returns true only if the permission is already held. When it is denied, this asks with
     * request code 0 and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    public boolean requestStoragePermission() {
        boolean writePermision = false;
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        } else {
            writePermision = true;
        }

        return writePermision;
    }

    /**
     * Saves the first-open time only while the stored value is 0. handleVersion measures its 48
     * limit from this time.
     */
    public void recordInstallTime() {
        long lastRecord = SettingsStore.getLong(this, AppConstants.firstTimeAppOpenKey);
        if (lastRecord == 0) {
            SettingsStore.putLong(this, AppConstants.firstTimeAppOpenKey, System.currentTimeMillis());
        }
    }

    /**
     * Checks whether the clipboard service runs and does the opposite. Stopping also cancels the
     * ongoing notification and may show an interstitial. Starting shows that notification and logs
     * the start. Both branches set the switch explicitly.
     */
    public void toggleService() {
        boolean serviceRunning = PhotoUtils.isServiceRunning(this, InstasaveClipboardService.class);
        Intent i = new Intent(this, InstasaveClipboardService.class);
        if (serviceRunning) {
            stopService(i);
            switchService.setChecked(false);
            DownloadHelper.cancelNotification(this, AppConstants.defaultNotificationId);
            if (shouldShowInterstitial()) {
                showInterstitialAd();
            }
            Toast.makeText(this, getString(R.string.txt_setting_service_stopped_message), Toast.LENGTH_SHORT).show();
        } else {
            startService(i);
            DownloadHelper.showOngoingNotification(this, getString(R.string.notification_message));
            switchService.setChecked(true);
            AnalyticsTracker.getInstance(this).logInstasaveServiceStart();
            Toast.makeText(this, getString(R.string.txt_setting_service_started_main_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the rate dialog when the remote flag is on or no config is known yet, the rate button
     * was never pressed, at least 6 * 24 = 144 have passed since the last showing as counted by
     * hoursBetween, and there are at least 6 saved media. The show time is saved before the dialog
     * opens.
     */
    public void maybeShowRateDialog() {
        boolean disableAdsDialog = SettingsStore.getBoolean(this, AppConstants.disableAdsDialogAltKey);
        long lastRateShow = PhotoUtils.hoursBetween(SettingsStore.getLong(this, AppConstants.lastRateAppShowKey), System.currentTimeMillis());
        boolean rateConditionMet = remoteVersion==null || remoteVersion.isShouldShowRateApp();
        if (rateConditionMet && !disableAdsDialog && lastRateShow >= 6 * 24 && SettingsStore.getMediaCount(this) >= 6) {
            SettingsStore.putLong(this, AppConstants.lastRateAppShowKey, System.currentTimeMillis());
            this.showRateDialog();
        }
    }

    /**
     * The rate button opens the store page and sets disableAdsDialogAltKey, which stops
     * maybeShowRateDialog for good. The negative button only shows a note, so the dialog can
     * return after the gap.
     */
    public void showRateDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_rate_app);
        LinearLayout rateBtn = (LinearLayout) dialog.findViewById(R.id.rate_app_btn);
        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openRatePage();
                SettingsStore.putBoolean(MainActivity.this, AppConstants.disableAdsDialogAltKey, true);
                AnalyticsTracker.getInstance(MainActivity.this).logEvent("rate_app_positive_click");
                Toast.makeText(MainActivity.this, R.string.txt_thank_you, Toast.LENGTH_LONG).show();
            }
        });
        TextView cancelBtn = (TextView) dialog.findViewById(R.id.rate_app_negative);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String message = getString(R.string.txt_main_rateapp_dialog_negative_message);
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setPositiveButton(R.string.txt_ok, null)
                        .show();

                AnalyticsTracker.getInstance(MainActivity.this).logEvent("rate_app_negative_click");
            }
        });
        dialog.show();
        AnalyticsTracker.getInstance(this).logEvent("rate_app_dialog_show");
    }

    /**
     * Request 10001 goes to billingHelper, which finishes the purchase flow begun in
     * purchaseRemoveAds. Request 10003 deletes the content at ShareUtils.lastShareUri and drops
     * any error.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {
            billingHelper.handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 10003) {
            try {
                getContentResolver().delete(ShareUtils.lastShareUri, null, null);
            } catch (Exception e) {

            }
        }
    }
}
