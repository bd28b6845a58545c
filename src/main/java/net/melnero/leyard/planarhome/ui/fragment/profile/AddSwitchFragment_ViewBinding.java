/*
 * Copies the five views AddSwitchFragment uses, including the radar view and its FrameLayout, from
 * the inflated layout into its fields, and clears them again on unbind. Each lookup throws if the
 * id is missing or the view is of another type.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.kongqw.radarscanviewlibrary.RadarScanView;

import net.melnero.leyard.planarhome.R;

public class AddSwitchFragment_ViewBinding implements Unbinder {
  private AddSwitchFragment target;

  public AddSwitchFragment_ViewBinding(AddSwitchFragment target, View source) {
    this.target = target;

    target.mBackgroundImage = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'mBackgroundImage'", ImageView.class);
    target.mTopMenuView = Utils.findRequiredViewAsType(source, R.id.top_menu_view, "field 'mTopMenuView'", RecyclerView.class);
    target.mSwitchView = Utils.findRequiredViewAsType(source, R.id.switch_view, "field 'mSwitchView'", RecyclerView.class);
    target.mRadarView = Utils.findRequiredViewAsType(source, R.id.radar_view, "field 'mRadarView'", RadarScanView.class);
    target.mRadarLayout = Utils.findRequiredViewAsType(source, R.id.radar_layout, "field 'mRadarLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // Nulling mRadarView here is what makes AddSwitchFragment's stopBLEScan and startBLEScan skip
    // their work after unbinding; a second unbind throws.
    AddSwitchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackgroundImage = null;
    target.mTopMenuView = null;
    target.mSwitchView = null;
    target.mRadarView = null;
    target.mRadarLayout = null;
  }
}
