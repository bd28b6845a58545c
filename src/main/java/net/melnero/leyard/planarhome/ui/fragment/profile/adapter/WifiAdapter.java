/*
 * Lists Wi-Fi entries in a RecyclerView, showing each SSID, its raw RSSI value and a signal icon
 * picked from six strength levels. The holder attaches one click listener when it is created. A
 * tap reports the current position and Wifi item to WifiListener.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.Wifi;

public class WifiAdapter extends RecyclerView.Adapter<WifiAdapter.WifiViewHolder> {

    public interface WifiListener {
        void wifiClicked(int position, Wifi wifi);
    }

    private Context mContext;
    private List<Wifi> mWifiList;
    private WifiListener mWifiListener;

    public WifiAdapter(Context context, List<Wifi> wifiList, WifiListener wifiListener) {
        this.mContext = context;
        this.mWifiList = wifiList;
        this.mWifiListener = wifiListener;
    }

    @Override
    public WifiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View wifiItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_wifi_item, parent, false);
        return new WifiViewHolder(wifiItem);
    }

    @Override
    public void onBindViewHolder(WifiViewHolder holder, int position) {
        Wifi wifi = mWifiList.get(position);
        int rssi = wifi.getRssi();

        holder.mSsidText.setText(wifi.getSsid());
        // Concatenating with an empty string turns the int into its decimal text; passing the int
        // alone to setText would be read as a string resource id.
        holder.mRssiText.setText(rssi + "");
        // The absolute value turns a negative RSSI into a number where smaller means stronger. The
        // bands are ≤40 level 5, ≤53 level 4, ≤65 level 3, ≤77 level 2, ≤89 level 1, else 0. For
        // example, −58 becomes 58, falls in the ≤65 band and shows signal_strength_3. A positive
        // rssi is treated like its negative.
        int signal = Math.abs(rssi);
        if (signal <= 40) {
            holder.mSignalImage.setImageResource(R.drawable.signal_strength_5);
        } else if (signal <= 53) {
            holder.mSignalImage.setImageResource(R.drawable.signal_strength_4);
        } else if (signal <= 65) {
            holder.mSignalImage.setImageResource(R.drawable.signal_strength_3);
        } else if (signal <= 77) {
            holder.mSignalImage.setImageResource(R.drawable.signal_strength_2);
        } else if (signal <= 89) {
            holder.mSignalImage.setImageResource(R.drawable.signal_strength_1);
        } else {
            holder.mSignalImage.setImageResource(R.drawable.signal_strength_0);
        }
    }

    @Override
    public int getItemCount() {
        return mWifiList.size();
    }

    class WifiViewHolder extends RecyclerView.ViewHolder {

        private TextView mSsidText;
        private TextView mRssiText;
        private ImageView mSignalImage;

        public WifiViewHolder(View itemView) {
            super(itemView);
            mSsidText = itemView.findViewById(R.id.ssid_text);
            mRssiText = itemView.findViewById(R.id.rssi_text);
            mSignalImage = itemView.findViewById(R.id.signal_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWifiListener != null) {
                        int position = getAdapterPosition();
                        // A holder whose item is gone or not yet laid out reports NO_POSITION;
                        // returning early avoids indexing the list with -1.
                        if (position == RecyclerView.NO_POSITION)
                            return;
                        Wifi wifi = mWifiList.get(position);
                        mWifiListener.wifiClicked(position, wifi);
                    }
                }
            });
        }
    }

}
