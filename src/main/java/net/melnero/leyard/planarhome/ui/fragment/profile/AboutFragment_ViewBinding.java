/*
 * Binds AboutFragment's views by hand in Butter Knife's style. The constructor fills the
 * fragment's three view fields from the source view and sends clicks on the privacy text to
 * showPrivacy. unbind reverses all of this once and nulls the fragment reference.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class AboutFragment_ViewBinding implements Unbinder
{
    private AboutFragment target;

    private View txtPrivacyView;

    public AboutFragment_ViewBinding(final AboutFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the source or the view has
        // another type; the quoted text names the field in that error.
        target.mAboutLayout = Utils.findRequiredViewAsType(source, R.id.about_layout, "field 'mAboutLayout'", LinearLayout.class);
        target.mAboutView = Utils.findRequiredViewAsType(source, R.id.about_view, "field 'mAboutView'", CardView.class);
        target.mVersionText = Utils.findRequiredViewAsType(source, R.id.version_text, "field 'mVersionText'", TextView.class);

        txtPrivacyView = Utils.findRequiredView(source, R.id.txt_privacy, "method 'showPrivacy'");
        // DebouncingOnClickListener drops taps that come in quick succession, so a double tap
        // opens the privacy page once.
        txtPrivacyView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View v) {target.showPrivacy();}
        });
    }

    @Override
    public void unbind()
    {
        AboutFragment target = this.target;
        // A second call finds target already null and throws, so each binding can be cleared only
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAboutLayout = null;
        target.mAboutView = null;
        target.mVersionText = null;

        // The listener is removed because it holds the fragment through its captured target.
        txtPrivacyView.setOnClickListener(null);
        txtPrivacyView = null;
    }
}
