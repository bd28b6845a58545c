package net.melnero.leyard.planarhome.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseUser;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.melnero.leyard.planarhome.AppTest;
import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.util.Utilities;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Remote control tests: a user whose location has a gateway channel (as AddGatewayTask saves it)
 * and one device, Paho's MqttService bound as Android binds it, and a watcher on the broker that
 * records what the app publishes to the gateway's action topic.
 */
public abstract class RemoteAppTest extends AppTest {
    protected ParseUser user;
    protected Location location;
    protected Device device;
    protected MainActivity main;
    /** Every command the app published to <gatewayChannel>/action, in order. */
    protected final List<JSONObject> published = new CopyOnWriteArrayList<>();
    private MqttClient watcher;

    /** channelPrefix "planarhome_" is the one the gateway stand-in serves; any other is a gateway that is off. */
    protected void openLocation(String channelPrefix, String deviceType, boolean remoteAccess) throws Exception {
        user = signUpNewUser();
        location = new Location();
        location.setName("Flat");
        location.setLocalId(Utilities.newLocalId());
        location.setDeleted(false);
        location.setOwner(user);
        location.save();
        location.setGatewayChannel(channelPrefix + location.getObjectId());
        location.save();
        device = new Device();
        device.setName("Lamp 1");
        device.setDeviceId("A1B2C3");
        device.setType(deviceType);
        device.setChannel("1");
        device.setVersion("05");
        device.setLocalId(Utilities.newLocalId());
        device.setDeleted(false);
        device.setOwner(user);
        device.setLocation(location);
        device.save();
        if (remoteAccess) {
            // as RemoteAccessFragment saves it
            user.add("remoteAccessLocations", location.getObjectId());
            user.save();
        }

        watcher = new MqttClient("tcp://127.0.0.1:1883", "watch-" + UUID.randomUUID(), new MemoryPersistence());
        watcher.connect();
        watcher.subscribe(location.getGatewayChannel() + "/action",
                (topic, message) -> published.add(new JSONObject(new String(message.getPayload()))));

        Application app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.setupService(MqttService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                service.onBind(new Intent(app, MqttService.class)));

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView locations = main.findViewById(R.id.location_view);
        idleUntil(() -> locations.getAdapter().getItemCount() > 1 && locations.getChildCount() > 1);
        locations.getChildAt(0).findViewById(R.id.location_view).performClick();
        idleUntil(() -> main.findViewById(R.id.bottom_menu_view) != null);
    }

    @After
    public void closeWatcher() throws Exception {
        if (watcher != null) {
            watcher.disconnect();
            watcher.close();
        }
    }

    /** The fragment on top of the main container. */
    protected Fragment top() {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /** The tile of the location's only device, its type row opened as the user opens it. */
    protected View deviceTile() {
        RecyclerView types = top().getView().findViewById(R.id.type_view);
        idleUntil(() -> types.getChildCount() > 0);
        types.getChildAt(0).findViewById(R.id.top_layout).performClick();
        RecyclerView tiles = types.getChildAt(0).findViewById(R.id.controllable_view);
        idleUntil(() -> tiles.getChildCount() > 0);
        return tiles.getChildAt(0);
    }

    /** Clicks the entry of a menu (or settings list) that shows the given text. */
    protected void clickItem(RecyclerView list, int textId, int textViewId) {
        String text = main.getString(textId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView label = item.findViewById(textViewId);
            if (label != null && text.contentEquals(label.getText())) {
                item.performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }
}
