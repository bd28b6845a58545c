/*
 * Fills WifiFragment's three view fields from the inflated layout by id, failing if any is
 * missing, and clears them in unbind. No click handlers are attached, so unbind only has the
 * fields to reset.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class WifiFragment_ViewBinding implements Unbinder {
  private WifiFragment target;

  public WifiFragment_ViewBinding(WifiFragment target, View source) {
    this.target = target;

    target.mBackgroundImage = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'mBackgroundImage'", ImageView.class);
    target.mTopMenuView = Utils.findRequiredViewAsType(source, R.id.top_menu_view, "field 'mTopMenuView'", RecyclerView.class);
    target.mWifiView = Utils.findRequiredViewAsType(source, R.id.wifi_view, "field 'mWifiView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    WifiFragment target = this.target;
    // A null target means unbind already ran; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackgroundImage = null;
    target.mTopMenuView = null;
    target.mWifiView = null;
  }
}
