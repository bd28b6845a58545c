/*
 * Looks up GroupFragment's background image, name text, bottom menu list and add button in the
 * inflated view and sets them on the fragment. Taps on the add button go, debounced, to
 * toggleSelectGroupType. unbind nulls those fields, detaches the click listener and can be called
 * only once.
 */
package net.melnero.leyard.planarhome.ui.fragment.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

/**
 * Binds GroupFragment's views and the add_image tap. add_image is stored both in mAddImage and in
 * addImageView.
 */
public class GroupFragment_ViewBinding implements Unbinder {
  private GroupFragment target;

  private View addImageView;

  public GroupFragment_ViewBinding(final GroupFragment target, View source) {
    this.target = target;

    View view;
    target.mBackgroundImage = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'mBackgroundImage'", ImageView.class);
    target.mNameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'mNameText'", TextView.class);
    target.mBottomMenuView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_view, "field 'mBottomMenuView'", RecyclerView.class);
    // findRequiredView throws when add_image is absent, so the layout must contain it even for
    // shared users, for whom initViews only sets it to GONE.
    view = Utils.findRequiredView(source, R.id.add_image, "field 'mAddImage' and method 'toggleSelectGroupType'");
    target.mAddImage = Utils.castView(view, R.id.add_image, "field 'mAddImage'", ImageView.class);
    addImageView = view;
    // Further taps are ignored until the main thread has handled the current one, so a quick
    // double tap runs toggleSelectGroupType once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleSelectGroupType();
      }
    });
  }

  @Override
  public void unbind() {
    GroupFragment target = this.target;
    // A second unbind throws here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackgroundImage = null;
    target.mNameText = null;
    target.mBottomMenuView = null;
    target.mAddImage = null;

    // The listener is removed through the separately kept reference, since mAddImage has just
    // been nulled.
    addImageView.setOnClickListener(null);
    addImageView = null;
  }
}
