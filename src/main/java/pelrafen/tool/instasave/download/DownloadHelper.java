/*
 * Records downloaded posts in a JSON history list kept in shared preferences, and can also save
 * their media files to storage. saveInstaPhoto fetches post info for a URL. It merges that info
 * into the stored list, expanding albums into their child posts and dropping duplicates, and
 * writes the list back through savePhotoList. It then hands each saved item to autoSaveDownload,
 * which starts a DownloadTask only when the auto-save setting is on. DownloadTask fetches the file
 * on a worker thread and reports failure with a toast, while showToast and the notification
 * helpers give the user feedback.
 */
package pelrafen.tool.instasave.download;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;

import pelrafen.tool.instasave.MainActivity;
import pelrafen.tool.instasave.R;
import pelrafen.tool.instasave.helper.AnalyticsTracker;
import pelrafen.tool.instasave.helper.SettingsStore;
import pelrafen.tool.instasave.model.InstaPhoto;
import pelrafen.tool.instasave.model.InstatPhotoList;

import java.util.ArrayList;

public class DownloadHelper {

    /**
     * Posts the toast to the context's main looper, so callers on a worker thread (such as the
     * network-bound save path) can show it without touching the UI thread directly.
     */
    public static void showToast(final Context context, final String s) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void cancelNotification(Activity activity, int notificationId) {
        NotificationManager notificationManager =
                (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);

        notificationManager.cancel(notificationId);
    }

