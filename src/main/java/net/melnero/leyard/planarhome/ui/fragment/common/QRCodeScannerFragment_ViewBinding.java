/*
 * Binds QRCodeScannerFragment to its layout. The barcode view goes into mQrcodeView, and the back
 * and gallery images call back() and toggleGalary() through debouncing listeners. unbind() clears
 * the field and both listeners, and throws if it is called a second time.
 */
package net.melnero.leyard.planarhome.ui.fragment.common;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import net.melnero.leyard.planarhome.R;

public class QRCodeScannerFragment_ViewBinding implements Unbinder {
  private QRCodeScannerFragment target;

  /**
   * Kept only so unbind() can detach the listeners; galaryImageView below has the same role.
   */
  private View backImageView;

  private View galaryImageView;

  public QRCodeScannerFragment_ViewBinding(final QRCodeScannerFragment target, View source) {
    this.target = target;

    View view;
    target.mQrcodeView = Utils.findRequiredViewAsType(source, R.id.qrcode_view, "field 'mQrcodeView'", DecoratedBarcodeView.class);
    view = Utils.findRequiredView(source, R.id.back_image, "method 'back'");
    backImageView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap does
    // not open the gallery twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      @SuppressWarnings({"unchecked", "UnusedParameters"})
      public void doClick(View p0) {
          target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.galary_image, "method 'toggleGalary'");
    galaryImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      @SuppressWarnings({"unchecked", "UnusedParameters"})
      public void doClick(View p0) {
          target.toggleGalary();
      }
    });
  }

  @Override
  public void unbind() {
    QRCodeScannerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first so a repeated call fails on the check above.
    this.target = null;

    target.mQrcodeView = null;

    backImageView.setOnClickListener(null);
    backImageView = null;
    galaryImageView.setOnClickListener(null);
    galaryImageView = null;
  }
}
