package net.melnero.leyard.planarhome.ui.activity;

import android.os.Bundle;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.ui.fragment.login.LoginFragment;

/**
 * Shows the login screen by placing LoginFragment into the activity_login layout's container when
 * the activity starts.
 */
public class LoginActivity extends BaseActivity
{

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        // Replaced without a back-stack entry, so back on this screen goes to the double-press
        // exit check.
        replaceFragment(LoginFragment.getInstance(), R.id.login_container_layout);
    }

    @Override
    protected int getContentViewId()
    {
        return R.layout.activity_login;
    }
}
