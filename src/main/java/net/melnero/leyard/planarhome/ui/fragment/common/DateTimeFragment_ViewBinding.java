/*
 * Connects DateTimeFragment's two pickers, square layout and card to views found by id, and sends
 * clicks on the cancel and OK images to cancel() and saveDateTime(). It runs on the inflated
 * layout before initViews uses those fields. unbind nulls every bound field, detaches both click
 * listeners, and throws IllegalStateException if the bindings were already cleared.
 */
package net.melnero.leyard.planarhome.ui.fragment.common;

import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class DateTimeFragment_ViewBinding implements Unbinder {
  private DateTimeFragment target;

  private View cancelImageView;

  private View okImageView;

  public DateTimeFragment_ViewBinding(DateTimeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when an id is missing or its view has another type, so the
    // layout must contain all four views with these types.
    target.datePicker = Utils.findRequiredViewAsType(source, R.id.date_picker, "field 'datePicker'", DatePicker.class);
    target.timePicker = Utils.findRequiredViewAsType(source, R.id.time_picker, "field 'timePicker'", TimePicker.class);
    target.mDateTimeLayout = Utils.findRequiredViewAsType(source, R.id.datetime_layout, "field 'mDateTimeLayout'", LinearLayout.class);
    target.mDateTimeView = Utils.findRequiredViewAsType(source, R.id.datetime_view, "field 'mDateTimeView'", CardView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.cancel_image, "method 'cancel'");
    cancelImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.ok_image, "method 'saveDateTime'");
    okImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveDateTime();
      }
    });
  }

  @Override
  public void unbind() {
    DateTimeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so a repeated call stops at the check above.
    this.target = null;

    target.datePicker = null;
    target.timePicker = null;
    target.mDateTimeLayout = null;
    target.mDateTimeView = null;

    cancelImageView.setOnClickListener(null);
    cancelImageView = null;
    okImageView.setOnClickListener(null);
    okImageView = null;
  }
}
