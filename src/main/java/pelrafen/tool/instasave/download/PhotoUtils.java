/*
 * Static helpers for the download feature: parsing post URLs and file names, choosing where files
 * go, writing bitmaps and text to storage, and small device queries about installed packages,
 * running services and the OS release. Saved images are announced to the media scanner so
 * galleries pick them up. savePhoto writes to a plain file path, and only on Lollipop falls back
 * to savePhotoWithSaf, which reads the same save-folder setting as a document tree URI. No state
 * is kept between calls, and several methods swallow exceptions and return false, an empty string
 * or null instead.
 */
package pelrafen.tool.instasave.download;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import pelrafen.tool.instasave.MainActivity;
import pelrafen.tool.instasave.R;
import pelrafen.tool.instasave.helper.SettingsStore;
import pelrafen.tool.instasave.model.InstaPhoto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.regex.Pattern;

public class PhotoUtils {

    /**
     * Whole hours by integer division, truncated toward zero: 5,400,000 ms (1.5 h) gives 1, and an
     * end before the start gives a negative or zero result.
     */
    public static long hoursBetween(long startTime, long endTime) {
        long diff = endTime - startTime;
        return diff / (1000 * 60 * 60);
    }

    public static boolean isLollipopRelease() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
    }
    public static boolean isKitKatRelease() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    }
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Returns false when the package has no launcher entry or when starting the activity throws;
     * true only after startActivity returned.
     */
    public static boolean launchApp(Context context, String packagename) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packagename);
            if (i == null) {
                return false;
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isPackageLaunchable(Context context, String packagename) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packagename);
            if (i == null) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Matches by fully qualified class name against every running service the system reports.
     */
    public static boolean isServiceRunning(Activity activity, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes under an InstaSave folder at the external storage root, creating it if needed and
     * overwriting any file of the same name. The bytes use the platform default charset, and IO
     * errors are swallowed.
     */
    public static void writeTextFile(String fileName, String data) {
        try {
            String saved_path= Environment.getExternalStorageDirectory().toString();
            File file = new File(saved_path+ "/InstaSave/");
            if (!file.isDirectory()) {
                file.mkdirs();
            }
            File logFile = new File(saved_path+"/InstaSave/",fileName);
            try (FileOutputStream fos = new FileOutputStream(logFile)) {
                fos.write(data.getBytes());
            }
        }
        catch (IOException e) {
        }
    }

    // Removes hashtags from the end of the text until at most 28 remain
    public static String trimHashtags(String text) {
        int maxHashCount = 28;
        String outPut = "";
        int hashCount = 0;
        // Null text throws here and is returned unchanged by the catch.
        try {
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '#') {
                    hashCount++;
                }
            }
        } catch (Exception e) {
            return text;
        }

        outPut = text;
        try {
            while (hashCount > maxHashCount) {
                int start = outPut.lastIndexOf("#");
                if (start < 0) {
                    return outPut;
                }
                int end = outPut.indexOf(" ", start);
                if (end < 0) {
                    end = outPut.length();
                }
                // The cut starts one character before the '#', so the separator in front of the
                // tag goes with it. A '#' at index 0 makes this throw, and the catch returns the
                // text trimmed so far. For example, 30 tags lead to two removals, leaving 28.
                String subString = outPut.substring(start-1,end);
                // replaceFirst removes the first occurrence of subString, taken literally, anywhere
                // in the text.
                outPut = outPut.replaceFirst(Pattern.quote(subString),"");
                hashCount--;
            }
        } catch (Exception e) {
        }
        return outPut;
    }

    /**
     * Compares only what follows the last '/', ignoring case: "a/b/IMG.jpg" and "c/img.JPG" match.
     * A null path throws inside the try and yields false.
     */
    public static boolean isSameFileName(String path1, String path2) {
        try {
            String fileName1 = path1.substring(path1.lastIndexOf('/')+1,path1.length());
            String fileName2 = path2.substring(path2.lastIndexOf('/')+1,path2.length());
            if (fileName1.equalsIgnoreCase(fileName2)) {
                return true;
            }
            
        } catch (Exception e) {}
        return false;
    }
    
    public static String extractPostId(String url) {
        String pattern = "instagram.com/p/";
        String id = "";
        try {
            if (url.endsWith("/")) {
                url = url.substring(0,url.length()-1);
            }
            int start = url.lastIndexOf(pattern);
            if (start == -1)  {
                return "";
            }
            start += pattern.length();
            
            int end = url.indexOf("/",start+1);
            
            if (end == -1) {
                end = url.length();
                id = url.substring(start,end);
            } else {
                id = url.substring(start,end);
            }
            
        } catch (Exception e) {}
        return id;
    }

    
    /**
     * Broadcasts a scan request for one file path so the media store indexes the new file.
     */
    private static void scanMediaFile(Context context,String path) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        scanIntent.setData(contentUri);
        context.sendBroadcast(scanIntent);
    }
    
    /**
     * With no configured folder the default under external storage is used; a configured folder is
     * given a trailing '/' so callers can append a file name directly.
     */
    public static String getSavePath(Context context) {
        String savePath = SettingsStore.getSaveDirectory(context);
        if (TextUtils.isEmpty(savePath)) {
            savePath = Environment.getExternalStorageDirectory().toString()+ AppConstants.quickSaveVideosPath;
        } else if (!savePath.endsWith("/")){
            savePath = savePath + "/";
        }
        return savePath;
    }

    /**
     * Picasso shows the small placeholder until the image at url loads into the view.
     */
    public static void loadThumbnail(final Context context,final ImageView imageView,final String url) {
        Picasso.with(context).load(url).placeholder(R.drawable.small_thumb).into(imageView);
    }

    /**
     * Here the save-folder setting is parsed as a document tree URI, not a file path. Nothing is
     * written, and no snackbar is shown, unless the lookup by name returns null or the existing
     * file of that name is deleted. The context must be a MainActivity for the snackbar casts.
     */
    public static void savePhotoWithSaf(Context context,String fileName,Bitmap bitmap) {

        try {
            DocumentFile pickedDir = DocumentFile.fromTreeUri(context, Uri.parse(SettingsStore.getSaveDirectory(context)));
            // An existing file with the same name is deleted first, so the new JPEG replaces it
            // instead of sitting beside it.
            if (pickedDir.findFile(fileName) == null || pickedDir.findFile(fileName).delete()) {
                DocumentFile newFile = pickedDir.createFile("image/jpg",fileName);
                try (OutputStream outputStream = context.getContentResolver().openOutputStream(newFile.getUri())) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                }
                // The scan request carries the document URI from createFile, not a file path as in
                // scanMediaFile.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = newFile.getUri();
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);

                ((MainActivity)context).showSnackbar(R.string.txt_save_photo_successful);
            }
        } catch (Exception e) {
            ((MainActivity)context).showSnackbar(R.string.txt_save_photo_failed);
        }

    }

    public static void copyToClipboard(final Context context,final String txt) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("",txt);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Random.nextInt may be negative, but any nonzero remainder still counts, so about one call in
     * four shows the date (for example "Monday, Mar 04") instead of a greeting.
     */
    public static String getGreeting(Context context) {
        Calendar c = Calendar.getInstance();
        String txt = "";
        Random ran = new Random();
        int num = ran.nextInt();

        if (num%4 != 0) {
            int timeOfDay = c.get(Calendar.HOUR_OF_DAY);
            // Hours 4 to 20 get a daytime greeting and 21 to 3 get good night. In the day, 18 to
            // 20 is evening and 12 to 17 afternoon. Only 8 and 9 give the nice-day text, so 9
            // gives nice day while 10 gives good morning, as do 4 to 7 and 11.
            if (timeOfDay < 21 && timeOfDay > 3){
                if (timeOfDay >= 18) {
                    txt= context.getString(R.string.txt_good_evening);
                }
                else if (timeOfDay >= 12) {
                    txt= context.getString(R.string.txt_good_afternoon);
                }
                else if (timeOfDay >= 8 && timeOfDay < 10){
                    txt= context.getString(R.string.txt_have_a_nice_day);
                } else {
                    txt= context.getString(R.string.txt_good_morning);
                }

            } else {
                txt= context.getString(R.string.txt_good_night);
            }

        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM dd");
            txt = sdf.format(new Date());
        }
        return txt;
    }

    /**
     * Example: id "123", author "bob" and ".jpg" give "bob_123.jpg"; an empty author gives
     * "123.jpg". format must include its dot.
     */
    public static String buildFileName(InstaPhoto photo, String format) {
        String fileName = photo.getPhotoId() + format;
        if (!TextUtils.isEmpty(photo.getAuthorName())) {
            fileName = photo.getAuthorName() + "_" + fileName;
        }
        return fileName;
    }

    /**
     * Falls back to the default quick-save folder when no folder is set, creates the folder if
     * needed, writes a full-quality JPEG, then scans it and confirms via snackbar. The context
     * must be a MainActivity for the snackbar casts.
     */
    public static void savePhoto(Context context,Bitmap bitmap,String fileName) {
        String root = Environment.getExternalStorageDirectory().toString();
        String savedPath= SettingsStore.getSaveDirectory(context);
        String defaultSaveFolder = root+ AppConstants.quickSaveFolderPath;
        if (TextUtils.isEmpty(savedPath)) {
            savedPath = defaultSaveFolder;
        }

        File saveFolder = new File(savedPath);
        if (!saveFolder.isDirectory()) {
            saveFolder.mkdirs();
        }

        File saveFile = new File(savedPath,fileName);

        try {
            try (OutputStream stream = new FileOutputStream(saveFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
            }
            PhotoUtils.scanMediaFile(context, saveFile.getPath());

            ((MainActivity)context).showSnackbar(R.string.txt_save_photo_successful);
        } catch (Exception e) {
            // On Lollipop, fall back to the storage access framework
            if (PhotoUtils.isLollipopRelease()) {
                PhotoUtils.savePhotoWithSaf(context, fileName, bitmap);

            } else {
                // Removes any partial file left by the failed write before reporting failure.
                saveFile.delete();
                e.printStackTrace();
                ((MainActivity)context).showSnackbar(R.string.txt_save_photo_failed);
            }
        }


    }


    /**
     * Always uses the same file name in the public Downloads folder, deleting the old one first,
     * so each call replaces the previous temp image. PNG is lossless, so the quality value has no
     * effect. Returns null if writing fails.
     */
    public static File saveTempPng(Bitmap bitmap) {
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        String savedPath = root + AppConstants.quickSaveFolderPath;
        File saveFolder = new File(savedPath);
        if (!saveFolder.isDirectory()) {
            saveFolder.mkdirs();
        }

        File saveFile = new File(savedPath,"quicksave_temp.png");

        if (saveFile.exists()) {
            saveFile.delete();
        }

        try (OutputStream stream = new FileOutputStream(saveFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
            stream.flush();
        } catch (Exception e) {
            saveFile = null;
        }

        return saveFile;
    }
}
