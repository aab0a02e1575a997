/*
 * Plays the video file named by the VideoPath extra in a VideoView with a MediaController,
 * starting as soon as the screen is created. The back button and the back key both just finish the
 * screen.
 */
package com.velnoto.company;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.velnoto.company.i.NoDoubleClickListener;

/**
 * 播放视频消息：传入视频文件路径 VideoPath
 */
public class IMPlayVideo extends BaseActivity {

    public static IMPlayVideo instance = null;// 公用静态发布实例，用以提供静态字段值和方法引用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_play_video);

        instance = this;

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        // The controller is created with this activity as its Context and supplies the play, pause
        // and seek controls.
        videoView.setMediaController(new MediaController(instance));
        videoView.setVideoPath(getIntent().getStringExtra("VideoPath"));
        // start is called right after setting the path; VideoView begins playback once the media
        // has been prepared.
        videoView.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
