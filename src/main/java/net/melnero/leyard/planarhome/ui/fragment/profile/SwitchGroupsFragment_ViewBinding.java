/*
 * Binding helper that assigns the group list view and wires the back image to back(), then undoes
 * both on unbind.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class SwitchGroupsFragment_ViewBinding implements Unbinder
{
    private SwitchGroupsFragment target;

    private View backImage;

    public SwitchGroupsFragment_ViewBinding(SwitchGroupsFragment target, View source)
    {
        this.target = target;

        target.mGroupView = Utils.findRequiredViewAsType(source, R.id.group_view, "field 'mGroupView'", RecyclerView.class);

        backImage = Utils.findRequiredView(source, R.id.back_image, "method 'back'");
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap calls back() only
        // once.
        backImage.setOnClickListener(new DebouncingOnClickListener()
        {
            public void doClick(View clickedView)
            {
                target.back();
            }
        });
    }

    @Override
    public void unbind()
    {
        SwitchGroupsFragment target = this.target;

        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.mGroupView = null;

        // Removing the listener stops the view from referring to the fragment after unbinding.
        backImage.setOnClickListener(null);
        backImage = null;
    }
}
