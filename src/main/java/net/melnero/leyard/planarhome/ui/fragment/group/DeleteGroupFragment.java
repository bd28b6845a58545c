/*
 * Confirmation dialog for deleting a group or scene; the prompt names a scene or a group according
 * to the group itself. Confirming shows a progress dialog and runs DeleteGroupTask with the
 * location, a commander and the group. On success it puts a group-deleted return code in mData
 * before going back, so the receiver can see the outcome. On failure it hides the progress, shows
 * a toast and stays open.
 */
package net.melnero.leyard.planarhome.ui.fragment.group;

import android.os.Bundle;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.task.DeleteGroupTask;
import net.melnero.leyard.planarhome.ui.common.ConfirmFragment;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;
import net.connect2me.beacon.C2MeCommander;

public class DeleteGroupFragment extends ConfirmFragment  // NO_UCD
{
    private Location mLocation;
    private Group mGroup;
    private ProgressDialog mProgressDialog;
    private C2MeCommander mC2MeCommander;

    public static DeleteGroupFragment getInstance(Location location, Group group) {
        final DeleteGroupFragment fragment = new DeleteGroupFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("location", location);
        bundle.putParcelable("group", group);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        mLocation = bundle.getParcelable("location");
        mGroup = bundle.getParcelable("group");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // confirmAction uses this dialog, so it depends on initViews having run first.
        mProgressDialog = ProgressDialog.getInstance();
        mC2MeCommander = new C2MeCommander(getContext());
    }

    @Override
    protected String getConfirmText() {
        // The lowercased word is inserted into the confirmation sentence, as in the failure toast
        // below.
        return getString(R.string.delete_group_confirmation, mGroup.isScene() ? getString(R.string.scene).toLowerCase() : getString(R.string.group).toLowerCase());
    }

    @Override
    protected void confirmAction() {
        mProgressDialog.show(getContext());
        DeleteGroupTask task = new DeleteGroupTask(getContext(), mLocation, mC2MeCommander, mGroup, new DeleteGroupTask.DeleteGroupListener() {
            @Override
            public void deleteGroupSuccessful(Group group) {
                // A fresh bundle replaces any earlier mData. It is filled before onBackPressed so
                // the return code is present when the fragment leaves.
                mData = new Bundle();
                mData.putInt("returncode", Constants.RETURN_CODE_GROUP_DELETED);

                mProgressDialog.hide();
                onBackPressed();
            }

            @Override
            public void failedToDeleteGroup(Exception e) {
                mProgressDialog.hide();
                // Failure leaves mData unset, so leaving afterwards reports no deletion code.
                Utilities.showToast(getContext(), e, getString(R.string.err_delete_group, mGroup.isScene() ? getString(R.string.scene).toLowerCase() : getString(R.string.group).toLowerCase()));
            }
        });
        task.execute();
    }
}
