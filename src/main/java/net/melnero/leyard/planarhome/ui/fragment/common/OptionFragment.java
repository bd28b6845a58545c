/*
 * Base for dialogs that choose one value from a list of Option objects passed under the "options"
 * argument. Their labels fill a ToggleSwitch, whose checked position starts at the subclass's
 * initial value, and each change of the switch records the chosen Option. OK calls the subclass's
 * optionChanged only when a choice was made and its value differs from the initial one; otherwise,
 * like cancel, it just closes.
 */
package net.melnero.leyard.planarhome.ui.fragment.common;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.OnClick;

import com.llollox.androidtoggleswitch.widgets.ToggleSwitch;

import java.util.ArrayList;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.Option;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.util.Utilities;

public abstract class OptionFragment extends BaseFragment {
    @BindView(R.id.option_layout)
    protected LinearLayout mOptionLayout;

    @BindView(R.id.option_view)
    protected CardView mOptionView;

    @BindView(R.id.option_switch)
    ToggleSwitch mOptionSwitch;

    protected List<Option> mOptionList;
    protected Option mOption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        mOptionList = bundle.getParcelableArrayList("options");
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_option;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The side is seven ninths of the screen width: 1080px gives 840px, and the card radius is
        // then (840px less 20dp)/2.
        int size = Utilities.getWidth(getContext()) * 7 / 9;

        mOptionLayout.getLayoutParams().height = size;
        mOptionLayout.getLayoutParams().width = size;
        int radius = size - Utilities.dpToPixels(20, getContext());
        mOptionView.setRadius(radius/2);

        mOptionSwitch.setEntries(getOptionLabels());
        // An initial value that matches no option passes -1 as the position.
        mOptionSwitch.setCheckedPosition(findOptionPosition(getInitialOption()));
        mOptionSwitch.setOnChangeListener(new ToggleSwitch.OnChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position) {
                // mOption stays null until the user moves the switch, so confirming without a
                // change only closes the dialog.
                mOption = mOptionList.get(position);
            }
        });
    }

    protected abstract String getInitialOption();

    private List<String> getOptionLabels() {
        List<String> list = new ArrayList<String>();

        for (Option option : mOptionList) {
            list.add(option.getLabel());
        }

        return list;
    }

    protected int findOptionPosition(String value) {
        for (int i=0;i<mOptionList.size();i++) {
            // The first match wins, so duplicate values resolve to the lowest index; -1 is
            // returned when nothing matches.
            if (mOptionList.get(i).getValue().equals(value)) return i;
        }
        return -1;
    }

    @OnClick(R.id.cancel_image)
    void cancel() {
        onBackPressed();
    }

    @OnClick(R.id.ok_image)
    void confirm() {
        if (mOption != null && !mOption.getValue().equals(getInitialOption())) optionChanged();
        else onBackPressed();
    }

    protected abstract void optionChanged();
}
