/*
 * Hosts the add-group or add-scene screen. It reads a location and a scene flag from its
 * arguments, sets the title to match, and loads the current user's background image. It builds a
 * one-item top menu whose back entry goes back, and places AddGroupDevicesFragment in
 * add_device_container_layout, with the same location and flag, to do the device selection.
 * Arguments must come from getInstance, since onCreate reads them and initViews depends on the
 * values. backgroundImageUpdated reloads the background.
 */
package net.melnero.leyard.planarhome.ui.fragment.group;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.Menu;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.task.ShowObjectImageTask;
import net.melnero.leyard.planarhome.ui.common.BackgroundImageListener;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.MenuAdapter;

public class AddGroupFragment extends BaseFragment implements BackgroundImageListener  // NO_UCD
{
    @BindView(R.id.background_image)
    ImageView mBackgroundImage;
    @BindView(R.id.top_menu_view)
    RecyclerView mTopMenuView;
    protected List<Menu> mTopMenuList;
    protected MenuAdapter mTopMenuAdapter;
    @BindView(R.id.add_type_text)
    TextView mAddTypeText;

    private Location mLocation;
    /**
     * True picks the add-scene title and tells the child it is building a scene; false picks the
     * add-group title.
     */
    private boolean mIsScene;

    /**
     * The keys "location" and "isscene" must match the ones read back in onCreate.
     */
    public static AddGroupFragment getInstance(Location location, boolean isScene) {
        final AddGroupFragment fragment = new AddGroupFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("location", location);
        bundle.putBoolean("isscene", isScene);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Relies on getInstance having set the arguments before the fragment is created.
        mLocation = bundle.getParcelable("location");
        mIsScene = bundle.getBoolean("isscene");
    }

    private void updateBackgroundImage() {
        // Each call starts a new task, so every background update triggers a fresh load into
        // mBackgroundImage.
        ShowObjectImageTask task = new ShowObjectImageTask(getContext(), mBackgroundImage, ParseManager.getCurrentUser());
        task.execute("background", "false");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (mIsScene) {
            mAddTypeText.setText(R.string.add_scene);
        } else {
            mAddTypeText.setText(R.string.add_group);
        }

        updateBackgroundImage();

        initializeTopMenus();

        // The child receives this fragment's mFragmentListener along with the same location and
        // scene flag.
        replaceChildFragment(AddGroupDevicesFragment.getInstance(mLocation, null, mIsScene), R.id.add_device_container_layout, mFragmentListener);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_add_group;
    }

    protected void initializeTopMenus() {
        mTopMenuList = new ArrayList<>();
        // The only entry, so the grid set up below has a single column.
        mTopMenuList.add(new Menu(R.drawable.back, R.string.empty, true, true, -1, Gravity.LEFT | Gravity.TOP));

        mTopMenuAdapter = new MenuAdapter(getContext(), mTopMenuList, false,
            new MenuAdapter.MenuListener() {
                @Override
                public void menuClicked(int position, Menu menu) {
                    // Entries are told apart by drawable id, not by position; back is the only one
                    // handled.
                    if (menu.getImageId() == R.drawable.back) {
                        onBackPressed();
                    }
                }
            });
        mTopMenuView.setAdapter(mTopMenuAdapter);
        // The span count equals the number of entries, so all of them sit in one row.
        mTopMenuView.setLayoutManager(new GridLayoutManager(getContext(), mTopMenuList.size()));
        mTopMenuView.setHasFixedSize(true);
    }

    @Override
    public void backgroundImageUpdated() {
        updateBackgroundImage();
    }
}
