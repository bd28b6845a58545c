/*
 * Attaches a DeviceGroupsFragment to its layout: it stores the group list view in the fragment's
 * field and forwards clicks on the back image to back() through a debouncing listener. unbind()
 * nulls the field, removes that listener and drops the target, throwing if called twice.
 */
package net.melnero.leyard.planarhome.ui.fragment.device;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class DeviceGroupsFragment_ViewBinding implements Unbinder {
  private DeviceGroupsFragment target;

  /**
   * Kept only so unbind can detach the click listener from it.
   */
  private View backImageView;

  public DeviceGroupsFragment_ViewBinding(final DeviceGroupsFragment target, View source) {
    this.target = target;

    View view;
    target.mGroupView = Utils.findRequiredViewAsType(source, R.id.group_view, "field 'mGroupView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.back_image, "method 'back'");
    backImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    DeviceGroupsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupView = null;

    backImageView.setOnClickListener(null);
    backImageView = null;
  }
}
