/*
 * Plays a splash video chosen by the device language, then routes the user when it ends. A
 * signed-in user goes to MainActivity with a fresh login stamp, and anyone else goes to
 * LoginActivity. Both routes call finish, so back does not return to the splash.
 */
package net.melnero.leyard.planarhome.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

import butterknife.BindView;

import com.parse.ParseUser;

import java.util.Date;
import java.util.Locale;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;

public class SplashActivity extends BaseActivity
{
    @BindView(R.id.video_splash)
    VideoView mSplashVideo;

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        // The resource name is built from the language code, so "en" looks up raw/splash_video_en;
        // getIdentifier returns 0 when no such resource exists.
        int video = getResources().getIdentifier("splash_video_"+ Locale.getDefault().getLanguage(), "raw", getPackageName());
        mSplashVideo.setVideoPath("android.resource://" + getPackageName() + "/" + video);
        // Routing happens only when the video completes, not when it starts.
        mSplashVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                ParseUser currentUser = ParseManager.getCurrentUser();
                if (currentUser != null && currentUser.isAuthenticated())
                {
                    currentUser.put("lastLogin", new Date());
                    // Queued with saveEventually, so navigation does not wait for the network.
                    currentUser.saveEventually();
                    handleAuthenticated();
                }
                else
                {
                    handleUnauthenticated();
                }
            }
        });

        mSplashVideo.start();
    }

    private void handleAuthenticated()
    {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void handleUnauthenticated()
    {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    protected int getContentViewId()
    {
        return R.layout.activity_splash;
    }
}
