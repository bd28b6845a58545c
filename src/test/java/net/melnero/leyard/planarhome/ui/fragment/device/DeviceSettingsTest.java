/*
 * Exercises the settings screen reached from a device tile, one test per setting row: name 0,
 * groups 1, status 2, power-on value 3, leave all groups 4, reset 5 and delete 6. openSetting
 * opens a row and returns the settings view, so a test can come back with back() and read that
 * row's value through settingValue. Each test checks the Bluetooth command logged for the device,
 * the local model and, through untilServer, the server copy. Group membership is checked on the
 * groups that groupNames creates, which must be set before openDeviceScreen.
 */
package net.melnero.leyard.planarhome.ui.fragment.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.ui.fragment.common.RenameFragment;
import net.melnero.leyard.planarhome.ui.fragment.control.DMBFragment;

import org.junit.Test;

/** J36-J42: a device's settings screen (the tile's setting area). */
public class DeviceSettingsTest extends DeviceAppTest {

    /**
     * Taps the setting area of the first tile in the first type row, then the setting row at the
     * position; it must follow openDeviceScreen.
     */
    private View openSetting(int position) {
        click(tile(0, 0).findViewById(R.id.setting_layout));
        View settings = ((DeviceSettingFragment) top()).getView();
        click(row(settings.findViewById(R.id.setting_view), position));
        return settings;
    }

    /**
     * row lays the list out again on each call, so a value changed on another screen is read
     * fresh.
     */
    private static String settingValue(View settings, int position) {
        return ((TextView) row(settings.findViewById(R.id.setting_view), position).findViewById(R.id.value_text)).getText().toString();
    }

    private void back() {
        main.onBackPressed();
        idle();
    }

    /**
     * Checks each group made at setup both locally and on the server, where an empty devices
     * object means the device has left it.
     */
    private void assertLeftAllGroups() {
        for (Group group : groups) {
            assertTrue(group.getDevices().length() == 0);
            untilServer(group, g -> g.optJSONObject("devices").length() == 0);
        }
    }

    /**
     * Works on whichever screen is on top, so it is called right after the password row opens.
     */
    private void enterPassword(String password) {
        View screen = top().getView();
        ((EditText) screen.findViewById(R.id.password_text)).setText(password);
        click(screen.findViewById(R.id.ok_image));
    }

    /** J36: the name row renames the device; its tile shows the new name. */
    @Test
    public void aDeviceIsRenamed() throws Exception {
        openDeviceScreen(RGB);
        View settings = openSetting(0);
        View rename = ((RenameFragment) top()).getView();
        ((EditText) rename.findViewById(R.id.name_text)).setText("Desk lamp");
        click(rename.findViewById(R.id.ok_image));
        // The settings row updates as soon as OK is clicked, before going back to the tile.
        assertEquals("Desk lamp", settingValue(settings, 0));
        back();
        assertEquals("Desk lamp", ((TextView) tile(0, 0).findViewById(R.id.name_text)).getText().toString());
        untilServer(device(RGB), d -> "Desk lamp".equals(d.optString("name")));
    }

