/*
 * Enables remote access from the profile screen and checks the result on the Parse server, not in
 * the app's copy. It then taps a device's action and waits for a published command of type 0, with
 * no "sendM2" line logged under C2MeTx. The location, main screen, published list, idleUntil and
 * clickItem come from RemoteAppTest.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.ui.activity.RemoteAppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** J23: turning remote access on saves the location in the user's remoteAccessLocations; commands then go over MQTT. */
public class RemoteAccessTest extends RemoteAppTest {

    /** The user as the server holds it (read with the master key, past the app's local copy). */
    private JSONObject userOnServer() throws Exception {
        // Reads the user through the Parse REST API on the local server. With the master key
        // header, Parse skips ACL checks and returns the whole stored user.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/users/" + user.getObjectId()).openConnection();
        http.setRequestProperty("X-Parse-Application-Id", "planarhome");
        http.setRequestProperty("X-Parse-Master-Key", "planarhome-master-key");
        // The "\\A" delimiter makes the whole body one token. A non-2xx reply makes getInputStream
        // throw IOException, and an empty body makes next() throw NoSuchElementException.
        try (InputStream in = http.getInputStream(); Scanner text = new Scanner(in).useDelimiter("\\A")) {
            return new JSONObject(text.next());
        }
    }

    private static String remoteAccessValue(RecyclerView settings) {
        // getChildAt counts attached row views, not adapter positions, so index 5 is the remote
        // access row only while the list is unscrolled.
        return ((TextView) settings.getChildAt(5).findViewById(R.id.value_text)).getText().toString();
    }

    @Test
    public void turningRemoteAccessOnSendsCommandsThroughTheGateway() throws Exception {
        openLocation("planarhome_", "DMB", false);
        clickItem(main.findViewById(R.id.bottom_menu_view), R.string.me, R.id.menu_text);
        idleUntil(() -> top() instanceof ProfileFragment && top().getView() != null);
        ProfileFragment profile = (ProfileFragment) top();
        RecyclerView settings = profile.getView().findViewById(R.id.setting_view);
        // Before the change the row must read "off".
        assertEquals(main.getString(R.string.off), remoteAccessValue(settings));

        clickItem(settings, R.string.remote_access, R.id.title_text);
        idleUntil(() -> top() instanceof RemoteAccessFragment && top().getView() != null);
        top().getView().findViewById(R.id.toggle_switch).performClick();
        top().getView().findViewById(R.id.ok_image).performClick();
        // Waits for the profile to return as the same fragment instance and for the row it already
        // holds to show "on".
        idleUntil(() -> top() == profile && main.getString(R.string.on).equals(remoteAccessValue(settings)));
        // The server copy can lag behind the screen, so this is polled. A failed read is rethrown
        // so that it fails the test instead of counting as "not yet".
        idleUntil(() -> {
            try {
                return userOnServer().optJSONArray("remoteAccessLocations") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The first entry of the array must be the opened location's objectId.
        assertEquals(location.getObjectId(), userOnServer().getJSONArray("remoteAccessLocations").getString(0));

        clickItem(profile.getView().findViewById(R.id.bottom_menu_view), R.string.device, R.id.menu_text);
        idleUntil(() -> top().getView() != null && top().getView().findViewById(R.id.type_view) != null);
        deviceTile().findViewById(R.id.action_image).performClick();
        idleUntil(() -> published.stream().anyMatch(command -> command.optInt("commandType") == 0));
        // No C2MeTx log line starts with "sendM2", so the command reached published without that
        // send.
        assertTrue(ShadowLog.getLogsForTag("C2MeTx").stream().noneMatch(log -> log.msg.startsWith("sendM2")));
    }
}
