/*
 * Binds RenameFragment to its layout. The panel, card and name field are stored in the fragment's
 * fields, and the cancel and ok images call cancel() and rename(). unbind() reverses this once and
 * clears the listeners, so the views no longer call into the fragment.
 */
package net.melnero.leyard.planarhome.ui.fragment.common;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class RenameFragment_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind(); the null state is how a repeated unbind is
   * detected.
   */
  private RenameFragment target;

  private View cancelImageView;

  private View okImageView;

  public RenameFragment_ViewBinding(final RenameFragment target, View source) {
    this.target = target;

    View view;
    target.mRenameLayout = Utils.findRequiredViewAsType(source, R.id.rename_layout, "field 'mRenameLayout'", LinearLayout.class);
    target.mRenameView = Utils.findRequiredViewAsType(source, R.id.rename_view, "field 'mRenameView'", CardView.class);
    // Fails with the quoted field name in its message if name_text is missing or is not an
    // EditText.
    target.mNameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'mNameText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.cancel_image, "method 'cancel'");
    cancelImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      @SuppressWarnings({"unchecked", "UnusedParameters"})
      public void doClick(View p0) {
          target.cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.ok_image, "method 'rename'");
    okImageView = view;
    // Clicks that follow too closely on one another are dropped by the debouncing listener, so
    // rename() does not run twice for one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      @SuppressWarnings({"unchecked", "UnusedParameters"})
      public void doClick(View p0) {
          target.rename();
      }
    });
  }

  @Override
  public void unbind() {
    RenameFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRenameLayout = null;
    target.mRenameView = null;
    target.mNameText = null;

    cancelImageView.setOnClickListener(null);
    cancelImageView = null;
    okImageView.setOnClickListener(null);
    okImageView = null;
  }
}
