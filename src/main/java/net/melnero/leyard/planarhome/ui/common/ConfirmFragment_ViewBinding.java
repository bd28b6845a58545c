/*
 * Connects a ConfirmFragment to its inflated view. The constructor fills the fragment's three view
 * fields and wires the cancel and OK images to cancel() and confirm(). unbind() undoes all of it
 * and may run only once per binding.
 */
package net.melnero.leyard.planarhome.ui.common;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class ConfirmFragment_ViewBinding implements Unbinder {
  private ConfirmFragment target;

  private View cancelImageView;

  private View okImageView;

  public ConfirmFragment_ViewBinding(final ConfirmFragment target, View source) {
    this.target = target;

    target.mConfirmLayout = Utils.findRequiredViewAsType(source, R.id.confirm_layout, "field 'mConfirmLayout'", LinearLayout.class);
    target.mConfirmView = Utils.findRequiredViewAsType(source, R.id.confirm_view, "field 'mConfirmView'", CardView.class);
    target.mConfirmText = Utils.findRequiredViewAsType(source, R.id.confirm_text, "field 'mConfirmText'", TextView.class);
    cancelImageView = Utils.findRequiredView(source, R.id.cancel_image, "method 'cancel'");
    // DebouncingOnClickListener ignores further clicks until the main thread has finished handling
    // the current one, so a quick double tap does not go back or confirm twice.
    cancelImageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    okImageView = Utils.findRequiredView(source, R.id.ok_image, "method 'confirm'");
    okImageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
  }

  @Override
  public void unbind() {
    ConfirmFragment target = this.target;
    // Nulling the target first makes a second unbind throw instead of silently clearing fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConfirmLayout = null;
    target.mConfirmView = null;
    target.mConfirmText = null;

    // Detaching the listeners stops the views from holding references back to the fragment after
    // unbinding.
    cancelImageView.setOnClickListener(null);
    cancelImageView = null;
    okImageView.setOnClickListener(null);
    okImageView = null;
  }
}
