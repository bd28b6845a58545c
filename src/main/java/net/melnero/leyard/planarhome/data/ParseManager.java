/*
 * Wraps the Parse SDK for the app's accounts, locations, devices, groups and shares. Writes for
 * locations, devices and groups pin each object into the local datastore under its class's simple
 * name and queue the server save with saveEventually. The getLocal* queries read those same pins
 * back with fromPin, so local lookups see new objects before they reach the server. A shared
 * location is a user's own copy holding a "share" pointer and a "location" pointer to the
 * original, and most methods follow that pointer so devices and groups attach to, and are found
 * under, the original. Server list reads page through results in blocks of
 * PARSE_QUERY_DEFAULT_LIMIT.
 */
package net.melnero.leyard.planarhome.data;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.orhanobut.logger.Logger;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.model.parse.Share;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

import org.json.JSONObject;

public class ParseManager {

    public static ParseUser signup(String username, String password) throws ParseException {
        // An existing current user object is reused and signed up in place rather than replaced by
        // a new one.
        ParseUser pu = ParseUser.getCurrentUser();
        if (pu == null) {
            pu = new ParseUser();
        }

        // The display name is the text before the first '@' when the username has one, otherwise
        // the whole username; the username is also stored as the email.
        int idx = username.indexOf('@');
        if (idx == -1) {
            pu.put("name", username);
        } else {
            pu.put("name", username.substring(0, idx));
        }
        pu.setUsername(username);
        pu.put("email", username);
        pu.setPassword(password);
        pu.signUp();
        return pu;
    }

    public static void resetPassword(String email) throws ParseException {
        ParseUser.requestPasswordReset(email);
    }

    public static void changePassword(String newPassword) throws ParseException {
        // Needs a logged-in user, and the save blocks until the server answers or throws.
        ParseUser user = ParseUser.getCurrentUser();
        user.setPassword(newPassword);
        user.save();
    }

    public static ParseUser login(String username, String password) throws ParseException {
        return ParseUser.logIn(username, password);
    }

    public static void logout() {
        ParseUser.logOut();
    }

    /**
     * Builds a group or scene from the given devices, taking its channel, type and starting
     * version from the first device, and stores per-device values as JSON keyed by each device's
     * localId. With an empty device list no channel, type or version is set and the devices JSON
     * is empty.
     */
    public static Group addGroup(Location location, String name, String groupId,
                            boolean isScene, List<Device> devices, Map<Device, float[]> deviceData) throws Exception {
        Group group = new Group();
        group.setName(name);
        group.setScene(isScene);
        group.setDeleted(false);
        group.setGroupId(groupId);
        group.setLocalId(Utilities.newLocalId());
        group.setOwner(ParseUser.getCurrentUser());

        JSONObject jDevices = new JSONObject();
        int minVersion = 0;
        for (int i = 0; i < devices.size(); i++) {
            Device device = devices.get(i);
            if (i == 0) {
                // A scene mixes devices, so it gets an empty channel and the scene type instead of
                // the first device's.
                if (isScene) {
                    group.setChannel("");
                    group.setType(Constants.TYPE_SCENE);
                } else {
                    group.setChannel(device.getChannel());
                    group.setType(device.getType());
                }
                group.setVersion(device.getVersion());
                minVersion = device.getIntVersion();
            }
            // the group takes the lowest version among its devices
            int deviceVersion = device.getIntVersion();
            // Example: devices with versions 3, 2, 5 start at 3, drop to 2 on the second device
            // and stay there, so the group's version ends up as "2".
            if (deviceVersion < minVersion) {
                minVersion = deviceVersion;
                group.setVersion("" + minVersion);
            }

            JSONObject jDevice = new JSONObject();
            jDevice.put("version", device.getVersion());
            jDevice.put("deviceId", device.getDeviceId());
            jDevice.put("values", Utilities.toJSONArray(deviceData.get(device)));
            // The localId keys are what getLocalDeviceGroups and getLocalGroupDevices later match
            // on.
            jDevices.put(device.getLocalId(), jDevice);
        }
        group.setDevices(jDevices);

        // A shared copy is swapped for its original so the group is visible to everyone using that
        // location.
        if (location.has("share")) {
            group.setLocation(location.getLocation());
        } else {
            group.setLocation(location);
        }
        // Pinning first makes the group appear in local queries at once; the server save is only
        // queued.
        group.pin(Group.class.getSimpleName());
        group.saveEventually();

        return group;
    }

