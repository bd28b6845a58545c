/*
 * Parse "Share" class record linking a Location to the owner granting access and the user
 * receiving it, with access and security levels, a name, a deletion flag and start, end and expiry
 * dates. isShared reports true only once a user field is present, so a share with no recipient
 * counts as unshared.
 */
package net.melnero.leyard.planarhome.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

@ParseClassName("Share")
public class Share extends ParseObject {
    public void setOwner(ParseUser owner) {
        put("owner", owner);
    }

    public void setAccessLevel(int accessLevel) {
        put("accessLevel", accessLevel);
    }

    public void setSecurityLevel(int securityLevel) {
        put("securityLevel", securityLevel);
    }

    public void setName(String name) {
        put("name", name);
    }

    public void setIsDeleted(boolean isDeleted) {
        put("isDeleted", isDeleted);
    }

    public void setLocation(Location location) {
        put("location", location);
    }

    public Location getLocation() {
        // Reference back to the shared Location; the cast expects the field to hold a Location.
        return (Location) get("location");
    }

    public void setStartedAt(Date startedAt) {
        put("startedAt", startedAt);
    }

    public void setEndedAt(Date endedAt) {
        put("endedAt", endedAt);
    }

    public void setExpiredAt(Date expiredAt) {
        put("expiredAt", expiredAt);
    }

    public Date getExpiredAt() {
        return getDate("expiredAt");
    }

    public Date getStartedAt() {
        return getDate("startedAt");
    }

    public Date getEndedAt() {
        return getDate("endedAt");
    }

    public void setUser(ParseUser user) {
        put("user", user);
    }

    public ParseUser getUser() {
        return (ParseUser) get("user");
    }

    public int getAccessLevel() {
        return getInt("accessLevel");
    }

    public boolean isShared() {
        // Checks only for the user field; dates such as expiredAt are not consulted, so an expired
        // share still reports true.
        return has("user");
    }
}
