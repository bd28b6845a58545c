/*
 * Connects GroupSettingFragment to its inflated layout. The constructor finds four required views
 * by id, casts them into the fragment's fields, and wires the back image to back() through a
 * listener that drops rapid repeat clicks. unbind reverses all of it.
 */
package net.melnero.leyard.planarhome.ui.fragment.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class GroupSettingFragment_ViewBinding implements Unbinder {
    private GroupSettingFragment target;

    /**
     * Kept so that unbind can detach the back click listener.
     */
    private View backImageView;

    @UiThread
    public GroupSettingFragment_ViewBinding(final GroupSettingFragment target, View source) {
        this.target = target;

        // Each lookup throws when the id is absent or the view has another type, naming the field
        // from the description string.
        target.mBackgroundImage = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'mBackgroundImage'", ImageView.class);
        target.mNameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'mNameText'", TextView.class);
        target.mSettingView = Utils.findRequiredViewAsType(source, R.id.setting_view, "field 'mSettingView'", RecyclerView.class);
        target.mDeviceView = Utils.findRequiredViewAsType(source, R.id.device_view, "field 'mDeviceView'", RecyclerView.class);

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
        GroupSettingFragment target = this.target;
        // A second call throws, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBackgroundImage = null;
        target.mNameText = null;
        target.mSettingView = null;
        target.mDeviceView = null;

        backImageView.setOnClickListener(null);
        backImageView = null;
    }
}
