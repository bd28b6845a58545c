/*
 * Attaches a DeviceFragment to its layout. The constructor looks up the location image, the name
 * text and the top and bottom menu lists by id and stores them in the fragment's fields, failing
 * if a view is missing or of another type. unbind() later sets those four fields and the kept
 * target to null.
 */
package net.melnero.leyard.planarhome.ui.fragment.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class DeviceFragment_ViewBinding implements Unbinder {
  private DeviceFragment target;

  public DeviceFragment_ViewBinding(DeviceFragment target, View source) {
    this.target = target;

    target.mLocationImage = Utils.findRequiredViewAsType(source, R.id.location_image, "field 'mLocationImage'", ImageView.class);
    target.mNameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'mNameText'", TextView.class);
    target.mTopMenuView = Utils.findRequiredViewAsType(source, R.id.top_menu_view, "field 'mTopMenuView'", RecyclerView.class);
    target.mBottomMenuView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_view, "field 'mBottomMenuView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DeviceFragment target = this.target;
    // The target is nulled on the first unbind, so a second call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLocationImage = null;
    target.mNameText = null;
    target.mTopMenuView = null;
    target.mBottomMenuView = null;
  }
}
