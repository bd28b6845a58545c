/*
 * Runs the group screen's main jobs: browsing groups and scenes, switching a scene, creating a
 * group and a scene, controlling a group and changing a scene's settings. Each test builds a
 * location from dimmer codes with createLocation and, where needed, groups and scenes with
 * addGroup. It then opens the group screen and works through its tiles. State checks on picked
 * devices are followed by advertise for the same device, and control screens are set to 50 % by
 * dragToHalf. Results are read from sent(), the local model, and the server through serverGroup or
 * ParseQuery.
 */
package net.melnero.leyard.planarhome.ui.fragment.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseQuery;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.ui.fragment.common.RenameFragment;
import net.melnero.leyard.planarhome.ui.fragment.control.DMBFragment;

import org.junit.Test;

/** J43-J47: groups and scenes, direct over Bluetooth, from the group screen. */
public class GroupJobsTest extends GroupTestBase {

    private static String count(View row) {
        return ((TextView) row.findViewById(R.id.controllable_count_text)).getText().toString();
    }

    /** Opens the row of that type name ("Group", "Scene") and taps a view of the named tile. */
    private static void tapTile(RecyclerView rows, String type, String name, int viewId) {
        View row = findChildWithText(rows, type);
        // Tapping the top layout expands the row so its tiles exist before one is tapped; on a row
        // already open this tap would be repeated.
        click(row.findViewById(R.id.top_layout));
        clickItemWithText(row.findViewById(R.id.controllable_view), name, viewId);
    }

    /** On the control screen in configuration mode: 50 %, then Save. */
    private void configureAtHalf() {
        View dimmer = top(DMBFragment.class).getView();
        dragToHalf(dimmer.findViewById(R.id.brightness_bar));
        // Save is found by the text of the save string, not by its position in the menu.
        clickItemWithText(dimmer.findViewById(R.id.top_menu_view), main.getString(R.string.save));
    }

    /** J43: one row per kind with its count; a scene tile's action turns the scene on, then off. */
    @Test
    public void browseAndSwitchAScene() throws Exception {
        createLocation("C212DMB8A1B2C3", "C212DMB8D4E5F6");
        addGroup("Hall", false, devices.get(0), devices.get(1));
        addGroup("Porch", false, devices.get(1));
        Group scene = addGroup("Evening", true, devices.get(0));
        RecyclerView rows = openGroupScreen().getView().findViewById(R.id.type_view);
        // The rows fill only after further looper work, so the test waits for both the Group row
        // and the Scene row.
        idleUntil(() -> rows.getChildCount() == 2);
        // Hall and Porch make the group count 2; Evening is the only scene.
        assertEquals("2", count(findChildWithText(rows, "Group")));
        assertEquals("1", count(findChildWithText(rows, "Scene")));

        tapTile(rows, "Scene", "Evening", R.id.action_image);
        // The second tap goes straight to the tile because the Scene row is already expanded;
        // tapTile would tap its top layout again.
        clickItemWithText(findChildWithText(rows, "Scene").findViewById(R.id.controllable_view), "Evening", R.id.action_image);
        // The first command turns the scene on and the second turns it off, both carrying the
        // scene's id.
        assertTrue(sent().toString(), sent().get(0).startsWith("turnOnScene [" + scene.getId() + ","));
        assertTrue(sent().toString(), sent().get(1).startsWith("turnOffScene [" + scene.getId() + ","));
    }

