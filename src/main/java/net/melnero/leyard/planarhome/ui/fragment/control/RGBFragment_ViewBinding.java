/*
 * Binds RGBFragment's six view fields from the inflated layout after the ControlFragment fields
 * are bound by the parent binding, and clears them again on unbind. Each lookup fails if the id is
 * missing or the view has another type.
 */
package net.melnero.leyard.planarhome.ui.fragment.control;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.skydoves.colorpickerview.ColorPickerView;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.ui.common.HorizontalSeekBar;

public class RGBFragment_ViewBinding extends ControlFragment_ViewBinding {
  /**
   * Kept so that unbind can null the fields. It is set to null on the first unbind, so a second
   * unbind throws IllegalStateException.
   */
  private RGBFragment target;

  public RGBFragment_ViewBinding(RGBFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mColorPickerLayout = Utils.findRequiredViewAsType(source, R.id.color_picker_layout, "field 'mColorPickerLayout'", FrameLayout.class);
    target.mColorPickerView = Utils.findRequiredViewAsType(source, R.id.color_picker_view, "field 'mColorPickerView'", ColorPickerView.class);
    target.mPredefinedColorView = Utils.findRequiredViewAsType(source, R.id.predefined_color_view, "field 'mPredefinedColorView'", RecyclerView.class);
    target.mPreferredColorView = Utils.findRequiredViewAsType(source, R.id.preferred_color_view, "field 'mPreferredColorView'", RecyclerView.class);
    target.mBrightnessBar = Utils.findRequiredViewAsType(source, R.id.brightness_bar, "field 'mBrightnessBar'", HorizontalSeekBar.class);
    target.mRGBLabelView = Utils.findRequiredViewAsType(source, R.id.rgb_view, "field 'mRGBLabelView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RGBFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mColorPickerLayout = null;
    target.mColorPickerView = null;
    target.mPredefinedColorView = null;
    target.mPreferredColorView = null;
    target.mBrightnessBar = null;
    target.mRGBLabelView = null;

    // The parent clears the ControlFragment fields only after this level has cleared its own.
    super.unbind();
  }
}
