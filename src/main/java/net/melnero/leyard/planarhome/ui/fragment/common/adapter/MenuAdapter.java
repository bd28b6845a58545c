/*
 * Shows a row of menu entries, each an icon with optional text. Each entry is coloured by its own
 * colour, or by whether it is enabled, and placed by its gravity. Entries that are not visible
 * keep their slot but are hidden. Taps report the adapter position and entry through an optional
 * MenuListener.
 */
package net.melnero.leyard.planarhome.ui.fragment.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.Menu;
import net.melnero.leyard.planarhome.util.Utilities;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    // Private member variable declarations
    private Context mContext;
    private List<Menu> mMenuList;
    /**
     * When true, every entry shows only its icon and the text view is GONE.
     */
    private boolean mNoText;
    private MenuListener mMenuListener;


    public MenuAdapter(Context context, List<Menu> list, boolean noText, MenuListener listener) {
        mContext = context;
        mMenuList = list;
        mNoText = noText;
        mMenuListener = listener;
    }

    public interface MenuListener {
        void menuClicked(int index, Menu menu);
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {

        private ImageView mMenuImage;
        private TextView mMenuText;

        public MenuViewHolder(View itemView) {
            super(itemView);

            mMenuImage = itemView.findViewById(R.id.menu_image);
            mMenuText = itemView.findViewById(R.id.menu_text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is checked before the position, and NO_POSITION drops the tap
                    // before the list is read.
                    if (mMenuListener != null) {
                        int index = getAdapterPosition();
                        if (index == RecyclerView.NO_POSITION)
                            return;
                        Menu menu = mMenuList.get(index);
                        mMenuListener.menuClicked(index, menu);
                    }
                }
            });

        }

    }

    @Override
    public MenuAdapter.MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.adapter_menu_item, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuAdapter.MenuViewHolder holder, int position) {
        Menu menu = mMenuList.get(position);
        // Each branch sets visibility both ways because a recycled holder may carry the other
        // state.
        if (menu.isVisible()) {
            holder.itemView.setVisibility(View.VISIBLE);
            int color = menu.getColor();
            // -1 means no explicit color was set for this menu
            if (color == -1) {
                if (menu.isEnabled())
                    color = mContext.getResources().getColor(R.color.white);
                else
                    color = mContext.getResources().getColor(R.color.disabled);
            }
            // The image is set first so the colour filter below applies to the new drawable, not
            // the one left from an earlier bind.
            holder.mMenuImage.setImageResource(menu.getImageId());
            // The text colour is set only when text is shown; the icon is tinted either way.
            if (mNoText)
                holder.mMenuText.setVisibility(View.GONE);
            else {
                holder.mMenuText.setVisibility(View.VISIBLE);
                // getTextId is passed to setText as a string resource id, so the text is looked up
                // from resources.
                holder.mMenuText.setText(menu.getTextId());
                holder.mMenuText.setTextColor(color);
            }
            Utilities.setColorFilter(holder.mMenuImage.getDrawable(), color);
            ((LinearLayout)holder.itemView).setGravity(menu.getGravity());
        }
        else
            holder.itemView.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return mMenuList.size();
    }

}
