/*
 * Runs the remote paths that end in failure: a gateway under a prefix that is not served, a status
 * reply the app cannot use, a broker address that cannot be reached, and two commands sent close
 * together. Each test checks the toast the user gets. Where a command was sent, it also checks
 * that no progress dialog is left showing.
 */
package net.melnero.leyard.planarhome.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.ui.fragment.device.DeviceSettingFragment;
import net.melnero.leyard.planarhome.ui.fragment.device.DeviceStatusFragment;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J22/J48 error paths: a gateway that does not answer, a status reply without rssi, overlapping commands. */
public class RemoteFailureTest extends RemoteAppTest {

    private boolean progressShowing() {
        // True while any dialog ever shown is still on screen; the tests use it to check that
        // failures and overlapping replies close the progress dialog.
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing());
    }

    @Test
    public void aGatewayThatDoesNotAnswerStaysRedAndItsCommandsFailAfterFiveSeconds() throws Exception {
        // With the offline_ prefix, no gateway answers on the location's channel.
        openLocation("offline_", "DMB", true);
        clickItem(main.findViewById(R.id.bottom_menu_view), R.string.me, R.id.menu_text);
        // Opening the Me screen publishes one message to the gateway before the settings list is
        // read.
        idleUntil(() -> published.size() == 1 && top().getView() != null);
        RecyclerView settings = top().getView().findViewById(R.id.setting_view);
        // The fifth settings entry, read here as the gateway's, must show red text.
        TextView gateway = settings.getChildAt(4).findViewById(R.id.title_text);
        assertEquals(main.getColor(R.color.red), gateway.getCurrentTextColor());

        clickItem(top().getView().findViewById(R.id.bottom_menu_view), R.string.device, R.id.menu_text);
        idleUntil(() -> top().getView() != null && top().getView().findViewById(R.id.type_view) != null);
        deviceTile().findViewById(R.id.action_image).performClick();
        // The tap is the second publish. Advancing the main looper's clock by five seconds lets
        // the reply timeout run out without a real wait.
        idleUntil(() -> published.size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(main.getString(R.string.err_remote_action), ShadowToast.getTextOfLatestToast());
        assertFalse(progressShowing());
    }

    @Test
    public void aStatusReplyWithoutRssiShowsTheFailure() throws Exception {
        openLocation("planarhome_", "DMB", true);
        deviceTile().findViewById(R.id.setting_layout).performClick();
        idleUntil(() -> top() instanceof DeviceSettingFragment && top().getView() != null);
        clickItem(top().getView().findViewById(R.id.setting_view), R.string.check_status, R.id.title_text);
        // First waits for the status screen to open, then for it to close on the reply it cannot
        // use.
        idleUntil(() -> top() instanceof DeviceStatusFragment);
        // The gateway has never driven this device, so it has no state to report.
        idleUntil(() -> !(top() instanceof DeviceStatusFragment));
        assertEquals(5, published.get(0).getInt("commandType"));
        // The device's firmware version goes with the command.
        assertEquals(5, published.get(0).getInt("value"));
        assertEquals(main.getString(R.string.err_no_feedback), ShadowToast.getTextOfLatestToast());
        // The closed screen leaves no receiver behind.
        assertTrue(shadowOf(main.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(receiver -> receiver.intentFilter.hasAction("net.melnero.ACTION_CHECK_STATE_SUCCEED")));
    }

    @Test
    public void aCommandFailsAtOnceWhenTheBrokerIsOutOfReach() throws Exception {
        openLocation("planarhome_", "DMB", true);
        // Points the app's MQTT client at port 1 on the local host, so connecting fails at once
        // rather than after the reply timeout.
        MqttAndroidClient client = ReflectionHelpers.getField(main, "mMqttAndroidClient");
        ReflectionHelpers.setField(client, "serverURI", "tcp://127.0.0.1:1");
        deviceTile().findViewById(R.id.action_image).performClick();
        idleUntil(() -> main.getString(R.string.err_remote_action).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progressShowing());
    }

    @Test
    public void twoCommandsWithinAReplyTimeLeaveNoProgressDialog() throws Exception {
        openLocation("planarhome_", "DMB", true);
        View action = deviceTile().findViewById(R.id.action_image);
        // The second tap comes before the first reply; after the success toast, no dialog from
        // either tap may still show.
        action.performClick();
        action.performClick();
        idleUntil(() -> main.getString(R.string.remote_action_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progressShowing());
    }
}
