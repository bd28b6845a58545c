/*
 * Base for cloud-stored objects that can be controlled, mapping typed accessors onto named fields
 * of a Parse object. Subclasses supply getId from their own field, while name, owner, channel,
 * deletion flag, value lists, location, version, type and local id are shared here. Values are
 * read and written through ParseObject's get and put, so changes stay local until the object is
 * saved.
 */
package net.melnero.leyard.planarhome.model.parse;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;
import java.util.List;

public abstract class Controllable extends ParseObject implements Comparable<Controllable> {
    /**
     * Each subclass decides which stored field serves as its identifier.
     */
    public abstract String getId();

    public String getName() {
        return this.getString("name");
    }

    public void setName(String name) {
        this.put("name", name);
    }

    public ParseUser getOwner() {
        return (ParseUser) get("owner");
    }

    public void setOwner(ParseUser owner) {
        this.put("owner", owner);
    }

    public String getChannel() {
        return getString("channel");
    }

    public void setChannel(String channel) {
        this.put("channel", channel);
    }

    public boolean isDeleted() {
        return getBoolean("isDeleted");
    }

    public void setDeleted(boolean isDeleted) {
        this.put("isDeleted", isDeleted);
    }

    public List<Number> getLastValues() {
        return getList("lastValues");
    }

    public void setLastValues(List<Number> lastValues) {
        this.put("lastValues", lastValues);
    }

    public List<String> getPreferValues() {
        return getList("preferValues");
    }

    public void setPreferValues(List<String> preferValues) {
        this.put("preferValues", preferValues);
    }

    public Date getLastActionTime() {
        return getDate("lastActionTime");
    }

    public void setLastActionTime(Date lastActionTime) {
        this.put("lastActionTime", lastActionTime);
    }

    /**
     * Treats an object as new until a last action time has been stored, so an item that was saved
     * but never acted on still reports true.
     */
    public boolean isNew() {
        return getLastActionTime() == null;
    }

    public Location getLocation() {
        return (Location) get("location");
    }

    public void setLocation(Location location) {
        this.put("location", location);
    }

    public String getVersion() {
        return getString("version");
    }

    public int getIntVersion() {
        // Parses the version string as a decimal int, so "12" gives 12; a missing or non-numeric
        // value makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(getVersion());
    }

    public void setVersion(String version) {
        this.put("version", version);
    }

    public String getType() {
        return getString("type");
    }

    public void setType(String type) {
        this.put("type", type);
    }

    public void setLocalId(String localId) {
        this.put("localId", localId);
    }

    public String getLocalId() {
        return getString("localId");
    }

    @Override
    public int compareTo(Controllable another) {
        return this.getName().compareTo(another.getName());
    }
}
