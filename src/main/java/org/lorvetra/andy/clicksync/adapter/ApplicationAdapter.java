/*
 * Backs a list view with PackageInfo rows, showing each entry's icon, title and package name.
 * setPackagesInfo swaps in a new list and tells the view to redraw. getView inflates
 * item_application only when no recycled row is offered, and keeps that row's child views in a
 * ViewHolder tag so later binds skip the lookups.
 */
package org.lorvetra.andy.clicksync.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lorvetra.andy.clicksync.R;
import org.lorvetra.andy.clicksync.domain.PackageInfo;

public class ApplicationAdapter extends BaseAdapter {
    private List<PackageInfo> mPackagesInfo;

    private LayoutInflater mInflater;

    public ApplicationAdapter(Context context) {
        mInflater = LayoutInflater.from(context);

        // Starts empty so getCount is 0 until setPackagesInfo is called.
        mPackagesInfo = new ArrayList<PackageInfo>();
    }

    @Override
    public int getCount() {
        return mPackagesInfo.size();
    }

    @Override
    public PackageInfo getItem(int position) {
        return mPackagesInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position.
        return position;
    }

    public void setPackagesInfo(List<PackageInfo> packagesInfo) {
        // The caller's list is kept as is, not copied, so later changes to it reach the adapter;
        // it must not be null, since getCount reads its size.
        mPackagesInfo = packagesInfo;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled view already carries its ViewHolder as a tag, set when it was first inflated
        // below.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflated with the parent so it gets the right layout params, but not attached, as an
            // AdapterView requires.
            convertView = mInflater.inflate(R.layout.item_application, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        PackageInfo currentInfo = getItem(position);

        holder.name.setText(currentInfo.getTitle());
        holder.image.setImageBitmap(currentInfo.getIcon());
        holder.pkg.setText(currentInfo.getPackageName());

        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView pkg;

        public ViewHolder(View view) {
            image = view.findViewById(R.id.image_app_item_icon);
            name = view.findViewById(R.id.text_app_item_name);
            pkg = view.findViewById(R.id.text_app_package_name);
        }
    }
}
