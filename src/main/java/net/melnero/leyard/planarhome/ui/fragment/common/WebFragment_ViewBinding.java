/*
 * Binds a WebFragment's views with ButterKnife. The constructor finds the web view and wires the
 * close control to closeWebView. unbind releases both so the fragment's views can be dropped, and
 * it may run only once per binding.
 */
package net.melnero.leyard.planarhome.ui.fragment.common;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class WebFragment_ViewBinding implements Unbinder {
  private WebFragment target;

  private View closeImageView;

  public WebFragment_ViewBinding(final WebFragment target, View source) {
    this.target = target;

    View view;
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.web, "field 'mWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.close_web_view, "method 'closeWebView'");
    closeImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeWebView();
      }
    });
  }

  @Override
  public void unbind() {
    WebFragment target = this.target;
    // A cleared target marks a second unbind, which throws instead of detaching the listener
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;

    closeImageView.setOnClickListener(null);
    closeImageView = null;
  }
}
