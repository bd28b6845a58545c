/*
 * Drives a device through a gateway that answers. Two taps on the tile's action switch the device
 * on and then off over MQTT. The status check from the device's settings then publishes a third
 * command, and its reply fills the status screen.
 */
package net.melnero.leyard.planarhome.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.ui.fragment.device.DeviceStatusFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J48: with remote access on, commands and the status check go to the gateway over MQTT. */
public class RemoteCommandTest extends RemoteAppTest {

    private void switchAndAwaitReply(View tile) {
        // Clears earlier toasts; otherwise the second call would find the first success toast and
        // return before its own reply arrives.
        ShadowToast.reset();
        tile.findViewById(R.id.action_image).performClick();
        idleUntil(() -> main.getString(R.string.remote_action_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aDeviceIsSwitchedAndCheckedThroughTheGateway() throws Exception {
        openLocation("planarhome_", "DMB", true);
        View tile = deviceTile();
        switchAndAwaitReply(tile);
        switchAndAwaitReply(tile);

        assertEquals(2, published.size());
        JSONObject on = published.get(0), off = published.get(1);
        // Command type 0 carries the switch, with the device id and the new level as the first
        // command value: 1.0 for on, then 0.0 for off.
        assertEquals(0, on.getInt("commandType"));
        assertEquals("A1B2C3", on.getString("id"));
        assertEquals(1.0, on.getJSONArray("commandValues").getDouble(0), 0);
        assertEquals(0.0, off.getJSONArray("commandValues").getDouble(0), 0);
        // No log line under C2MeTx starts with sendM2, so neither tap was also sent as a sendM2
        // command.
        assertTrue(ShadowLog.getLogsForTag("C2MeTx").stream().noneMatch(log -> log.msg.startsWith("sendM2")));

        tile.findViewById(R.id.setting_layout).performClick();
        idleUntil(() -> top().getView() != null && top().getView().findViewById(R.id.setting_view) != null);
        clickItem(top().getView().findViewById(R.id.setting_view), R.string.check_status, R.id.title_text);
        idleUntil(() -> top() instanceof DeviceStatusFragment && top().getView() != null);
        TextView pwm = top().getView().findViewById(R.id.pwm_text);
        idleUntil(() -> pwm.getText().length() > 0);
        // The status check is the third publish, with command type 5; its reply shows as four
        // percentages and an rssi of -60.
        assertEquals(5, published.get(2).getInt("commandType"));
        assertEquals("0%,67%,67%,67%", pwm.getText().toString());
        assertEquals("-60", ((TextView) top().getView().findViewById(R.id.rssi_text)).getText().toString());
    }
}
