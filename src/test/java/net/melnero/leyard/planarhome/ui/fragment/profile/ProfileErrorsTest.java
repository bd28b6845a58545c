/*
 * Checks that the rename and change-password screens refuse bad input without leaving. Errors show
 * in three ways: as an EditText error, as status icons read back by resource id, or as a toast
 * after the server turns down the old password. The local type helper sets text directly on the
 * field found in the fragment.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.parse.ParseUser;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.ui.fragment.common.RenameFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J15/J17 input errors: an empty name, a mismatched repeat, a wrong old password. */
public class ProfileErrorsTest extends ProfileTestBase {

    private static int status(Fragment f, int id) {
        // Reads which drawable resource the status icon was created from, so the test can tell
        // valid_input from invalid_input.
        return shadowOf(((ImageView) find(f, id)).getDrawable()).getCreatedFromResId();
    }

    private static void type(Fragment f, int id, String text) {
        ((EditText) find(f, id)).setText(text);
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        signUpNewUser();
        clickItem(openProfileFromHome(), R.id.setting_view, 0);
        RenameFragment rename = top();
        // A name of only spaces counts as empty, so the required error appears.
        type(rename, R.id.name_text, "   ");
        click(rename, R.id.ok_image);

        assertEquals(main().getString(R.string.err_name_required), ((EditText) find(rename, R.id.name_text)).getError().toString());
        assertTrue(top() instanceof RenameFragment);
    }

    @Test
    public void mismatchedRepeatAndWrongOldPasswordAreRefused() throws Exception {
        signUpNewUser();
        clickItem(openProfileFromHome(), R.id.setting_view, 2);
        ChangePasswordFragment change = top();
        type(change, R.id.old_password_text, PASSWORD);
        type(change, R.id.new_password_text, "secret-2");
        type(change, R.id.re_password_text, "secret-3");
        // The repeat differs from the new password, so only its icon turns invalid while the old
        // password's icon stays valid.
        click(change, R.id.ok_image);
        assertEquals(R.drawable.invalid_input, status(change, R.id.re_password_status_image));
        assertEquals(R.drawable.valid_input, status(change, R.id.old_password_status_image));

        // Now the repeat matches and only the old password is wrong, which the server decides;
        // hence the wait for the toast.
        type(change, R.id.old_password_text, "not-my-password");
        type(change, R.id.re_password_text, "secret-2");
        click(change, R.id.ok_image);
        idleUntil(() -> main().getString(R.string.err_invalid_password).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.invalid_input, status(change, R.id.old_password_status_image));
        assertTrue(top() instanceof ChangePasswordFragment);
        // A refused change keeps the user logged in.
        assertNotNull(ParseUser.getCurrentUser());
    }
}
