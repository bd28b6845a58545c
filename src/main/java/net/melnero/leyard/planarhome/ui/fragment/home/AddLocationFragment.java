/*
 * Form for creating a location from a name, an address and a picture, which is a camera photo if
 * one was taken and otherwise a screenshot of an AMap map. The map shows the device position. Each
 * position fix is reverse-geocoded to prefill an empty address field and is kept as the
 * coordinates sent with the location. Saving validates the name, obtains the picture, runs
 * AddLocationTask and closes with the new location in the result bundle. The scan button instead
 * closes with a request to scan a QR code, once its permissions are granted. The MapView's
 * lifecycle calls are forwarded from the fragment's own.
 */
package net.melnero.leyard.planarhome.ui.fragment.home;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.orhanobut.logger.Logger;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.task.AddLocationTask;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.CameraFragment;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class AddLocationFragment extends BaseFragment
{
    @BindView(R.id.new_location_layout)
    LinearLayout mNewLocationLayout;

    @BindView(R.id.new_location_view)
    CardView mNewLocationView;

    @BindView(R.id.form_view)
    LinearLayout mFormView;

    @BindView(R.id.name_text)
    EditText mNameText;

    @BindView(R.id.address_text)
    EditText mAddressText;

    @BindView(R.id.map_view)
    MapView mMapView;

    @BindView(R.id.scan_image)
    ImageView mScanImage;

    /**
     * Created once in initializeMap and used later for the screenshot taken on save.
     */
    private AMap mAMap;

    /**
     * Trimmed form values, captured by validate and passed to the task by addLocation.
     */
    private String mName, mAddress;
    /**
     * Picture sent with the location. The camera result sets it; if there is none, the map
     * screenshot taken on save sets it, so a photo always takes precedence.
     */
    private Bitmap mLocationBitmap;
    private ProgressDialog mProgressDialog;
    /**
     * Latest position fix; it stays null until the map reports its first location.
     */
    private LatLonPoint mLatLonPoint;

    @Override
    public void onResume()
    {
        super.onResume();

        // The bound view fields are null before binding and again after the binding's unbind, so
        // each forwarded lifecycle call checks first.
        if(mMapView != null)
        {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if(mMapView != null)
        {
            mMapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if(mMapView != null)
        {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if(mMapView != null)
        {
            mMapView.onDestroy();
        }
    }

    public static AddLocationFragment getInstance()
    {
        return new AddLocationFragment();
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState)
    {
        mNameText.setHint(getString(R.string.name).toUpperCase());
        mAddressText.setHint(getString(R.string.address).toUpperCase());

        // The MapView must receive its own onCreate with the saved state before initializeMap
        // calls getMap.
        mMapView.onCreate(savedInstanceState);

        initializeMap();

        // Resize to suit width
        int width = Utilities.getWidth(getContext());

        mNewLocationLayout.getLayoutParams().height = width;
        mNewLocationLayout.getLayoutParams().width = width;

        // With a width of 1080 px and 30 dp converting to 90 px, the card radius is 990 / 2 = 495,
        // giving a circle inside the square layout.
        int radius = width - Utilities.dpToPixels(30, getContext());

        mNewLocationView.setRadius(radius / 2);

        // Tint image
        Utilities.setColorFilter(mScanImage.getDrawable(), getResources().getColor(R.color.white));

        mProgressDialog = ProgressDialog.getInstance();
    }

    private void initializeMap()
    {
        // This guard stops a repeated initViews from adding the style and the location listener a
        // second time.
        if (mAMap == null)
        {
            mAMap = mMapView.getMap();

            MyLocationStyle style = new MyLocationStyle();

            style.myLocationIcon(
                    BitmapDescriptorFactory.fromResource(R.drawable.position)
            );

            mAMap.setMyLocationStyle(style);
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(9));
            mAMap.setMyLocationEnabled(true);

            mAMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener()
            {
                private GeocodeSearch geocodeSearch;

                @Override
                public void onMyLocationChange(Location location)
                {
                    if(location != null)
                    {
                        // One GeocodeSearch is reused across fixes. The listener is replaced on
                        // each fix, but every replacement behaves the same.
                        if(geocodeSearch == null)
                        {
                            geocodeSearch = new GeocodeSearch(getContext());
                        }

                        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener()
                        {
                            @Override
                            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode)
                            {
                                // Every link in the result is checked, so a failed or empty lookup
                                // leaves the address field untouched.
                                if(resultCode == AMapException.CODE_AMAP_SUCCESS && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null)
                                {
                                    String address = regeocodeResult.getRegeocodeAddress().getFormatAddress();

                                    // Only fill in the address if the user has not entered one
                                    if(mAddressText != null && mAddressText.getText().toString().isEmpty())
                                    {
                                        mAddressText.setText(address);
                                    }
                                }
                            }

                            @Override
                            public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {}
                        });

                        // Stored before the lookup so that a save made while geocoding is still
                        // pending already uses this fix.
                        mLatLonPoint = new LatLonPoint(
                                location.getLatitude(),
                                location.getLongitude()
                        );

                        // Asynchronous reverse lookup within 200 of the fix, with "autonavi" as
                        // the coordinate type argument of AMap's RegeocodeQuery. The answer
                        // arrives in onRegeocodeSearched above.
                        geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(
                                mLatLonPoint,
                                200,
                                "autonavi"
                        ));
                    }
                }
            });
        }
    }

    /**
     * Only the name is required; an empty address passes. The fields are rewritten on every call,
     * and clearing the error on success removes a message left by an earlier attempt.
     */
    private boolean validate()
    {
        boolean valid = true;

        mName = mNameText.getText().toString().trim();
        mAddress = mAddressText.getText().toString().trim();

        if(mName.isEmpty())
        {
            valid = false;

            mNameText.setError(getString(R.string.err_name_required));
        }
        else
        {
            mNameText.setError(null);
        }

        return valid;
    }

    @OnClick(R.id.scan_layout)
    void toggleAddLocationFromQRCode()
    {
        // Without the permissions a request is made; onPermissionGranted then finishes with the
        // same scan return code.
        if (!Utilities.permissionsGranted(getContext(), Constants.SCAN_BARCODE_PERMISSIONS))
        {
            requestPermissions(Constants.SCAN_BARCODE_PERMISSIONS, Constants.REQUEST_CODE_SCAN_BARCODE_PERMISSION);
        }
        else
        {
            mData = new Bundle();

            mData.putInt("returncode", Constants.RETURN_CODE_SCAN_QR_CODE);

            onBackPressed();
        }
    }

    @OnClick(R.id.cancel_image)
    void cancel()
    {
        hideKeyboard();

        onBackPressed();
    }

    @OnClick(R.id.ok_image)
    void saveLocation()
    {
        hideKeyboard();

        // The progress dialog stays up until one of addLocation's listener callbacks hides it, or
        // until a failed save leaves the form for another attempt.
        if(validate())
        {
            mProgressDialog.show(getContext());

            if(mLocationBitmap == null)
            {
                // The screenshot arrives asynchronously, so addLocation runs from the callback
                // only after mLocationBitmap has been set.
                mAMap.getMapScreenShot(new AMap.OnMapScreenShotListener()
                {
                    @Override
                    public void onMapScreenShot(Bitmap bitmap)
                    {
                        mLocationBitmap = bitmap;

                        AddLocationFragment.this.addLocation();
                    }
                });
            }
            else
            {
                addLocation();
            }
        }
    }

    private void addLocation()
    {
        // On failure the form stays open with its entries intact, so the user can press OK again.
        new AddLocationTask(getContext(), mLatLonPoint, mLocationBitmap, new AddLocationTask.AddLocationListener()
        {
            @Override
            public void addLocationSuccessful(net.melnero.leyard.planarhome.model.parse.Location location)
            {
                mData = new Bundle();

                mData.putInt("returncode", Constants.RETURN_CODE_LOCATION_ADDED);
                mData.putParcelable("location", location);

                mProgressDialog.hide();

                onBackPressed();
            }

            @Override
            public void failedToAddLocation(Exception ex)
            {
                mProgressDialog.hide();

                Logger.e(ex, "Failed to add location");

                Utilities.showToast(getContext(), ex, R.string.err_add_location);
            }
        }).execute(mName, mAddress);
    }

    @OnClick(R.id.picture_layout)
    void takePicture()
    {
        hideKeyboard();

        // Follows the same permission flow as the QR scan; the granted case resumes in
        // onPermissionGranted.
        if (!Utilities.permissionsGranted(getContext(), Constants.CAMERA_PERMISSIONS))
        {
            requestPermissions(Constants.CAMERA_PERMISSIONS, Constants.REQUEST_CODE_CAMERA_PERMISSION);
        }
        else
        {
            jumpToFragment(CameraFragment.getInstance(), R.id.main_container_layout, this);
        }
    }

    @Override
    protected void onPermissionGranted(int requestCode)
    {
        // Request codes other than these two are ignored.
        if(requestCode == Constants.REQUEST_CODE_CAMERA_PERMISSION)
        {
            jumpToFragment(CameraFragment.getInstance(), R.id.main_container_layout, this);
        }
        else if(requestCode == Constants.REQUEST_CODE_SCAN_BARCODE_PERMISSION)
        {
            mData = new Bundle();

            mData.putInt("returncode", Constants.RETURN_CODE_SCAN_QR_CODE);

            onBackPressed();
        }
    }

    @Override
    public void onFragmentReturn(Bundle data)
    {
        // Only the image-captured code is handled. Storing the bitmap makes saveLocation skip the
        // map screenshot.
        if(data.getInt("returncode") == Constants.RETURN_CODE_IMAGE_CAPTURED)
        {
            mLocationBitmap = data.getParcelable("bitmap");

            // INVISIBLE rather than GONE keeps the map's space in the layout. The camera reports
            // off the main thread, so the views change on the UI thread.
            getActivity().runOnUiThread(() -> {
            mMapView.setVisibility(View.INVISIBLE);
            mFormView.setBackground(new BitmapDrawable(getResources(), mLocationBitmap));
            });
        }
    }

    @Override
    protected int getContentViewId()
    {
        return R.layout.fragment_add_location;
    }
}
