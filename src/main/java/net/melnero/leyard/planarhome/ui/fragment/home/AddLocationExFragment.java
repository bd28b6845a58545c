/*
 * Adds the location named by a scanned QR code through AddLocationExTask, provided the code ends
 * with the suffix of the configured server region. A code with any other ending gets a
 * cross-server message and the scanner resumes. On success the new location goes back in the
 * result bundle and the fragment closes. Each failure callback hides the progress dialog, shows a
 * message and resumes the scanner, so another code can be tried while the fragment stays open.
 */
package net.melnero.leyard.planarhome.ui.fragment.home;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.orhanobut.logger.Logger;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.PreferencesHelper;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.task.AddLocationExTask;
import net.melnero.leyard.planarhome.ui.fragment.common.QRCodeScannerFragment;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class AddLocationExFragment extends QRCodeScannerFragment
{
    private PreferencesHelper mPreferenceHelper;

    public static AddLocationExFragment getInstance()
    {
        return new AddLocationExFragment();
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState)
    {
        super.initViews(savedInstanceState);

        mPreferenceHelper = PreferencesHelper.getInstance(getContext());
    }

    @Override
    protected void processValidQRCode(final String qrCode)
    {
        String serverLocation = mPreferenceHelper.getParseServerLocation();
        // Any region value other than "sg" is treated as the CN server.
        String suffix = serverLocation.equals("sg") ? ":SG" : ":CN";

        if(qrCode.endsWith(suffix))
        {
            mProgressDialog.show(getContext());

            // The id is the text between the first four characters and the first occurrence of the
            // suffix; for example, "ABCDloc42:SG" yields "loc42".
            String locationId = qrCode.substring(4, qrCode.indexOf(suffix));

            new AddLocationExTask(getContext(), new AddLocationExTask.AddLocationExListener()
            {
                @Override
                public void addLocationSuccessful(Location location)
                {
                    // The location is returned under "location" with a return code distinct from
                    // the one AddLocationFragment uses for a normal add.
                    mData = new Bundle();

                    mData.putInt("returncode", Constants.RETURN_CODE_LOCATION_ADDED_EX);
                    mData.putParcelable("location", location);

                    mProgressDialog.hide();

                    onBackPressed();
                }

                @Override
                public void qrCodeExpired()
                {
                    mProgressDialog.hide();

                    Utilities.showToast(
                            getContext(),
                            null,
                            R.string.err_qrcode_expired
                    );

                    // Resuming the view lets the user scan a fresh code after the expired one.
                    mQrcodeView.resume();
                }

                @Override
                public void failedToShareLocation(Exception ex)
                {
                    mProgressDialog.hide();

                    Logger.e(ex, "Failed to add location");

                    Utilities.showToast(getContext(), ex, R.string.err_add_location);

                    mQrcodeView.resume();
                }

                @Override
                public void locationAccepted()
                {
                    mProgressDialog.hide();

                    Utilities.showToast(
                            getContext(),
                            null,
                            R.string.err_location_shared
                    );

                    // Like the other non-success callbacks, this one keeps the fragment open and
                    // the scanner running.
                    mQrcodeView.resume();
                }
            }).execute(locationId);
        }
        else
        {
            // The message includes the configured region value, so the user can see which server
            // the code did not match.
            Utilities.showToast(
                    getContext(),
                    null,
                    getString(R.string.err_cross_server_share, serverLocation)
            );

            mQrcodeView.resume();
        }
    }
}