    /**
     * Splits the code by fixed positions: characters 2-3 are the version, 4-6 the type, 7 the
     * channel code and the rest the deviceId, and the first two characters are not used. Example:
     * "AB01LGT2XYZ" gives version "01", type "LGT", channel from "2" and deviceId "XYZ". A code
     * shorter than 8 characters makes substring throw.
     */
    public static Device addDevice(Context context, Location location, String code) throws ParseException {
        Logger.d(code);
        String version = code.substring(2,4);
        String type = code.substring(4,7);
        String channel = Utilities.getChannel(code.substring(7,8));
        String deviceId = code.substring(8);
        // A device already pinned at this location with the same deviceId is returned unchanged,
        // so scanning the same code twice creates nothing new.
        Device device = getLocalDeviceEx(location, deviceId);
        if (device == null) {
            device = new Device();
            // The name is the type's display name plus one more than the pinned devices of that
            // type here, e.g. " 3" when two already exist.
            device.setName(Utilities.getTypeName(context, type) + " " + (getLocalDeviceCount(location, type)+1));
            device.setDeleted(false);
            device.setDeviceId(deviceId);
            device.setChannel(channel);
            device.setVersion(version);
            device.setType(type);
            device.setQrcode(code);
            device.setLocalId(Utilities.newLocalId());
            device.setOwner(ParseUser.getCurrentUser());
            if (location.has("share")) {
                device.setLocation(location.getLocation());
            } else {
                device.setLocation(location);
            }
            device.pin(Device.class.getSimpleName());
            device.saveEventually();
        }

        return device;
    }

    public static Location addLocation(String name, String address, LatLonPoint latitudeLongitude) throws ParseException {
        return addLocation(name, address, latitudeLongitude, null);
    }

