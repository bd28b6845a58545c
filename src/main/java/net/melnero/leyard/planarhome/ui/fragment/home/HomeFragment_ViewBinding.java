/*
 * Looks up HomeFragment's four view fields by id when constructed and sets them to null on unbind.
 * The lookups are required, so a missing view or a wrong type fails the binding. There are no
 * click listeners. A second unbind throws IllegalStateException, because target is cleared on the
 * first one.
 */
package net.melnero.leyard.planarhome.ui.fragment.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class HomeFragment_ViewBinding implements Unbinder {

    private HomeFragment target;

    public HomeFragment_ViewBinding(HomeFragment target, View source) {
        this.target = target;

        target.mBackgroundImage = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'mBackgroundImage'",
                ImageView.class);
        target.welcomeText = Utils.findRequiredViewAsType(source, R.id.welcome_text, "field 'welcomeText'",
                TextView.class);
        target.lastLoginText = Utils.findRequiredViewAsType(source, R.id.lastlogin_text, "field 'lastLoginText'",
                TextView.class);
        target.mMenuView = Utils.findRequiredViewAsType(source, R.id.menu_view, "field 'mMenuView'",
                RecyclerView.class);
    }

    @Override
    public void unbind() {
        // Clearing target before the fields makes any repeat call hit the null check.
        HomeFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mBackgroundImage = null;
        target.welcomeText = null;
        target.lastLoginText = null;
        target.mMenuView = null;
    }

}
