/*
 * Base screen for reading a QR code either from the live camera view or from a photo picked in the
 * gallery. Both paths end in processQRCode, which checks the text, decodes 15-character codes and
 * hands the result to the subclass's processValidQRCode. Invalid text shows a toast and restarts
 * the camera. The camera view is paused whenever a code is being handled, and resumed on
 * rejection, on failure and in onResume, so subclasses that accept a code decide when scanning
 * restarts.
 */
package net.melnero.leyard.planarhome.ui.fragment.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.orhanobut.logger.Logger;

import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.util.Utilities;

public abstract class QRCodeScannerFragment extends BaseFragment {
    /**
     * Request code passed to the gallery picker and matched again in onActivityResult.
     */
    private static final int PHOTO_PICK_FROM_GALLERY = 5;

    @BindView(R.id.qrcode_view) protected DecoratedBarcodeView mQrcodeView;
    protected ProgressDialog mProgressDialog;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_qrcode_scanner;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mProgressDialog = ProgressDialog.getInstance();
        // set continuous scan mode
        mQrcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // Pausing before handling stops the continuous decoder from reporting the same
                // code again while it is processed.
                mQrcodeView.pause();
                String code = result.getText();
                processQRCode(code);
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }
        });

        // clear the status text
        mQrcodeView.setStatusText(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera follows the fragment lifecycle: it is started here and stopped in onPause.
        mQrcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mQrcodeView.pause();
    }

    private void processQRCode(String code) {
        if (Utilities.isQRCodeValid(code)) {
            if (code.length() == 15) {
                // 15-character codes are encoded and need decoding first
                processValidQRCode(Utilities.decode(code));
            } else {
                processValidQRCode(code);
            }
        } else {
            Utilities.showToast(getContext(), null, getString(R.string.err_invalid_qr_code));
            // Only the rejected path resumes scanning here; after a valid code the camera stays
            // paused.
            mQrcodeView.resume();
        }
    }

    /**
     * Receives the accepted code, already decoded when it was 15 characters long; the camera is
     * still paused when this runs.
     */
    protected abstract void processValidQRCode(String code);

    @OnClick(R.id.back_image) void back() {
        onBackPressed();
    }

    @OnClick(R.id.galary_image) void toggleGalary() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PHOTO_PICK_FROM_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO_PICK_FROM_GALLERY && resultCode == Activity.RESULT_OK) {
            // Pausing first keeps a camera result from arriving while the picked photo is being
            // decoded.
            mQrcodeView.pause();
            mProgressDialog.show(getContext());
            Uri photo = data.getData();
            try {
                // convert URI to Bitmap
                Bitmap bitmap = Utilities.uriToBitmap(getContext(), photo, false);
                // decode QR code
                int[] intArray = new int[bitmap.getWidth()*bitmap.getHeight()];
                //copy pixel data from the Bitmap into the 'intArray' array
                bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                // getPixels fills intArray with one packed ARGB int per pixel, row by row with a
                // stride of the width, which is the layout RGBLuminanceSource expects; a 640 by
                // 480 photo gives 307200 entries.
                LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), intArray);
                BinaryBitmap cBitmap = new BinaryBitmap(new HybridBinarizer(source));
                MultiFormatReader reader = new MultiFormatReader();

                // MultiFormatReader throws a NotFoundException when no code is found in the image,
                // which lands in the catch below.
                Result result = reader.decode(cBitmap);
                String code = result.getText();
                // The dialog is hidden before processQRCode so it is gone whether the code is
                // accepted or rejected.
                mProgressDialog.hide();
                processQRCode(code);
            } catch (Exception e) {
                mProgressDialog.hide();
                Logger.e(e, "Failed to select photo");
                Utilities.showToast(getContext(), e, R.string.err_select_photo);
                mQrcodeView.resume();
            }
        }
    }
}
