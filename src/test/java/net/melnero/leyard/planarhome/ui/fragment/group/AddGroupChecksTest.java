/*
 * Checks the refusals and device-answer checks of the add-group and add-scene screen.
 * openAddScreen must run first: it makes a location with one dimmer, walks from the group screen
 * through the type chooser, and stores the add screen and its device list in the fields the other
 * helpers use. Timeouts fire by advancing the main looper's clock with waitSeconds, not by real
 * waiting.
 */
package net.melnero.leyard.planarhome.ui.fragment.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The device checks and refusals of the add-group / add-scene screen (J44, J45). */
public class AddGroupChecksTest extends GroupTestBase {
    private View addScreen;
    private View list;

    private void openAddScreen(boolean scene) throws Exception {
        createLocation("C212DMB8A1B2C3");
        click(openGroupScreen().getView().findViewById(R.id.add_image));
        click(top(GroupTypeFragment.class).getView().findViewById(scene ? R.id.add_scene_image : R.id.add_group_image));
        addScreen = top(AddGroupFragment.class).getView();
        list = addScreen.findViewById(R.id.device_view);
    }

    private void next() {
        click(addScreen.findViewById(R.id.next_image));
    }

    /**
     * Runs every main-looper task due within the given seconds, so a five-second timeout fires at
     * once.
     */
    private static void waitSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aDeviceThatDoesNotAnswerInFiveSecondsCanBeIncludedAnyway() throws Exception {
        openAddScreen(false);
        // Tapping the status image starts a state check, and advertise is never called to answer
        // it.
        clickItemWithText(list, "Dimmable light 1", R.id.status_image);
        waitSeconds(5);
        View ask = top(DeviceNotFoundFragment.class).getView();
        assertTrue(hasText(ask, "Dimmable light 1 did not respond. Include it anyway?"));
        click(ask.findViewById(R.id.ok_image));
        next();
        // A visible back button is taken as the sign that the screen has moved past device
        // picking.
        assertEquals(View.VISIBLE, addScreen.findViewById(R.id.back_image).getVisibility());
    }

    @Test
    public void leavingRightAfterAPickAsksNothingLater() throws Exception {
        openAddScreen(false);
        clickItemWithText(list, "Dimmable light 1", R.id.status_image);
        // The screen is left through the first top menu item right after the pick, and the type
        // chooser is expected to stay on top five seconds later.
        click(((RecyclerView) addScreen.findViewById(R.id.top_menu_view)).getChildAt(0));
        waitSeconds(5);
        top(GroupTypeFragment.class);
    }

    @Test
    public void aGroupWithNoDeviceIsRefused() throws Exception {
        openAddScreen(false);
        next();
        assertEquals(main.getString(R.string.err_no_device_selected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSceneWithNoDeviceIsRefused() throws Exception {
        openAddScreen(true);
        next();
        // A scene takes two Next taps before the device check is reached, and no scene is saved
        // locally.
        next();
        assertEquals(main.getString(R.string.err_no_device_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ParseManager.getLocalGroupCount(location, true));
    }

    @Test
    public void aSceneDeviceWithoutValuesIsRefused() throws Exception {
        openAddScreen(true);
        clickItemWithText(list, "Dimmable light 1", R.id.status_image);
        // The device answers, but its values are never set on its control screen, so the refusal
        // names it.
        advertise(devices.get(0));
        next();
        assertEquals("These devices are not configured: Dimmable light 1", ShadowToast.getTextOfLatestToast());
    }
}
