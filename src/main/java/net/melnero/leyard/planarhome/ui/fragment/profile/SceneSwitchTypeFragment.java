/*
 * Toggle screen that reports whether the scene switch should use toggle mode; the on/off labels
 * and the initial state are passed in as arguments.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.os.Bundle;

import net.melnero.leyard.planarhome.ui.fragment.common.ToggleOptionFragment;
import net.melnero.leyard.planarhome.util.Constants;

public class SceneSwitchTypeFragment extends ToggleOptionFragment
{
    public static SceneSwitchTypeFragment getInstance(String onText, String offText, boolean on)
    {
        SceneSwitchTypeFragment fragment = new SceneSwitchTypeFragment();
        Bundle args = new Bundle();
        args.putString("ontext", onText);
        args.putString("offtext", offText);
        args.putBoolean("on", on);
        fragment.setArguments(args);
        return fragment;
    }

    protected void confirmAction()
    {
        // Returns the switch state under withtoggle with the scene-switch-type return code, then
        // closes the screen so the caller can read it.
        mData = new Bundle();
        mData.putInt("returncode", Constants.RETURN_CODE_SCENE_SWITCH_TYPE);
        mData.putBoolean("withtoggle", mToggleSwitch.isOn());

        onBackPressed();
    }
}