    /** J44: pick two dimmers (each answers its state check), keep the default name, add the group. */
    @Test
    public void createAGroup() throws Exception {
        // The saved group's version 10 matches the 10 in the second dimmer's code, which also
        // appears in its checkState command.
        createLocation("C212DMB8A1B2C3", "C210DMB8D4E5F6", "C212TNLCAAAAAA");
        GroupFragment groupScreen = openGroupScreen();
        click(groupScreen.getView().findViewById(R.id.add_image));
        click(top(GroupTypeFragment.class).getView().findViewById(R.id.add_group_image));
        View addScreen = top(AddGroupFragment.class).getView();
        View list = addScreen.findViewById(R.id.device_view);
        clickItemWithText(list, "Dimmable light 1", R.id.status_image);
        // Once a dimmer is picked, the tunable white light is no longer listed.
        assertFalse("the type is fixed", hasText(list, "Tunable white light 1"));
        clickItemWithText(list, "Dimmable light 2", R.id.status_image);
        assertTrue(sent().toString(), sent().contains("checkState [D4E5F6, 10]"));
        // Both picked dimmers answer their checks before Next is tapped.
        advertise(devices.get(0));
        advertise(devices.get(1));
        click(addScreen.findViewById(R.id.next_image));
        // The naming step offers Group 1 as the default name, and the next tap keeps it.
        assertEquals("Group 1", ((EditText) addScreen.findViewById(R.id.name_text)).getText().toString());
        click(addScreen.findViewById(R.id.next_image));

        idleUntil(() -> hasText(groupScreen.getView(), "Group 1"));
        // The group id in the command is six word characters, and the command adds the second
        // dimmer, D4E5F6.
        assertTrue(sent().toString(), sent().stream().anyMatch(c -> c.matches("addDeviceToScene \\[\\w{6}, D4E5F6, .*")));
        Group saved = ParseQuery.getQuery(Group.class).whereEqualTo("name", "Group 1").getFirst();
        assertEquals("DMB", saved.getType());
        assertEquals("1", saved.getChannel());
        assertEquals("10", saved.getVersion());
    }

    /** J45: pick a dimmer, set it to 50 % on its control screen, add the scene. */
    @Test
    public void createAScene() throws Exception {
        createLocation("C212DMB8A1B2C3");
        GroupFragment groupScreen = openGroupScreen();
        click(groupScreen.getView().findViewById(R.id.add_image));
        click(top(GroupTypeFragment.class).getView().findViewById(R.id.add_scene_image));
        View addScreen = top(AddGroupFragment.class).getView();
        View list = addScreen.findViewById(R.id.device_view);
        clickItemWithText(list, "Dimmable light 1", R.id.status_image);
        advertise(devices.get(0));
        // The type image opens the dimmer's control screen, where its scene values are set.
        clickItemWithText(list, "Dimmable light 1", R.id.type_image);
        configureAtHalf();
        click(addScreen.findViewById(R.id.next_image));
        click(addScreen.findViewById(R.id.next_image));

        idleUntil(() -> hasText(groupScreen.getView(), "Scene 1"));
        // The added device's values start with 0.5, the halfway brightness set before.
        assertTrue(sent().toString(), sent().stream().anyMatch(c -> c.matches("addDeviceToScene \\[\\w{6}, A1B2C3, \\[0.5, .*")));
        Group saved = ParseQuery.getQuery(Group.class).whereEqualTo("name", "Scene 1").getFirst();
        assertEquals("SCN", saved.getType());
        assertTrue(saved.isScene());
    }

    /** J46: the group's dimmer screen sends to the group, and keeps the values as its last ones. */
    @Test
    public void controlAGroup() throws Exception {
        createLocation("C212DMB8A1B2C3", "C212DMB8D4E5F6");
        Group group = addGroup("Hall", false, devices.get(0), devices.get(1));
        tapTile(openGroupScreen().getView().findViewById(R.id.type_view), "Group", "Hall", R.id.type_image);
        View dimmer = top(DMBFragment.class).getView();
        // Dragging on the group's own control screen sends at once to the group, addressed with
        // the scene command.
        dragToHalf(dimmer.findViewById(R.id.brightness_bar));

        assertTrue(hasText(dimmer, "50%"));
        assertTrue(sent().toString(), sent().get(0).startsWith("sendM2CommandToScene [" + group.getId() + ","));
        // Waits until the server's last values for the group start with 0.5.
        serverGroup(group, g -> g.getLastValues() != null && g.getLastValues().get(0).floatValue() == 0.5f);
    }

