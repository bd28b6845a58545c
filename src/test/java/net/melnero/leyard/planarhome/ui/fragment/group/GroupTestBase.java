package net.melnero.leyard.planarhome.ui.fragment.group;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.LatLonPoint;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.melnero.leyard.planarhome.AppTest;
import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * A logged-in user with a location and its devices on the local server, Bluetooth on, and the
 * group screen opened as the app opens it: location tile, then the device screen's "group" menu.
 */
abstract class GroupTestBase extends AppTest {
    protected Location location;
    protected List<Device> devices = new ArrayList<>();
    protected MainActivity main;

    /** Signs up; a location with devices by QR code ("C2", version, type, channel mask, id); Bluetooth on, scans allowed. */
    protected void createLocation(String... codes) throws Exception {
        signUpNewUser();
        Context app = RuntimeEnvironment.getApplication();
        location = ParseManager.addLocation("Home", "1 Main Street", new LatLonPoint(1.3, 103.8));
        idleUntil(() -> location.getObjectId() != null);
        for (String code : codes) {
            Device device = ParseManager.addDevice(app, location, code);
            devices.add(device);
            idleUntil(() -> device.getObjectId() != null);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.BLE_SCAN_PERMISSIONS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** A group or scene already on the server (full-on values), as an earlier session made it. */
    protected Group addGroup(String name, boolean isScene, Device... members) throws Exception {
        Map<Device, float[]> values = new HashMap<>();
        for (Device device : members) values.put(device, Utilities.getCommandValues(device.getChannel(), 1));
        Group group = ParseManager.addGroup(location, name, Utilities.newGroupId(), isScene, Arrays.asList(members), values);
        idleUntil(() -> group.getObjectId() != null);
        return group;
    }

    /** The group as the server holds it, once the condition holds (saves are queued). */
    protected static Group serverGroup(Group group, Predicate<Group> condition) {
        Group[] fetched = {null};
        idleUntil(() -> {
            try {
                fetched[0] = ParseQuery.getQuery(Group.class).get(group.getObjectId());
            } catch (ParseException e) {
                throw new AssertionError(e);
            }
            return condition.test(fetched[0]);
        });
        return fetched[0];
    }

    /** The user drags the round brightness bar to its bottom: 50 %. */
    protected static void dragToHalf(View bar) {
        long now = SystemClock.uptimeMillis();
        float x = bar.getWidth() / 2f, y = bar.getHeight();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleUntil(() -> true);
    }

    /** Starts the main screen, waits for its synchronization, opens the location and its group screen. */
    protected GroupFragment openGroupScreen() {
        main = openMain();
        RecyclerView locations = main.findViewById(R.id.location_view);
        idleUntil(() -> locations.getChildCount() > 0);
        locations.getChildAt(0).findViewById(R.id.location_view).performClick();
        clickItemWithText(top(net.melnero.leyard.planarhome.ui.fragment.device.DeviceFragment.class)
                .getView().findViewById(R.id.bottom_menu_view), main.getString(R.string.group));
        return top(GroupFragment.class);
    }

    /** The screen on top once the looper is idle. */
    protected <T extends Fragment> T top(Class<T> type) {
        idleUntil(() -> {
            List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
            return !fragments.isEmpty() && type.isInstance(fragments.get(fragments.size() - 1))
                    && fragments.get(fragments.size() - 1).getView() != null;
        });
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        return type.cast(fragments.get(fragments.size() - 1));
    }

    /** Clicks the list item (or its child viewId, 0 for the item itself) that shows the text. */
    protected static void clickItemWithText(View list, String text, int viewId) {
        RecyclerView recycler = (RecyclerView) list;
        idleUntil(() -> findChildWithText(recycler, text) != null);
        View item = findChildWithText(recycler, text);
        click(viewId == 0 ? item : item.findViewById(viewId));
    }

    /** A tap, then the looper idles (ButterKnife takes no second tap before that). */
    protected static void click(View view) {
        view.performClick();
        idleUntil(() -> true);
    }

    protected static void clickItemWithText(View list, String text) {
        clickItemWithText(list, text, 0);
    }

    protected static View findChildWithText(RecyclerView recycler, String text) {
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (hasText(recycler.getChildAt(i), text)) return recycler.getChildAt(i);
        }
        return null;
    }

    protected static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The device answers its state check: an advertisement whose name carries its id. */
    protected static void advertise(Device device) {
        byte[] name = ("C2ME" + device.getDeviceId()).getBytes(StandardCharsets.US_ASCII);
        byte[] bytes = new byte[name.length + 2];
        bytes[0] = (byte) (name.length + 1);
        bytes[1] = 0x09;
        System.arraycopy(name, 0, bytes, 2, name.length);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(bytes), -50, System.nanoTime());
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(1, result);
        }
        idleUntil(() -> true);
    }

    /** Light commands the BLE stand-in logged, e.g. "addDeviceToScene [..]" (not the SDK's init). */
    protected static List<String> sent() {
        List<String> commands = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("C2MeTx")) {
            if (!item.msg.startsWith("init ")) commands.add(item.msg);
        }
        return commands;
    }
}
