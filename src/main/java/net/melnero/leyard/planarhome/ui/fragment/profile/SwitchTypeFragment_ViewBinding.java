/*
 * Connects SwitchTypeFragment's annotated view fields to views found by id in source, and routes
 * clicks on the next image to toggleScanSwitch. The constructor fills every field at once and
 * fails if any id is missing. unbind reverses this, clearing the fields and the click listener,
 * and may run only once.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class SwitchTypeFragment_ViewBinding implements Unbinder {
  private SwitchTypeFragment target;

  /**
   * Kept so unbind can remove the click listener after the fragment's fields are cleared.
   */
  private View viewNextImage;

  public SwitchTypeFragment_ViewBinding(final SwitchTypeFragment target, View source) {
    this.target = target;

    View view;
    target.mBackgroundImage = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'mBackgroundImage'", ImageView.class);
    target.mTopMenuView = Utils.findRequiredViewAsType(source, R.id.top_menu_view, "field 'mTopMenuView'", RecyclerView.class);
    target.mTypeView = Utils.findRequiredViewAsType(source, R.id.type_view, "field 'mTypeView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.next_image, "field 'mNextImage' and method 'toggleScanSwitch'");
    target.mNextImage = Utils.castView(view, R.id.next_image, "field 'mNextImage'", ImageView.class);
    viewNextImage = view;
    // DebouncingOnClickListener ignores rapid repeat taps before forwarding to the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleScanSwitch();
      }
    });
    target.mTypeText = Utils.findRequiredViewAsType(source, R.id.type_text, "field 'mTypeText'", TextView.class);
    target.mHintText = Utils.findRequiredViewAsType(source, R.id.hint_text, "field 'mHintText'", TextView.class);
  }

  @Override
  public void unbind() {
    SwitchTypeFragment target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackgroundImage = null;
    target.mTopMenuView = null;
    target.mTypeView = null;
    target.mNextImage = null;
    target.mTypeText = null;
    target.mHintText = null;

    viewNextImage.setOnClickListener(null);
    viewNextImage = null;
  }
}
