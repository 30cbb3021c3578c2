package org.lorvetra.andy.clicksync.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lorvetra.andy.clicksync.R;
import org.lorvetra.andy.clicksync.domain.Device;

/**
 * List adapter over Device rows. It starts with an empty list, so getCount is 0 until setDevices
 * is called.
 */
public class DeviceAdapter extends BaseAdapter {
    private List<Device> mDevices;

    private LayoutInflater mInflater;

    public DeviceAdapter(Context context) {
        mInflater = LayoutInflater.from(context);

        mDevices = new ArrayList<Device>();
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Device getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setDevices(List<Device> devices) {
        mDevices = devices;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.item_device, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        Device currentDevice = getItem(position);

        holder.name.setText(currentDevice.vendor + " " + currentDevice.model);
        holder.id.setText(currentDevice.id);

        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView id;

        public ViewHolder(View view) {
            name = view.findViewById(R.id.text_device_name);
            id = view.findViewById(R.id.text_device_id);
        }
    }
}
