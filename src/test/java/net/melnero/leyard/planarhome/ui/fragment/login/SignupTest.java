/*
 * Runs the signup form reached through acceptPolicy. The privacy link opens a WebFragment on
 * PRIVACY_URL, and closing it returns to the same form. signUp then types an email and PASSWORD
 * and taps the signup button. Success is a queued MainActivity start with the login screen
 * finishing, plus a stored user whose name comes from the email. A taken email brings the failure
 * toast and no start.
 */
package net.melnero.leyard.planarhome.ui.fragment.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.parse.ParseUser;

import java.util.UUID;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.ui.activity.LoginActivity;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.ui.fragment.common.WebFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J4: read the privacy policy, accept it and sign up. */
public class SignupTest extends LoginScreenBase {
    private static void signUp(Fragment form, String email) {
        type(form, R.id.email_text, email);
        type(form, R.id.password_text, PASSWORD);
        tap(view(form, R.id.signup_image));
    }

    @Test
    public void aNewUserReadsThePolicyAndSignsUp() throws Exception {
        LoginActivity login = openLoginScreen();
        Fragment form = acceptPolicy(login);

        tap(view(form, R.id.txt_privacy));
        Fragment page = top(login);
        assertTrue(page instanceof WebFragment);
        assertEquals(PRIVACY_URL, shadowOf((WebView) view(page, R.id.web)).getLastLoadedUrl());
        tap(view(page, R.id.close_web_view));
        assertEquals(form, top(login));

        String email = "n" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        signUp(form, email);
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(login.isFinishing());
        startNext(login, MainActivity.class);

        // The user is fetched from the server by id rather than read from the local session, so
        // the checks see what was saved.
        ParseUser saved = ParseUser.getQuery().get(ParseUser.getCurrentUser().getObjectId());
        assertEquals(email, saved.getUsername());
        assertEquals(email, saved.getEmail());
        // The name is the part before '@', which is "n1a2b3c4d" in the example above.
        assertEquals(email.substring(0, email.indexOf('@')), saved.getString("name"));
    }

    @Test
    public void aTakenEmailFailsToSignUp() throws Exception {
        String taken = signUpNewUser().getUsername();
        ParseUser.logOut();
        LoginActivity login = openLoginScreen();
        signUp(acceptPolicy(login), taken);
        String failed = login.getString(R.string.err_signup_failed);
        idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
