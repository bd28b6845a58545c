/*
 * Parse "Location" class record for a place: name, address, GPS point, image, owner, local id and
 * an optional gateway channel. A location can point to another Location and to a Share, and the
 * mere presence of the share field marks it as shared. Optional fields are checked with has()
 * before reading, and locations sort by creation time.
 */
package net.melnero.leyard.planarhome.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

@ParseClassName("Location")
public class Location extends ParseObject implements Comparable<Location> {
    public String getName() {
        return getString("name");
    }

    public void setGps(ParseGeoPoint gps) {
        this.put("gps", gps);
    }

    public void setName(String name) {
        this.put("name", name);
    }

    public void setAddress(String address) {
        put("address", address);
    }

    public void setDeleted(boolean isDeleted) {
        this.put("isDeleted", isDeleted);
    }

    public void setLocalId(String localId) {
        this.put("localId", localId);
    }

    public void setImage(ParseFile parseFile) {
        put("image", parseFile);
    }

    public void setOwner(ParseUser owner) {
        put("owner", owner);
    }

    public boolean isShared() {
        // Tests only that the share field exists; it does not load or inspect the Share object.
        return has("share");
    }

    public Location getLocation() {
        return (Location) get("location");
    }

    public Share getShare() {
        return (Share) get("share");
    }

    public ParseFile getImage() {
        return getParseFile("image");
    }

    public String getAddress() {
        // A missing address yields an empty string rather than null, so callers always receive a
        // non-null value.
        if (this.has("address")) {
            return this.getString("address");
        } else {
            return "";
        }
    }

    public ParseUser getOwner() {
        return (ParseUser) this.get("owner");
    }

    public boolean hasImage() {
        return has("image");
    }

    public String getLocalId() {
        return this.getString("localId");
    }

    public void setLocation(Location location) {
        this.put("location", location);
    }

    public void setShare(Share share) {
        this.put("share", share);
    }

    public ParseGeoPoint getGps() {
        return (ParseGeoPoint) this.get("gps");
    }

    public String getGatewayChannel() {
        // Unlike getAddress, a missing channel yields null.
        if (this.has("gatewayChannel")) {
            return this.getString("gatewayChannel");
        } else {
            return null;
        }
    }

    public void setGatewayChannel(String gatewayChannel) {
        this.put("gatewayChannel", gatewayChannel);
    }

    public boolean hasGateway() {
        // A location counts as having a gateway exactly when a gateway channel has been stored.
        return this.has("gatewayChannel");
    }

    @Override
    public int compareTo(Location another) {
        // Orders by creation time, oldest first.
        return this.getCreatedAt().compareTo(another.getCreatedAt());
    }
}
