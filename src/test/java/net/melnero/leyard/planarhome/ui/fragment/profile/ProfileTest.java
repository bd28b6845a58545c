/*
 * Walks each row of the profile opened from Home against the server: rename, background picture,
 * password change, logout, language and about. Each test signs up a fresh user, opens the profile
 * and taps a row by index in setting_view. It then works the screen on top and checks both the UI
 * and the saved server data. Wherever a server call or a broadcast decides the outcome, the test
 * waits through idleUntil.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.io.File;
import java.util.Calendar;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.DataSynchronizer;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.ui.activity.LoginActivity;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.ui.fragment.common.CameraFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.RenameFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.WebFragment;
import net.melnero.leyard.planarhome.ui.fragment.home.HomeFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J15-J20: the profile rows reached from Home's "me" menu. */
public class ProfileTest extends ProfileTestBase {

    private static String text(androidx.fragment.app.Fragment f, int id) {
        return ((TextView) find(f, id)).getText().toString();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so this helper
     * suits only rows currently on screen.
     */
    private static String rowValue(ProfileFragment profile, int row) {
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) find(profile, R.id.setting_view);
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.value_text)).getText().toString();
    }

    @Test
    public void j15RenameShowsTheNameOnTheRowAndOnHome() throws Exception {
        ParseUser user = signUpNewUser();
        ProfileFragment profile = openProfileFromHome();
        clickItem(profile, R.id.setting_view, 0);
        RenameFragment rename = top();
        ((EditText) find(rename, R.id.name_text)).setText("Alice Tan");
        click(rename, R.id.ok_image);

        assertTrue(top() instanceof ProfileFragment);
        // The row shows the new name at once, before the server save is checked below.
        assertEquals("Alice Tan", rowValue(profile, 0));
        // The server copy is polled, and a ParseException counts as not yet saved rather than
        // failing the test.
        idleUntil(() -> {
            try {
                return "Alice Tan".equals(ParseUser.getQuery().get(user.getObjectId()).getString("name"));
            } catch (ParseException e) {
                return false;
            }
        });
        // Bottom menu item 0 returns to Home, whose welcome text must use the new name.
        clickItem(profile, R.id.bottom_menu_view, 0);
        HomeFragment home = top();
        assertEquals(main().getString(R.string.welcome, "Alice Tan"), text(home, R.id.welcome_text));
    }

    @Test
    public void j16NewBackgroundIsUploadedAndHomeReloadsIt() throws Exception {
        ParseUser user = signUpNewUser();
        // Camera and storage are granted up front, before the camera row is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfileFragment profile = openProfileFromHome();
        // Home stays first in the fragment manager under the profile, so its background view can
        // be watched while the camera works.
        HomeFragment home = (HomeFragment) main().getSupportFragmentManager().getFragments().get(0);
        clickItem(profile, R.id.setting_view, 1);
        CameraFragment camera = top();
        click(camera, R.id.capture_layout);

        ImageView homeBackground = (ImageView) find(home, R.id.background_image);
        // The upload counts as shown once Home's background is a bitmap 640 pixels wide. Any other
        // drawable or width keeps the wait going.
        idleUntil(() -> homeBackground.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) homeBackground.getDrawable()).getBitmap().getWidth() == 640);
        assertTrue(top() instanceof ProfileFragment);
        ParseFile file = ParseUser.getQuery().get(user.getObjectId()).getParseFile("background");
        assertNotNull(file);
    }

    /** J16: a picture that cannot be saved shows the error and leaves the camera open. */
    @Test
    public void aPictureThatCannotBeSavedShowsTheError() throws Exception {
        signUpNewUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        clickItem(openProfileFromHome(), R.id.setting_view, 1);
        CameraFragment camera = top();
        // A folder stands where the picture goes.
        assertTrue(new File(main().getCacheDir(), "location.jpg").mkdir());
        // mkdir above returns true only when it creates the folder, so a folder now sits at the
        // picture's path and the capture cannot write its file there.
        click(camera, R.id.capture_layout);
        idleUntil(() -> main().getString(R.string.err_take_picture).equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog must be closed on the error path too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(top() instanceof CameraFragment);
    }

    @Test
    public void j17ChangedPasswordLogsOutAndTheNewOneLogsIn() throws Exception {
        ParseUser user = signUpNewUser();
        ProfileFragment profile = openProfileFromHome();
        clickItem(profile, R.id.setting_view, 2);
        ChangePasswordFragment change = top();
        ((EditText) find(change, R.id.old_password_text)).setText(PASSWORD);
        ((EditText) find(change, R.id.new_password_text)).setText("secret-2");
        ((EditText) find(change, R.id.re_password_text)).setText("secret-2");
        click(change, R.id.ok_image);

        // The changed password ends the session. The test waits for the queued LoginActivity
        // start, finds no current user, then logs in with "secret-2" and gets the same user back.
        idleUntil(() -> shadowOf(main()).peekNextStartedActivity() != null);
        startNext(main(), LoginActivity.class);
        assertNull(ParseUser.getCurrentUser());
        assertEquals(user.getObjectId(), ParseManager.login(user.getUsername(), "secret-2").getObjectId());
    }

    @Test
    public void j18LogoutOpensLoginAndEndsTheSession() throws Exception {
        String token = signUpNewUser().getSessionToken();
        ProfileFragment profile = openProfileFromHome();
        click(profile, R.id.logout_image);

        idleUntil(() -> shadowOf(main()).peekNextStartedActivity() != null);
        startNext(main(), LoginActivity.class);
        assertTrue(main().isFinishing());
        assertNull(ParseUser.getCurrentUser());
        try {
            // become with the old token must fail with INVALID_SESSION_TOKEN, showing the session
            // was ended on the server and not only locally.
            ParseUser.become(token);
            fail("the session still works");
        } catch (ParseException expected) {
            assertEquals(ParseException.INVALID_SESSION_TOKEN, expected.getCode());
        }
    }

    @Test
    public void j19ChineseIsAppliedAndKeptAfterRestart() throws Exception {
        ParseUser user = signUpNewUser();
        ProfileFragment profile = openProfileFromHome();
        clickItem(profile, R.id.setting_view, 3);
        LanguageFragment language = top();
        ((android.view.ViewGroup) find(language, R.id.option_switch)).getChildAt(1).performClick();
        // The recreated screen starts a synchronization: its broadcast is held until the recreation
        // is over, as Robolectric (unlike Android) still delivers to receivers unregistered meanwhile.
        int syncs = syncsDone();
        // Holding this instance's monitor stops any code that synchronizes on the same object
        // until the click returns.
        synchronized (DataSynchronizer.getInstance(main())) {
            click(language, R.id.ok_image);
        }
        idleUntil(() -> syncsDone() > syncs);

        // The expected Chinese welcome is built from the user's name, and the recreated activity's
        // resources must format it the same way.
        String welcomeZh = "欢迎，" + user.getString("name");
        MainActivity recreated = main();
        assertEquals(welcomeZh, recreated.getString(R.string.welcome, user.getString("name")));
        // Finishing and starting MainActivity again shows that the language choice is kept across
        // a restart.
        main().finish();
        MainActivity restarted = startMain();
        assertEquals(welcomeZh, ((TextView) restarted.findViewById(R.id.welcome_text)).getText().toString());
    }

    @Test
    public void j20AboutShowsTheVersionAndThePrivacyPage() throws Exception {
        signUpNewUser();
        ProfileFragment profile = openProfileFromHome();
        clickItem(profile, R.id.setting_view, 4);
        AboutFragment about = top();
        // The version text is app_version filled with the app name, "1.0.5" and the current year
        // from Calendar.
        assertEquals(main().getString(R.string.app_version, main().getString(R.string.app_name), "1.0.5",
                "" + Calendar.getInstance().get(Calendar.YEAR)), text(about, R.id.version_text));

        click(about, R.id.txt_privacy);
        WebFragment web = top();
        // The privacy page is loaded from the app's assets, and closing it must return to the
        // About screen.
        assertEquals("file:///android_asset/privacy.html", shadowOf((WebView) find(web, R.id.web)).getLastLoadedUrl());
        click(web, R.id.close_web_view);
        assertTrue(top() instanceof AboutFragment);
    }
}
