/*
 * Binds AddLocationFragment to its inflated layout. The constructor looks up each required view by
 * id, assigns it to the fragment's field with a type check, and wires four click targets to the
 * fragment's handler methods. unbind reverses this by nulling the fragment's fields and detaching
 * the listeners, which is why the fragment null-checks mMapView and mAddressText in its lifecycle
 * and geocoder callbacks. Binding needs the inflated layout, and unbind may run only once.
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

import com.amap.api.maps2d.MapView;

import net.melnero.leyard.planarhome.R;

public class AddLocationFragment_ViewBinding implements Unbinder
{
    /**
     * Non-null from construction until unbind; its null state also records that unbinding has
     * already happened.
     */
    private AddLocationFragment target;

    /**
     * The clickable views are kept so that unbind can detach their listeners.
     */
    private View scanLayoutView;
    private View cancelImageView;
    private View okImageView;
    private View pictureLayoutView;

    public AddLocationFragment_ViewBinding(final AddLocationFragment target, View source)
    {
        this.target = target;

        // The quoted text names the field in the error that Butter Knife raises when the id is
        // missing from the layout or holds a view of another type.
        target.mNewLocationLayout = Utils.findRequiredViewAsType(source, R.id.new_location_layout, "field 'mNewLocationLayout'", LinearLayout.class);
        target.mNewLocationView = Utils.findRequiredViewAsType(source, R.id.new_location_view, "field 'mNewLocationView'", CardView.class);
        target.mFormView = Utils.findRequiredViewAsType(source, R.id.form_view, "field 'mFormView'", LinearLayout.class);
        target.mNameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'mNameText'", EditText.class);
        target.mAddressText = Utils.findRequiredViewAsType(source, R.id.address_text, "field 'mAddressText'", EditText.class);
        target.mMapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mMapView'", MapView.class);
        target.mScanImage = Utils.findRequiredViewAsType(source, R.id.scan_image, "field 'mScanImage'", ImageView.class);

        // Method bindings only need a View, so no type is checked here; the text names the handler
        // for the missing-view error.
        scanLayoutView = Utils.findRequiredView(source, R.id.scan_layout, "method 'toggleAddLocationFromQRCode'");
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // does not run a handler such as saveLocation twice.
        scanLayoutView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                target.toggleAddLocationFromQRCode();
            }
        });

        cancelImageView = Utils.findRequiredView(source, R.id.cancel_image, "method 'cancel'");
        cancelImageView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                target.cancel();
            }
        });

        okImageView = Utils.findRequiredView(source, R.id.ok_image, "method 'saveLocation'");
        okImageView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                target.saveLocation();
            }
        });

        pictureLayoutView = Utils.findRequiredView(source, R.id.picture_layout, "method 'takePicture'");
        pictureLayoutView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                target.takePicture();
            }
        });
    }

    @Override
    public void unbind()
    {
        AddLocationFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNewLocationLayout = null;
        target.mNewLocationView = null;
        target.mFormView = null;
        target.mNameText = null;
        target.mAddressText = null;
        target.mMapView = null;
        target.mScanImage = null;

        // Clearing the listeners stops these views from keeping a reference to the fragment.
        scanLayoutView.setOnClickListener(null);
        scanLayoutView = null;
        cancelImageView.setOnClickListener(null);
        cancelImageView = null;
        okImageView.setOnClickListener(null);
        okImageView = null;
        pictureLayoutView.setOnClickListener(null);
        pictureLayoutView = null;
    }
}
