/*
 * Covers the forgot-password path. openResetForm taps the link on the login activity and checks
 * that a ResetPasswordFragment is now on top; each test then fills its email field and taps OK. A
 * sent email shows as the confirmation toast, with the reset form giving way to LoginFragment. An
 * empty email leaves a field error, no toast, and the reset form in place.
 */
package net.melnero.leyard.planarhome.ui.fragment.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.parse.ParseUser;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J5: ask the server for a password reset email from the login screen. */
public class ResetPasswordTest extends LoginScreenBase {

    private static Fragment openResetForm(LoginActivity login) {
        tap(login.findViewById(R.id.forgot_text));
        Fragment reset = top(login);
        assertTrue(reset instanceof ResetPasswordFragment);
        return reset;
    }

    @Test
    public void aResetEmailIsSentAndTheFormCloses() throws Exception {
        String email = signUpNewUser().getEmail();
        ParseUser.logOut();
        LoginActivity login = openLoginScreen();
        Fragment reset = openResetForm(login);
        type(reset, R.id.email_text, email);
        tap(view(reset, R.id.ok_image));
        String sent = login.getString(R.string.info_reset_email_sent);
        // The toast is what marks the server call as done, so the top fragment is checked only
        // once it has appeared.
        idleUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top(login) instanceof LoginFragment);
    }

    @Test
    public void anEmptyEmailShowsItsFieldError() {
        LoginActivity login = openLoginScreen();
        Fragment reset = openResetForm(login);
        tap(view(reset, R.id.ok_image));
        EditText email = view(reset, R.id.email_text);
        assertEquals(login.getString(R.string.err_email_required), email.getError().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(top(login) instanceof ResetPasswordFragment);
    }
}
