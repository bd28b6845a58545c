/*
 * Binds ProfileFragment's three view fields from its inflated layout and wires the logout_image
 * view to its logout method, then clears all of these on unbind.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;

  private View logoutView;

  /**
   * Each required lookup fails if the id is missing or has another view type; the debouncing
   * listener drops rapid repeated taps before calling logout.
   */
  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    target.mBackgroundImage = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'mBackgroundImage'", ImageView.class);
    target.mBottomMenuView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_view, "field 'mBottomMenuView'", RecyclerView.class);
    target.mSettingView = Utils.findRequiredViewAsType(source, R.id.setting_view, "field 'mSettingView'", RecyclerView.class);
    logoutView = Utils.findRequiredView(source, R.id.logout_image, "method 'logout'");
    logoutView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.logout();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackgroundImage = null;
    target.mBottomMenuView = null;
    target.mSettingView = null;

    logoutView.setOnClickListener(null);
    logoutView = null;
  }
}
