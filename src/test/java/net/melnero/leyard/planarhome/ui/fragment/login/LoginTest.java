/*
 * Drives the login form end to end against the server. Each test opens a fresh login screen, fills
 * its top fragment through fillIn, and hands a condition to idleUntil before asserting. Success
 * shows as a queued MainActivity start while the login screen finishes. Failure shows as a toast
 * or a field error, with no activity started. Users come from signUpNewUser and are logged out
 * first, so the form starts with no current user.
 */
package net.melnero.leyard.planarhome.ui.fragment.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.parse.ParseInstallation;
import com.parse.ParseUser;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.ui.activity.LoginActivity;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J3: log in from the login screen. */
public class LoginTest extends LoginScreenBase {

    /**
     * Fills whichever fragment is on top at call time and taps the login button. Returning that
     * fragment lets callers read field errors from the same form afterwards.
     */
    private static Fragment fillIn(LoginActivity login, String email, String password) {
        Fragment form = top(login);
        type(form, R.id.email_text, email);
        type(form, R.id.password_text, password);
        tap(view(form, R.id.login_image));
        return form;
    }

    @Test
    public void anExistingUserLogsInAndTheHomeScreenOpens() throws Exception {
        ParseUser user = signUpNewUser();
        ParseUser.logOut();
        LoginActivity login = openLoginScreen();
        fillIn(login, user.getUsername(), PASSWORD);
        // peekNextStartedActivity leaves the intent queued, so startNext can still take it below.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(login.isFinishing());
        startNext(login, MainActivity.class);

        // After startNext, the session user, its lastLogin date and the installation's user
        // pointer must all match the signed-up account.
        ParseUser current = ParseUser.getCurrentUser();
        assertEquals(user.getObjectId(), current.getObjectId());
        assertNotNull(current.getDate("lastLogin"));
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        assertNotNull(installation.getObjectId());
        assertEquals(user.getObjectId(), installation.getParseUser("user").getObjectId());
    }

    @Test
    public void aWrongPasswordFailsAndTheFormStays() throws Exception {
        ParseUser user = signUpNewUser();
        ParseUser.logOut();
        LoginActivity login = openLoginScreen();
        // The prefix keeps the password different from PASSWORD whatever PASSWORD holds.
        Fragment form = fillIn(login, user.getUsername(), "wrong-" + PASSWORD);
        String failed = login.getString(R.string.err_login_failed);
        idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ParseUser.getCurrentUser());
        assertFalse(login.isFinishing());
        // getNextStartedActivity takes from the queue, so null here means no activity was started
        // at all.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(form.isVisible());
    }

    @Test
    public void anEmptyOrMalformedEmailShowsItsFieldError() {
        LoginActivity login = openLoginScreen();
        Fragment form = fillIn(login, "", PASSWORD);
        EditText email = view(form, R.id.email_text);
        assertEquals(login.getString(R.string.err_email_required), email.getError().toString());
        // The refused form is still on top, so this call fills the same fragment and the email
        // reference above shows the new error. The text has no '@'.
        fillIn(login, "someone.example.com", PASSWORD);
        assertEquals(login.getString(R.string.err_email_pattern), email.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