    /**
     * Fetches one page of live locations that point at the same original, with owner and share
     * filled in. Any failure yields an empty list, which also ends the paging loop in the public
     * overload with what was gathered so far.
     */
    private static List<Location> getSharedLocations(Location location, int offset) {
        try {
            ParseQuery<Location> query = ParseQuery.getQuery(Location.class);
            query.whereEqualTo("isDeleted", false);
            if (location.isShared()) {
                query.whereEqualTo("location", location.getLocation());
            } else {
                query.whereEqualTo("location", location);
            }
            query.include("owner");
            query.include("share");
            if (offset > 0) {
                query.setSkip(offset);
            }
            return query.find();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Pages until a page comes back shorter than PARSE_QUERY_DEFAULT_LIMIT. Example with a limit
     * of 100 and 250 matches: pages of 100, 100 and 50, then stop; an exact multiple costs one
     * extra empty query.
     */
    public static List<Location> getSharedLocations(Location location) {
        List<Location> locations = new ArrayList<>();
        List<Location> subLocations = new ArrayList<>();
        int offset = 0;
        do {
            subLocations = getSharedLocations(location, offset);
            locations.addAll(subLocations);
            offset += Constants.PARSE_QUERY_DEFAULT_LIMIT;
        } while (subLocations.size() == Constants.PARSE_QUERY_DEFAULT_LIMIT);
        return locations;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //////// Share /////////////////////////////////////////////////////////////////////////

    public static Share newShare(Location location,
                                 long expiration,
                                 long begin,
                                 long end,
                                 int level) throws ParseException {
        // Creates and saves, blocking, a share record for the location's original. A begin or end
        // of -1 leaves that bound unset, while the expiration is always set.
        Share share = new Share();
        share.setAccessLevel(level);
        share.setSecurityLevel(2);
        share.setName(location.getName());
        share.setOwner(ParseUser.getCurrentUser());
        share.setIsDeleted(false);
        if (begin != -1) {
            share.setStartedAt(new Date(begin));
        }
        if (end != -1) {
            share.setEndedAt(new Date(end));
        }
        share.setExpiredAt(new Date(expiration));
        if (location.isShared()) {
            share.setLocation(location.getLocation());
        } else {
            share.setLocation(location);
        }
        share.save();
        return share;
    }

    /**
     * Turns a share into the current user's own copy of the shared location, pointing at the
     * original and reusing its name, GPS and image file.
     */
    public static Location shareLocation(Share share) throws ParseException {
        Location location = share.getLocation();
        Location sharedLocation = new Location();
        sharedLocation.setDeleted(false);
        sharedLocation.setOwner(ParseUser.getCurrentUser());
        sharedLocation.setName(location.getName());
        sharedLocation.setLocation(location);
        sharedLocation.setGps(location.getGps());
        sharedLocation.setLocalId(Utilities.newLocalId());
        if (location.getImage() != null) {
            sharedLocation.setImage(location.getImage());
        }
        sharedLocation.setShare(share);
        // The copy is saved before the share so the share can record the copy's owner as its user;
        // both saves block and throw on failure.
        sharedLocation.save();
        share.setUser(sharedLocation.getOwner());
        share.save();
        return sharedLocation;
    }

    /**
     * Looks up a live share by objectId with its location filled in; any failure, including no
     * match, is logged and returns null.
     */
    public static Share getShare(String shareId) {
        Share share = null;

        try {
            ParseQuery<Share> query = ParseQuery.getQuery(Share.class);
            query.whereEqualTo("isDeleted", false);
            query.include("location");
            share = query.get(shareId);
        } catch (Exception e) {
            Logger.e(e, "Failed to get share object " + shareId);
        }

        return share;
    }

    /**
     * One page of live devices whose location is any of the given ones.
     */
    private static List<Device> getDevices(List<Location> locations, int offset) throws ParseException {
        try {
            ParseQuery<Device> query = ParseQuery.getQuery(Device.class);
            query.whereEqualTo("isDeleted", false);
            query.whereContainedIn("location", locations);
            if (offset > 0) {
                query.setSkip(offset);
            }
            return query.find();
        } catch (Exception e) {
            // A failed page is passed on, so part of a list never stands in for all of it.
            throw e;
        }
    }

    /**
     * Collects every page of devices for the locations, stopping on the first short page; any page
     * failure propagates.
     */
    public static List<Device> getDevices(List<Location> locations) throws ParseException {
        List<Device> devices = new ArrayList<>();
        List<Device> subDevices = new ArrayList<>();
        int offset = 0;
        do {
            subDevices = getDevices(locations, offset);
            devices.addAll(subDevices);
            offset += Constants.PARSE_QUERY_DEFAULT_LIMIT;
        } while (subDevices.size() == Constants.PARSE_QUERY_DEFAULT_LIMIT);
        return devices;
    }

    /**
     * One page of live groups whose location is any of the given ones.
     */
    private static List<Group> getGroups(List<Location> locations, int offset) throws ParseException {
        try {
            ParseQuery<Group> query = ParseQuery.getQuery(Group.class);
            query.whereEqualTo("isDeleted", false);
            query.whereContainedIn("location", locations);
            if (offset > 0) {
                query.setSkip(offset);
            }
            return query.find();
        } catch (Exception e) {
            // A failed page is passed on, so part of a list never stands in for all of it.
            throw e;
        }
    }

    /**
     * Collects every page of groups the same way as getDevices.
     */
    public static List<Group> getGroups(List<Location> locations) throws ParseException {
        List<Group> groups = new ArrayList<>();
        List<Group> subGroups = new ArrayList<>();
        int offset = 0;
        do {
            subGroups = getGroups(locations, offset);
            groups.addAll(subGroups);
            offset += Constants.PARSE_QUERY_DEFAULT_LIMIT;
        } while (subGroups.size() == Constants.PARSE_QUERY_DEFAULT_LIMIT);
        return groups;
    }

    public static Location editLocation(Location location, String name, String address) throws ParseException {
        return editLocation(location, name, address, null);
    }

    /**
     * Renames the location and, when imageBytes is non-null, uploads the image with a blocking
     * save before attaching it, so the queued save refers to an already uploaded file.
     */
    public static Location editLocation(Location location, String name, String address, byte[] imageBytes) throws ParseException {
        location.setName(name);
        if (location.isShared() && location.getShare().getAccessLevel() == Constants.ACCESS_LEVEL_ADMIN) {
            // A share admin's address goes onto the original, which every member reads.
            location.getLocation().setAddress(address);
            location.getLocation().saveEventually();
        } else {
            location.setAddress(address);
        }
        if (imageBytes != null) {
            final ParseFile file = new ParseFile("image.png", imageBytes);
            file.save();
            location.setImage(file);
        }
        location.saveEventually();
        return location;
    }


    /**
     * Creates a pinned location with a fresh localId and the given GPS point; a null
     * latitudeLongitude throws, and an image is uploaded with a blocking save first.
     */
    public static Location addLocation(String name, String address, LatLonPoint latitudeLongitude, byte[] imageBytes) throws ParseException {
        Location location = new Location();
        location.setName(name);
        location.setAddress(address);
        if (imageBytes != null) {
            final ParseFile file = new ParseFile("image.png", imageBytes);
            file.save();
            location.setImage(file);
        }
        location.setLocalId(Utilities.newLocalId());
        location.setGps(new ParseGeoPoint(latitudeLongitude.getLatitude(), latitudeLongitude.getLongitude()));
        location.setDeleted(false);
        location.setOwner(ParseManager.getCurrentUser());
        location.pin(Location.class.getSimpleName());
        location.saveEventually();

        return location;
    }

    /**
     * Null imageBytes leave the object untouched; otherwise the file is uploaded, blocking, then
     * stored under the given field and the object's save is queued.
     */
    public static void updateObjectImage(ParseObject object, String field, byte[] imageBytes) throws ParseException {
        if (imageBytes != null) {
            final ParseFile file = new ParseFile("image.png", imageBytes);
            file.save();
            object.put(field, file);
            object.saveEventually();
        }
    }

    /**
     * Same as updateObjectImage but stores the file as the current user's "background".
     */
    public static void updateBackgroundImage(byte[] imageBytes) throws ParseException {
        if (imageBytes != null) {
            final ParseFile file = new ParseFile("image.png", imageBytes);
            file.save();

            ParseUser parseUser = getCurrentUser();
            parseUser.put("background", file);
            parseUser.saveEventually();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //////// Locations /////////////////////////////////////////////////////////////////////

    private static List<Location> getLocations(int offset) throws ParseException {
        // One page of the current user's live locations, with the "location" pointer filled in so
        // shared copies carry their original.
        try {
            ParseQuery<Location> query = ParseQuery.getQuery(Location.class);
            query.whereEqualTo("isDeleted", false);
            query.whereEqualTo("owner", ParseUser.getCurrentUser());
            query.include("location");
            if (offset > 0) {
                query.setSkip(offset);
            }
            return query.find();
        } catch (Exception e) {
            // A failed page is passed on, so part of a list never stands in for all of it.
            throw e;
        }
    }

    /**
     * Returns the user's own locations followed by the originals behind any shared copies among
     * them.
     */
    public static List<Location> getLocations() throws ParseException {
        List<Location> locations = new ArrayList<>();
        List<Location> subLocations = new ArrayList<>();
        int offset = 0;
        do {
            subLocations = getLocations(offset);
            locations.addAll(subLocations);
            offset += Constants.PARSE_QUERY_DEFAULT_LIMIT;
        } while (subLocations.size() == Constants.PARSE_QUERY_DEFAULT_LIMIT);

        // also add the original locations behind shared ones
        int total = locations.size();
        // The bound is fixed before the loop, so originals appended here are not scanned again;
        // contains skips an original already listed, either owned directly or reached through an
        // earlier copy.
        for (int i = 0; i < total; i++) {
            Location location = locations.get(i);
            if (location.isShared()) {
                Location realLocation = location.getLocation();
                if (!locations.contains(realLocation)) {
                    locations.add(realLocation);
                }
            }
        }

        return locations;
    }

    public static ParseUser getCurrentUser() {
        return ParseUser.getCurrentUser();
    }

    public static String getUsername() {
        ParseUser loginUser = getCurrentUser();
        // Null when nobody is logged in.
        return loginUser != null ? loginUser.getUsername() : null;
    }

    public static String getCurrentUserDisplayName() {
        return getUserDisplayName(getCurrentUser());
    }

    /**
     * Prefers the "name" field and falls back to the username; a null user gives null.
     */
    public static String getUserDisplayName(ParseUser user) {
        String displayName = null;
        if (user != null) {
            displayName = user.getString("name");
            if (displayName == null) {
                displayName = user.getUsername();
            }
        }

        return displayName;
    }

    public static Date getLastLogin() {
        ParseUser loginUser = getCurrentUser();
        return loginUser != null ? (Date) loginUser.get("lastLogin") : null;
    }

    public static Location getCurrentLocation() {
        // Needs a logged-in user; returns null when the field is missing or holds something other
        // than a Location.
        ParseUser loginUser = getCurrentUser();
        if (loginUser.has("currentLocation")) {
            Object locationObj = loginUser.get("currentLocation");
            if (locationObj instanceof Location) {
                return (Location) locationObj;
            }
        }

        return null;
    }

    /**
     * Null clears the stored current location. A location without an objectId, meaning one not yet
     * saved to the server, is ignored and nothing is stored.
     */
    public static void setCurrentLocation(Location currentLocation) {
        ParseUser loginUser = getCurrentUser();
        if (currentLocation == null) {
            loginUser.remove("currentLocation");
            loginUser.saveEventually();
        } else {
            String locationId = currentLocation.getObjectId();
            if (locationId != null && !locationId.isEmpty()) {
                loginUser.put("currentLocation", currentLocation);
                loginUser.saveEventually();
            }
        }
    }

    /**
     * Reads the current user's live locations from the local pin only, capped at
     * PARSE_QUERY_LOCAL_LIMIT; failures give an empty list.
     */
    public static List<Location> getLocalLocations() {
        try {
            ParseQuery<Location> query = ParseQuery.getQuery(Location.class);
            query.whereEqualTo("isDeleted", false);
            query.whereEqualTo("owner", ParseUser.getCurrentUser());
            query.setLimit(Constants.PARSE_QUERY_LOCAL_LIMIT);
            query.fromPin(Location.class.getSimpleName());
            return query.find();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * A null location searches all locations and a null or empty type all types; results come from
     * the local pin, capped at PARSE_QUERY_LOCAL_LIMIT, and failures give an empty list.
     */
    public static List<Device> getLocalDevices(Location location, String type) {
        try {
            ParseQuery<Device> query = ParseQuery.getQuery(Device.class);
            query.whereEqualTo("isDeleted", false);
            if (location != null) {
                if (location.has("share")) {
                    query.whereEqualTo("location", location.getLocation());
                } else {
                    query.whereEqualTo("location", location);
                }
            }

            if (type != null && !type.isEmpty()) {
                query.whereEqualTo("type", type);
            }
            query.setLimit(Constants.PARSE_QUERY_LOCAL_LIMIT);
            query.fromPin(Device.class.getSimpleName());
            return query.find();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * First pinned live group with this groupId, or null when there is none or the query fails.
     */
    public static Group getLocalGroup(String groupId) {
        try {
            ParseQuery<Group> query = ParseQuery.getQuery(Group.class);
            query.whereEqualTo("isDeleted", false);
            query.whereEqualTo("groupId", groupId);
            query.setLimit(Constants.PARSE_QUERY_LOCAL_LIMIT);
            query.fromPin(Group.class.getSimpleName());
            return query.getFirst();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Counts pinned live groups, optionally filtered by location and by the isScene flag when
     * isScene is non-null; failures count as 0.
     */
    public static int getLocalGroupsCount(Location location, Boolean isScene) {
        try {
            ParseQuery<Group> query = ParseQuery.getQuery(Group.class);
            query.whereEqualTo("isDeleted", false);
            if (location != null) {
                if (location.has("share")) {
                    query.whereEqualTo("location", location.getLocation());
                } else {
                    query.whereEqualTo("location", location);
                }
            }
            if (isScene != null) {
                query.whereEqualTo("isScene", isScene);
            }
            query.setLimit(Constants.PARSE_QUERY_LOCAL_LIMIT);
            query.fromPin(Group.class.getSimpleName());
            return query.count();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The scene type is counted through the isScene flag; any other non-empty type filters on the
     * group's type field.
     */
    public static int getLocalGroupsCountEx(Location location, String type) {
        if (Constants.TYPE_SCENE.equals(type)) {
            return getLocalGroupsCount(location, true);
        }

        try {
            ParseQuery<Group> query = ParseQuery.getQuery(Group.class);
            query.whereEqualTo("isDeleted", false);
            if (location != null) {
                if (location.has("share")) {
                    query.whereEqualTo("location", location.getLocation());
                } else {
                    query.whereEqualTo("location", location);
                }
            }
            if (type != null && !type.isEmpty()) {
                query.whereEqualTo("type", type);
            }
            query.setLimit(Constants.PARSE_QUERY_LOCAL_LIMIT);
            query.fromPin(Group.class.getSimpleName());
            return query.count();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Lists groups with the same filters as getLocalGroupsCountEx.
     */
    public static List<Group> getLocalGroupsEx(Location location, String type) {
        if (Constants.TYPE_SCENE.equals(type)) {
            return getLocalGroups(location, true);
        }

        try {
            ParseQuery<Group> query = ParseQuery.getQuery(Group.class);
            query.whereEqualTo("isDeleted", false);
            if (location != null) {
                if (location.has("share")) {
                    query.whereEqualTo("location", location.getLocation());
                } else {
                    query.whereEqualTo("location", location);
                }
            }
            if (type != null && !type.isEmpty()) {
                query.whereEqualTo("type", type);
            }
            query.setLimit(Constants.PARSE_QUERY_LOCAL_LIMIT);
            query.fromPin(Group.class.getSimpleName());
            return query.find();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Lists pinned live groups filtered like getLocalGroupsCount.
     */
    public static List<Group> getLocalGroups(Location location, Boolean isScene) {
        try {
            ParseQuery<Group> query = ParseQuery.getQuery(Group.class);
            query.whereEqualTo("isDeleted", false);
            if (location != null) {
                if (location.has("share")) {
                    query.whereEqualTo("location", location.getLocation());
                } else {
                    query.whereEqualTo("location", location);
                }
            }
            if (isScene != null) {
                query.whereEqualTo("isScene", isScene);
            }
            query.setLimit(Constants.PARSE_QUERY_LOCAL_LIMIT);
            query.fromPin(Group.class.getSimpleName());
            return query.find();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Counts pinned live devices at the location and of the type, treating null filters as "any";
     * addDevice uses it to number new device names.
     */
    public static int getLocalDeviceCount(Location location, String type) {
        try {
            ParseQuery<Device> query = ParseQuery.getQuery(Device.class);
            query.whereEqualTo("isDeleted", false);
            if (location != null) {
                if (location.has("share")) {
                    query.whereEqualTo("location", location.getLocation());
                } else {
                    query.whereEqualTo("location", location);
                }
            }
            if (type != null && !type.isEmpty()) {
                query.whereEqualTo("type", type);
            }
            query.setLimit(Constants.PARSE_QUERY_LOCAL_LIMIT);
            query.fromPin(Device.class.getSimpleName());
            return query.count();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same query and result as getLocalGroupsCount.
     */
    public static int getLocalGroupCount(Location location, Boolean isScene) {
        try {
            ParseQuery<Group> query = ParseQuery.getQuery(Group.class);
            query.whereEqualTo("isDeleted", false);
            if (location != null) {
                if (location.has("share")) {
                    query.whereEqualTo("location", location.getLocation());
                } else {
                    query.whereEqualTo("location", location);
                }
            }
            if (isScene != null) {
                query.whereEqualTo("isScene", isScene);
            }
            query.setLimit(Constants.PARSE_QUERY_LOCAL_LIMIT);
            query.fromPin(Group.class.getSimpleName());
            return query.count();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Finds the pinned groups at the location whose devices JSON has the device's localId as a
     * key, as written by addGroup. The location must not be null, and a failure is logged and
     * returns the groups matched so far.
     */
    public static List<Group> getLocalDeviceGroups(Location location, Device device) {
        List<Group> deviceGroups = new ArrayList<>();

        try {
            ParseQuery<Group> query = ParseQuery.getQuery(Group.class);
            query.setLimit(Constants.PARSE_QUERY_LOCAL_LIMIT);
            query.fromPin(Group.class.getSimpleName());
            query.whereEqualTo("isDeleted", false);
            if (location.has("share")) {
                query.whereEqualTo("location", location.getLocation());
            } else {
                query.whereEqualTo("location", location);
            }

            for(Group group : query.find()) {
                JSONObject devices = group.getDevices();
                if (devices.has(device.getLocalId())) {
                    deviceGroups.add(group);
                }
            }
        } catch (Exception e) {
            Logger.e(e, "Failed to get local device groups");
        }

        return deviceGroups;
    }

    /**
     * Resolves each localId key of the group's devices JSON to a pinned device at the location;
     * keys with no pinned live device are left out.
     */
    public static List<Device> getLocalGroupDevices(Location location, Group group) {
        JSONObject devices = group.getDevices();
        List<Device> groupDevices = new ArrayList<>();
        for(Iterator iterator = devices.keys(); iterator.hasNext(); ) {
            String key = (String)iterator.next();
            Device groupDevice = getLocalDevice(location, key);
            if (groupDevice != null) {
                groupDevices.add(groupDevice);
            }
        }

        return groupDevices;
    }

    /**
     * Looks up by localId, the key used in group device JSON, and returns null when there is no
     * match.
     */
    public static Device getLocalDevice(Location location, String localId) {
        try {
            ParseQuery<Device> query = ParseQuery.getQuery(Device.class);
            query.fromPin(Device.class.getSimpleName());
            query.whereEqualTo("isDeleted", false);
            query.whereEqualTo("localId", localId);
            if (location.has("share")) {
                query.whereEqualTo("location", location.getLocation());
            } else {
                query.whereEqualTo("location", location);
            }
            return query.getFirst();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Looks up by the hardware deviceId taken from the code, which addDevice uses to avoid
     * duplicates.
     */
    public static Device getLocalDeviceEx(Location location, String deviceId) {
        try {
            ParseQuery<Device> query = ParseQuery.getQuery(Device.class);
            query.fromPin(Device.class.getSimpleName());
            query.whereEqualTo("isDeleted", false);
            query.whereEqualTo("deviceId", deviceId);
            if (location.has("share")) {
                query.whereEqualTo("location", location.getLocation());
            } else {
                query.whereEqualTo("location", location);
            }
            return query.getFirst();
        } catch (Exception e) {
            return null;
        }
    }

    public static int getLocalDeviceGroupCount(Location location, Device device) {
        return getLocalDeviceGroups(location, device).size();
    }

    /**
     * Returns false only when the device is online and the original location's objectId is in the
     * user's "remoteAccessLocations" list; offline, or with no such entry, it returns true. When
     * online a logged-in user is required.
     */
    public static boolean isDirectControl(Context context, Location location) {
        if (Utilities.isOnline(context)) {
            if (location.has("share")) {
                location = location.getLocation();
            }
            if (location != null) {
                String objectId = location.getObjectId();
                ParseUser user = ParseUser.getCurrentUser();
                List<String> locations = null;
                if (user.has("remoteAccessLocations")) {
                    locations = user.getList("remoteAccessLocations");
                }
                if (locations == null || locations.indexOf(objectId) < 0) {
                    return true;
                } else {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * True only when the original location has a non-empty "gatewayChannel".
     */
    public static boolean gatewayConfigured(Location location) {
        if (location.has("share")) {
            location = location.getLocation();
        }

        return location != null
                && location.has("gatewayChannel")
                && !location.getGatewayChannel().isEmpty();
    }

}