    /** J47: rename a scene, add a member, edit a member's values, remove one, delete the scene. */
    @Test
    public void sceneSettings() throws Exception {
        createLocation("C212DMB8A1B2C3", "C212DMB8D4E5F6", "C212DMB8CCCCCC");
        Group scene = addGroup("Evening", true, devices.get(0), devices.get(1));
        // Device 0 is also put in Hall, so after the scene is deleted only the Group row remains.
        addGroup("Hall", false, devices.get(0));
        GroupFragment groupScreen = openGroupScreen();
        RecyclerView rows = groupScreen.getView().findViewById(R.id.type_view);
        tapTile(rows, "Scene", "Evening", R.id.setting_layout);
        View settings = top(GroupSettingFragment.class).getView();
        RecyclerView settingRows = settings.findViewById(R.id.setting_view);
        View members = settings.findViewById(R.id.device_view);

        // The name row is found by its label text, not by its position.
        clickItemWithText(settingRows, main.getString(R.string.name));
        View rename = top(RenameFragment.class).getView();
        ((EditText) rename.findViewById(R.id.name_text)).setText("Night");
        click(rename.findViewById(R.id.ok_image));
        assertTrue(hasText(settingRows, "Night"));

        // The action image of the devices row opens the screen for adding members.
        clickItemWithText(settingRows, main.getString(R.string.devices), R.id.action_image);
        View addScreen = top(AddDeviceToGroupFragment.class).getView();
        View list = addScreen.findViewById(R.id.device_view);
        clickItemWithText(list, "Dimmable light 3", R.id.status_image);
        advertise(devices.get(2));
        clickItemWithText(list, "Dimmable light 3", R.id.type_image);
        configureAtHalf();
        click(addScreen.findViewById(R.id.next_image));
        click(addScreen.findViewById(R.id.next_image));
        idleUntil(() -> hasText(members, "Dimmable light 3"));
        // The new member's command carries the scene id, CCCCCC, the 50 % values and 12.
        assertTrue(sent().toString(), sent().contains("addDeviceToScene [" + scene.getId() + ", CCCCCC, [0.5, 0.6666667, 0.6666667, 0.6666667], 12]"));

        // Tapping a member's type image edits its values, and addDeviceToScene is sent again, this
        // time for A1B2C3.
        clickItemWithText(members, "Dimmable light 1", R.id.type_image);
        configureAtHalf();
        assertTrue(sent().toString(), sent().contains("addDeviceToScene [" + scene.getId() + ", A1B2C3, [0.5, 0.6666667, 0.6666667, 0.6666667], 12]"));

        // In the member list the status image removes the member: it disappears at once, and the
        // scene is cleared from D4E5F6.
        clickItemWithText(members, "Dimmable light 2", R.id.status_image);
        assertFalse(hasText(members, "Dimmable light 2"));
        assertTrue(sent().toString(), sent().contains("clearSceneFromDevice [" + scene.getId() + ", D4E5F6, 12]"));
        // The server copy is awaited until it has both the new name and two members; then the
        // first member's first value is checked.
        Group saved = serverGroup(scene, g -> "Night".equals(g.getName()) && g.getDevices().length() == 2);
        assertEquals(0.5, saved.getDevices().getJSONObject(devices.get(0).getLocalId()).getJSONArray("values").getDouble(0), 0.001);

        clickItemWithText(settingRows, main.getString(R.string.delete));
        click(top(DeleteGroupFragment.class).getView().findViewById(R.id.ok_image));
        top(GroupFragment.class);
        idleUntil(() -> rows.getChildCount() == 1 && findChildWithText(rows, "Scene") == null);
        // Deleting clears the scene from CCCCCC, still a member at that point, and the server then
        // flags the scene as deleted.
        assertTrue(sent().toString(), sent().contains("clearSceneFromDevice [" + scene.getId() + ", CCCCCC, 12]"));
        serverGroup(scene, Group::isDeleted);
    }
}
