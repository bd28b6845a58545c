/*
 * Finds AddGroupFragment's background image, top menu list and title text in the inflated view and
 * assigns them to its fields. unbind clears those fields and can be called only once. No click
 * handlers are attached here, so there is nothing to detach.
 */
package net.melnero.leyard.planarhome.ui.fragment.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class AddGroupFragment_ViewBinding implements Unbinder {
  private AddGroupFragment target;

  public AddGroupFragment_ViewBinding(AddGroupFragment target, View source) {
    this.target = target;

    target.mBackgroundImage = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'mBackgroundImage'", ImageView.class);
    target.mTopMenuView = Utils.findRequiredViewAsType(source, R.id.top_menu_view, "field 'mTopMenuView'", RecyclerView.class);
    target.mAddTypeText = Utils.findRequiredViewAsType(source, R.id.add_type_text, "field 'mAddTypeText'", TextView.class);
  }

  @Override
  public void unbind() {
    AddGroupFragment target = this.target;
    // A second unbind throws here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackgroundImage = null;
    target.mTopMenuView = null;
    target.mAddTypeText = null;
  }
}
