/*
 * Shows the device's installed non-system applications, each with its label, package name and a
 * bitmap of its icon, and reports a tapped entry to the FragmentListener. onCreateView wires the
 * list, its ApplicationAdapter and the click handler. onResume rescans the PackageManager each
 * time the fragment returns and either fills the adapter or shows the text view instead of the
 * list. The click handler reads mFragmentListener at tap time, so it relies on newInstance having
 * set it.
 */
package org.lorvetra.andy.clicksync.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lorvetra.andy.clicksync.FragmentListener;
import org.lorvetra.andy.clicksync.R;
import org.lorvetra.andy.clicksync.adapter.ApplicationAdapter;
import org.lorvetra.andy.clicksync.domain.PackageInfo;

public class ApplicationFragment extends BaseFragment {
    private ListView mAppListView;
    private TextView mAppTextView;
    private ApplicationAdapter mAppAdapter;
    /**
     * The tapped position indexes the adapter's current list, the one last passed to
     * setPackagesInfo.
     */
    private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            mFragmentListener.onApplicationSelected(mAppAdapter.getItem(position));
        }
    };

    /**
     * The listener is set only here, and the click handler needs it. MainActivity has the system
     * recreate no fragment through the empty constructor.
     */
    public static ApplicationFragment newInstance(FragmentListener listener) {
        ApplicationFragment fragment = new ApplicationFragment();
        fragment.mFragmentListener = listener;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        mAppListView = rootView.findViewById(R.id.list_devices);
        mAppAdapter = new ApplicationAdapter(getActivity());
        mAppListView.setAdapter(mAppAdapter);
        mAppListView.setOnItemClickListener(mClickListener);

        mAppTextView = rootView.findViewById(R.id.text_applications);

        return rootView;
    }

    @Override
    public void onResume() {
        List<PackageInfo> packageInfoList;

        // Rescanned on every resume so applications installed or removed while the fragment was
        // away show up.
        packageInfoList = getInstalledPackagesInfo(getActivity());

        // An empty scan does not clear the adapter; it keeps its earlier list, which is hidden
        // behind the text view.
        if (packageInfoList.size() > 0) {
            mAppListView.setVisibility(View.VISIBLE);
            mAppTextView.setVisibility(View.INVISIBLE);
            mAppAdapter.setPackagesInfo(packageInfoList);
        } else {
            mAppListView.setVisibility(View.INVISIBLE);
            mAppTextView.setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    /**
     * Builds a fresh list on each call, keeping only applications whose flags lack the FLAG_SYSTEM
     * bit; any entry with that bit set is skipped whatever its other flags.
     */
    private List<PackageInfo> getInstalledPackagesInfo(Context context) {
        List<PackageInfo> ret = new ArrayList<PackageInfo>();

        final PackageManager pm = context.getPackageManager();

        // GET_META_DATA also fetches each application's meta-data, which this loop does not read.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : packages) {
            boolean isSystemPackage = ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);

            if (!isSystemPackage) {
                // Each icon, bitmap, adaptive or vector, is drawn into a bitmap of its own size.
                Drawable icon = applicationInfo.loadIcon(pm);
                Bitmap iconBitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(iconBitmap);
                // The bounds match the canvas, which has the drawable's intrinsic size, so the
                // icon fills the bitmap without scaling.
                icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                icon.draw(canvas);
                // The user-visible label is converted from CharSequence to a String for
                // PackageInfo.
                String title = pm.getApplicationLabel(applicationInfo).toString();

                ret.add(new PackageInfo(title, applicationInfo.packageName, iconBitmap));
            }
        }

        return ret;
    }
}
