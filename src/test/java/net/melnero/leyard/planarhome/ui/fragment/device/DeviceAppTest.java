package net.melnero.leyard.planarhome.ui.fragment.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.LatLonPoint;

import com.parse.ParseObject;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.List;

import net.melnero.leyard.planarhome.AppTest;
import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.util.Utilities;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Device jobs start where the app opens the device screen: a logged-in user, a location with
 * devices (added through ParseManager.addDevice as a QR scan would), Bluetooth on, Home -> tile.
 */
public abstract class DeviceAppTest extends AppTest {
    // 16-character QR codes: version, type, channel mask, device id.
    protected static final String RGB = "C203RGBEA1B2C3D4";
    protected static final String CLW = "C203CLWFB1B2C3D4";
    protected static final String DMB = "C203DMB8C1C2C3D4";
    protected static final String TNL = "C203TNLCD1D2C3D4";

    protected MainActivity main;
    protected Location location;
    protected DeviceFragment deviceScreen;
    /** Names of groups, of all the devices, made before the app opens. */
    protected String[] groupNames = {};
    protected final List<Group> groups = new ArrayList<>();

    protected DeviceFragment openDeviceScreen(String... codes) throws Exception {
        signUpNewUser();
        location = ParseManager.addLocation("Home", "1 Main St", new LatLonPoint(1.3, 103.8));
        List<Device> devices = new ArrayList<>();
        for (String code : codes) {
            devices.add(ParseManager.addDevice(RuntimeEnvironment.getApplication(), location, code));
        }
        Map<Device, float[]> values = new HashMap<>();
        devices.forEach(d -> values.put(d, Utilities.getCommandValues(d.getChannel(), 1f)));
        for (String name : groupNames) {
            groups.add(ParseManager.addGroup(location, name, Utilities.newGroupId(), false, devices, values));
        }
        // The app is opened once the data is on the server; its synchronization then pins it.
        idleUntil(() -> devices.stream().allMatch(d -> d.getObjectId() != null) && location.getObjectId() != null
                && groups.stream().allMatch(g -> g.getObjectId() != null));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        main = openMain();
        click(row(main.findViewById(R.id.location_view), 0).findViewById(R.id.location_view));
        deviceScreen = (DeviceFragment) top();
        return deviceScreen;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** The item view at the position, laid out as the screen shows it. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no row " + position + " of " + list.getAdapter().getItemCount() + " children " + list.getChildCount() + " w " + list.getWidth() + " h " + list.getHeight() + " lm " + list.getLayoutManager());
        }
        return holder.itemView;
    }

    protected Fragment top() {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    protected RecyclerView typeView() {
        return deviceScreen.getView().findViewById(R.id.type_view);
    }

    /** The tile of the first device in type row typeRow, the row expanded first. */
    protected View tile(int typeRow, int index) {
        View row = row(typeView(), typeRow);
        RecyclerView tiles = row.findViewById(R.id.controllable_view);
        if (tiles.getAdapter().getItemCount() == 0) {
            click(row.findViewById(R.id.top_layout));
        }
        return row(tiles, index);
    }

    protected Device device(String code) {
        return ParseManager.getLocalDeviceEx(location, code.substring(8));
    }

    protected static String lastCommand() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("C2MeTx");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /** A PNG of the code as a QR picture, in the gallery. */
    protected File qrPicture(String code) throws Exception {
        Bitmap bitmap = Utilities.encodeAsBitmap(main, code, 300);
        File file = new File(main.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The user picks the file in the gallery the app opened. */
    protected void pickPicture(File file) {
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** Lays the screen out at 1080x1920, as the phone shows it. */
    protected static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** A finger put down and lifted at (x, y) of the view. */
    protected static void touch(View view, float x, float y) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Moves a horizontal seek bar (HorizontalSeekBar) to the percentage. */
    protected static void slide(View bar, float percent) {
        View card = bar.findViewById(R.id.bar_card);
        int thumb = bar.findViewById(R.id.thumb_layout).getLayoutParams().width;
        touch(card, thumb / 2f + percent / 100f * (card.getWidth() - thumb), card.getHeight() / 2f);
    }

    protected static String values(float... values) {
        return Arrays.toString(values);
    }

    /** The object as the server holds it (REST, master key). */
    protected static JSONObject onServer(ParseObject object) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/classes/"
                + object.getClassName() + "/" + object.getObjectId()).openConnection();
        http.setRequestProperty("X-Parse-Application-Id", "planarhome");
        http.setRequestProperty("X-Parse-Master-Key", "planarhome-master-key");
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Waits until the server holds what the condition asks. */
    protected static void untilServer(ParseObject object, Predicate<JSONObject> condition) {
        idleUntil(() -> {
            try {
                return condition.test(onServer(object));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
