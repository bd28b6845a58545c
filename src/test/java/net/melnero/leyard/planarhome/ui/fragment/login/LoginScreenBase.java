package net.melnero.leyard.planarhome.ui.fragment.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import java.util.List;

import net.melnero.leyard.planarhome.AppTest;
import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.ui.activity.LoginActivity;
import net.melnero.leyard.planarhome.ui.activity.SplashActivity;

import org.robolectric.Robolectric;

/** Helpers of the login-side tests: the login screen as the app opens it, typing and tapping. */
public abstract class LoginScreenBase extends AppTest {
    protected static final String PRIVACY_URL = "file:///android_asset/privacy.html";

    /** The launcher plays its video to the end, then the login screen opens (no session). */
    protected static LoginActivity openLoginScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        VideoView video = splash.findViewById(R.id.video_splash);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        return startNext(splash, LoginActivity.class);
    }

    /** signup_text shows the policy page; once it has loaded, accepting opens the sign-up form. */
    protected static Fragment acceptPolicy(LoginActivity login) throws Exception {
        tap(login.findViewById(R.id.signup_text));
        Fragment policy = top(login);
        assertTrue(policy instanceof PolicyFragment);
        WebView web = view(policy, R.id.web);
        assertEquals(PRIVACY_URL, shadowOf(web).getLastLoadedUrl());
        login.getAssets().open("privacy.html").close();
        // Robolectric's WebView renders nothing: the page is told finished, as the engine would.
        shadowOf(web).getWebViewClient().onPageFinished(web, PRIVACY_URL);
        tap(view(policy, R.id.ok_layout));
        Fragment form = top(login);
        assertTrue(form instanceof SignupFragment);
        return form;
    }

    /** The fragment on top of the activity's stack, the one the user sees. */
    protected static Fragment top(LoginActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    protected static <V extends View> V view(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    protected static void type(Fragment fragment, int id, String text) {
        EditText field = view(fragment, id);
        field.setText(text);
    }

    /** A tap, then the main looper runs what it posted (fragment transactions, the debounce reset). */
    protected static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
