/*
 * Checks the device screen's refusals and empty states, each test starting from openDeviceScreen
 * with zero or one device. A refusal is read from the latest toast. Each test also checks that
 * nothing changed, by looking at the type row count, the group's device list, the Bluetooth log or
 * the screen on top.
 */
package net.melnero.leyard.planarhome.ui.fragment.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import net.melnero.leyard.planarhome.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The device screen's refusals and empty states. */
public class DeviceErrorsTest extends DeviceAppTest {

    @Test
    public void aLocationWithoutDevicesOffersToAddOne() throws Exception {
        // No codes are passed, so the location has no devices and the empty layout replaces the
        // device list.
        openDeviceScreen();
        assertEquals(View.VISIBLE, deviceScreen.getView().findViewById(R.id.no_device_layout).getVisibility());
        assertEquals(View.GONE, deviceScreen.getView().findViewById(R.id.device_layout).getVisibility());
    }

    @Test
    public void aKnownOrInvalidQrCodeAddsNothing() throws Exception {
        openDeviceScreen(RGB);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Row 1 of the top menu opens the QR scanner, which then becomes the top fragment.
        click(row(deviceScreen.getView().findViewById(R.id.top_menu_view), 1));
        View scanner = top().getView();
        click(scanner.findViewById(R.id.galary_image));
        // The picture holds the RGB code already added by openDeviceScreen, so it is refused as an
        // existing device.
        pickPicture(qrPicture(RGB));
        assertEquals(main.getString(R.string.existing_device), getTextOfLatestToast());
        // The gallery is opened again because each pickPicture takes the next started activity
        // from the queue.
        click(scanner.findViewById(R.id.galary_image));
        pickPicture(qrPicture("not a device"));
        assertEquals(main.getString(R.string.err_invalid_qr_code), getTextOfLatestToast());
        // After backing out, the single type row shows that neither picture added a device.
        main.onBackPressed();
        idle();
        assertEquals(1, typeView().getAdapter().getItemCount());
    }

    @Test
    public void aWrongPasswordLeavesTheGroupsAlone() throws Exception {
        groupNames = new String[] {"Hall"};
        openDeviceScreen(RGB);
        click(tile(0, 0).findViewById(R.id.setting_layout));
        click(row(top().getView().findViewById(R.id.setting_view), 4));
        ((EditText) top().getView().findViewById(R.id.password_text)).setText("wrong-password");
        click(top().getView().findViewById(R.id.ok_image));
        // The toast appears only after further looper work, so the test waits for it instead of
        // asserting right after the click.
        idleUntil(() -> getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.err_invalid_password), getTextOfLatestToast());
        assertTrue(top() instanceof ClearDeviceFragment);
        assertEquals(1, groups.get(0).getDevices().length());
        assertTrue(ShadowLog.getLogsForTag("C2MeTx").stream().noneMatch(log -> log.msg.startsWith("clearAllScenesInDevice")));
    }

    @Test
    public void aSilentDeviceGivesNoStatus() throws Exception {
        openDeviceScreen(RGB);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        click(tile(0, 0).findViewById(R.id.setting_layout));
        click(row(top().getView().findViewById(R.id.setting_view), 2));
        assertTrue(top() instanceof DeviceStatusFragment);
        // Clearing toasts first means only a toast raised during the five-second wait can pass the
        // next check.
        ShadowToast.reset();
        // No scan result is delivered, so the screen gives up and returns to the settings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(main.getString(R.string.err_no_feedback), getTextOfLatestToast());
        assertTrue(top() instanceof DeviceSettingFragment);
    }
}
