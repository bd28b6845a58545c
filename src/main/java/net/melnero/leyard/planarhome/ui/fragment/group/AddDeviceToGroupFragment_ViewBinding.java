/*
 * Fills the three view fields of AddDeviceToGroupFragment from its inflated layout by id and
 * clears them again on unbind. A missing view or one of the wrong type makes the constructor
 * throw, and unbind may run only once, since it nulls target and a second call throws.
 */
package net.melnero.leyard.planarhome.ui.fragment.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class AddDeviceToGroupFragment_ViewBinding implements Unbinder {
  private AddDeviceToGroupFragment target;

  public AddDeviceToGroupFragment_ViewBinding(AddDeviceToGroupFragment target, View source) {
    this.target = target;

    target.mBackgroundImage = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'mBackgroundImage'", ImageView.class);
    target.mTopMenuView = Utils.findRequiredViewAsType(source, R.id.top_menu_view, "field 'mTopMenuView'", RecyclerView.class);
    target.mNameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'mNameText'", TextView.class);
  }

  @Override
  public void unbind() {
    AddDeviceToGroupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first is what makes any later unbind hit the check above.
    this.target = null;

    target.mBackgroundImage = null;
    target.mTopMenuView = null;
    target.mNameText = null;
  }
}
