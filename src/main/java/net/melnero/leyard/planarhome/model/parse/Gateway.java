/*
 * Parse "Gateway" class record storing a gateway's name, id, location, flags, coordinates,
 * version, time offset and connection value. Most fields are write-only through this class; only
 * name and gateway id have getters. Gateways sort by name.
 */
package net.melnero.leyard.planarhome.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Gateway")
public class Gateway extends ParseObject implements Comparable<Gateway> {
    public String getName() {
        return this.getString("name");
    }

    public String getGatewayId() {
        return this.getString("gatewayId");
    }

    public void setName(String name) {
        this.put("name", name);
    }

    public void setDeleted(boolean isDeleted) {
        this.put("isDeleted", isDeleted);
    }

    public void setLocation(Location location) {
        this.put("location", location);
    }

    public void setGatewayId(String gatewayId) {
        this.put("gatewayId", gatewayId);
    }

    public void setDebug(boolean debug) {
        this.put("debug", debug);
    }

    /**
     * Latitude and longitude are stored as two separate numeric fields, apart from the
     * ParseGeoPoint that Location keeps.
     */
    public void setLatitude(double latitude) {
        this.put("latitude", latitude);
    }

    public void setLongitude(double longitude) {
        this.put("longitude", longitude);
    }

    public void setAutoUpgrade(boolean autoUpgrade) {
        this.put("autoUpgrade", autoUpgrade);
    }

    public void setHotelId(String hotelId) {
        this.put("hotelId", hotelId);
    }

    public void setVersion(String version) {
        this.put("version", version);
    }

    public void setTimeOffset(String timeOffset) {
        this.put("timeOffset", timeOffset);
    }

    public void setConnection(int connection) {
        this.put("connection", connection);
    }

    @Override
    public int compareTo(Gateway another) {
        // Alphabetical by name using String.compareTo, which is case-sensitive, so "Zeta" sorts
        // before "alpha".
        return this.getName().compareTo(another.getName());
    }
}
