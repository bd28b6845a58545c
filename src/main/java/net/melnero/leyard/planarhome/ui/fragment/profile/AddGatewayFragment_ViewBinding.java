/*
 * Copies four views from the inflated layout into AddGatewayFragment's fields (a background image
 * and three RecyclerViews) and clears them again on unbind. Each lookup goes through
 * findRequiredViewAsType, which throws if the id is missing or the view has another type, so the
 * layout must contain all four.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class AddGatewayFragment_ViewBinding implements Unbinder {
  private AddGatewayFragment target;

  public AddGatewayFragment_ViewBinding(AddGatewayFragment target, View source) {
    this.target = target;

    target.mBackgroundImage = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'mBackgroundImage'", ImageView.class);
    target.mTopMenuView = Utils.findRequiredViewAsType(source, R.id.top_menu_view, "field 'mTopMenuView'", RecyclerView.class);
    target.mGatewayView = Utils.findRequiredViewAsType(source, R.id.gateway_view, "field 'mGatewayView'", RecyclerView.class);
    target.mSettingView = Utils.findRequiredViewAsType(source, R.id.setting_view, "field 'mSettingView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AddGatewayFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackgroundImage = null;
    target.mTopMenuView = null;
    target.mGatewayView = null;
    target.mSettingView = null;
  }
}
