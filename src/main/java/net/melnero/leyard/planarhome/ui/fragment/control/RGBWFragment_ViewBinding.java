/*
 * Binds the white bar on top of RGBFragment's bindings, and on unbind clears it before
 * RGBFragment_ViewBinding clears its own fields. Each level keeps its own private target, so each
 * level checks for a repeated unbind separately.
 */
package net.melnero.leyard.planarhome.ui.fragment.control;

import android.view.View;

import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.ui.common.HorizontalSeekBar;

public class RGBWFragment_ViewBinding extends RGBFragment_ViewBinding {
  private RGBWFragment target;

  public RGBWFragment_ViewBinding(RGBWFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mTemperatureBar = Utils.findRequiredViewAsType(source, R.id.temperature_bar, "field 'mTemperatureBar'", HorizontalSeekBar.class);
  }

  @Override
  public void unbind() {
    RGBWFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTemperatureBar = null;

    super.unbind();
  }
}
