/*
 * Shows one row per controllable type with its sequence number, name and count, and a panel that
 * expands to list that type's items in a nested ControllableAdapter. Which types are expanded is
 * kept in a set keyed by type string, not in the holders, so the state survives recycling. Tapping
 * a row's top area toggles its type and refills that holder's panel at once. Each holder fills its
 * own list from ParseManager local data for the location: devices of the type when mIsDevice is
 * set, otherwise groups, with scenes when the type is SCN.
 */
package net.melnero.leyard.planarhome.ui.fragment.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.ControllableType;
import net.melnero.leyard.planarhome.model.parse.Controllable;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.util.Utilities;

public class ControllableTypeAdapter extends RecyclerView.Adapter<ControllableTypeAdapter.ControllableTypeViewHolder> {

    // Private member variable declarations
    private Context mContext;
    private Location mLocation;
    private boolean mIsDevice;
    private List<ControllableType> mControllableTypeList;
    /**
     * Type strings whose panel is open; a type is either in the set or not, so duplicates cannot
     * build up.
     */
    private Set<String> mExpandedTypes;
    private ControllableAdapter.ControllableListener mControllableListener;


    public ControllableTypeAdapter(Context context, Location location, boolean isDevice,
                                   List<ControllableType> list,
                                   ControllableAdapter.ControllableListener listener) {
        mContext = context;
        mLocation = location;
        mIsDevice = isDevice;
        mControllableTypeList = list;
        mControllableListener = listener;

        mExpandedTypes = new HashSet<>();
    }

    class ControllableTypeViewHolder extends RecyclerView.ViewHolder {

        private TextView mSequenceText;
        private TextView mTypeText;
        private TextView mControllableCountText;
        private LinearLayout mTopLayout;
        private LinearLayout mBottomLayout;
        private RecyclerView mControllableView;
        private List<Controllable> mControllableList;
        private ControllableAdapter mControllableAdapter;


        public ControllableTypeViewHolder(View itemView) {
            super(itemView);

            mSequenceText = itemView.findViewById(R.id.sequence_text);
            mTypeText = itemView.findViewById(R.id.type_text);
            mControllableCountText = itemView.findViewById(R.id.controllable_count_text);
            mTopLayout = itemView.findViewById(R.id.top_layout);
            mBottomLayout = itemView.findViewById(R.id.bottom_layout);
            mControllableView = itemView.findViewById(R.id.controllable_view);

            mControllableList = new ArrayList<>();
            // The nested adapter keeps a reference to this list, so initData changes it in place
            // and notifies rather than replacing it. Taps on the nested tiles go straight to the
            // listener given to this adapter.
            mControllableAdapter = new ControllableAdapter(mContext, mControllableList, mControllableListener);
            mControllableView.setAdapter(mControllableAdapter);

            mTopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = getAdapterPosition();
                    if (index == RecyclerView.NO_POSITION)
                        return;
                    ControllableType controllableType = mControllableTypeList.get(index);
                    String type = controllableType.getType();
                    if (mExpandedTypes.contains(type))
                        mExpandedTypes.remove(type);
                    else
                        mExpandedTypes.add(type);

                    // Refreshes only this holder; the outer adapter is not notified.
                    initData(controllableType);
                }
            });

        }

        protected void initData(ControllableType controllableType) {
            if (mExpandedTypes.contains(controllableType.getType())) {
                mBottomLayout.setVisibility(View.VISIBLE);
                mControllableList.clear();
                if (mIsDevice)
                    mControllableList.addAll(ParseManager.getLocalDevices(
                            mLocation, controllableType.getType()));
                else {
                    boolean hasScene = controllableType.getType().equals("SCN");
                    mControllableList.addAll(ParseManager.getLocalGroups(mLocation, hasScene));
                }
                // Sorted by Controllable's natural order before showing.
                Collections.sort(mControllableList);
                mControllableAdapter.notifyDataSetChanged();
            } else {
                // INVISIBLE keeps the panel's space in the layout, unlike GONE; the list is still
                // cleared so a collapsed panel holds no stale items.
                mBottomLayout.setVisibility(View.INVISIBLE);
                mControllableList.clear();
                mControllableAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public ControllableTypeAdapter.ControllableTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.adapter_controllable_type_item, parent, false);
        return new ControllableTypeViewHolder(view);
    }

    /**
     * Only updates the set; the panel opens the next time that row is bound, so a caller must bind
     * or notify afterwards.
     */
    public void addExpandedType(String type) {
        if (!mExpandedTypes.contains(type))
            mExpandedTypes.add(type);
    }

    @Override
    public void onBindViewHolder(ControllableTypeAdapter.ControllableTypeViewHolder holder, int position) {
        ControllableType controllableType = mControllableTypeList.get(position);

        // Rows are numbered from 1, so position 0 shows 1.
        int sequence = position + 1;
        holder.mSequenceText.setText(sequence+"");
        holder.mTypeText.setText(controllableType.getTypeName());
        holder.mControllableCountText.setText(controllableType.getControllableCount()+"");
        // Multiplies before dividing, so a 1080 px screen gives 1080 * 3 / 5 = 648 px for the
        // panel.
        holder.mBottomLayout.getLayoutParams().width = Utilities.getWidth(mContext) * 3/5;

        // Called on every bind so a recycled holder shows the expand state of its new type, not
        // its old one.
        holder.initData(controllableType);
    }

    @Override
    public int getItemCount() {
        return mControllableTypeList.size();
    }

}
