/*
 * Parse "Group" class record whose identifier comes from the groupId field; an isScene flag marks
 * scenes, and member devices are kept as one JSON object in the devices field.
 */
package net.melnero.leyard.planarhome.model.parse;

import com.parse.ParseClassName;

import org.json.JSONObject;

@ParseClassName("Group")
public class Group extends Controllable {
    @Override
    public String getId() {
        return getString("groupId");
    }

    public void setGroupId(String groupId) {
        this.put("groupId", groupId);
    }

    public boolean isScene() {
        return getBoolean("isScene");
    }

    public void setScene(boolean isScene) {
        this.put("isScene", isScene);
    }

    public JSONObject getDevices() {
        return getJSONObject("devices");
    }

    public void setDevices(JSONObject devices) {
        this.put("devices", devices);
    }
}
