/*
 * Drives gateway setup from a location's profile. advertise puts BLE devices in range, a
 * connection interceptor gives each GATT link a service built by gatewayService, and connect taps
 * the first listed gateway and reports the link state from a separate thread. On a working link
 * the app writes one pipe-separated settings string to the write characteristic, then saves a
 * Gateway row and the location's channel. Tests read the written bytes from the shadow GATT and
 * the rows back from the server. The failure cases check that the progress dialog closes, the
 * error toast appears and the add screen stays.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Gateway;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.model.parse.Share;
import net.melnero.leyard.planarhome.ui.fragment.common.RenameFragment;
import net.melnero.leyard.planarhome.util.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J21: a gateway found over BLE gets Wi-Fi, name, position and MQTT settings, and is saved for the location. */
public class GatewayTest extends ProfileTestBase {

    @Test
    public void j21GatewayIsConfiguredAndSaved() throws Exception {
        ParseUser user = signUpNewUser();
        Location location = newLocation(user);
        BluetoothDevice gateway = advertise("AA:BB:CC:DD:EE:01", "PLHGW-TST", true);
        advertise("AA:BB:CC:DD:EE:02", "Speaker", false);
        // Every new GATT link gets a service whose read characteristic holds "GW01|HOTEL1|2.1".
        // Its first field is later asserted as the saved gateway id.
        shadowOf(gateway).setGattConnectionInterceptor(gatt -> shadowOf(gatt).addDiscoverableService(gatewayService("GW01|HOTEL1|2.1")));
        // This single scan result is all the Wi-Fi search can list, so the item picked at index 0
        // below is "HomeNet".
        android.net.wifi.ScanResult wifi = new android.net.wifi.ScanResult();
        wifi.SSID = "HomeNet";
        wifi.level = -50;
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        shadowOf(wifiManager).setScanResults(Collections.singletonList(wifi));

        ProfileFragment profile = openProfileOf(location);
        clickItem(profile, R.id.setting_view, 4);
        AddGatewayFragment add = top();
        // reportGpsFix waits for this screen's GPS request and answers it at latitude 1.3,
        // longitude 103.8. The same values reappear in the written settings and the saved row.
        reportGpsFix(1.3, 103.8);
        // Of the two advertised devices only the one passed true is listed, so the count is 1.
        assertEquals(1, ((RecyclerView) find(add, R.id.gateway_view)).getAdapter().getItemCount());

        clickItem(add, R.id.setting_view, 0);
        WifiSettingFragment wifiSetting = top();
        click(wifiSetting, R.id.search_image);
        // The search opens a list on top of the Wi-Fi screen, and its first item is the single
        // HomeNet result.
        clickItem(top(), R.id.wifi_view, 0);
        ((EditText) find(wifiSetting, R.id.password_text)).setText("wifi-pass");
        click(wifiSetting, R.id.ok_image);
        clickItem(add, R.id.setting_view, 1);
        RenameFragment rename = top();
        ((EditText) find(rename, R.id.name_text)).setText("Hall");
        click(rename, R.id.ok_image);

        // Reporting a connected link lets the app configure the gateway. The profile coming back
        // on top marks the end of that flow.
        BluetoothGatt gatt = connect(add, gateway, true);
        idleUntil(() -> top() instanceof ProfileFragment);

        // The channel is "planarhome_" followed by the location's object id.
        String channel = "planarhome_" + location.getObjectId();
        // Fields are joined by '|' in this order: the Wi-Fi name and password come first, the
        // channel sits at index 5, the renamed "Hall" follows it, and the GPS latitude and
        // longitude come after "planarhome".
        assertEquals("HomeNet|wifi-pass|127.0.0.1|1883|false|" + channel + "|Hall|planarhome|1.3|103.8|+00:00|true",
                new String(shadowOf(gatt).getLatestWrittenBytes()));
        Location saved = ParseQuery.getQuery(Location.class).get(location.getObjectId());
        assertEquals(channel, saved.getGatewayChannel());
        Gateway row = ParseQuery.getQuery(Gateway.class).whereEqualTo("location", location).getFirst();
        assertEquals("Hall", row.getName());
        assertEquals("GW01", row.getGatewayId());
        assertEquals(103.8, row.getDouble("longitude"), 1e-9);

        // The profile is left within the second its gateway check waits.
        profile.onBackPressed();
        // Idling two seconds of main-looper time runs any delayed task the profile scheduled
        // before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Bluetooth switched off while the location permission was asked: the gateway screen opens all the same. */
    @Test
    public void theGatewayScreenOpensAfterBluetoothWentOff() throws Exception {
        Location location = newLocation(signUpNewUser());
        // Starting with the scan permissions denied, the gateway screen is reached only through
        // the permission result delivered by hand below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Constants.BLE_SCAN_PERMISSIONS);
        ProfileFragment profile = openProfileOf(location);
        clickItem(profile, R.id.setting_view, 4);
        // Bluetooth and always-available BLE scanning are switched off between the request and its
        // answer, the state this test is named after.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.BLE_SCAN_PERMISSIONS);
        // The result goes straight to the profile with request code 4 and every entry granted, as
        // after the user accepts.
        profile.onRequestPermissionsResult(4, Constants.BLE_SCAN_PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(top() instanceof AddGatewayFragment);
    }

    @Test
    public void sharedCopyGivesTheGatewayTheOriginalsChannel() throws Exception {
        ParseUser owner = signUpNewUser();
        Location original = newLocation(owner);
        // The share expires one day from now, since 86400000 ms is 24 hours.
        Share share = ParseManager.newShare(original, System.currentTimeMillis() + 86400000L, -1, -1, 0);
        // A second user signs up after the logout, so the copy made from the share belongs to
        // someone other than the owner.
        ParseUser.logOut();
        signUpNewUser();
        Location copy = ParseManager.shareLocation(share);
        BluetoothDevice gateway = advertise("AA:BB:CC:DD:EE:03", "PLHGW-CPY", true);
        shadowOf(gateway).setGattConnectionInterceptor(gatt -> shadowOf(gatt).addDiscoverableService(gatewayService("GW02|HOTEL1|2.1")));

        clickItem(openProfileOf(copy), R.id.setting_view, 4);
        BluetoothGatt gatt = connect(top(), gateway, true);
        idleUntil(() -> top() instanceof ProfileFragment);

        // Configuring from the copy must use the original's channel. It is read from the original
        // location and must equal field 5 of the written string.
        String channel = ParseQuery.getQuery(Location.class).get(original.getObjectId()).getGatewayChannel();
        assertEquals("planarhome_" + original.getObjectId(), channel);
        assertEquals(channel, new String(shadowOf(gatt).getLatestWrittenBytes()).split("\\|")[5]);
    }

    @Test
    public void badProfileOrLostLinkClosesTheProgressDialog() throws Exception {
        Location location = newLocation(signUpNewUser());
        BluetoothDevice gateway = advertise("AA:BB:CC:DD:EE:04", "PLHGW-BAD", true);
        // The profile "GW03" has a single field, unlike "GW01|HOTEL1|2.1", and the app answers it
        // with the configuration error.
        shadowOf(gateway).setGattConnectionInterceptor(gatt -> shadowOf(gatt).addDiscoverableService(gatewayService("GW03")));
        clickItem(openProfileOf(location), R.id.setting_view, 4);
        AddGatewayFragment add = top();

        connect(add, gateway, true);
        idle();
        // The progress dialog that connect saw showing must be dismissed on this path too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main().getString(R.string.err_failed_to_config_gateway), ShadowToast.getTextOfLatestToast());

        // The second attempt reports a disconnected link with status 133. The dialog must close
        // and the add screen must stay on top.
        connect(add, gateway, false);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(top() instanceof AddGatewayFragment);
    }

    /** A gateway whose stack reports the settings' write as failed is not saved. */
    @Test
    public void aGatewayThatFailsToTakeItsSettingsIsNotSaved() throws Exception {
        Location location = newLocation(signUpNewUser());
        BluetoothDevice gateway = advertise("AA:BB:CC:DD:EE:05", "PLHGW-WRT", true);
        // The service is built by hand so its write characteristic can differ from the usual one.
        // The read characteristic and its profile value are taken from a gatewayService instance.
        BluetoothGattService service = new BluetoothGattService(Constants.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(gatewayService("GW04|HOTEL1|2.1").getCharacteristic(Constants.UUID_CHAR_READ));
        // Not writable here, so Robolectric's stack leaves the write's answer to the test.
        BluetoothGattCharacteristic settings = new BluetoothGattCharacteristic(Constants.UUID_CHAR_WRITE, 0, 0);
        service.addCharacteristic(settings);
        shadowOf(gateway).setGattConnectionInterceptor(gatt -> shadowOf(gatt).addDiscoverableService(service));
        clickItem(openProfileOf(location), R.id.setting_view, 4);

        BluetoothGatt gatt = connect(top(), gateway, true);
        // A non-null value shows the app has put its settings into the characteristic. Only then
        // is the failed write reported.
        idleUntil(() -> settings.getValue() != null);
        // The callback runs on its own thread, as in connect, and join makes sure it has returned
        // before the main looper is idled.
        Thread bleStack = new Thread(() -> shadowOf(gatt).getGattCallback().onCharacteristicWrite(gatt, settings, BluetoothGatt.GATT_FAILURE));
        bleStack.start();
        bleStack.join();
        idle();
        assertEquals(main().getString(R.string.err_failed_to_config_gateway), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(top() instanceof AddGatewayFragment);
        // Counting the location's Gateway rows on the server shows that nothing was saved.
        assertEquals(0, ParseQuery.getQuery(Gateway.class).whereEqualTo("location", location).count());
    }

    // ---- the radios and the gateway device ----

    /** The user taps the gateway; the BLE stack reports the link on its own thread. */
    private static BluetoothGatt connect(AddGatewayFragment add, BluetoothDevice gateway, boolean connected) throws Exception {
        // Index 0 is the first listed gateway, and the progress dialog must be showing before any
        // link state is reported.
        clickItem(add, R.id.gateway_view, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The list is taken after the tap has opened the connection, so its last element is the
        // GATT this tap created.
        List<BluetoothGatt> gatts = shadowOf(gateway).getBluetoothGatts();
        // The state change runs on a separate thread to match a BLE stack calling back. join
        // returns only once the app's callback has run.
        Thread bleStack = new Thread(() -> shadowOf(gateway).simulateGattConnectionChange(
                connected ? BluetoothGatt.GATT_SUCCESS : 133, connected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED));
        bleStack.start();
        bleStack.join();
        return gatts.get(gatts.size() - 1);
    }

    /** Once the app asks for GPS, the phone reports a fix until the app has taken it and let GPS go. */
    private static void reportGpsFix(double latitude, double longitude) throws InterruptedException {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Nothing is reported until the app has registered a GPS request.
        idleUntil(() -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        // Reports are sent for at most 15000 ms of wall time. The loop stops earlier once the app
        // removes its GPS request.
        long end = System.currentTimeMillis() + 15000;
        while (!shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty() && System.currentTimeMillis() < end) {
            // Each report is stamped with the current wall and elapsed time, so none repeats the
            // time of an earlier round.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
            // One second of main-looper time per round lets the app's location handling run. The
            // short sleep gives other threads a turn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        // Failing here means 15 seconds passed without the app letting go of its GPS request.
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /**
     * Builds the gateway's service under the app's UUIDs: a readable characteristic holding the
     * pipe-separated profile, and a writable characteristic for the settings.
     */
    protected static BluetoothGattService gatewayService(String profile) {
        BluetoothGattService service = new BluetoothGattService(Constants.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(Constants.UUID_CHAR_READ,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        read.setValue(profile);
        service.addCharacteristic(read);
        service.addCharacteristic(new BluetoothGattCharacteristic(Constants.UUID_CHAR_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        return service;
    }
}
