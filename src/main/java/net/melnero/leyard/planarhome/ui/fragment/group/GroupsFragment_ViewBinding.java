/*
 * Finds the fragment's three views by id in the given root view and stores them in its fields;
 * unbind clears them again. Each lookup requires the view to exist with the stated class.
 */
package net.melnero.leyard.planarhome.ui.fragment.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class GroupsFragment_ViewBinding implements Unbinder {
  private GroupsFragment target;

  public GroupsFragment_ViewBinding(GroupsFragment target, View source) {
    this.target = target;

    target.mTypeView = Utils.findRequiredViewAsType(source, R.id.type_view, "field 'mTypeView'", RecyclerView.class);
    target.mRotateImage = Utils.findRequiredViewAsType(source, R.id.rotate_image, "field 'mRotateImage'", ImageView.class);
    target.mGroupLayout = Utils.findRequiredViewAsType(source, R.id.group_layout, "field 'mGroupLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    GroupsFragment target = this.target;
    // A second unbind throws, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTypeView = null;
    target.mRotateImage = null;
    target.mGroupLayout = null;
  }
}
