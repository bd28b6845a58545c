/*
 * Gives every screen a common base. It inflates the subclass's layout, binds its views, then calls
 * initViews. It also keeps a single fragment back stack and forwards image-change events to the
 * fragments that listen for them. The back button first goes to the topmost fragment; with an
 * empty stack, two presses within two seconds end the app. Subclasses supply only getContentViewId
 * and initViews.
 */
package net.melnero.leyard.planarhome.ui.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.ui.common.BackgroundImageListener;
import net.melnero.leyard.planarhome.ui.common.LocationImageListener;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.FragmentListener;
import net.melnero.leyard.planarhome.util.LocaleUtils;
import net.melnero.leyard.planarhome.util.Utilities;

public abstract class BaseActivity extends AppCompatActivity
{
    private Unbinder mUnbinder;
    /**
     * Time of the last back press that showed the exit warning; it starts at 0, so the first press
     * always warns.
     */
    private long mTouchTime;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before binding so the annotated views exist, and binding
        // must come before initViews so subclasses can use them.
        setContentView(getContentViewId());
        mUnbinder = ButterKnife.bind(this);
        initViews(savedInstanceState);
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping the base context applies the locale chosen by LocaleUtils to every resource
        // this activity loads.
        super.attachBaseContext(LocaleUtils.setLocale(newBase));
    }

    protected abstract int getContentViewId();

    protected abstract void initViews(Bundle savedInstanceState);

    public void addFragment(BaseFragment fragment, int resId, FragmentListener fragmentListener)
    {
        // The listener is set before the transaction, so it is in place before the fragment is
        // attached.
        fragment.setFragmentListener(fragmentListener);
        // Adding to the back stack means each added fragment can later be undone by popBackStack
        // or the back button.
        getSupportFragmentManager().beginTransaction().add(resId, fragment).addToBackStack(null).commit();
    }

    public void addFragmentEx(BaseFragment fragment, int resId, FragmentListener fragmentListener)
    {
        // Clears every back-stack entry first, so the new fragment becomes the only one on the
        // stack.
        popFragment(0);
        addFragment(fragment, resId, fragmentListener);
    }

    public void popFragment(int keep)
    {
        // The count is read once because popBackStack is asynchronous and the count would not drop
        // inside the loop. For example, with 3 entries and keep 1, two pops are queued; a keep
        // equal to or above the count pops nothing.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < count - keep; i++)
        {
            popFragment();
        }
    }

    public void replaceFragment(BaseFragment fragment, int resId)
    {
        // Not put on the back stack, so back cannot undo the replacement; the login and main
        // screens use this for their root fragment.
        getSupportFragmentManager().beginTransaction().replace(resId, fragment).commit();
    }

    public void popFragment()
    {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (null != mUnbinder)
        {
            mUnbinder.unbind();
        }
    }

    public void backgroundImageUpdated()
    {
        // Every attached fragment that implements the listener is told, not only the visible one.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments)
        {
            if (f instanceof BackgroundImageListener)
            {
                ((BackgroundImageListener) f).backgroundImageUpdated();
            }
        }
    }

    public void locationImageUpdated(Location location)
    {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments)
        {
            if (f instanceof LocationImageListener)
            {
                ((LocationImageListener) f).locationImageUpdated(location);
            }
        }
    }


    @Override
    public void onBackPressed()
    {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() == 0)
        {
            // Exits only when the previous warning was under 2000 ms ago. For example, presses at
            // 0 ms and 1500 ms exit, while a second press at 2500 ms only warns again and restarts
            // the window.
            if (System.currentTimeMillis() - mTouchTime < 2 * 1000)
            {
                finish();
                // After finish, the process is also killed and the VM exited, so nothing in the
                // app keeps running.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
            else
            {
                mTouchTime = System.currentTimeMillis();
                Utilities.showToast(this, null, R.string.warn_exit);
            }
        }
        else
        {
            List<Fragment> frs = manager.getFragments();
            // The last fragment in the manager's list is treated as the top one, and it must
            // handle back itself; this base class does not pop for it.
            Fragment fr = frs.get(frs.size() - 1);
            if (fr != null && fr instanceof BaseFragment)
            {
                ((BaseFragment) fr).onBackPressed();
            }
            else
            {
                // Any other top fragment, or a null, falls back to the platform's default back
                // handling.
                super.onBackPressed();
            }
        }
    }
}
