/*
 * Shows songs as square tiles in a RecyclerView and reports taps to a SongListener. Tile size is
 * computed at bind time from the screen width. The tile whose position equals mSelectedPosition
 * gets a different icon and title colour. setSelectedPosition only stores the index, so tiles
 * change their look when they are next bound.
 */
package net.melnero.leyard.planarhome.ui.fragment.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.Song;
import net.melnero.leyard.planarhome.util.Utilities;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHoder> {

    private Context mContext;
    private List<Song> mSongList;
    private SongListener mSongListener;
    /**
     * Index of the highlighted song. The constructor sets it to -1, which no position equals, so
     * no tile is highlighted at first.
     */
    private int mSelectedPosition;

    class SongViewHoder extends RecyclerView.ViewHolder {

        private TextView mTitleText;
        private ImageView mSongImage;

        public SongViewHoder(View view) {
            super(view);
            mTitleText = view.findViewById(R.id.title_text);
            mSongImage = view.findViewById(R.id.song_image);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind, so the
                    // current index is used after inserts or removals. NO_POSITION, during a
                    // pending layout or after removal, drops the click.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    Song object = mSongList.get(position);
                    // The listener may be null, and taps are then ignored.
                    if (mSongListener != null) {
                        mSongListener.songSelected(position, object);
                    }
                }
            });
        }
    }

    public SongAdapter(Context context, List<Song> songList, SongListener listener) {
        mContext = context;
        mSongList = songList;
        mSongListener = listener;
        mSelectedPosition = -1;
    }

    @Override
    public SongViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_song_item, parent, false);
        return new SongViewHoder(view);
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    @Override
    public void onBindViewHolder(SongViewHoder holder, int position) {
        // Each side is two sevenths of the width from Utilities.getWidth, less 10 dp. For example,
        // with a width of 1080 px, 1080 * 2 / 7 = 308 by integer division; if 10 dp comes to 30
        // px, the tile is 278 px square.
        int oneSide = Utilities.getWidth(mContext) * 2 / 7;
        holder.itemView.getLayoutParams().width = oneSide - Utilities.dpToPixels(10, mContext);
        holder.itemView.getLayoutParams().height = oneSide - Utilities.dpToPixels(10, mContext);

        Song song = mSongList.get(position);
        holder.mTitleText.setText(song.getTitle());

        if (position == mSelectedPosition) {
            holder.mSongImage.setImageResource(R.drawable.music);
            holder.mTitleText.setTextColor(mContext.getResources().getColor(R.color.progress));
        }
        else {
            holder.mSongImage.setImageResource(R.drawable.song);
            holder.mTitleText.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        }

        // The tint is applied after the image is set in both branches, so the selected and the
        // plain icon get the same progress colour filter.
        Utilities.setColorFilter(holder.mSongImage.getDrawable(), mContext.getResources().getColor(R.color.progress));
    }

    @Override
    public int getItemCount() {
        return mSongList.size();
    }

    public interface SongListener {
        void songSelected(int position, Song song);
    }
}
