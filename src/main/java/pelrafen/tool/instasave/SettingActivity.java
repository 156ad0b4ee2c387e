/*
 * Runs the settings screen: onCreate binds the views, sets up the collapsing toolbar with a
 * greeting and a blurred backdrop taken from MainActivity's shared photo list, wires every
 * settings row and prepares an interstitial ad. Directory choice and auto-save only work while the
 * static AppConstants.adsEnabled flag is false. While it is true they open the purchase dialog,
 * whose button starts the billing flow through MainActivity's shared billing helper, and whose
 * success listener clears the flag. Billing results (request 10001) and the system folder picker
 * (10002) both return through onActivityResult. The older library chooser reports through
 * onSelectDirectory and onCancelChooser instead.
 */
package pelrafen.tool.instasave;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;


import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import pelrafen.tool.instasave.helper.AnalyticsTracker;
import pelrafen.tool.instasave.helper.Events;
import pelrafen.tool.instasave.helper.SettingsStore;
import pelrafen.tool.instasave.billing.BillingHelper;
import pelrafen.tool.instasave.billing.BillingPurchase;
import pelrafen.tool.instasave.billing.BillingResult;
import pelrafen.tool.instasave.download.AppConstants;
import pelrafen.tool.instasave.download.DownloadHelper;
import pelrafen.tool.instasave.download.PhotoUtils;
import pelrafen.tool.instasave.model.InstaPhoto;
import pelrafen.tool.instasave.service.InstasaveClipboardService;
import pelrafen.tool.instasave.view.BillabongFont;

import java.util.ArrayList;
import java.util.Random;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

public class SettingActivity extends Activity implements DirectoryChooserFragment.OnFragmentInteractionListener {

