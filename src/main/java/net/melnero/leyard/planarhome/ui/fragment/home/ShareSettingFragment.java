/*
 * Lets the user choose settings for sharing one location, asks for a share record to be created,
 * and turns that record into a QR code that can be saved and sent. The location comes in through
 * the argument bundle built by getInstance and read in onCreate. initViews fills a four-row
 * settings list whose taps open date/time or access-level pickers. Each picker answers through
 * onFragmentReturn, which reads mSelectedPosition (set on the tap) to know which row to update.
 * generateQRCode sends the collected values to AddShareTask and, on success, shows the QR image
 * and share button that shareQRCode relies on.
 */
package net.melnero.leyard.planarhome.ui.fragment.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.data.PreferencesHelper;
import net.melnero.leyard.planarhome.model.Option;
import net.melnero.leyard.planarhome.model.Setting;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.model.parse.Share;
import net.melnero.leyard.planarhome.task.AddShareTask;
import net.melnero.leyard.planarhome.task.ShowObjectImageTask;
import net.melnero.leyard.planarhome.ui.common.BackgroundImageListener;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.DateTimeFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.SettingAdapter;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class ShareSettingFragment extends BaseFragment implements BackgroundImageListener {

    @BindView(R.id.background_image) ImageView mBackgroundImage;
    @BindView(R.id.name_text) TextView mNameText;
    @BindView(R.id.setting_view) RecyclerView mSettingView;
    @BindView(R.id.generate_layout) RelativeLayout mGenerateLayout;
    @BindView(R.id.share_layout) RelativeLayout mShareLayout;
    @BindView(R.id.generate_image) ImageView mGenerateImage;
    @BindView(R.id.share_image) ImageView mShareImage;
    @BindView(R.id.qrcode_layout) LinearLayout mQRCodeLayout;
    @BindView(R.id.qrcode_image) ImageView mQRCodeImage;

    /**
     * Read from the arguments in onCreate and used for the name, the share task and the saved file
     * name.
     */
    private Location mLocation;
    /**
     * Set in initViews to two hours ahead; later replaced in place by the picker result.
     */
    private Calendar mExpiryTime;
    /**
     * Stays null until a start time is picked; null shows as "now" and is sent to the task as -1.
     */
    private Calendar mStartTime;
    /**
     * Stays null until an end time is picked; null shows as "unlimited" and is sent to the task as
     * -1.
     */
    private Calendar mEndTime;
    /**
     * Defaults to the user level ("2") in initViews; replaced by the access-level picker result.
     */
    private Option mAccessLevel;
    private List<Setting> mSettingList;
    private SettingAdapter mSettingAdapter;
    /**
     * Row index of the last tap, 0 to 3, set before any picker opens so onFragmentReturn knows
     * which time the returned timestamp belongs to.
     */
    private int mSelectedPosition;
    private ProgressDialog mProgressDialog;
    /**
     * Null until addShareSuccessful encodes a code; shareQRCode compresses it.
     */
    private Bitmap mQRCodeBitmap;
    private PreferencesHelper mPreferenceHelper;

    /**
     * Puts the location into the arguments bundle so it survives fragment recreation; the
     * "location" key must match the one read in onCreate.
     */
    public static ShareSettingFragment getInstance(Location location) {
        ShareSettingFragment shareSettingFragment = new ShareSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("location", location);
        shareSettingFragment.setArguments(bundle);
        return shareSettingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // There is no null check, so the fragment must be built through getInstance or this line
        // throws.
        mLocation = bundle.getParcelable("location");
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_share_setting;
    }

    private void updateBackgroundImage() {
        // Loads the current user's background image into the view through an asynchronous task;
        // backgroundImageUpdated repeats this when the image changes.
        new ShowObjectImageTask(getContext(), mBackgroundImage, ParseManager.getCurrentUser()).execute("background", "false");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        updateBackgroundImage();

        mExpiryTime = Calendar.getInstance();
        // Default expiry is now plus two hours, e.g. opened at 10:15 gives 12:15.
        mExpiryTime.add(Calendar.HOUR, 2);

        mNameText.setText(mLocation.getName());

        // Matches the label of the fourth row and the "2" option offered in the access-level
        // picker.
        mAccessLevel = new Option(getString(R.string.access_level_user), "2");

        Utilities.setColorFilter(mGenerateImage.getDrawable(), getResources().getColor(R.color.colorPrimary));
        Utilities.setColorFilter(mShareImage.getDrawable(), getResources().getColor(R.color.colorPrimary));

        // The share button and QR image stay hidden until addShareSuccessful has produced a
        // bitmap.
        mShareLayout.setVisibility(View.GONE);
        mQRCodeLayout.setVisibility(View.GONE);

        // Row order matters: indices 0 to 3 are hard-coded in the click switch below and in
        // onFragmentReturn.
        mSettingList = new ArrayList<>();
        mSettingList.add(new Setting(getString(R.string.qr_code_expires), Utilities.dateToString(mExpiryTime.getTime(), "MMM dd yyyy, HH:mm"), R.drawable.setting_right, false));
        mSettingList.add(new Setting(getString(R.string.start_time), getString(R.string.now), R.drawable.setting_right, false));
        mSettingList.add(new Setting(getString(R.string.end_time), getString(R.string.unlimited), R.drawable.setting_right, false));
        mSettingList.add(new Setting(getString(R.string.access_level), getString(R.string.access_level_user),R.drawable.setting_right, false));
        mSettingAdapter = new SettingAdapter(getContext(), mSettingList, new SettingAdapter.SettingListener() {
            @Override
            public void settingClicked(int position, Setting setting) {
                mSelectedPosition = position;
                switch (position) {
                    case 0:
                        // The expiry picker opens at the current expiry, while the start and end
                        // pickers below open at the present moment, not at a value picked earlier.
                        jumpToFragment(DateTimeFragment.getInstance(mExpiryTime.getTimeInMillis(), true), R.id.main_container_layout, ShareSettingFragment.this);
                        break;
                    case 1:
                        jumpToFragment(DateTimeFragment.getInstance(Calendar.getInstance().getTimeInMillis(), false), R.id.main_container_layout, ShareSettingFragment.this);
                        break;
                    case 2:
                        jumpToFragment(DateTimeFragment.getInstance(Calendar.getInstance().getTimeInMillis(), true), R.id.main_container_layout, ShareSettingFragment.this);
                        break;
                    case 3:
                        ArrayList<Option> optionList = new ArrayList<>();
                        optionList.add(new Option(getString(R.string.access_level_admin), "0"));
                        optionList.add(new Option(getString(R.string.access_level_manager), "1"));
                        optionList.add(new Option(getString(R.string.access_level_user), "2"));
                        // The current value is passed so the picker can know which level is
                        // selected now.
                        jumpToFragment(AccessLevelFragment.getInstance(optionList, mAccessLevel.getValue()), R.id.main_container_layout, ShareSettingFragment.this);
                        break;
                }
            }
        });
        mSettingView.setAdapter(mSettingAdapter);

        mProgressDialog = ProgressDialog.getInstance();

        mPreferenceHelper = PreferencesHelper.getInstance(getContext());
    }

    /**
     * Changes one row's shown value and redraws only that row.
     */
    private void initSetting(int position, String value) {
        mSettingList.get(position).setValue(value);
        mSettingAdapter.notifyItemChanged(position);
    }

    @Override
    public void backgroundImageUpdated() {
        updateBackgroundImage();
    }

    @Override
    public void onFragmentReturn(Bundle resultData) {
        int returnCode = resultData.getInt("returncode");
        // Any other return code is ignored.
        if (returnCode == Constants.RETURN_CODE_ACCESS_LEVEL) {
            mAccessLevel = resultData.getParcelable("accesslevel");
            initSetting(3, mAccessLevel.getLabel());
        } else if (returnCode == Constants.RETURN_CODE_TIMESTAMP) {
            long timestamp = resultData.getLong("timestamp");
            // The access-level row (3) is not handled here because its picker returns under its
            // own code.
            switch (mSelectedPosition) {
                case 0:
                    mExpiryTime.setTimeInMillis(timestamp);
                    initSetting(0, Utilities.dateToString(mExpiryTime.getTime(), "MMM dd yyyy, HH:mm"));
                    break;
                case 1:
                    // A new Calendar is made here because mStartTime is null until the first pick.
                    mStartTime = Calendar.getInstance();
                    mStartTime.setTimeInMillis(timestamp);
                    initSetting(1, Utilities.dateToString(mStartTime.getTime(), "MMM dd yyyy, HH:mm"));
                    break;
                case 2:
                    mEndTime = Calendar.getInstance();
                    mEndTime.setTimeInMillis(timestamp);
                    initSetting(2, Utilities.dateToString(mEndTime.getTime(), "MMM dd yyyy, HH:mm"));
                    break;
            }
        }
    }

    @OnClick(R.id.back_image)
    void back() {
        onBackPressed();
    }

    @OnClick(R.id.generate_layout)
    void generateQRCode() {
        // Hidden again in both task callbacks, including when QR encoding fails.
        mProgressDialog.show(getContext());

        // Read once before the task starts, so the callback uses the server location from the time
        // of the tap.
        final String serverLocation = mPreferenceHelper.getParseServerLocation();
        AddShareTask task = new AddShareTask(getContext(), mLocation, new AddShareTask.AddShareListener() {
            @Override
            public void addShareSuccessful(Share share) {
                try {
                    // Example: object id "abc123" with server location "sg" gives "LDS:abc123:SG";
                    // any other value, including "SG" in capitals, gives ":CN". A null location
                    // throws inside this try and goes to the catch.
                    String content = "LDS:" + share.getObjectId();
                    if (serverLocation.equals("sg")) {
                        content = content + ":SG";
                    } else {
                        content = content + ":CN";
                    }
                    mQRCodeBitmap = Utilities.encodeAsBitmap(getContext(), content, Constants.QR_CODE_WIDTH);
                    mQRCodeImage.setImageBitmap(mQRCodeBitmap);
                    mQRCodeLayout.setVisibility(View.VISIBLE);
                    mShareLayout.setVisibility(View.VISIBLE);
                    // Hiding the generate button leaves one share per screen visit.
                    mGenerateLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    Logger.e(e, "Failed to generate qr code");
                    Utilities.showToast(getContext(), e, R.string.err_share_qrcode);
                }
                // Runs whether or not encoding succeeded, so the dialog never stays open on the
                // success path.
                mProgressDialog.hide();
            }

            @Override
            public void failedToAddShare(Exception error) {
                mProgressDialog.hide();
                Utilities.showToast(getContext(), error, R.string.err_add_share);
            }
        });
        // Unset start or end times are passed as -1
        task.execute("" + mExpiryTime.getTimeInMillis(),
                "" + (mStartTime == null ? -1 : mStartTime.getTimeInMillis()),
                "" + (mEndTime == null ? -1 : mEndTime.getTimeInMillis()),
                mAccessLevel.getValue());
    }

    @OnClick(R.id.share_layout)
    void shareQRCode() {
        try {
            // Folder named after the app under the public Pictures directory; mkdir creates only
            // the last level and its result is not checked.
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES+ File.separator + getResources().getString(R.string.app_name));
            if (!file.exists()) {
                file.mkdir();
            }
            // The file is named after the location id, so sharing the same location again
            // overwrites the earlier PNG.
            String qrFile = file.getPath() + File.separator + mLocation.getObjectId() + ".png";
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The share button only becomes visible after a bitmap is stored. PNG is lossless, so
            // the quality value of 100 has no effect.
            mQRCodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            Utilities.saveContent(stream.toByteArray(), qrFile);
            // The scan adds the file to the media store and hands back a content Uri, which is
            // what the send intent shares instead of a raw path.
            MediaScannerConnection.scanFile(getContext(),
                    new String[] {qrFile}, new String[] {"image/*"},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/png");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
                        }
                    });
        } catch (Exception e) {
            Logger.e(e, "Failed to share QRCode");
            Utilities.showToast(getContext(), e, R.string.err_share_qrcode);
        }
    }
}
