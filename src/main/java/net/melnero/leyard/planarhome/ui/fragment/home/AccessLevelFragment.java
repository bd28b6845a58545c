/*
 * Shows a square, circular picker for an access level, built through getInstance with the option
 * list and the option to preselect. onCreate reads the preselected option from the arguments, and
 * initViews sizes the picker to the screen width. Any change of choice packs the chosen option
 * into the result bundle and closes the fragment.
 */
package net.melnero.leyard.planarhome.ui.fragment.home;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import net.melnero.leyard.planarhome.model.Option;
import net.melnero.leyard.planarhome.ui.fragment.common.OptionFragment;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class AccessLevelFragment extends OptionFragment
{
    private String initialOption;

    /**
     * Build the fragment here, because onCreate reads the "initialoption" key that only these
     * arguments supply.
     */
    public static AccessLevelFragment getInstance(ArrayList<Option> options, String initialOption)
    {
        AccessLevelFragment fragment = new AccessLevelFragment();

        Bundle arguments = new Bundle();

        arguments.putParcelableArrayList("options", options);
        arguments.putString("initialoption", initialOption);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initialOption = getArguments().getString("initialoption");
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState)
    {
        super.initViews(savedInstanceState);

        // Resize to suit width
        int width = Utilities.getWidth(getContext());

        mOptionLayout.getLayoutParams().height = width;
        mOptionLayout.getLayoutParams().width = width;

        // With a width of 1080 px and 30 dp converting to 90 px, this gives 990, so the card
        // radius becomes 495: a circle slightly inset from the square layout.
        int radius = width - Utilities.dpToPixels(30, getContext());

        mOptionView.setRadius(radius / 2);
    }

    @Override
    protected String getInitialOption()
    {
        return initialOption;
    }

    @Override
    protected void optionChanged()
    {
        // There is no confirm step: the first change closes the picker. The bundle is filled
        // before onBackPressed so that the result carries both the return code and the option
        // under "accesslevel".
        mData = new Bundle();

        mData.putInt("returncode", Constants.RETURN_CODE_ACCESS_LEVEL);
        mData.putParcelable("accesslevel", mOption);

        onBackPressed();
    }
}
