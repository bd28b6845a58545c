/*
 * Connects the base control fragment's background image, name text and top-menu list to their
 * views by id, and clears those fields on unbind. findRequiredViewAsType throws if a view is
 * missing or has the wrong type.
 */
package net.melnero.leyard.planarhome.ui.fragment.control;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class ControlFragment_ViewBinding implements Unbinder {
  private ControlFragment target;

  public ControlFragment_ViewBinding(ControlFragment target, View source) {
    this.target = target;

    target.mBackgroundImage = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'mBackgroundImage'", ImageView.class);
    target.mNameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'mNameText'", TextView.class);
    target.mTopMenuView = Utils.findRequiredViewAsType(source, R.id.top_menu_view, "field 'mTopMenuView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ControlFragment target = this.target;
    // target is set to null on the first unbind, so a second call throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackgroundImage = null;
    target.mNameText = null;
    target.mTopMenuView = null;
  }
}
