/*
 * Base for the app's screens. It inflates the layout a subclass names, binds its views, and routes
 * navigation either through the hosting BaseActivity or through this fragment's own child manager.
 * A screen opened with a FragmentListener stores its result in mData, and returnData hands that
 * bundle to the listener when back handling closes the screen. Back presses go down to the last
 * fragment in the child manager, so the innermost screen handles them first. Permission results
 * become one call to onPermissionGranted, or else a toast naming the first refused permission.
 */
package net.melnero.leyard.planarhome.ui.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.ui.activity.BaseActivity;
import net.melnero.leyard.planarhome.util.Utilities;

public abstract class BaseFragment extends Fragment implements FragmentListener {
    /**
     * Receives mData when this screen closes. It is set through setFragmentListener by the add and
     * replace helpers, and may be null.
     */
    protected FragmentListener mFragmentListener;
    /**
     * Result bundle that subclasses fill before calling onBackPressed; it is delivered only when
     * both it and the listener are non-null.
     */
    protected Bundle mData;

    private Unbinder mUnbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentViewId(), container, false);

        // A clickable root consumes touches, so they don't reach views of a fragment added below
        // it in the same container.
        view.setClickable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        // Binding happens before initViews because subclasses use the bound fields inside
        // initViews.
        mUnbinder = ButterKnife.bind(this, view);
        initViews(savedInstanceState);
        return view;
    }

    public void setFragmentListener(FragmentListener listener) { mFragmentListener = listener; }

    @Override
    public void onFragmentReturn(Bundle data) {

    }

    public void jumpToFragment(BaseFragment fragment, int container) {
        jumpToFragment(fragment, container, null);
    }

    /**
     * The hosting activity performs the transaction, so getActivity must be a BaseActivity or the
     * cast fails.
     */
    public void jumpToFragment(BaseFragment fragment, int container, FragmentListener listener) {
        BaseActivity activity = (BaseActivity)getActivity();
        activity.addFragment(fragment, container, listener);
    }

    public void jumpToFragmentEx(BaseFragment fragment, int container, FragmentListener listener) {
        BaseActivity activity = (BaseActivity)getActivity();
        activity.addFragmentEx(fragment, container, listener);
    }

    public void pop() {
        BaseActivity activity = (BaseActivity)getActivity();
        activity.popFragment();
    }

    public void popChildFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.popBackStack();
    }

    public void replaceChildFragment(BaseFragment fragment, int container) {
        replaceChildFragment(fragment, container, null);
    }

    public void replaceChildFragment(BaseFragment fragment, int container, FragmentListener listener) {
        fragment.setFragmentListener(listener);
        getChildFragmentManager().beginTransaction().replace(container, fragment).commit();
    }

    public void addChildFragment(BaseFragment fragment, int container) {
        addChildFragment(fragment, container, null);
    }

    /**
     * Adding with a back-stack entry lets onBackPressed and BaseChildFragment.pop unwind it one
     * step at a time; replaceChildFragment records no entry.
     */
    public void addChildFragment(BaseFragment fragment, int container, FragmentListener listener) {
        fragment.setFragmentListener(listener);
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.beginTransaction().add(container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null when the fragment is destroyed without onCreateView ever having bound views.
        if (mUnbinder != null) mUnbinder.unbind();
    }

    public void returnData() {
        if (mFragmentListener != null && mData != null) {
            mFragmentListener.onFragmentReturn(mData);
        }
    }

    /**
     * With no child entries this screen closes and returns its data. Otherwise the last fragment
     * from getFragments takes the press, and if that entry is not a BaseFragment this screen
     * closes instead.
     */
    public void onBackPressed() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            pop();
            returnData();
        }
        else {
            List<Fragment> fragmentList = fragmentManager.getFragments();
            Fragment fragment = fragmentList.get(fragmentList.size()-1);
            if (fragment != null && fragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                baseFragment.onBackPressed();
            }
            else {
                pop();
                returnData();
            }
        }
    }

    protected void hideKeyboard() {
        // Does nothing when no view in the activity has focus, because the window token comes from
        // the focused view.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager)getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected abstract int getContentViewId();
    protected abstract void initViews(Bundle savedInstanceState);

    protected void onPermissionGranted(int request) {

    }

    @Override
    public void onRequestPermissionsResult(int request, String[] permissions, int[] grantResults)
    {
        // Empty results mean the request was interrupted, which counts as cancelled: nothing runs.
        if (grantResults.length == 0)
            return;
        // Every entry must be granted for onPermissionGranted to run; a single refusal leads to
        // the toast.
        boolean granted = true;
        for(int i=0;i<grantResults.length;i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }

        if (granted) {
            onPermissionGranted(request);
        }
        else {
            // This branch runs only after a refusal was found, so the loop stops at that first
            // refused index and permissions[index] stays in range.
            int index = 0;
            for(index=0;index<grantResults.length;index++) {
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) break;
            }
            Utilities.showToast(getContext(), null, getString(R.string.err_permission_not_granted, permissions[index]));
        }
    }
}
