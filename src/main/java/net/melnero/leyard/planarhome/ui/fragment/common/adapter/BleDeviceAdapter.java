/*
 * Shows a list of scanned Bluetooth LE devices, one row per BleDevice, with the device name, raw
 * RSSI, a signal-strength icon and an icon for the adapter-wide type. Rows are read by position
 * from the list passed in, on every bind and click, so the caller keeps that list and must notify
 * the adapter after changing it. Taps go back through BleDeviceListener with the adapter position
 * and the device.
 */
package net.melnero.leyard.planarhome.ui.fragment.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.BleDevice;

public class BleDeviceAdapter extends RecyclerView.Adapter<BleDeviceAdapter.BleDeviceViewHolder> {

    // Private member variable declarations
    private Context mContext;
    /**
     * Resource name of the type icon; it is lower-cased and looked up among the drawables on each
     * bind, so every row shows the same icon.
     */
    private String mType;
    private List<BleDevice> mBleDeviceList;
    private BleDeviceListener mBleDeviceListener;


    public BleDeviceAdapter(Context context, String type, List<BleDevice> list, BleDeviceListener listener) {
        mContext = context;
        mType = type;
        mBleDeviceList = list;
        mBleDeviceListener = listener;
    }

    public interface BleDeviceListener {
        void bleDeviceClicked(int index, BleDevice bleDevice);
    }

    class BleDeviceViewHolder extends RecyclerView.ViewHolder {

        private TextView mNameText;
        private TextView mRssiText;
        private ImageView mSignalImage;
        private ImageView mTypeImage;


        public BleDeviceViewHolder(View itemView) {
            super(itemView);

            mNameText = itemView.findViewById(R.id.name_text);
            mRssiText = itemView.findViewById(R.id.rssi_text);
            mSignalImage = itemView.findViewById(R.id.signal_image);
            mTypeImage = itemView.findViewById(R.id.type_image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener the tap is ignored; NO_POSITION means the row is being
                    // removed or not yet laid out, so no device is read.
                    if (mBleDeviceListener != null) {
                        int index = getAdapterPosition();
                        if (index == RecyclerView.NO_POSITION)
                            return;
                        BleDevice bleDevice = mBleDeviceList.get(index);
                        mBleDeviceListener.bleDeviceClicked(index, bleDevice);
                    }
                }
            });

        }

    }

    @Override
    public BleDeviceAdapter.BleDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.adapter_ble_device_item, parent, false);
        return new BleDeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BleDeviceAdapter.BleDeviceViewHolder holder, int position) {
        BleDevice bleDevice = mBleDeviceList.get(position);
        int rssi = bleDevice.getRssi();

        holder.mNameText.setText(bleDevice.getBluetoothDevice().getName());
        // Appending "" turns the int into text; passing the int alone would pick the setText
        // overload that takes a string resource id.
        holder.mRssiText.setText(rssi+"");
        // Bands are chosen on the RSSI's magnitude, so -45 and 45 land in the same band; for
        // example -60 gives 60, which fails the 40 and 53 tests and passes 65, showing strength 3,
        // and anything past 89 shows strength 0.
        int absRssi = Math.abs(rssi);
        if (absRssi <= 40)
            holder.mSignalImage.setImageResource(R.drawable.signal_strength_5);
        else if (absRssi <= 53)
            holder.mSignalImage.setImageResource(R.drawable.signal_strength_4);
        else if (absRssi <= 65)
            holder.mSignalImage.setImageResource(R.drawable.signal_strength_3);
        else if (absRssi <= 77)
            holder.mSignalImage.setImageResource(R.drawable.signal_strength_2);
        else if (absRssi <= 89)
            holder.mSignalImage.setImageResource(R.drawable.signal_strength_1);
        else
            holder.mSignalImage.setImageResource(R.drawable.signal_strength_0);
        // getIdentifier returns 0 when no drawable has that name.
        holder.mTypeImage.setImageResource(mContext.getResources().getIdentifier(
                mType.toLowerCase(), "drawable", mContext.getPackageName()));
    }

    @Override
    public int getItemCount() {
        return mBleDeviceList.size();
    }

}
