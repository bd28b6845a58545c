/*
 * Extends the base binding to also connect the DMB screen's control frame, percent label,
 * brightness bar and dot grid. The constructor binds the base fields first through super. unbind
 * clears this level's fields and then calls the base unbind. Each level keeps its own target, so
 * each has its own already-cleared check.
 */
package net.melnero.leyard.planarhome.ui.fragment.control;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import net.melnero.leyard.planarhome.R;

public class DMBFragment_ViewBinding extends ControlFragment_ViewBinding {
  private DMBFragment target;

  public DMBFragment_ViewBinding(DMBFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mControlLayout = Utils.findRequiredViewAsType(source, R.id.control_layout, "field 'mControlLayout'", FrameLayout.class);
    target.mPercentText = Utils.findRequiredViewAsType(source, R.id.percent_text, "field 'mPercentText'", TextView.class);
    target.mBrightnessBar = Utils.findRequiredViewAsType(source, R.id.brightness_bar, "field 'mBrightnessBar'", CircularSeekBar.class);
    target.mDotView = Utils.findRequiredViewAsType(source, R.id.dot_view, "field 'mDotView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DMBFragment target = this.target;
    // This check runs before super.unbind, so a repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mControlLayout = null;
    target.mPercentText = null;
    target.mBrightnessBar = null;
    target.mDotView = null;

    super.unbind();
  }
}
