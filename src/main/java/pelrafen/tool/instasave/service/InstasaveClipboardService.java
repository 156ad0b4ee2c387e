/*
 * Watches the system clipboard for as long as the service lives and hands copied text to
 * DownloadHelper.saveUrl. onCreate registers one listener object, onDestroy removes that same
 * object, and each clip change runs checkClipboard. checkClipboard reads only the first item of
 * the clip, keeps only text that contains AppConstants.instagramHost, and saves it on a new
 * background thread.
 */
package pelrafen.tool.instasave.service;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.IBinder;

import pelrafen.tool.instasave.download.AppConstants;
import pelrafen.tool.instasave.download.DownloadHelper;

public class InstasaveClipboardService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start this service, not bind to it.
        return null;
    }

    /**
     * Kept in a field because removePrimaryClipChangedListener needs the same instance that was
     * added.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener(){
        @Override
        public void onPrimaryClipChanged() {
            checkClipboard();
        }
    };

    @Override
    public void onCreate() {
        // Get a handle to the clipboard service.
        ClipboardManager clippy = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        clippy.addPrimaryClipChangedListener(clipListener);
    }

    @Override
    public void onDestroy() {
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipListener);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed, which runs
        // onCreate again and registers the listener again.
        return START_STICKY;
    }

    public void checkClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // Each level of the clip is null-checked before its text is read, so an empty clip or a
        // non-text item is skipped.
        if(clipboard.getPrimaryClip() != null){
            if(clipboard.getPrimaryClip().getItemAt(0) != null && clipboard.getPrimaryClip().getItemAt(0).getText() != null){
                final String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();

                //  Only handle copied text that contains the Instagram host
                if(text.toLowerCase().contains(AppConstants.instagramHost)) {
                    // A new thread is started for every matching clip change, so copying the same
                    // link twice calls saveUrl twice.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Passes the application context rather than the service, so the
                            // background work does not hold a reference to the service.
                            DownloadHelper.saveUrl(getApplicationContext(), text);
                        }
                    }).start();
                }
            }
        }
    }
}
