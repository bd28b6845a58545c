/*
 * Shows the about screen. initViews fills the version text from the app name, a fixed version
 * string and the current year. It then makes the layout a square sized from the screen width and
 * rounds the card's corners from that size. Tapping the privacy text opens a web page in the main
 * container.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.Calendar;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.WebFragment;
import net.melnero.leyard.planarhome.util.Utilities;

public class AboutFragment extends BaseFragment
{
    public static AboutFragment getInstance()
    {
        return new AboutFragment();
    }

    @BindView(R.id.about_layout)
    LinearLayout mAboutLayout;

    @BindView(R.id.about_view)
    CardView mAboutView;
    @BindView(R.id.version_text)
    TextView  mVersionText;

    @Override protected int getContentViewId() {return R.layout.fragment_about;}

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        // The year is appended to an empty string so it can fill a string placeholder in
        // app_version.
        mVersionText.setText(getContext().getString(R.string.app_version, getContext().getString(R.string.app_name), "1.0.5", year + ""));

        // The multiplication comes before the integer division, so 1080 px gives 1080 * 7 = 7560,
        // and 7560 / 9 = 840 px for both width and height.
        int size = Utilities.getWidth(getContext()) * 7 / 9;
        mAboutLayout.getLayoutParams().height = size;
        mAboutLayout.getLayoutParams().width = size;

        // Taking 20 dp off the side before halving gives, for example, 840 - 60 = 780 and a radius
        // of 390 where 20 dp is 60 px.
        size = size - Utilities.dpToPixels(20, getContext());

        mAboutView.setRadius(size/2);
    }

    @OnClick(R.id.txt_privacy)
    void showPrivacy()
    {
        jumpToFragment(WebFragment.getInstance("privacy"), R.id.main_container_layout);
    }
}