    /**
     * Posting under AppConstants.defaultNotificationId replaces any earlier notification with that
     * id, and cancelNotification with the same id removes it. Being ongoing, the notification
     * cannot be swiped away. Tapping it opens MainActivity with the id in the extras, and
     * FLAG_CANCEL_CURRENT replaces any earlier pending intent so the newest extras win.
     */
    public static void showOngoingNotification(Activity activity,String message) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(AppConstants.notificationKey, AppConstants.defaultNotificationId);
        PendingIntent pIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_service_run_large)
                .setContentTitle(activity.getString(R.string.app_name))
                .setContentText(message);

        builder.setContentIntent(pIntent);
        NotificationManager mNotifyMgr =
                (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(AppConstants.defaultNotificationId, builder.build());
    }

    /**
     * Any type other than AppConstants.imageType is treated as video, taking its video URL and an
     * .mp4 name. Images take the plain URL and a .jpg name, for example "bob_123.jpg" from
     * buildFileName.
     */
    private static void autoSaveDownload(Context context, InstaPhoto savingPhoto) {
        if (SettingsStore.getBoolean(context, AppConstants.enableAutoSaveKey)) {
            if (savingPhoto.getType().equals(AppConstants.imageType)) {
                new DownloadHelper.DownloadTask(context, PhotoUtils.buildFileName(savingPhoto, ".jpg"), savingPhoto.getUrl(), false).execute();
            } else {
                new DownloadHelper.DownloadTask(context, PhotoUtils.buildFileName(savingPhoto, ".mp4"), savingPhoto.getVideoUrl(), true).execute();
            }
            AnalyticsTracker.getInstance(context).logEvent("download_by_autosave");
        }
    }

    public static void saveUrl(Context context, String url) {
        saveInstaPhoto(context,url,null,null);

    }
    
    /**
     * The result is shown only for plain saves: when albumId is empty a success or failure toast
     * appears, and callers passing an albumId get no toast.
     */
    public static void saveInstaPhoto(Context context,String url,String albumId,String caption) {
        InstaPhoto instaPhoto = InstaDownloader.fetchPhotoInfo(url);

        ArrayList<InstaPhoto> photoList = new ArrayList<>();

        SharedPreferences prefs = context.getSharedPreferences(
                AppConstants.preferenceFileName, Context.MODE_PRIVATE);

        // If the stored value is missing or cannot be parsed, the exception is swallowed below and
        // the merge starts from an empty list.
        String json = prefs.getString(AppConstants.stringPrefsName,"");
        try {
            Gson gson = new Gson();
            InstatPhotoList photoDatabase = gson.fromJson(json, InstatPhotoList.class);
            ArrayList<InstaPhoto> photoListBackup = photoDatabase.list;

            if (photoListBackup != null) {
                photoList.addAll(photoListBackup);
            }

        } catch (Exception e) {}

        if (instaPhoto != null) {
            if (instaPhoto.getPosts() != null && instaPhoto.getPosts().size() > 0) {
                AnalyticsTracker.getInstance(context).logEvent("album_download");
                // Posts are walked from last to first and each is inserted at index 0, so they end
                // up at the top in their original order: posts [A,B,C] are added as C, then B,
                // then A, giving A,B,C,... The list is saved and the media count is bumped once
                // per post.
                for (int k=instaPhoto.getPosts().size()-1; k>=0; k--) {
                    InstaPhoto savingPhoto = instaPhoto.getPosts().get(k);
                    savingPhoto.setAuthorName(instaPhoto.getAuthorName());
                    savingPhoto.setCaption(instaPhoto.getCaption());
                    // Each child post inherits the album's author, caption and profile photo, and
                    // its albumId is the parent's photoId, which links the entries of one album.
                    savingPhoto.setAlbumId(instaPhoto.getPhotoId());
                    savingPhoto.setProfilePhoto(instaPhoto.getProfilePhoto());

                    // Removes at most one earlier entry with the same file name or photo id, so a
                    // re-downloaded post moves to the top instead of appearing twice.
                    for (int i=photoList.size()-1; i>=0; i--) {
                        if (PhotoUtils.isSameFileName(photoList.get(i).getUrl(),savingPhoto.getUrl()) || photoList.get(i).getPhotoId().equals(savingPhoto.getPhotoId())) {
                            photoList.remove(i);
                            break;
                        }
                    }

                    photoList.add(0,savingPhoto);
                    DownloadHelper.savePhotoList(context,photoList);
                    SettingsStore.addMediaCount(context, 1);

                    autoSaveDownload(context, savingPhoto);
                }
            } else {
                if (photoList != null) {
                    String photoId = PhotoUtils.extractPostId(url);
                    instaPhoto.setPhotoId(photoId);
                    boolean isAdding = true;

                    // For each matching entry: if the new item has no profile photo it borrows the
                    // old one's. An old entry that already has a profile photo is kept and the new
                    // one is not added; otherwise the old entry is removed and the scan continues.
                    for (int i=photoList.size()-1; i>=0; i--) {
                        if (PhotoUtils.isSameFileName(photoList.get(i).getUrl(),instaPhoto.getUrl()) || photoList.get(i).getPhotoId().equals(instaPhoto.getPhotoId())) {
                            if (instaPhoto.getProfilePhoto() == null || instaPhoto.getProfilePhoto().isEmpty()) {
                                instaPhoto.setProfilePhoto(photoList.get(i).getProfilePhoto());
                            }
                            if (!TextUtils.isEmpty(photoList.get(i).getProfilePhoto())) {
                                isAdding = false;
                                break;
                            } else {
                                photoList.remove(i);
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(albumId)) {
                        instaPhoto.setAlbumId(albumId);
                    }
                    if (!TextUtils.isEmpty(caption)) {
                        instaPhoto.setCaption(caption);
                    }

                    if (isAdding) {
                        photoList.add(0, instaPhoto);
                    }

                }

                // The list is saved and auto-save runs even when isAdding is false, so a post
                // already in history can still be downloaded again.
                DownloadHelper.savePhotoList(context,photoList);
                autoSaveDownload(context, instaPhoto);
            }

            AnalyticsTracker.getInstance(context).logLocalDownloadSuccess(url, true);
            AnalyticsTracker.getInstance(context).logDownloadByService();

            if (TextUtils.isEmpty(albumId)) {
                DownloadHelper.showToast(context, context.getString(R.string.txt_save_photo_successful));
            }

        } else {
            if (TextUtils.isEmpty(albumId)) {
                DownloadHelper.showToast(context,context.getString(R.string.txt_save_photo_failed));
            }
            AnalyticsTracker.getInstance(context).logDownloadError(url);
        }
    }

    /**
     * Wraps the list in InstatPhotoList so the JSON has the same shape saveInstaPhoto parses back.
     * A null list writes nothing, and serialization errors are swallowed.
     */
    public static void savePhotoList(Context context,ArrayList<InstaPhoto> photoArrayList) {

        try {
            InstatPhotoList photoList = new InstatPhotoList();
            photoList.list = photoArrayList;

            if (photoArrayList !=null) {
                Gson gson = new Gson();
                String json = gson.toJson(photoList);
                SettingsStore.putString(context, AppConstants.stringPrefsName, json);
            }
        } catch (Exception e) {}

    }


    /**
     * Downloads one file, given its URL and target name. Success is recorded on the worker thread
     * in doInBackground and read back on the main thread in onPostExecute; only failures are
     * reported.
     */
    public static class DownloadTask extends AsyncTask<Void,Void,Void> {
        Context context;
        String url;
        String fileName;
        boolean succeeded = false;
        boolean video = false;

        public DownloadTask (Context context,String fileName,String url,boolean isVideo) {
            this.context = context;
            this.url = url;
            this.fileName = fileName;
            this.video = isVideo;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params)
        {

            if (video) {
                succeeded = InstaDownloader.downloadVideoFile(url,fileName,context);
            } else {
                succeeded = InstaDownloader.downloadMediaFile(url,fileName,context);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void params)
        {
            super.onPostExecute(params);
            // On success nothing is shown here; the failure message depends on the video flag set
            // in the constructor.
            if (!succeeded) {
                if (video) {
                    DownloadHelper.showToast(context, context.getString(R.string.txt_save_video_failed));
                } else {
                    DownloadHelper.showToast(context, context.getString(R.string.txt_save_photo_failed));
                }
            }
        }


    }
 
}
