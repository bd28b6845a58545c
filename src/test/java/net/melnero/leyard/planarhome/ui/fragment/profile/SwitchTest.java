/*
 * Exercises switch programming from the profile's settings. newLocation and newGroup seed the
 * server, row 2 opens the type screen, and a fake C2MTX advertisement is delivered straight to the
 * running scan's callbacks. A group is then chosen, either for the whole switch or per scene
 * button, and ProgramFragment is confirmed. The test checks the success toast and the
 * "connectDevice" and "sendData" lines logged under C2MeTx. A further case checks that the scan
 * screen still opens with Bluetooth off.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.parse.Location;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J24/J25: wall switches programmed over BLE from the profile's switches row. */
public class SwitchTest extends ProfileTestBase {
    /**
     * This one address is advertised and is also matched in the "connectDevice" and "sendData" log
     * lines.
     */
    private static final String SWITCH = "C2:00:00:00:00:01";

    /** A C2MTX switch answers AddSwitchFragment's scan; the BLE stand-in connects to it. */
    private void switchAnswersTheScan() throws Exception {
        // The cast in this assignment checks that the scan screen is on top before the result is
        // delivered.
        AddSwitchFragment add = top();
        ScanResult result = scanResult(SWITCH, "C2MTX-0001", false);
        // The scan is already running, so the result goes straight to each registered callback
        // instead of the queue advertise uses. With no callback registered, nothing is delivered.
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        idle();
    }

    /** Confirms ProgramFragment and waits for the frames to be sent and the screens to close. */
    private List<String> programAndWait() {
        ProgramFragment program = top();
        click(program, R.id.ok_image);
        // Waits until ProgramFragment and the screens opened before it have closed back to the
        // profile.
        idleUntil(() -> top() instanceof ProfileFragment);
        assertEquals(main().getString(R.string.switch_program_successful), ShadowToast.getTextOfLatestToast());
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("C2MeTx")) {
            sent.add(item.msg);
        }
        assertTrue(sent.contains("connectDevice " + SWITCH));
        return sent;
    }

    @Test
    public void j24DimmerGroupIsProgrammedIntoTheSwitch() throws Exception {
        Location location = newLocation(signUpNewUser());
        newGroup(location, "Lounge", "A1B2C3", "DMB");
        // Settings row 2 opens the switch type screen, and next_image moves on to the scan.
        clickItem(openProfileOf(location), R.id.setting_view, 2);
        click(top(), R.id.next_image);
        switchAnswersTheScan();
        SwitchGroupsFragment groups = top();
        clickItem(groups, R.id.group_view, 0);

        List<String> sent = programAndWait();
        // reset, rid/time, four dimmer frames carrying the group id A1 B2 C3, the closing frame
        long frames = sent.stream().filter(m -> m.startsWith("sendData " + SWITCH)).count();
        assertTrue(frames >= 7);
        // These are Java's signed byte values: 0xA1, 0xB2 and 0xC3 print as -95, -78 and -61, the
        // group id "A1B2C3".
        assertTrue(sent.stream().anyMatch(m -> m.contains("33, 0, -86, -86, -86, -86, -95, -78, -61")));
    }

    /** Bluetooth switched off while the type was chosen: the scan screen opens all the same. */
    @Test
    public void theScanScreenOpensAfterBluetoothWentOff() throws Exception {
        Location location = newLocation(signUpNewUser());
        newGroup(location, "Lounge", "A1B2C3", "DMB");
        clickItem(openProfileOf(location), R.id.setting_view, 2);
        // Bluetooth off and BLE scanning unavailable, set after the type screen opened, so no scan
        // can run when next_image is pressed.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        click(top(), R.id.next_image);
        assertTrue(top() instanceof AddSwitchFragment);
    }

    @Test
    public void j25SceneSwitchGetsAScenePerButton() throws Exception {
        Location location = newLocation(signUpNewUser());
        newGroup(location, "Evening", "D4E5F6", "SCN");
        clickItem(openProfileOf(location), R.id.setting_view, 2);
        RecyclerView types = (RecyclerView) find(top(), R.id.type_view);
        // Scrolling by exactly one row width moves the second type into the first one's place
        // before next is pressed.
        types.scrollBy(types.getChildAt(0).getWidth(), 0);
        idle();
        click(top(), R.id.next_image);
        SceneSwitchTypeFragment toggle = top();
        click(toggle, R.id.ok_image);
        switchAnswersTheScan();
        SceneSwitchFragment scene = top();
        clickItem(scene, R.id.button_view, 0);
        // The group is chosen on the screen opened for button 0, which must then hand back to
        // SceneSwitchFragment.
        clickItem(top(), R.id.group_view, 0);
        assertTrue(top() instanceof SceneSwitchFragment);
        // Row 1 of the top menu must open ProgramFragment, because programAndWait casts top() to
        // that type.
        clickItem(scene, R.id.top_menu_view, 1);

        List<String> sent = programAndWait();
        // 0xD4, 0xE5 and 0xF6 print as -44, -27 and -10, the scene's id "D4E5F6".
        assertTrue(sent.stream().anyMatch(m -> m.contains("-44, -27, -10")));
    }
}
