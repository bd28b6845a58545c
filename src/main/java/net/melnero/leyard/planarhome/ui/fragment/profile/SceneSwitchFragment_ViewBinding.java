/*
 * Binding helper that looks up the fragment's three views in the inflated layout and assigns them
 * to its fields, then clears them on unbind.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class SceneSwitchFragment_ViewBinding implements Unbinder
{
    private SceneSwitchFragment target;

    public SceneSwitchFragment_ViewBinding(SceneSwitchFragment target, View source)
    {
        this.target = target;

        // findRequiredViewAsType throws if an id is missing or the view has the wrong type; the
        // quoted field name appears in that message.
        target.mBackgroundImage = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'mBackgroundImage'", ImageView.class);
        target.mTopMenuView = Utils.findRequiredViewAsType(source, R.id.top_menu_view, "field 'mTopMenuView'", RecyclerView.class);
        target.mButtonView = Utils.findRequiredViewAsType(source, R.id.button_view, "field 'mButtonView'", RecyclerView.class);
    }

    @Override
    public void unbind()
    {
        SceneSwitchFragment target = this.target;

        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing target first makes a second unbind call fail with the exception above instead
        // of nulling the fields twice.
        this.target = null;

        target.mBackgroundImage = null;
        target.mTopMenuView = null;
        target.mButtonView = null;
    }
}
