/*
 * Builds the fixtures the home-screen tests share. Locations, devices, groups and shares are saved
 * through the Parse SDK as the current user. Other objects are posted straight to the local Parse
 * Server over REST, so they exist on the server but not in the app's memory.
 * acceptedShareOfAnotherUser chains several REST calls, and each one uses the objectId from the
 * previous reply. The screen helpers read the main activity's location list and fragment stack, so
 * the activity must already be open. openEdit waits first for the tiles and then for the top
 * fragment.
 */
package net.melnero.leyard.planarhome.ui.fragment.home;


import android.graphics.Bitmap;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;


import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.melnero.leyard.planarhome.AppTest;
import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.model.parse.Share;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.util.Utilities;

import org.json.JSONObject;

/** Helpers of the Home tests: locations, devices, groups and shares on the local server, the main screen. */
public abstract class HomeTestBase extends AppTest {

    /**
     * Saves a location owned by the current user, so a user must be logged in. The address is
     * derived from the name, e.g. "Home" gives "Home Road 1", and tests compare against that
     * string.
     */
    protected static Location newLocation(String name) throws Exception {
        Location location = new Location();
        location.setName(name);
        location.setAddress(name + " Road 1");
        location.setLocalId(Utilities.newLocalId());
        location.setDeleted(false);
        location.setOwner(ParseUser.getCurrentUser());
        location.setGps(new ParseGeoPoint(1.35, 103.82));
        location.save();
        return location;
    }

    /**
     * A fresh 40×40 ARGB bitmap compressed as PNG at quality 100. The picture test compares a
     * downloaded file with a second call's bytes, so it relies on two calls giving equal output.
     */
    protected static byte[] pngBytes() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Saves an RGB device on the location under the given id. Its name is built from that id, so
     * "000001" gives "Light 000001".
     */
    protected static Device newDevice(Location location, String deviceId) throws Exception {
        Device device = new Device();
        device.setName("Light " + deviceId);
        device.setDeviceId(deviceId);
        device.setType("RGB");
        device.setVersion("3");
        device.setChannel("");
        device.setDeleted(false);
        device.setLocalId(Utilities.newLocalId());
        device.setOwner(ParseUser.getCurrentUser());
        device.setLocation(location);
        device.save();
        return device;
    }

    /**
     * Saves a group, or a scene when isScene is true. Its devices map starts empty. The dashboard
     * test counts groups and scenes separately by this flag.
     */
    protected static Group newGroup(Location location, String groupId, boolean isScene) throws Exception {
        Group group = new Group();
        group.setName("Group " + groupId);
        group.setGroupId(groupId);
        group.setScene(isScene);
        group.setType("RGB");
        group.setVersion("3");
        group.setChannel("");
        group.setDeleted(false);
        group.setLocalId(Utilities.newLocalId());
        group.setOwner(ParseUser.getCurrentUser());
        group.setDevices(new JSONObject());
        group.setLocation(location);
        group.save();
        return group;
    }

    /** A share of the location, expiring in an hour, for any access level. */
    protected static Share newShare(Location location, int accessLevel) throws Exception {
        // 3600_000 ms is one hour, added to the current clock.
        return newShare(location, accessLevel, System.currentTimeMillis() + 3600_000L);
    }

    protected static Share newShare(Location location, int accessLevel, long expiry) throws Exception {
        // Delegates to the app's own share creation, so the share is laid out exactly as the app
        // makes it.
        return net.melnero.leyard.planarhome.data.ParseManager.newShare(location, expiry, -1, -1, accessLevel);
    }

