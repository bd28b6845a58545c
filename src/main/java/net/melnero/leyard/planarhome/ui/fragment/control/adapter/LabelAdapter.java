/*
 * Shows a list of plain strings in a RecyclerView, one adapter_label_item row per string, writing
 * each string into the row's label_text view. The adapter holds the list by reference, so the item
 * count and texts follow the list's contents at bind time.
 */
package net.melnero.leyard.planarhome.ui.fragment.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.melnero.leyard.planarhome.R;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelViewHolder> {

    private Context mContext;
    private List<String> mLabelList;

    class LabelViewHolder extends RecyclerView.ViewHolder {

        private TextView mLabelText;

        public LabelViewHolder(View view) {
            super(view);
            mLabelText = view.findViewById(R.id.label_text);
        }
    }

    public LabelAdapter(Context context, List<String> labelList) {
        mContext = context;
        mLabelList = labelList;
    }

    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_label_item, parent, false);
        return new LabelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LabelViewHolder holder, int position) {
        // The RecyclerView supplies position, which lies between 0 and size minus 1 of the list as
        // last reported by getItemCount.
        String label = mLabelList.get(position);
        holder.mLabelText.setText(label);
    }

    @Override
    public int getItemCount() {
        return mLabelList.size();
    }
}
