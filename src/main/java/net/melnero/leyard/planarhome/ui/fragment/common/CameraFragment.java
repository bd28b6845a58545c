/*
 * Full-screen photo source. It shows a CameraView preview with a row of four icons that close the
 * screen, cycle the flash, flip the lens and open the gallery. A capture saved to a cache file, or
 * an image picked through ACTION_PICK, is decoded into a bitmap and stored in mData under
 * RETURN_CODE_IMAGE_CAPTURED. The screen then closes through onBackPressed, which passes mData to
 * the opener's listener. The fullscreen window flag is added when the views are built and cleared
 * in onDestroy.
 */
package net.melnero.leyard.planarhome.ui.fragment.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.camera.core.ImageCapture;
import androidx.camera.view.CameraView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.Menu;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.MenuAdapter;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class CameraFragment extends BaseFragment {

    public static CameraFragment getInstance() {
        return new CameraFragment();
    }

    @BindView(R.id.camera_view)
    CameraView mCameraView;

    @BindView(R.id.menu_view)
    RecyclerView mMenuView;

    /**
     * The order is fixed: index 1 is the flash item that toggleFlash rewrites in place.
     */
    private List<Menu> mMenuList;
    private MenuAdapter mMenuAdapter;
    private ProgressDialog mProgressDialog;
    private Handler mHandler;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_camera;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // bindToLifecycle ties the preview to this fragment's lifecycle; it runs here because
        // mCameraView is bound only just before initViews.
        startCamera();

        // Menus
        mMenuList = new ArrayList<>();
        mMenuList.add(new Menu(R.drawable.close, R.string.empty, true, true, getResources().getColor(R.color.lightgray), Gravity.BOTTOM|Gravity.LEFT));
        mMenuList.add(new Menu(R.drawable.flash_auto, R.string.empty, true, true, getResources().getColor(R.color.lightgray), Gravity.BOTTOM|Gravity.LEFT));
        mMenuList.add(new Menu(R.drawable.flip, R.string.empty, true, true, getResources().getColor(R.color.lightgray), Gravity.BOTTOM|Gravity.RIGHT));
        mMenuList.add(new Menu(R.drawable.galary, R.string.empty, true, true, getResources().getColor(R.color.lightgray), Gravity.BOTTOM|Gravity.RIGHT));

        mMenuAdapter = new MenuAdapter(getContext(), mMenuList, true, new MenuAdapter.MenuListener() {
            @Override
            public void menuClicked(int position, Menu menu) {
                // Dispatch goes by the current icon, not by position, so the flash item still
                // matches after toggleFlash swaps its drawable to flash_on or flash_off.
                switch (menu.getImageId()) {
                    case R.drawable.close:
                        onBackPressed();
                        break;
                    case R.drawable.flash_auto:
                    case R.drawable.flash_off:
                    case R.drawable.flash_on:
                        toggleFlash();
                        break;
                    case R.drawable.flip:
                        mCameraView.toggleCamera();
                        break;
                    case R.drawable.galary:
                        toggleGalary();
                        break;
                }
            }
        });
        mMenuView.setAdapter(mMenuAdapter);
        // One span per item puts all four icons in a single row.
        mMenuView.setLayoutManager(new GridLayoutManager(getContext(), mMenuList.size()));
        mMenuView.setHasFixedSize(true);

        mProgressDialog = ProgressDialog.getInstance();
        mHandler = new Handler();

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void startCamera() {
        mCameraView.bindToLifecycle(this);
        mCameraView.setPinchToZoomEnabled(true);
        mCameraView.setFlash(ImageCapture.FLASH_MODE_AUTO);
        mCameraView.requestFocus();
        mCameraView.requestFocusFromTouch();
    }

    /**
     * Cycles AUTO to ON to OFF and back to AUTO, updating the icon at index 1 and redrawing only
     * that item. Any mode other than AUTO or ON falls to the last branch and resets to AUTO.
     */
    private void toggleFlash() {
        if (mCameraView.getFlash() == ImageCapture.FLASH_MODE_AUTO) {
            mMenuList.get(1).setImageId(R.drawable.flash_on);
            mMenuAdapter.notifyItemChanged(1);
            mCameraView.setFlash(ImageCapture.FLASH_MODE_ON);
        }
        else if (mCameraView.getFlash() == ImageCapture.FLASH_MODE_ON) {
            mMenuList.get(1).setImageId(R.drawable.flash_off);
            mMenuAdapter.notifyItemChanged(1);
            mCameraView.setFlash(ImageCapture.FLASH_MODE_OFF);
        }
        else {
            mMenuList.get(1).setImageId(R.drawable.flash_auto);
            mMenuAdapter.notifyItemChanged(1);
            mCameraView.setFlash(ImageCapture.FLASH_MODE_AUTO);
        }
    }

    @OnClick(R.id.capture_layout)
    void capture() {
        mProgressDialog.show(getContext());

        // Every capture writes to the same cache file, so each new picture replaces the previous
        // one.
        File file = new File(getContext().getCacheDir() + File.separator + "location.jpg");
        // The save callbacks run on the main thread, which the dialog, the toast and the fragment
        // transaction of onBackPressed need.
        mCameraView.takePicture(file, ContextCompat.getMainExecutor(getContext()), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onError(int useCaseError, String message, Throwable cause) {
                mProgressDialog.hide();
                Utilities.showToast(getContext(), cause, R.string.err_take_picture);
            }

            @Override
            public void onImageSaved(File saveFile) {
                // Without a listener nothing is decoded and the screen simply closes.
                if (mFragmentListener != null) {
                    try {
                        mData = new Bundle();
                        mData.putInt("returncode", Constants.RETURN_CODE_IMAGE_CAPTURED);
                        // If decoding throws, the screen stays open and shows an error toast
                        // instead of closing.
                        mData.putParcelable("bitmap", Utilities.fileToBitmap(getContext(), saveFile, true));
                        mProgressDialog.hide();
                        onBackPressed();
                    } catch (Exception e) {
                        mProgressDialog.hide();
                        Utilities.showToast(getContext(), e, R.string.err_take_picture);
                    }
                }
                else {
                    mProgressDialog.hide();
                    onBackPressed();
                }
            }
        });
    }

    private void toggleGalary() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, Constants.REQUEST_CODE_PICK_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick comes back with another result code and is ignored, which leaves the
        // camera open.
        if (requestCode == Constants.REQUEST_CODE_PICK_PHOTO && resultCode == Activity.RESULT_OK) {
            mProgressDialog.show(getContext());
            Uri uri = data.getData();
            try {
                mData = new Bundle();
                mData.putInt("returncode", Constants.RETURN_CODE_IMAGE_CAPTURED);
                // Unlike the capture path, the bitmap is decoded even without a listener;
                // returnData then skips delivery.
                mData.putParcelable("bitmap", Utilities.uriToBitmap(getContext(), uri, true));
                mProgressDialog.hide();
                onBackPressed();
            } catch (Exception e) {
                mProgressDialog.hide();
                Utilities.showToast(getContext(), e, R.string.err_select_photo);
            }
        }
    }
}
