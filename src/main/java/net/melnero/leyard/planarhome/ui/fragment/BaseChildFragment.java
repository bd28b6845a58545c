/*
 * Closes a fragment nested in a parent's child back stack: if that stack is empty the parent
 * itself is popped, otherwise only the parent's top child entry is removed.
 */
package net.melnero.leyard.planarhome.ui.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public abstract class BaseChildFragment extends BaseFragment {

    @Override
    public void pop() {
        Fragment parentFragment = getParentFragment();
        FragmentManager fragmentManager = parentFragment.getChildFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            ((BaseFragment)parentFragment).pop();
        }
        else {
            ((BaseFragment)parentFragment).popChildFragment();
        }
    }
}
