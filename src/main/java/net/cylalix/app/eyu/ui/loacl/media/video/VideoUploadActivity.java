/*
 * Opens a screen that plays one local video in the platform's VideoView with standard controls.
 * The path comes only from the "videoPath" extra, and playback starts as soon as the screen is
 * created.
 */
package net.cylalix.app.eyu.ui.loacl.media.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a chosen video before it is uploaded. launchPreview passes the file as "videoPath".
 */
public class VideoUploadActivity extends Activity {

    public static void launchPreview(Context ctx, String videoPath) {
        ctx.startActivity(new Intent(ctx, VideoUploadActivity.class).putExtra("videoPath", videoPath));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("视频预览");
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        // MediaController adds play, pause and seek controls over the view.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("videoPath"));
        videoView.start();
    }
}
