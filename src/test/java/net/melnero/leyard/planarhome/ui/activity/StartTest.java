/*
 * Plays the splash screen to its end and follows where it leads. Without a session the login form
 * opens; with a signed-up user still logged in, the main screen opens with a welcome.
 */
package net.melnero.leyard.planarhome.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import android.widget.VideoView;

import com.parse.ParseUser;

import net.melnero.leyard.planarhome.AppTest;
import net.melnero.leyard.planarhome.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J1: the splash video plays, then the login or the main screen opens. */
public class StartTest extends AppTest {

    private SplashActivity playSplashToEnd() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        VideoView video = splash.findViewById(R.id.video_splash);
        // The video is given by resource id, so its path must end with the id of splash_video_en.
        assertTrue(shadowOf(video).getVideoPath().endsWith("/" + R.raw.splash_video_en));
        // Robolectric plays nothing, so the test fires the completion listener itself, passing a
        // null player.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        return splash;
    }

    @Test
    public void withoutSessionTheLoginFormOpens() {
        SplashActivity splash = playSplashToEnd();
        // Back from the next screen leaves the app rather than returning to the splash.
        assertTrue(splash.isFinishing());
        LoginActivity login = startNext(splash, LoginActivity.class);
        assertNotNull(login.findViewById(R.id.email_text));
        assertNotNull(login.findViewById(R.id.password_text));
    }

    @Test
    public void withSessionTheHomeScreenWelcomesTheUser() throws Exception {
        // Signing up leaves the user logged in, and that is the session the splash screen finds.
        ParseUser user = signUpNewUser();
        MainActivity main = startNext(playSplashToEnd(), MainActivity.class);
        assertNotNull(user.getDate("lastLogin"));
        TextView welcome = main.findViewById(R.id.welcome_text);
        assertEquals(main.getString(R.string.welcome, user.getString("name")), welcome.getText().toString());
    }
}
