/*
 * Base for an on/off choice shown as a round card with a labelled switch. The labels and the
 * starting state come from the arguments ontext, offtext and on. Ok hands control to the
 * subclass's confirmAction, while cancel just goes back. mToggleSwitch is protected so subclasses
 * can reach the switch.
 */
package net.melnero.leyard.planarhome.ui.fragment.common;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.angads25.toggle.widget.LabeledSwitch;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.util.Utilities;

public abstract class ToggleOptionFragment extends BaseFragment {
    @BindView(R.id.option_layout) LinearLayout mOptionLayout;
    @BindView(R.id.option_view) CardView mOptionView;
    @BindView(R.id.toggle_switch) protected LabeledSwitch mToggleSwitch;

    private String mOnLabel;
    private String mOffLabel;
    private boolean mIsOn;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_toggle_option;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundles = getArguments();
        mOnLabel = bundles.getString("ontext");
        mOffLabel = bundles.getString("offtext");
        // A missing on key reads as false, so the switch then starts off.
        mIsOn = bundles.getBoolean("on");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The panel is square at seven ninths of the width, for example 840 pixels on a 1080-pixel
        // screen, and the radius is half of the width minus padding so the card is round.
        int width = Utilities.getWidth(getContext()) * 7 / 9;
        int padding = Utilities.dpToPixels(20.0F, getContext());

        mOptionLayout.getLayoutParams().width = width;
        mOptionLayout.getLayoutParams().height = width;

        mOptionView.setRadius((width - padding) / 2);

        mToggleSwitch.setLabelOn(mOnLabel);
        mToggleSwitch.setLabelOff(mOffLabel);
        mToggleSwitch.setOn(mIsOn);
    }

    @OnClick(R.id.cancel_image) void cancel() {
        onBackPressed();
    }

    @OnClick(R.id.ok_image) void confirmed() {
        confirmAction();
    }

    /**
     * Called on ok; the fragment stays open unless the implementation closes it.
     */
    protected abstract void confirmAction();
}