    /**
     * A request to the local Parse Server with the master key, as another phone or the console
     * would make it: the objects it makes are not in this app's memory.
     */
    protected static JSONObject rest(String method, String path, String contentType, byte[] body) throws Exception {
        // The path is relative to the server's REST root, e.g. "classes/Location" or
        // "files/image.png".
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection();
        connection.setRequestMethod(method);
        // With the master key, these requests can create objects for any user, such as the other
        // owner's location and the current user's copy.
        connection.setRequestProperty("X-Parse-Application-Id", "planarhome");
        connection.setRequestProperty("X-Parse-Master-Key", "planarhome-master-key");
        connection.setRequestProperty("Content-Type", contentType);
        // GET calls pass null and send no body. Output is enabled only when there is a body to
        // write.
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body);
        }
        // For codes of 400 and up, getInputStream throws, so the error stream is read instead. In
        // either case the whole reply is read before the code is checked.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // A failed request stops the test with the server's reply in the message, rather than
            // returning a half-read object.
            if (connection.getResponseCode() >= 400) {
                throw new AssertionError(method + " " + path + ": " + reply);
            }
            return new JSONObject(reply);
        }
    }

    /**
     * Serializes the body as UTF-8 with a JSON content type. The body must not be null here,
     * because toString is called on it.
     */
    protected static JSONObject rest(String method, String path, JSONObject body) throws Exception {
        return rest(method, path, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The REST form of a pointer, which Parse expects for relation fields inside a JSON body.
     */
    protected static JSONObject pointer(String className, String objectId) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }

    /**
     * Another user's location with an address, a gateway and a picture, shared with the current user,
     * who accepted it earlier (on another phone): returns the original's objectId.
     */
    protected static String acceptedShareOfAnotherUser(String name, int accessLevel) throws Exception {
        // The picture is uploaded first, because the file name in the reply is what the Location's
        // image field refers to.
        JSONObject file = rest("POST", "files/image.png", "image/png", pngBytes());
        // The original is posted without an owner field, so it is not one of the current user's
        // own locations.
        JSONObject original = rest("POST", "classes/Location", new JSONObject().put("name", name)
                .put("address", name + " Road 1").put("gatewayChannel", "planarhome_" + name)
                .put("image", new JSONObject().put("__type", "File").put("name", file.getString("name")))
                .put("localId", Utilities.newLocalId()).put("isDeleted", false));
        String originalId = original.getString("objectId");
        JSONObject user = pointer("_User", ParseUser.getCurrentUser().getObjectId());
        // The share names the current user as its user and the original as its location, with a
        // fixed expiry far enough ahead for every test.
        JSONObject share = rest("POST", "classes/Share", new JSONObject().put("name", name)
                .put("location", pointer("Location", originalId)).put("accessLevel", accessLevel)
                .put("isDeleted", false).put("user", user)
                .put("expiredAt", new JSONObject().put("__type", "Date").put("iso", "2030-01-01T00:00:00.000Z")));
        // The current user's copy is owned by them and points at both the original and the share.
        // This is the shape an accepted share has on the server.
        rest("POST", "classes/Location", new JSONObject().put("name", name).put("owner", user)
                .put("location", pointer("Location", originalId))
                .put("share", pointer("Share", share.getString("objectId")))
                .put("localId", Utilities.newLocalId()).put("isDeleted", false));
        // Only the original's id is returned. Tests read the copy and the share back through the
        // app.
        return originalId;
    }

    /** Logs the current user out and signs up a new one. */
    protected ParseUser switchToNewUser() throws Exception {
        // The newly signed-up user becomes the current user, so later saving helpers make them the
        // owner.
        ParseUser.logOut();
        return signUpNewUser();
    }

    protected static RecyclerView tiles(MainActivity main) {
        return main.findViewById(R.id.location_view);
    }

    /** The tile of the location at this adapter position. */
    protected static View tile(MainActivity main, int position) {
        return item(tiles(main), position);
    }

    /** A row of a list, laid out as the screen would. */
    protected static View item(RecyclerView view, int position) {
        // Measuring and laying out in a fixed 1000×5000 box makes the RecyclerView bind its rows
        // without a window, so a holder exists for every position that fits.
        view.measure(0, 0);
        view.layout(0, 0, 1000, 5000);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    /** From the main screen: the first tile's edit button. */
    protected static EditLocationFragment openEdit(MainActivity main) {
        // The adapter holds one more item than there are locations (one location gives a count of
        // 2), so a count above one means the first tile is there.
        idleUntil(() -> tiles(main).getAdapter().getItemCount() > 1);
        tile(main, 0).findViewById(R.id.edit_layout).performClick();
        idleUntil(() -> top(main) instanceof EditLocationFragment);
        return (EditLocationFragment) top(main);
    }

    protected static Location onServer(String objectId) throws Exception {
        // Reads the object from the server by id rather than from pins, so the test sees what
        // another device would see.
        return ParseQuery.getQuery(Location.class).get(objectId);
    }

    protected static Fragment top(MainActivity main) {
        // The last fragment in the manager's list is taken as the visible one. At least one
        // fragment must be attached.
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }
}
