/*
 * Binds GroupTypeFragment to its layout. The add-group and add-scene images are looked up once,
 * stored both in the fragment fields and in local view references, and given click listeners that
 * call groupSelected and sceneSelected, while the back image calls back(). unbind clears the
 * fragment fields, detaches all three listeners, and throws if it is called twice.
 */
package net.melnero.leyard.planarhome.ui.fragment.group;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class GroupTypeFragment_ViewBinding implements Unbinder {
    private GroupTypeFragment target;

    /**
     * Kept so that unbind can remove the listeners even after the fragment fields have been
     * nulled.
     */
    private View addGroupImageView;
    private View addSceneImageView;
    private View backImageView;

    @UiThread
    public GroupTypeFragment_ViewBinding(final GroupTypeFragment target, View source) {
        this.target = target;

        addGroupImageView = Utils.findRequiredView(source, R.id.add_group_image, "field 'mAddGroupImage' and method 'groupSelected'");
        // castView checks that the view found above is an ImageView before assigning it, and
        // throws with the field name otherwise.
        target.mAddGroupImage = Utils.castView(addGroupImageView, R.id.add_group_image, "field 'mAddGroupImage'", ImageView.class);
        // The debouncing listener drops a quick second tap, so a double tap does not open the next
        // screen twice.
        addGroupImageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.groupSelected();
            }
        });
        addSceneImageView = Utils.findRequiredView(source, R.id.add_scene_image, "field 'mAddSceneImage' and method 'sceneSelected'");
        target.mAddSceneImage = Utils.castView(addSceneImageView, R.id.add_scene_image, "field 'mAddSceneImage'", ImageView.class);
        addSceneImageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sceneSelected();
            }
        });
        backImageView = Utils.findRequiredView(source, R.id.back_image, "method 'back'");
        backImageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        GroupTypeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAddGroupImage = null;
        target.mAddSceneImage = null;

        addGroupImageView.setOnClickListener(null);
        addGroupImageView = null;
        addSceneImageView.setOnClickListener(null);
        addSceneImageView = null;
        backImageView.setOnClickListener(null);
        backImageView = null;
    }
}
