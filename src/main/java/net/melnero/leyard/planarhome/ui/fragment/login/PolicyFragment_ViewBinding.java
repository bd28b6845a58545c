/*
 * Binds PolicyFragment to its layout. The constructor assigns the WebView field by id and wires
 * the cancel and ok layouts to closeWebView and agreePolicy through debounced click listeners.
 * unbind clears the WebView field and both listeners. It throws if the bindings were already
 * cleared.
 */
package net.melnero.leyard.planarhome.ui.fragment.login;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class PolicyFragment_ViewBinding implements Unbinder {
    private PolicyFragment target;

    /**
     * Kept only so unbind can detach the click listeners set in the constructor.
     */
    private View cancelLayoutView;
    private View okLayoutView;

    public PolicyFragment_ViewBinding(final PolicyFragment target, View source) {
        this.target = target;

        View view;
        // Throws with the given description if the web id is missing or is not a WebView.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.web, "field 'mWebView'", WebView.class);
        view = Utils.findRequiredView(source, R.id.cancel_layout, "method 'closeWebView'");
        cancelLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.closeWebView();
            }
        });

        view = Utils.findRequiredView(source, R.id.ok_layout, "method 'agreePolicy'");
        okLayoutView = view;
        // Debouncing drops rapid repeat taps, so agreePolicy is not run twice from one double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.agreePolicy();
            }
        });
    }

    @Override
    public void unbind() {
        PolicyFragment target = this.target;
        // A null target means unbind has already run once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWebView = null;

        cancelLayoutView.setOnClickListener(null);
        cancelLayoutView = null;
        okLayoutView.setOnClickListener(null);
        okLayoutView = null;
    }
}
