/*
 * Opens a location and switches to the Profile tab through the bottom menu item labelled "me". It
 * checks that the fifth settings row is the gateway row and waits for its title to turn green. The
 * first message recorded in published must then carry command type 6.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.ui.activity.RemoteAppTest;

import org.junit.Test;

/** J22: opening Profile asks the location's gateway (command 6) and shows it online when it answers. */
public class GatewayStatusTest extends RemoteAppTest {

    private TextView gatewayTitle() {
        // getChildAt counts laid-out rows, so index 4 is the fifth row only while the list is
        // scrolled to its top.
        RecyclerView settings = top().getView().findViewById(R.id.setting_view);
        return settings.getChildAt(4).findViewById(R.id.title_text);
    }

    @Test
    public void theGatewayRowTurnsGreenWhenTheGatewayAnswers() throws Exception {
        openLocation("planarhome_", "DMB", false);
        clickItem(main.findViewById(R.id.bottom_menu_view), R.string.me, R.id.menu_text);
        idleUntil(() -> top() instanceof ProfileFragment && top().getView() != null);
        assertEquals(main.getString(R.string.gateway), gatewayTitle().getText().toString());

        idleUntil(() -> gatewayTitle().getCurrentTextColor() == main.getColor(R.color.green));
        assertEquals(6, published.get(0).getInt("commandType"));
    }
}
