/*
 * Dialog-style screen for entering a name, either for a Parse object or from a plain starting
 * string. The text field is prefilled from the object's name, or else from the given string. On ok
 * the trimmed input is checked, saved back to the object only if it changed, and returned in mData
 * with the name-updated return code.
 */
package net.melnero.leyard.planarhome.ui.fragment.common;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.OnClick;

import com.parse.ParseObject;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class RenameFragment extends BaseFragment {
    @BindView(R.id.rename_layout) LinearLayout mRenameLayout;
    @BindView(R.id.rename_view) CardView mRenameView;
    @BindView(R.id.name_text) EditText mNameText;

    private ParseObject mObject;
    /**
     * Holds the starting name from the arguments until validate() replaces it with the trimmed
     * input.
     */
    private String mName;

    /**
     * Each factory puts only one of the two argument keys, so onCreate reads the other one as
     * null.
     */
    public static RenameFragment getInstance(ParseObject object) {
        RenameFragment fragment = new RenameFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("object", object);

        fragment.setArguments(bundle);

        return fragment;
    }

    public static RenameFragment getInstance(String name) {
        RenameFragment fragment = new RenameFragment();

        Bundle bundle = new Bundle();
        bundle.putString("name", name);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_rename;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // retrieve arguments
        Bundle bundle = getArguments();
        mObject = bundle.getParcelable("object");
        mName = bundle.getString("name");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The object's name wins over the plain string; with neither, the field stays empty.
        if (mObject != null && mObject.has("name")) {
            mNameText.setText(mObject.getString("name"));
        } else if (mName != null) {
            mNameText.setText(mName);
        }

        // The panel is square at seven ninths of the reported width. At 1080 pixels wide that is
        // 840, and with 60 pixels of padding the corner radius is (840 - 60) / 2 = 390, which
        // makes the card round.
        int width = Utilities.getWidth(getContext()) * 7 / 9;
        int padding = Utilities.dpToPixels(20.0F, getContext());

        mRenameLayout.getLayoutParams().width = width;
        mRenameLayout.getLayoutParams().height = width;

        mRenameView.setRadius((width - padding) / 2);
    }

    @OnClick(R.id.cancel_image) void cancel() {
        hideKeyboard();
        onBackPressed();
    }

    @OnClick(R.id.ok_image) void rename() {
        hideKeyboard();
        if (validate()) {
            // mName is non-null here because validate() just set it; the save is skipped when the
            // object's current name already equals it.
            if (mObject != null && !mName.equals(mObject.get("name"))) {
                mObject.put("name", mName);
                mObject.saveEventually();
            }

            mData = new Bundle();
            mData.putInt("returncode", Constants.RETURN_CODE_NAME_UPDATED);
            mData.putString("name", mName);

            onBackPressed();
        }
    }

    private boolean validate() {
        boolean valid = true;

        // Trimming means input made only of spaces counts as empty and is refused.
        mName = mNameText.getText().toString().trim();
        if (mName.isEmpty()) {
            mNameText.setError(getString(R.string.err_name_required));
            valid = false;
        } else {
            mNameText.setError(null);
        }

        return valid;
    }
}
