/*
 * Robolectric base for the profile tests: it starts MainActivity through the inherited
 * openMainController and reaches screens by clicking views and list rows. After each action it
 * drains the main looper so fragment transactions and posted work have run before the next lookup.
 * The controller field is the shared state, set by startMain, and main(), top() and the navigation
 * helpers need that call first. Other helpers save Parse Location and Group objects, switch on
 * location and Bluetooth, and feed BLE advertisements to the shadow scanner.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

import net.melnero.leyard.planarhome.AppTest;
import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.util.Constants;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens the profile screen the way the app does and drives its views. */
abstract class ProfileTestBase extends AppTest {
    /**
     * Null until startMain runs; main(), top() and the navigation helpers dereference it, so
     * calling them before a start throws NullPointerException.
     */
    protected ActivityController<MainActivity> controller;

    protected static void idle() {
        // Runs the tasks already due on the main looper without moving the clock, so work posted
        // with a delay stays pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected MainActivity main() {
        return controller.get();
    }

    /** Starts the main screen and waits for its first synchronization to be reported. */
    protected MainActivity startMain() {
        controller = openMainController();
        return controller.get();
    }

    /** The screen on top of the main container. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T top() {
        // Idles first so a transaction queued by the last click has committed. The unchecked cast
        // fails with ClassCastException only at the caller's assignment, when the top screen has
        // another type.
        idle();
        return (T) main().getSupportFragmentManager().findFragmentById(R.id.main_container_layout);
    }

    protected static View find(Fragment fragment, int id) {
        // Throws NullPointerException when the fragment has no view yet. An unknown id gives null,
        // and the caller's click then throws.
        return fragment.getView().findViewById(id);
    }

    protected static void click(Fragment fragment, int id) {
        find(fragment, id).performClick();
        idle();
    }

    protected static void clickItem(Fragment fragment, int listId, int position) {
        RecyclerView list = (RecyclerView) find(fragment, listId);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the list is scrolled and idled first to create that row's holder.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Home's "me" entry, as a user without a location reaches the profile. */
    protected ProfileFragment openProfileFromHome() {
        startMain();
        clickItem(top(), R.id.menu_view, 1);
        return top();
    }

    /** A location of the owner, already on the server (J9); location allowed, GPS and Bluetooth on. */
    protected Location newLocation(ParseUser owner) throws Exception {
        Location location = new Location();
        location.setName("Flat");
        location.setAddress("1 Road");
        location.setDeleted(false);
        // UUID.toString starts with eight hex digits, so the local id is "C2loc", five random hex
        // characters and "ME", for example "C2loc3f2a9ME", and differs on each call.
        location.setLocalId("C2loc" + UUID.randomUUID().toString().substring(0, 5) + "ME");
        location.setOwner(owner);
        location.setGps(new ParseGeoPoint(1.3, 103.8));
        // save() is Parse's blocking call, so the row is on the server before any screen starts
        // and syncs.
        location.save();
        // The grants, the GPS provider and the adapter state are global to the Robolectric
        // application, so they hold for the rest of the test unless a test changes them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return location;
    }

    /** Home's tile of the location, then DeviceFragment's "me" entry. */
    protected ProfileFragment openProfileOf(Location location) {
        startMain();
        clickTile(0);
        clickItem(top(), R.id.bottom_menu_view, 3);
        return top();
    }

    private void clickTile(int position) {
        RecyclerView tiles = main().findViewById(R.id.location_view);
        idle();
        // No scroll comes first, so the tile must already be laid out or the holder is null. The
        // click goes to the view with id location_view found from the row's item view.
        tiles.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.location_view).performClick();
        idle();
    }

    /** A group or scene of the location, already on the server (J44/J45). */
    protected static Group newGroup(Location location, String name, String groupId, String type) throws Exception {
        Group group = new Group();
        group.setName(name);
        group.setGroupId(groupId);
        group.setType(type);
        // A scene ("SCN") gets scene true and an empty channel, and any other type gets channel
        // "1": "DMB" gives false and "1".
        group.setScene("SCN".equals(type));
        group.setChannel("SCN".equals(type) ? "" : "1");
        group.setVersion("10");
        group.setDeleted(false);
        // With groupId "A1B2C3" the local id is "C2grpA1B2C3ME", so reusing a groupId repeats the
        // local id.
        group.setLocalId("C2grp" + groupId + "ME");
        group.setOwner(location.getOwner());
        group.setLocation(location);
        group.setDevices(new JSONObject());
        group.save();
        return group;
    }

    /** A BLE device in range before the scan starts. */
    protected static BluetoothDevice advertise(String address, String name, boolean gatewayService) throws Exception {
        ScanResult result = scanResult(address, name, gatewayService);
        // The result is queued on the shadow scanner, so a scan started later reports it.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
        return result.getDevice();
    }

    /** The advertisement of a BLE device: its name and, for a gateway, the gateway service. */
    protected static ScanResult scanResult(String address, String name, boolean gatewayService) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        if (gatewayService) {
            // This is a BLE advertising structure for a complete list of 128-bit service UUIDs:
            // length 17 is one type byte (0x07) plus 16 UUID bytes, written little-endian with the
            // least significant half first, which reverses the UUID's byte order.
            ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
            uuid.putLong(Constants.UUID_SERVICE.getLeastSignificantBits()).putLong(Constants.UUID_SERVICE.getMostSignificantBits());
            record.write(17);
            record.write(0x07);
            record.write(uuid.array());
        }
        // This is a complete-local-name structure (type 0x09) whose length counts the type byte:
        // "C2MTX-0001" gives 11. name.length() matches the byte count only when each character
        // encodes to one byte.
        record.write(name.length() + 1);
        record.write(0x09);
        record.write(name.getBytes());
        // The result has an RSSI of -60 dBm and timestamp 0.
        return new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), -60, 0);
    }
}
