/*
 * Binds TNLFragment's two vertical bars by id after ControlFragment's fields are bound, and nulls
 * them on unbind before the parent clears its own. target is cleared on the first unbind, so a
 * second unbind throws IllegalStateException.
 */
package net.melnero.leyard.planarhome.ui.fragment.control;

import android.view.View;

import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.ui.common.VerticalSeekBar;

public class TNLFragment_ViewBinding extends ControlFragment_ViewBinding {
  private TNLFragment target;

  public TNLFragment_ViewBinding(TNLFragment target, View source) {
    super(target, source);

    this.target = target;

    // Both ids must exist in the layout as VerticalSeekBar views, or the lookup throws while the
    // fragment is binding.
    target.mTemperatureBar = Utils.findRequiredViewAsType(source, R.id.temperature_bar, "field 'mTemperatureBar'", VerticalSeekBar.class);
    target.mBrightnessBar = Utils.findRequiredViewAsType(source, R.id.brightness_bar, "field 'mBrightnessBar'", VerticalSeekBar.class);
  }

  @Override
  public void unbind() {
    TNLFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTemperatureBar = null;
    target.mBrightnessBar = null;

    super.unbind();
  }
}
