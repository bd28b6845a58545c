/*
 * Confirmation screen for deleting one location. It is built through getInstance with that
 * location and shows the delete prompt. When the user confirms, it runs DeleteLocationTask with
 * the location and a C2MeCommander created in initViews. Success closes the screen with only the
 * deleted return code. Failure hides the progress dialog, shows a message and leaves the
 * confirmation open for another try.
 */
package net.melnero.leyard.planarhome.ui.fragment.home;

import android.os.Bundle;

import androidx.annotation.Nullable;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.task.DeleteLocationTask;
import net.melnero.leyard.planarhome.ui.common.ConfirmFragment;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;
import net.connect2me.beacon.C2MeCommander;

public class DeleteLocationFragment extends ConfirmFragment
{
    private Location mLocation;
    private C2MeCommander mC2MeCommander;
    private ProgressDialog mProgressDialog;

    public static DeleteLocationFragment getInstance(Location location)
    {
        DeleteLocationFragment fragment = new DeleteLocationFragment();
        Bundle arguments = new Bundle();

        arguments.putParcelable("location", location);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The location comes only from the arguments set by getInstance, so the fragment must be
        // created there.
        mLocation = getArguments().getParcelable("location");
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState)
    {
        super.initViews(savedInstanceState);

        mProgressDialog = ProgressDialog.getInstance();
        // A new commander is made each time the views are set up and is handed to the task in
        // confirmAction.
        mC2MeCommander = new C2MeCommander(getContext());
    }

    @Override
    protected String getConfirmText()
    {
        return getString(R.string.delete_location_confirmation);
    }

    @Override
    protected void confirmAction()
    {
        // The dialog stays up until one of the two listener callbacks hides it.
        mProgressDialog.show(getContext());

        new DeleteLocationTask(getContext(), mLocation, mC2MeCommander, new DeleteLocationTask.DeleteLocationListener()
        {
            @Override
            public void deleteLocationSuccessful(Location location)
            {
                // The result carries only the return code, not the deleted location.
                mData = new Bundle();

                mData.putInt("returncode", Constants.RETURN_CODE_LOCATION_DELETED);

                mProgressDialog.hide();

                onBackPressed();
            }

            @Override
            public void failedToDeleteLocation(Exception ex)
            {
                mProgressDialog.hide();

                // The fragment stays open after a failed delete, so confirming again retries with
                // the same location.
                Utilities.showToast(getContext(), ex, R.string.err_delete_location);
            }

        }).execute();
    }
}
