/*
 * Connects EditLocationFragment's annotated view fields and click handlers to the inflated layout,
 * and detaches them again. The constructor uses ButterKnife's required lookups for each id in the
 * source view, which fail when a view is missing or of the wrong type. Each click goes through a
 * DebouncingOnClickListener that calls the matching fragment method. The clickable views are kept
 * so that unbind can remove their listeners; unbind may run only once.
 */
package net.melnero.leyard.planarhome.ui.fragment.home;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melnero.leyard.planarhome.R;

public class EditLocationFragment_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private EditLocationFragment target;

    /**
     * These five views are kept only to remove their click listeners in unbind. share_layout is
     * both a field and a click target.
     */
    private View shareLayoutView;
    private View cancelImageView;
    private View okImageView;
    private View pictureLayoutView;
    private View deleteTextView;


    public EditLocationFragment_ViewBinding(final EditLocationFragment target, View source) {
        this.target = target;

        target.mLocationLayout = Utils.findRequiredViewAsType(source, R.id.location_layout, "field 'mLocationLayout'", LinearLayout.class);
        target.mLocationView = Utils.findRequiredViewAsType(source, R.id.location_view, "field 'mLocationView'", CardView.class);
        target.mFormView = Utils.findRequiredViewAsType(source, R.id.form_view, "field 'mFormView'", LinearLayout.class);
        target.mNameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'mNameText'", EditText.class);
        target.mAddressText = Utils.findRequiredViewAsType(source, R.id.address_text, "field 'mAddressText'", EditText.class);
        // share_layout is looked up once and then cast, because it serves as both field and click
        // target. The description names both for the error message.
        View view = Utils.findRequiredView(source, R.id.share_layout, "field 'mShareLayout' and method 'toggleShareManagement'");
        target.mShareLayout = Utils.castView(view, R.id.share_layout, "field 'mShareLayout'", LinearLayout.class);
        shareLayoutView = view;
        // Debouncing collapses rapid repeated taps into one call, so a double tap runs a handler
        // once.
        shareLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toggleShareManagement();
            }
        });
        target.mShareImage = Utils.findRequiredViewAsType(source, R.id.share_image, "field 'mShareImage'", ImageView.class);
        // Cancel, ok, picture and delete are click targets only; no field holds them.
        cancelImageView = Utils.findRequiredView(source, R.id.cancel_image, "method 'cancel'");
        cancelImageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancel();
            }
        });
        okImageView = Utils.findRequiredView(source, R.id.ok_image, "method 'saveLocation'");
        okImageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.saveLocation();
            }
        });
        pictureLayoutView = Utils.findRequiredView(source, R.id.picture_layout, "method 'takePicture'");
        pictureLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.takePicture();
            }
        });
        deleteTextView = Utils.findRequiredView(source, R.id.delete_text, "method 'toggleDeleteLocation'");
        deleteTextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toggleDeleteLocation();
            }
        });
    }

    @Override
    public void unbind() {
        // Copies target and clears the field first, so any later call throws instead of clearing
        // twice.
        EditLocationFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mLocationLayout = null;
        target.mLocationView = null;
        target.mFormView = null;
        target.mNameText = null;
        target.mAddressText = null;
        target.mShareLayout = null;
        target.mShareImage = null;

        // Removing the listeners drops the views' references to the fragment, which each anonymous
        // listener captures.
        shareLayoutView.setOnClickListener(null);
        shareLayoutView = null;
        cancelImageView.setOnClickListener(null);
        cancelImageView = null;
        okImageView.setOnClickListener(null);
        okImageView = null;
        pictureLayoutView.setOnClickListener(null);
        pictureLayoutView = null;
        deleteTextView.setOnClickListener(null);
        deleteTextView = null;
    }
}
