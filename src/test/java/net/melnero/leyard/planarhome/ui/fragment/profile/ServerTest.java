/*
 * Signs up, opens the profile from home and pushes ServerFragment with two regions, Singapore
 * ("sg") first and China ("cn") second. It picks the second region, confirms, and checks the
 * confirmation text that names China. Confirming again ends in System.exit, which a temporary
 * SecurityManager turns into an exception. The test then checks that the user is logged out, "cn"
 * is stored and a cleared-task restart of SplashActivity was started.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseUser;

import java.security.Permission;
import java.util.ArrayList;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.PreferencesHelper;
import net.melnero.leyard.planarhome.model.Option;
import net.melnero.leyard.planarhome.ui.activity.SplashActivity;
import net.melnero.leyard.planarhome.ui.fragment.common.SwitchServerFragment;

import org.junit.Test;

/** J26: the server screen, opened through ServerFragment.getInstance from the profile screen. */
public class ServerTest extends ProfileTestBase {

    @Test
    public void j26ServerSwitchLogsOutStoresTheRegionAndRestarts() throws Exception {
        signUpNewUser();
        ProfileFragment profile = openProfileFromHome();
        ArrayList<Option> regions = new ArrayList<>();
        regions.add(new Option(main().getString(R.string.singapore), "sg"));
        regions.add(new Option(main().getString(R.string.china), "cn"));
        // The list order sets the option indexes: child 1 of option_switch is "cn".
        profile.jumpToFragment(ServerFragment.getInstance(regions), R.id.main_container_layout);
        ServerFragment server = top();
        ((ViewGroup) find(server, R.id.option_switch)).getChildAt(1).performClick();
        click(server, R.id.ok_image);
        SwitchServerFragment confirm = top();
        assertEquals(main().getString(R.string.switch_server_logout_confirmation, main().getString(R.string.china)),
                ((TextView) find(confirm, R.id.confirm_text)).getText().toString());

        // The app ends its process to restart: the test keeps its JVM by refusing the exit.
        SecurityManager previous = System.getSecurityManager();
        // The empty checkPermission lets every other check pass, including the later call that
        // restores the old manager, so only exit is refused. On JDK 18 and later,
        // setSecurityManager throws UnsupportedOperationException unless the JVM allows it through
        // java.security.manager=allow.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the message, which the assertion below expects as "exit 0".
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(confirm, R.id.ok_image);
            // A condition that never holds keeps idleUntil running the looper until the app's exit
            // call throws, and assertThrows captures that exception.
            assertEquals("exit 0", assertThrows(SecurityException.class, () -> idleUntil(() -> false)).getMessage());
        } finally {
            // Restored in finally so later tests in the same JVM are not left with exit blocked,
            // even when an assertion fails.
            System.setSecurityManager(previous);
        }
        assertNull(ParseUser.getCurrentUser());
        assertEquals("cn", PreferencesHelper.getInstance(main()).getParseServerLocation());
        Intent restart = shadowOf(main()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Masking checks only the CLEAR_TASK bit, so other flags may be set as well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
}
