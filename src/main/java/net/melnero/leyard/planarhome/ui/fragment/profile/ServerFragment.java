/*
 * Option list for choosing the server: the current choice comes from stored preferences, and a
 * change opens SwitchServerFragment with the chosen option.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.os.Bundle;

import java.util.ArrayList;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.PreferencesHelper;
import net.melnero.leyard.planarhome.model.Option;
import net.melnero.leyard.planarhome.ui.fragment.common.OptionFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.SwitchServerFragment;

public class ServerFragment extends OptionFragment
{
    private PreferencesHelper mPreferenceHelper;

    public static ServerFragment getInstance(ArrayList<Option> serverOptions)
    {
        ServerFragment fragment = new ServerFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("options", serverOptions);
        fragment.setArguments(args);
        return fragment;
    }

    protected String getInitialOption()
    {
        // Supplies the saved server location as the initial option.
        mPreferenceHelper = PreferencesHelper.getInstance(getContext());

        return mPreferenceHelper.getParseServerLocation();
    }

    protected void optionChanged()
    {
        // Passes the changed option to SwitchServerFragment; this call gives no fragment to return
        // to, unlike the three-argument jumps used elsewhere in this package.
        jumpToFragment(SwitchServerFragment.getInstance(mOption), R.id.main_container_layout);
    }
}
