/*
 * Checks the region switch on the login and signup forms. Picking the second option opens a
 * SwitchServerFragment, and cancelling restores the first option and leaves the stored location
 * alone. Confirming stores "cn", queues a task-clearing restart at SplashActivity and calls
 * System.exit. ExitTrap turns that exit into a ProcessEnded throw. The test then replays a new
 * process by resetting Parse and rerunning the application's onCreate, and follows the restart
 * intent through the splash screen back to login, where the second option must still be selected.
 */
package net.melnero.leyard.planarhome.ui.fragment.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.llollox.androidtoggleswitch.widgets.ToggleSwitch;
import com.parse.ParseTestReset;

import java.lang.reflect.Field;
import java.net.URL;
import java.security.Permission;

import net.melnero.leyard.planarhome.PlanarHome;
import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.PreferencesHelper;
import net.melnero.leyard.planarhome.ui.activity.LoginActivity;
import net.melnero.leyard.planarhome.ui.activity.SplashActivity;
import net.melnero.leyard.planarhome.ui.fragment.common.SwitchServerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J2: choose the server region from the login screen; confirming restarts the app on it. */
public class ServerRegionTest extends LoginScreenBase {

    /** Stands for the end of the process: System.exit throws this instead, the test's JVM lives on. */
    private static final class ProcessEnded extends SecurityException {
    }

    /**
     * Passes every permission check, so installing it disturbs nothing else, and turns only the
     * exit check into ProcessEnded, which System.exit throws back to the test.
     */
    private static final class ExitTrap extends SecurityManager {
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            throw new ProcessEnded();
        }
    }

    @Test
    public void cancelPutsTheSwitchBackAndConfirmRestartsOnTheChinaServer() throws Exception {
        LoginActivity login = openLoginScreen();
        Fragment form = top(login);
        ToggleSwitch region = view(form, R.id.option_switch);
        assertTrue(region.getChildAt(0).isSelected());

        tap(region.getChildAt(1));
        Fragment confirm = top(login);
        assertTrue(confirm instanceof SwitchServerFragment);
        TextView text = view(confirm, R.id.confirm_text);
        assertEquals(login.getString(R.string.switch_server_confirmation, login.getString(R.string.china)), text.getText().toString());
        tap(view(confirm, R.id.cancel_image));
        // assertEquals on the fragment itself shows that cancel returns to the very same form
        // object, not a new one.
        assertEquals(form, top(login));
        assertTrue(region.getChildAt(0).isSelected());

        tap(region.getChildAt(1));
        // The trap is installed only around the OK tap, and the catch uninstalls it once the exit
        // has been seen.
        System.setSecurityManager(new ExitTrap());
        try {
            tap(view(top(login), R.id.ok_image));
            fail("the process goes on");
        } catch (ProcessEnded expected) {
            System.setSecurityManager(null);
        }
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("cn", PreferencesHelper.getInstance(app).getParseServerLocation());
        Intent restart = shadowOf(login).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // A nonzero masked value means FLAG_ACTIVITY_CLEAR_TASK is set on the restart intent.
        assertNotEquals(0, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // A new process starts the app again.
        ParseTestReset.reset();
        ((PlanarHome) app).onCreate();
        // server is a static field of Parse's REST command class, hence get(null). Reading it
        // shows which URL the rerun onCreate set up.
        Field server = Class.forName("com.parse.ParseRESTCommand").getDeclaredField("server");
        server.setAccessible(true);
        assertEquals(new URL(app.getString(R.string.parse_server_cn_url)), server.get(null));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        // The completion listener is called directly with a null player to end the splash video at
        // once. startNext below then expects LoginActivity to follow.
        shadowOf((VideoView) splash.findViewById(R.id.video_splash)).getOnCompletionListener().onCompletion(null);
        LoginActivity again = startNext(splash, LoginActivity.class);
        assertTrue(((ToggleSwitch) view(top(again), R.id.option_switch)).getChildAt(1).isSelected());
    }

    @Test
    public void onTheSignupScreenCancelPutsTheSwitchBack() throws Exception {
        LoginActivity login = openLoginScreen();
        Fragment form = acceptPolicy(login);
        ToggleSwitch region = view(form, R.id.option_switch);
        tap(region.getChildAt(1));
        assertTrue(top(login) instanceof SwitchServerFragment);
        tap(view(top(login), R.id.cancel_image));
        assertEquals(form, top(login));
        assertTrue(region.getChildAt(0).isSelected());
        // Beyond the switch, the stored preference must also stay at its starting value after a
        // cancelled choice.
        assertEquals("sg", PreferencesHelper.getInstance(login).getParseServerLocation());
    }
}