    @BindView(R.id.setting_collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbar;
    @BindView(R.id.setting_appbar)
    AppBarLayout appBarLayout;
    @BindView(R.id.setting_remove_ads)
    TextView removeAdsTv;
    @BindView(R.id.setting_guideline)
    TextView guidelineTv;
    @BindView(R.id.setting_setup_directory)
    TextView directoryTv;
    @BindView(R.id.setting_start_service)
    TextView startServiceTv;
    @BindView(R.id.setting_rate_this_app)
    TextView rateAppTv;
    @BindView(R.id.setting_delete_all)
    TextView clearHistoryTv;
    @BindView(R.id.setting_watch_demo)
    TextView watchDemoTv;
    @BindView(R.id.setting_rate_this_app_divider)
    View rateAppDivider;
    @BindView(R.id.switch_service)
    SwitchCompat switchService;
    @BindView(R.id.setting_auto_save)
    TextView autoSaveTv;
    @BindView(R.id.switch_auto_save)
    SwitchCompat switchAutoSave;

    /**
     * Kept so onCancelChooser and onSelectDirectory can dismiss it; it stays null until the
     * library chooser is first shown.
     */
    private DirectoryChooserFragment directoryChooser;
    /**
     * Created once in onCreate; loadInterstitialAd and showInterstitialAd both assume it is
     * non-null.
     */
    private InterstitialAd interstitialAd;
    /**
     * Assigned only in setupRemoveAds, which runs only while no purchase flag is stored;
     * purchaseRemoveAds hands it to the billing flow.
     */
    private BillingHelper.OnPurchaseFinishedListener purchaseListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        // A translucent status bar lets the collapsing toolbar's backdrop draw behind the status
        // bar on Lollipop and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Toolbar setup comes before the listeners, and both need the views bound by
        // ButterKnife.bind above.
        setupToolbar();
        setupClickListeners();
        initInterstitialAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setupToolbar() {
        // Captured as a final local so the offset listener below can switch back to the greeting
        // whenever the bar expands again.
        final String title = PhotoUtils.getGreeting(SettingActivity.this);
        collapsingToolbar.setCollapsedTitleGravity(Gravity.CENTER);
        collapsingToolbar.setTitle(title);
        collapsingToolbar.setCollapsedTitleTypeface(BillabongFont.getTypeface(SettingActivity.this));
        collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf");
        collapsingToolbar.setExpandedTitleTypeface(typeface);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                String t = title;
                // Within 10 pixels of full collapse the app name is shown in the Billabong font;
                // otherwise the greeting is shown in the small style. For example, with a scroll
                // range of 300, an offset of -292 gives 292 ≥ 290, so the app name is shown.
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() - 10) {
                    t = getString(R.string.app_name);
                    collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBarNormal);
                    collapsingToolbar.setCollapsedTitleTypeface(BillabongFont.getTypeface(SettingActivity.this));
                } else {
                    collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBarSmall);
                }
                collapsingToolbar.setTitle(t);
            }
        });

        ImageView backdrop = (ImageView) findViewById(R.id.setting_backdrop);
        BlurTransformation trans = new BlurTransformation(SettingActivity.this, 3);
        
        // Counts the entries of type AppConstants.imageType so the random pick below only lands on
        // images and never on other media.
        int size = 0;
        if (MainActivity.photoList != null && !MainActivity.photoList.isEmpty()) {
            for (int i = 0; i < MainActivity.photoList.size(); i++) {
                InstaPhoto p = MainActivity.photoList.get(i);
                if (p.getType().equals(AppConstants.imageType)) {
                    size++;
                }
            }
        }

        if (size != 0) {
            Random rand = new Random();
            // nextInt(100) gives 0–99 and the modulo keeps the result below size. For example,
            // with 3 images a draw of 47 gives 47 % 3 = 2, which picks the third image in list
            // order.
            int selectIndex = rand.nextInt(100) % size;
            String selectUrl = "";
            int index = 0;

            // Walks the list again and counts only images, so index matches positions in the
            // image-only sequence that selectIndex was drawn from.
            for (int i = 0; i < MainActivity.photoList.size(); i++) {
                InstaPhoto p = MainActivity.photoList.get(i);
                if (p.getType().equals(AppConstants.imageType)) {
                    if (index == selectIndex) {
                        // We find it
                        selectUrl = p.getUrl();
                        break;
                    }
                    index++;
                }
            }

            if (TextUtils.isEmpty(selectUrl)) {
                selectUrl = MainActivity.photoList.get(selectIndex).getUrl();
            }

            // The chosen photo is blurred with a blur radius of 3. When the list holds no images,
            // the bundled setting_cover drawable gets the same blur instead.
            Picasso.with(this).load(selectUrl).transform(trans).into(backdrop);
        } else {
            Picasso.with(this).load(R.drawable.setting_cover).transform(trans).into(backdrop);
        }
    }

    private void setupClickListeners() {
        // Check if we have purchased Pro
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.preferenceFileName, MODE_PRIVATE);
        // The purchase flag is read straight from the shared preferences file. Once it is set, the
        // remove-ads row only explains that ads are already removed and never starts a purchase.
        if (sharedPreferences.getBoolean(AppConstants.removeAdsPurchasedKey, false)) {
            // We have purchased
            removeAdsTv.setText(R.string.txt_setting_already_remove_ads);
            removeAdsTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showSnackbar(R.string.txt_setting_already_remove_ads_message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            setupRemoveAds();
        }

        guidelineTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, ShowcaseActivity.class);
                startActivity(intent);
                AnalyticsTracker.getInstance(SettingActivity.this).logGuidelineShown();
            }
        });

        // The rate row and its divider only appear once SettingsStore reports at least 6 saved
        // media; below that both are removed from the layout with GONE.
        if (SettingsStore.getMediaCount(this) >= 6) {
            rateAppTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String appPackageName = getApplicationContext().getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + appPackageName));
                    startActivity(intent);
                    AnalyticsTracker.getInstance(SettingActivity.this).logRateAppClick();
                }
            });
        } else {
            rateAppTv.setVisibility(View.GONE);
            rateAppDivider.setVisibility(View.GONE);
        }

        watchDemoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = AppConstants.youtubeTutorialUrl;
                // A demo URL from MainActivity's remote version replaces the built-in tutorial
                // URL, but only when the remote version is present and its URL is non-empty.
                if (MainActivity.remoteVersion != null && !TextUtils.isEmpty(MainActivity.remoteVersion.getDemoVideoUrl())) {
                    url = MainActivity.remoteVersion.getDemoVideoUrl();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                AnalyticsTracker.getInstance(SettingActivity.this).logDemoVideoClick();
            }
        });

        directoryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseDirectory();
            }
        });

        // The switch starts from the service's actual running state, not from a stored preference.
        boolean isServiceRunning = PhotoUtils.isServiceRunning(this, InstasaveClipboardService.class);
        switchService.setChecked(isServiceRunning);

        startServiceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleService();
            }
        });

        // The row and the switch both call toggleService, which re-reads the running state, so the
        // switch always ends up matching the service.
        switchService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleService();
            }
        });

        clearHistoryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ad is requested before the dialog opens; if it loads, the listener from
                // initInterstitialAd shows it right away.
                if (shouldShowInterstitial()) {
                    loadInterstitialAd();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this)
                        .setMessage(R.string.txt_delete_all_confirm_message)
                        .setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                clearHistory();
                            }
                        });
                // Not cancelable, so the confirm dialog only closes through Cancel or OK.
                builder.setCancelable(false);
                builder.show();
            }
        });

        boolean isAutoSaveEnabled = SettingsStore.getBoolean(this, AppConstants.enableAutoSaveKey);
        switchAutoSave.setChecked(isAutoSaveEnabled);

        autoSaveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAutoSave();
            }
        });

        // Forwarding to the row keeps a single path, so a tap on either view runs toggleAutoSave
        // exactly once.
        switchAutoSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoSaveTv.performClick();
            }
        });
    }

    /**
     * Clearing runs only from the confirm dialog's OK button. It overwrites the stored list, tells
     * subscribers through the default EventBus, logs the event and then empties the clipboard.
     */
    private void clearHistory() {
        // Save an empty photo list
        DownloadHelper.savePhotoList(this, new ArrayList<InstaPhoto>());

        // Notify event bus
        Events.HistoryCleared event = new Events.HistoryCleared();
        org.greenrobot.eventbus.EventBus.getDefault().post(event);

        // Log the event
        AnalyticsTracker.getInstance(this).logClearHistory();

        // Clear clipboard
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replacing the primary clip with empty plain text removes whatever text was last copied.
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));

        showSnackbar(R.string.txt_done);
    }

    private void setupRemoveAds() {
        purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(BillingResult result, BillingPurchase info) {
                // On failure only the snackbar is shown; info is read only after this check.
                if (result.isFailure()) {
                    // Handle error
                    showSnackbar(R.string.txt_setting_remove_ads_failed);
                    return;
                }
                // Only the instasave_remove_ads product unlocks anything. It stores the purchase
                // flag, turns auto-save on and clears the static ads flag, so the premium checks
                // in openDirectoryPicker and toggleAutoSave pass at once.
                if (info.getProductId().equals("instasave_remove_ads")) {
                    // Remember the purchase
                    SettingsStore.putBoolean(SettingActivity.this, AppConstants.removeAdsPurchasedKey, true);
                    SettingsStore.putBoolean(SettingActivity.this, AppConstants.enableAutoSaveKey, true);
                    // The purchase can finish after the screen starts closing, so the switch is
                    // only updated while the activity is not finishing.
                    if (!isFinishing() && switchAutoSave != null) {
                        switchAutoSave.setChecked(true);
                    }

                    AppConstants.adsEnabled = false;
                }
            }
        };

        removeAdsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPremiumDialog();
            }
        });
    }

    private void purchaseRemoveAds() {
        try {
            String deviceId = Settings.Secure.getString(
                    getContentResolver(), Settings.Secure.ANDROID_ID);
            // Request code 10001 is the one onActivityResult matches to route the result back to
            // the billing helper. The ANDROID_ID value is passed as the last argument.
            MainActivity.billingHelper.launchPurchaseFlow(this, "instasave_remove_ads", 10001, purchaseListener, deviceId);
        } catch (Exception e) {
            e.printStackTrace();

            // Show notice if something goes wrong
            showSnackbar(R.string.txt_setting_remove_ads_failed);
        }
    }

    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_unit_iters_id));
        // Loading and showing are chained: a load started by loadInterstitialAd shows the ad as
        // soon as it arrives.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                showInterstitialAd();
            }
        });
    }

    private boolean shouldShowInterstitial() {
        // A draw from 0–99 is divisible by 3 for 34 values (0, 3, …, 99), so roughly a third of
        // eligible taps qualify, and only after at least 8 saved media. For example, a draw of 42
        // passes when the media count is 8 or more.
        return new Random().nextInt(100) % 3 == 0 && SettingsStore.getMediaCount(this) >= 8;
    }

    public void chooseDirectory() {
        // On KitKat an explanation dialog comes first, and the picker opens only after the user
        // presses OK.
        if (PhotoUtils.isKitKatRelease()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.txt_setup_directory_message_kitkat)
                    .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openDirectoryPicker();
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            openDirectoryPicker();
        }
    }

    public void showSnackbar(int messageResId) {
        // The snackbar is anchored to the setting_main_content view, so that view must exist in
        // activity_setting.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.setting_main_content),
                messageResId, Snackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorSnackBar));
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
    public void handleDirectoryResult(Intent data) {
        Uri treeUri = data.getData();
        String path = data.getDataString();
        // The tree URI's string form is stored under the same key that onSelectDirectory uses for
        // a plain filesystem path, so readers of this key may see either form.
        SettingsStore.putString(this, AppConstants.instasaveDirectoryKey, path);
        // Taking a persistable read/write grant keeps access to the chosen tree after the app
        // restarts.
        getContentResolver().takePersistableUriPermission(treeUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Toast.makeText(this, path, Toast.LENGTH_LONG).show();
    }

    public void openDirectoryPicker() {
        // Choosing a directory is a premium feature; with ads still enabled the purchase dialog
        // opens instead.
        if (!AppConstants.adsEnabled) {
            // When permission is missing, checkStoragePermission only starts the request, and the
            // user must tap the row again after granting it.
            if (checkStoragePermission()) {
                if (PhotoUtils.isLollipopRelease()) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    // Request code 10002 sends the chosen tree to handleDirectoryResult through
                    // onActivityResult, and only when the result is RESULT_OK.
                    startActivityForResult(intent, 10002);
                } else {
                    String path = SettingsStore.getSaveDirectory(this);

                    // Check saving path exists or not
                    if (TextUtils.isEmpty(path)) {
                        path = Environment.getExternalStorageDirectory().toString() + AppConstants.quickSaveFolderPath;
                    }

                    final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                            .newDirectoryName(AppConstants.quickSaveFolderName)
                            .initialDirectory(path)
                            .build();

                    // The fragment reports back through onSelectDirectory or onCancelChooser,
                    // which dismiss it using this field.
                    directoryChooser = DirectoryChooserFragment.newInstance(config);
                    directoryChooser.show(getFragmentManager(), null);
                }
            }
        } else {
            // Premium feature
            showPremiumDialog();
        }
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it starts the
     * runtime request with code 0 and returns false, and the calling action is dropped.
     */
    public boolean checkStoragePermission() {
        boolean result = true;
        int rs = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (rs == PackageManager.PERMISSION_DENIED) {
            android.support.v4.app.ActivityCompat.requestPermissions(
                    this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
            result = false;
        }
        return result;
    }

    public void toggleService() {
        // The running state is queried each time, so the toggle stays correct even if the service
        // was stopped outside this screen.
        boolean isRunning = PhotoUtils.isServiceRunning(this, InstasaveClipboardService.class);
        Intent i = new Intent(this, InstasaveClipboardService.class);
        if (isRunning) {
            // Call this to stop our service
            stopService(i);

            // Tapping the switch has already flipped it, so setting it here forces it to match the
            // service's real state.
            switchService.setChecked(false);

            // Cancel notification
            DownloadHelper.cancelNotification(this, AppConstants.defaultNotificationId);

            if (shouldShowInterstitial()) {
                loadInterstitialAd();
            }

            Toast.makeText(this, getString(R.string.txt_setting_service_stopped_message), Toast.LENGTH_SHORT).show();
        } else {
            startService(i);
            // Starting the service also posts an ongoing notification, which the stop branch
            // cancels by AppConstants.defaultNotificationId.
            DownloadHelper.showOngoingNotification(this, getString(R.string.notification_message));
            switchService.setChecked(true);

            // Let's track our service start
            AnalyticsTracker.getInstance(this).logInstasaveServiceStart();

            Toast.makeText(this, getString(R.string.txt_setting_service_started_message), Toast.LENGTH_SHORT).show();
        }
    }

    public void toggleAutoSave() {
        // A tap has flipped the switch already: it shows the stored setting until that changes.
        switchAutoSave.setChecked(SettingsStore.getBoolean(this, AppConstants.enableAutoSaveKey));
        // Auto-save is premium. With ads enabled the switch stays at the stored value and the
        // purchase dialog opens; cancelling that dialog unchecks the switch.
        if (!AppConstants.adsEnabled) {
            // Check permission before enable or disable autosave
            if (checkStoragePermission()) {
                // The stored value, not the switch, decides the new state, and the value is
                // flipped and written back before the switch shows it.
                boolean isEnabled = SettingsStore.getBoolean(this, AppConstants.enableAutoSaveKey);
                SettingsStore.putBoolean(this, AppConstants.enableAutoSaveKey, !isEnabled);
                switchAutoSave.setChecked(!isEnabled);
                AnalyticsTracker.getInstance(this).logEvent("toggle_autosave");
            }
        } else {
            // Premium feature, show premium dialog
            showPremiumDialog();
        }
    }

    public void loadInterstitialAd() {
        // Nothing is requested once ads are disabled, so a purchase made while the screen is open
        // stops later loads.
        if (AppConstants.adsEnabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    public void showInterstitialAd() {
        // Checking isLoaded keeps a show call made before loading finishes from doing anything.
        if (AppConstants.adsEnabled && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public void showPremiumDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //set transparent background
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.setContentView(R.layout.dialog_buy_premium);

        TextView premiumButtonSubMessage = (TextView) dialog.findViewById(R.id.unlock_premium_sub_message);
        // The price line is hidden when MainActivity.priceText is empty; otherwise the price is
        // put into the sub-message string.
        if (TextUtils.isEmpty(MainActivity.priceText)) {
            premiumButtonSubMessage.setVisibility(View.GONE);
        } else {
            premiumButtonSubMessage.setText(getString(R.string.txt_premium_dialog_button_sub_message, MainActivity.priceText));
        }

        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.unlock_premium_btn);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchaseRemoveAds();
                AnalyticsTracker.getInstance(SettingActivity.this).logUnlockProClick();
            }
        });

        dialog.show();
        AnalyticsTracker.getInstance(this).logEvent("premium_dialog_show");

        // Cancelling leaves auto-save unchecked while ads are still enabled, undoing the tap that
        // opened the dialog from the auto-save switch.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (AppConstants.adsEnabled) {
                    switchAutoSave.setChecked(false);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10001 matches purchaseRemoveAds and 10002 matches openDirectoryPicker. Other codes and
        // cancelled folder picks are ignored.
        if (requestCode == 10001) {
            MainActivity.billingHelper.handleActivityResult(
                    requestCode, resultCode, data);
        } else if (requestCode == 10002 && resultCode == RESULT_OK) {
            // Tracker for analytics. :)
            AnalyticsTracker.getInstance(this).logChangeFolder();
            handleDirectoryResult(data);
        }

    }

    @Override
    public void onCancelChooser() {
        if (directoryChooser != null) {
            directoryChooser.dismiss();
        }
    }

    @Override
    public void onSelectDirectory(String s) {
        if (directoryChooser != null) {
            directoryChooser.dismiss();
        }
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
        SettingsStore.putString(this, AppConstants.instasaveDirectoryKey, s);

        // Tracker for analytics. :)
        AnalyticsTracker.getInstance(this).logChangeFolder();
    }
}
