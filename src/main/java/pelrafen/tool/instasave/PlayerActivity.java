/*
 * Plays one video with media controls: a VideoView built in code fills the content area, gets the
 * intent's data Uri and starts at once.
 */
package pelrafen.tool.instasave;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video whose Uri is the intent's data: a saved file or a remote link.
 */
public class PlayerActivity extends Activity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(getIntent().getData());
        videoView.start();
    }
}
