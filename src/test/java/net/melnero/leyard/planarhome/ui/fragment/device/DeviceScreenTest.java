/*
 * Drives the device screen end to end: browsing devices by type, switching a device from its tile,
 * adding a device from a gallery QR picture and replacing the location picture with a camera shot.
 * Each test opens the screen through openDeviceScreen and acts through clicks and the shared row
 * and tile helpers. It then checks the views, the last logged Bluetooth command and, through
 * untilServer, that the change reached the server.
 */
package net.melnero.leyard.planarhome.ui.fragment.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.ui.fragment.common.CameraFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J27-J30: the device screen of a location. */
public class DeviceScreenTest extends DeviceAppTest {

    /** J27: one row per type on the wheel, in type order, with its count; a row expands to tiles. */
    @Test
    public void devicesAreBrowsedByType() throws Exception {
        // DMB is added first, yet the RGB row comes first, so rows follow type order and not
        // insertion order. The two RGB codes make that row's count 2.
        openDeviceScreen(DMB, RGB, "C203RGBE00000002");
        assertEquals(View.VISIBLE, deviceScreen.getView().findViewById(R.id.device_layout).getVisibility());
        assertEquals(2, typeView().getAdapter().getItemCount());
        View rgbRow = row(typeView(), 0);
        assertEquals("RGB light", ((TextView) rgbRow.findViewById(R.id.type_text)).getText().toString());
        assertEquals("2", ((TextView) rgbRow.findViewById(R.id.controllable_count_text)).getText().toString());
        assertEquals("Dimmable light", ((TextView) row(typeView(), 1).findViewById(R.id.type_text)).getText().toString());
        // tile(0, 0) expands the RGB row when it has no tiles, so the tile count on the next line
        // is read only after this call.
        assertEquals("RGB light 1", ((TextView) tile(0, 0).findViewById(R.id.name_text)).getText().toString());
        assertEquals(2, ((RecyclerView) rgbRow.findViewById(R.id.controllable_view)).getAdapter().getItemCount());
    }

    /** J28: the tile's action sends full on, then off, over Bluetooth; the action time is saved. */
    @Test
    public void aDeviceIsSwitchedOnAndOffFromItsTile() throws Exception {
        openDeviceScreen(RGB);
        ImageView action = tile(0, 0).findViewById(R.id.action_image);
        click(action);
        // The id A1B2C3D4 is the RGB code after its first eight characters, the same substring
        // that device() looks up.
        assertTrue(lastCommand().startsWith("sendM2CommandToDevice [A1B2C3D4, "));
        assertTrue(lastCommand().endsWith("[1.0, 1.0, 1.0, 0.6666667], 15]"));
        assertEquals(R.drawable.on, shadowOf(action.getDrawable()).getCreatedFromResId());
        Device device = device(RGB);
        // The action time is checked locally here; the server copy is checked only at the end,
        // once the save has gone through.
        assertNotNull(device.getLastActionTime());
        click(action);
        // The second click sends zeros in the first three values and keeps the fourth, and the
        // icon turns back to off.
        assertTrue(lastCommand().endsWith("[0.0, 0.0, 0.0, 0.6666667], 15]"));
        assertEquals(R.drawable.off, shadowOf(action.getDrawable()).getCreatedFromResId());
        untilServer(device, d -> d.has("lastActionTime"));
    }

    /**
     * J29: a gallery picture of a QR code is decoded with zxing, the 15-character code decoded to
     * C203RGBE00000003; the device is added to its type row.
     */
    @Test
    public void aDeviceIsAddedFromAPictureOfItsQrCode() throws Exception {
        openDeviceScreen(RGB);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(row(deviceScreen.getView().findViewById(R.id.top_menu_view), 1));
        AddDeviceFragment scanner = (AddDeviceFragment) top();
        click(scanner.getView().findViewById(R.id.galary_image));
        pickPicture(qrPicture("p5LWWWWChDXLVaO"));
        // The wait covers both the lookup of the new device and its toast.
        idleUntil(() -> device("C203RGBE00000003") != null && getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.device_added), getTextOfLatestToast());
        Device added = device("C203RGBE00000003");
        // One RGB light already exists, so the new device gets the number 2.
        assertEquals("RGB light 2", added.getName());
        // Waiting for an object id makes sure the device is saved before going back, where the row
        // count is read again.
        idleUntil(() -> added.getObjectId() != null);
        main.onBackPressed();
        idle();
        assertEquals("2", ((TextView) row(typeView(), 0).findViewById(R.id.controllable_count_text)).getText().toString());
    }

    /** J30: a photo taken on the camera screen becomes the location's picture, on this screen and on Home's tile. */
    @Test
    public void theLocationPictureIsChanged() throws Exception {
        openDeviceScreen(RGB);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Row 0 of the top menu opens the camera screen; the camera and storage permissions are
        // granted before it opens.
        click(row(deviceScreen.getView().findViewById(R.id.top_menu_view), 0));
        CameraFragment camera = (CameraFragment) top();
        click(camera.getView().findViewById(R.id.capture_layout));
        ImageView picture = deviceScreen.getView().findViewById(R.id.location_image);
        // The shot is applied only after further looper work, so the test waits until the location
        // image holds a bitmap.
        idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertNotNull(location.getParseFile("image").getUrl());
        ImageView tile = row(main.findViewById(R.id.location_view), 0).findViewById(R.id.location_image);
        // Home's tile counts as updated once its drawable no longer comes from the default
        // location_item_background resource.
        idleUntil(() -> tile.getDrawable() != null && shadowOf(tile.getDrawable()).getCreatedFromResId() != R.drawable.location_item_background);
    }
}
