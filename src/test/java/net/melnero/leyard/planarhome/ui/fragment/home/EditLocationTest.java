/*
 * Each test signs up a user, prepares locations through the base class helpers, and opens a tile's
 * edit form with openEdit. The edit test changes the name and address, adds a camera photo,
 * confirms, and polls the server until the changes arrive. The guest test checks that the address
 * field is disabled and that sharing is hidden. The delete test goes through the confirmation
 * screen and then checks the tile count, the reset command in the C2MeTx log, the isDeleted flags
 * on the location, its device and its group, and the user's cleared current location.
 */
package net.melnero.leyard.planarhome.ui.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.ui.fragment.common.CameraFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J11 and J12: editing and deleting a location from its tile's edit button. */
public class EditLocationTest extends HomeTestBase {

    @Test
    public void aNewNameAddressAndPhotoAreSavedAndTheTileShowsThePhoto() throws Exception {
        signUpNewUser();
        Location home = newLocation("Home");
        // The camera and storage permissions are granted before the photo step, so the camera
        // screen finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = openMain();
        EditLocationFragment edit = openEdit(main);
        View form = edit.getView();
        // The form opens with the address the helper stored for the location, which shows it loads
        // the saved values.
        assertEquals("Home Road 1", ((EditText) form.findViewById(R.id.address_text)).getText().toString());
        ((EditText) form.findViewById(R.id.name_text)).setText("Cottage");
        ((EditText) form.findViewById(R.id.address_text)).setText("2 Lane End");
        form.findViewById(R.id.picture_layout).performClick();
        idleUntil(() -> top(main) instanceof CameraFragment);
        top(main).getView().findViewById(R.id.capture_layout).performClick();
        // The wait ends only when the edit form is back on top with a bitmap background, so the
        // confirm below includes the photo.
        idleUntil(() -> top(main) == edit && form.findViewById(R.id.form_view).getBackground() instanceof BitmapDrawable);
        form.findViewById(R.id.ok_image).performClick();

        idleUntil(() -> top(main) instanceof HomeFragment);
        ImageView picture = tile(main, 0).findViewById(R.id.location_image);
        // The tile's picture turns into a bitmap once the home screen has loaded the new photo.
        idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
        // Saves reach the server later, so the name is polled, and any exception counts as not yet
        // saved. Once the name matches, the address and image are read directly.
        idleUntil(() -> {
            try {
                return "Cottage".equals(onServer(home.getObjectId()).getName());
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("2 Lane End", onServer(home.getObjectId()).getAddress());
        assertNotNull(onServer(home.getObjectId()).getImage());
    }

    @Test
    public void aGuestWhoIsNotAdminCannotChangeTheAddressNorShare() throws Exception {
        signUpNewUser();
        // The user holds a location shared by another user, accepted, with the helper's second
        // argument given as 2.
        acceptedShareOfAnotherUser("Villa", 2);
        MainActivity main = openMain();
        View form = openEdit(main).getView();
        assertEquals("Villa Road 1", ((EditText) form.findViewById(R.id.address_text)).getText().toString());
        // For this guest the address cannot be edited, and share_layout is GONE, not merely
        // hidden.
        assertFalse(form.findViewById(R.id.address_text).isEnabled());
        assertEquals(View.GONE, form.findViewById(R.id.share_layout).getVisibility());
    }

    @Test
    public void deletingFlagsTheLocationItsGroupsAndDevicesAndResetsTheDevices() throws Exception {
        ParseUser user = signUpNewUser();
        Location home = newLocation("Home");
        Device lamp = newDevice(home, "0000A1");
        Group group = newGroup(home, "7", false);
        MainActivity main = openMain();
        // The location is checked to be the current one first, so the missing currentLocation at
        // the end shows that deleting cleared it.
        assertEquals(home.getObjectId(), ParseManager.getCurrentLocation().getObjectId());
        // Bluetooth is turned on before the delete, and the device reset is then looked for in the
        // C2MeTx log.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        openEdit(main).getView().findViewById(R.id.delete_text).performClick();
        idleUntil(() -> top(main) instanceof DeleteLocationFragment);
        top(main).getView().findViewById(R.id.ok_image).performClick();

        // One tile left means only the add tile remains.
        idleUntil(() -> top(main) instanceof HomeFragment && tiles(main).getAdapter().getItemCount() == 1);
        // A reset line that names the lamp's code 0000A1 must be logged.
        assertTrue(ShadowLog.getLogsForTag("C2MeTx").stream().anyMatch(l -> l.msg.contains("resetDeviceWith") && l.msg.contains("0000A1")));
        // The location stays on the server with its isDeleted flag set, and the flag is polled
        // because the save is queued.
        idleUntil(() -> {
            try {
                return onServer(home.getObjectId()).getBoolean("isDeleted");
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(ParseQuery.getQuery(Device.class).get(lamp.getObjectId()).getBoolean("isDeleted"));
        assertTrue(ParseQuery.getQuery(Group.class).get(group.getObjectId()).getBoolean("isDeleted"));
        // Fetching refreshes the local user object, so has() reports what the server holds now.
        user.fetch();
        assertFalse(user.has("currentLocation"));
    }
}
