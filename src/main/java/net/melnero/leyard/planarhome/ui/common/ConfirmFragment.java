/*
 * Abstract confirmation screen that sizes a square layout from the screen width, rounds its card
 * into a circle and shows text supplied by a subclass. The cancel image routes to the base
 * fragment's onBackPressed, and the OK image runs the subclass's confirmAction.
 */
package net.melnero.leyard.planarhome.ui.common;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.OnClick;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.util.Utilities;

public abstract class ConfirmFragment extends BaseFragment {

    private static final int PADDING_DP = 20;

    @BindView(R.id.confirm_layout)
    LinearLayout mConfirmLayout;

    @BindView(R.id.confirm_view)
    CardView mConfirmView;

    @BindView(R.id.confirm_text)
    TextView mConfirmText;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_confirmation;
    }

    @Override
    protected void initViews(Bundle state) {
        // The square side is seven ninths of the screen width, in integer math: a 1080 px screen
        // gives 7560 / 9 = 840 px.
        int widthPixels = Utilities.getWidth(getContext()) * 7 / 9;
        mConfirmLayout.getLayoutParams().height = widthPixels;
        mConfirmLayout.getLayoutParams().width = widthPixels;
        // A radius of half the inner size turns the card into a circle; if 20 dp is 60 px, the
        // inner size is 840 - 60 = 780 and the radius is 390.
        int innerSize = widthPixels - Utilities.dpToPixels(PADDING_DP, getContext());
        mConfirmView.setRadius(innerSize / 2);
        mConfirmText.setText(getConfirmText());
    }

    protected abstract String getConfirmText();

    protected abstract void confirmAction();

    @OnClick(R.id.cancel_image)
    void cancel() {
        onBackPressed();
    }

    @OnClick(R.id.ok_image)
    void confirm() {
        confirmAction();
    }

}
