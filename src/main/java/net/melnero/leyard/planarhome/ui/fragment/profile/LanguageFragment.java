/*
 * Language picker built on OptionFragment. The initial option is the language saved in
 * preferences. Choosing another sets it as the new locale and recreates the activity so its
 * screens reload in that language.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.os.Bundle;

import java.util.ArrayList;

import net.melnero.leyard.planarhome.data.PreferencesHelper;
import net.melnero.leyard.planarhome.model.Option;
import net.melnero.leyard.planarhome.ui.fragment.common.OptionFragment;
import net.melnero.leyard.planarhome.util.LocaleUtils;

public class LanguageFragment extends OptionFragment {

    private PreferencesHelper mPreferenceHelper;

    public static LanguageFragment getInstance(ArrayList<Option> optionList) {
        LanguageFragment fragment = new LanguageFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("options", optionList);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected String getInitialOption() {
        // mPreferenceHelper is first assigned here, inside getInitialOption.
        mPreferenceHelper = PreferencesHelper.getInstance(getContext());
        return mPreferenceHelper.getLanguage();
    }

    @Override
    protected void optionChanged() {
        LocaleUtils.setNewLocale(getContext(), mOption.getValue());
        // recreate rebuilds the hosting activity, so this fragment's current view is discarded
        // with it.
        getActivity().recreate();
    }
}
