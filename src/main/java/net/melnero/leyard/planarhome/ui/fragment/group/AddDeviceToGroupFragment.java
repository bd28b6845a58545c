/*
 * Shows an existing group's name over the current user's background image and embeds
 * AddGroupDevicesFragment as a child to pick the devices to add. getInstance stores the location
 * and group in the arguments, onCreate reads them back, and initViews then uses them, so the
 * fragment must be built through getInstance with a non-null group. A single back item in the top
 * menu calls onBackPressed, and backgroundImageUpdated reloads the background with the same code
 * initViews uses.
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
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.task.ShowObjectImageTask;
import net.melnero.leyard.planarhome.ui.common.BackgroundImageListener;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.MenuAdapter;

public class AddDeviceToGroupFragment extends BaseFragment implements BackgroundImageListener {
    @BindView(R.id.background_image)
    ImageView mBackgroundImage;
    @BindView(R.id.top_menu_view)
    RecyclerView mTopMenuView;

    @BindView(R.id.name_text)
    TextView mNameText;

    private Location mLocation;
    private Group mGroup;

    protected List<Menu> mTopMenuList;
    protected MenuAdapter mTopMenuAdapter;

    /**
     * The keys "location" and "group" must match the ones onCreate reads back.
     */
    public static AddDeviceToGroupFragment getInstance(Location location, Group group) {
        AddDeviceToGroupFragment addDeviceToGroupFragment = new AddDeviceToGroupFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("location", location);
        arguments.putParcelable("group", group);
        addDeviceToGroupFragment.setArguments(arguments);

        return addDeviceToGroupFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // getArguments returns null unless setArguments was called, so creating this fragment
        // without getInstance fails here.
        mLocation = arguments.getParcelable("location");
        mGroup = arguments.getParcelable("group");
    }

    private void updateBackgroundImage() {
        // Loads the current user's "background" image into mBackgroundImage; initViews and
        // backgroundImageUpdated both call this, so both paths show the same picture.
        ShowObjectImageTask showUserImageTask = new ShowObjectImageTask(getContext(), mBackgroundImage, ParseManager.getCurrentUser());
        showUserImageTask.execute("background", "false");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // mGroup must be non-null here; this screen handles only an existing group, unlike the
        // child, which can also create new ones.
        mNameText.setText(mGroup.getName());

        updateBackgroundImage();

        initializeTopMenus();

        // Passing the group puts the child on its existing-group path, and the group's own isScene
        // flag decides whether the child runs as a scene picker.
        AddGroupDevicesFragment addGroupDevicesFragment = AddGroupDevicesFragment.getInstance(mLocation, mGroup, mGroup.isScene());
        replaceChildFragment(addGroupDevicesFragment, R.id.add_device_container_layout, mFragmentListener);
    }

    protected void initializeTopMenus() {
        mTopMenuList = new ArrayList<>();

        // The grid below gets one column per menu item, so with only this item it has a single
        // column.
        Menu backMenu = new Menu(R.drawable.back, R.string.empty, true, true, -1, Gravity.LEFT | Gravity.TOP);
        mTopMenuList.add(backMenu);

        mTopMenuAdapter = new MenuAdapter(getContext(), mTopMenuList, false, new MenuAdapter.MenuListener() {
            @Override
            public void menuClicked(int position, Menu menu) {
                int imageId = menu.getImageId();

                // Clicks are matched by image id, not by position, so adding items won't change
                // which one goes back.
                if (imageId == R.drawable.back) {
                    onBackPressed();
                }
            }
        });
        mTopMenuView.setAdapter(mTopMenuAdapter);
        mTopMenuView.setLayoutManager(new GridLayoutManager(getContext(), mTopMenuList.size()));
        mTopMenuView.setHasFixedSize(true);

    }

    @Override
    public void backgroundImageUpdated() {
        updateBackgroundImage();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_add_device_to_group;
    }
}
