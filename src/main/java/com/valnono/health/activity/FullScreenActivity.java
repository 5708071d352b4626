/*
 * Plays one video full screen with the GSY player, taking the url, title, thumbnail url and id
 * from the launching intent. After playback starts it calls rowDataVideo with the id and ignores
 * the response. The pause, resume and destroy callbacks pass the activity lifecycle on to the
 * player, and the last of them releases all GSY videos.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.valnono.health.R;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_Doctor;
import com.valnono.health.utils.ImageLoader;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.json.JSONObject;

public class FullScreenActivity extends AppCompatActivity {
    private StandardGSYVideoPlayer gsyVideoPlayer;

    private String TAG = FullScreenActivity.class.getSimpleName();

    /**
     * The four extra keys here must match the ones onCreate reads back.
     */
    public static void startActivity(Context context, String id, String url, String title, String imageurl) {
        Intent intent = new Intent(context, FullScreenActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("imageurl", imageurl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        String id = getIntent().getStringExtra("id");
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        String imageurl = getIntent().getStringExtra("imageurl");

        gsyVideoPlayer = findViewById(R.id.videoView);
        // The url and title come straight from the extras, so a missing extra reaches the player
        // as null.
        gsyVideoPlayer.setUp(url, true, title);
        ImageView thumbImageView = new ImageView(this);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The thumbnail is loaded into a separate ImageView handed to the player, with a centre
        // crop.
        ImageLoader.getInstance().display(this, imageurl, thumbImageView);
        gsyVideoPlayer.setThumbImageView(thumbImageView);
        gsyVideoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        gsyVideoPlayer.getBackButton().setVisibility(View.VISIBLE);
        // Only the title and the back button are shown; the back button finishes the activity, and
        // the fullscreen toggle is hidden.
        gsyVideoPlayer.getFullscreenButton().setVisibility(View.GONE);
        gsyVideoPlayer.setIsTouchWiget(true);
        gsyVideoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        gsyVideoPlayer.startPlayLogic();

        // The reply is ignored and the callback returns false; only the request itself matters
        // here.
        API_Doctor.ins().rowDataVideo(TAG, id, new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject json, int status, String msg, int callId, boolean fromCache) {

                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // releaseAllVideos works on the player's shared manager, so playback stops once this
        // screen is destroyed.
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing and resuming with the activity stops audio from continuing while the screen is
        // in the background.
        gsyVideoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        gsyVideoPlayer.onVideoResume();
    }

}