    /** J37: the groups row lists the device's groups; leaving one clears its scene from the device. */
    @Test
    public void aDeviceLeavesOneOfItsGroups() throws Exception {
        groupNames = new String[] {"Hall", "Kitchen"};
        openDeviceScreen(RGB);
        View settings = openSetting(1);
        RecyclerView list = top().getView().findViewById(R.id.group_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Hall", ((TextView) row(list, 0).findViewById(R.id.name_text)).getText().toString());
        click(row(list, 0).findViewById(R.id.leave_image));
        Group hall = groups.get(0);
        // The command carries the left group's id and the device id A1B2C3D4, taken from the RGB
        // code.
        assertEquals("clearSceneFromDevice [" + hall.getId() + ", A1B2C3D4, 3]", lastCommand());
        assertEquals(1, list.getAdapter().getItemCount());
        untilServer(hall, g -> g.optJSONObject("devices").length() == 0);
        back();
        // Back on the settings, the groups row counts the one group still held, Kitchen.
        assertEquals("1", settingValue(settings, 1));
    }

    /** J38: the status row checks the device; its advertisement's service data fills the screen. */
    @Test
    public void aDeviceStatusIsCheckedOverBluetooth() throws Exception {
        openDeviceScreen(RGB);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        openSetting(2);
        View status = ((DeviceStatusFragment) top()).getView();
        // Opening the status row sends the check command at once; the screen is filled only from
        // the scan result delivered below.
        assertEquals("checkState [A1B2C3D4, 3]", lastCommand());
        // The device's advertisement: its name, and service data (2 bytes, then id, time, PWM, GPIO, groups).
        byte[] data = {2, 1, 6, 15, 9, 'C', '2', 'M', 'E', '0', '4', 'A', '1', 'B', '2', 'C', '3', 'D', '4',
                21, 0x16, 0x0D, 0x18, 0, 0, (byte) 0xD4, (byte) 0xC3, (byte) 0xB2, (byte) 0xA1, (byte) 0xCD, 0x5F, 0x01, 0,
                (byte) 0xFF, (byte) 0x80, 0, 0, 1, 0, (byte) 0xA0, 2};
        // The result carries a fixed remote address and an RSSI of -65, which the screen shows as
        // it is.
        ScanResult advert = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(data), -65, 0);
        // Every callback registered with the shadow LE scanner receives the result, so the
        // screen's scan sees the device's advertisement.
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(0, advert);
        }
        idle();
        assertEquals("01:01:01 01 Sep 2016", text(status, R.id.last_updated_text));
        assertEquals("100%,50%,0%,0%", text(status, R.id.pwm_text));
        assertEquals("0x01,0x00,0xA0", text(status, R.id.gpio_text));
        assertEquals("2", text(status, R.id.group_text));
        assertEquals("04", text(status, R.id.firmware_text));
        assertEquals("-65", text(status, R.id.rssi_text));
        // The firmware read from the advertisement is also stored on the device model.
        assertEquals("04", device(RGB).getVersion());
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** J39: the power-on row opens the control screen to configure; Save resets the device to it. */
    @Test
    public void aPowerOnValueIsSet() throws Exception {
        openDeviceScreen(DMB);
        View settings = openSetting(3);
        View dimmer = ((DMBFragment) top()).getView();
        // The control screen is laid out at 1080x1920 first, because the touch coordinates come
        // from the bar's measured size.
        layout(dimmer);
        View bar = dimmer.findViewById(R.id.brightness_bar);
        // Touching at half the bar's width sets 50 %. Save, at row 1 of the top menu, then sends
        // the reset command with those values.
        touch(bar, bar.getWidth() / 2f, bar.getHeight());
        click(row(dimmer.findViewById(R.id.top_menu_view), 1));
        // values() formats with Arrays.toString, so 2 / 3f prints as 0.6666667 and the text is
        // "[0.5, 0.6666667, 0.6666667, 0.6666667]".
        String values = values(0.5f, 2 / 3f, 2 / 3f, 2 / 3f);
        assertEquals("reset [C1C2C3D4, " + values + "]", lastCommand());
        assertEquals("50%", settingValue(settings, 3));
        untilServer(device(DMB), d -> d.optJSONArray("defaultValues") != null);
    }

    /** J40: leave all groups, once the password is given again. */
    @Test
    public void aDeviceLeavesAllGroups() throws Exception {
        groupNames = new String[] {"Hall", "Kitchen"};
        openDeviceScreen(RGB);
        View settings = openSetting(4);
        // PASSWORD comes from the base test class; DeviceErrorsTest shows that a wrong password
        // changes nothing.
        enterPassword(PASSWORD);
        // The password screen closes only after further looper work, so the test waits for it to
        // leave the top before reading the command.
        idleUntil(() -> !(top() instanceof ClearDeviceFragment));
        assertEquals("clearAllScenesInDevice [A1B2C3D4, 3]", lastCommand());
        assertLeftAllGroups();
        // The groups row of the settings view that is still open now counts zero.
        assertEquals("0", settingValue(settings, 1));
    }

    /** J41: reset, once the password is given again; the device leaves every group. */
    @Test
    public void aDeviceIsReset() throws Exception {
        groupNames = new String[] {"Hall"};
        openDeviceScreen(RGB);
        openSetting(5);
        enterPassword(PASSWORD);
        // The flow is the same as leaving all groups, but row 5 sends resetDeviceWith, and the
        // groups are emptied too.
        idleUntil(() -> !(top() instanceof ResetDeviceFragment));
        assertEquals("resetDeviceWith [A1B2C3D4, 3]", lastCommand());
        assertLeftAllGroups();
    }

    /** J42: delete: the device is reset, leaves its groups, is flagged deleted; its type row goes. */
    @Test
    public void aDeviceIsDeleted() throws Exception {
        groupNames = new String[] {"Hall"};
        // Hall is made with both devices, so after the RGB lamp is deleted it keeps only the
        // dimmer.
        openDeviceScreen(RGB, DMB);
        // The lamp is fetched before deleting, so its server copy can still be checked at the end.
        Device lamp = device(RGB);
        openSetting(6);
        // Deleting asks only for a confirmation, with no password.
        click(top().getView().findViewById(R.id.ok_image));
        assertEquals("resetDeviceWith [A1B2C3D4, 3]", lastCommand());
        // Deleting leaves the settings for the device screen, where the RGB type row is gone and
        // only the dimmer's row remains.
        assertTrue(top() instanceof DeviceFragment);
        assertEquals(1, typeView().getAdapter().getItemCount());
        assertEquals("Dimmable light", ((TextView) row(typeView(), 0).findViewById(R.id.type_text)).getText().toString());
        for (Group group : groups) {
            assertEquals(1, group.getDevices().length());
        }
        untilServer(groups.get(0), g -> g.optJSONObject("devices").length() == 1);
        untilServer(lamp, d -> d.optBoolean("isDeleted"));
    }
}
