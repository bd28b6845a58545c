/*
 * Callback that reports which Location had its image updated.
 */
package net.melnero.leyard.planarhome.ui.common;

import net.melnero.leyard.planarhome.model.parse.Location;

public interface LocationImageListener {

    void locationImageUpdated(Location location);

}
