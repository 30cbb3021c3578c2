/*
 * Shows the selected application and the devices returned by DeviceLoader, and installs the
 * application on a tapped device through InstallLoader. onCreateView creates the ZmqConnector that
 * the parent's loaders use and raises the loading indicator. onResume then starts the device load,
 * and the parent's onLoadFinished calls back into the overrides here. Results reach the
 * FragmentListener as a device list, a success message or error dialogs; only an auth error gives
 * the dialog a click handler, which also calls onAuthError on the listener.
 */
package org.lorvetra.andy.clicksync.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.lorvetra.andy.clicksync.FragmentListener;
import org.lorvetra.andy.clicksync.R;
import org.lorvetra.andy.clicksync.adapter.DeviceAdapter;
import org.lorvetra.andy.clicksync.domain.Device;
import org.lorvetra.andy.clicksync.domain.PackageInfo;
import org.lorvetra.andy.clicksync.domain.ZmqConnector;

public class DeviceFragment extends PlayStoreLoaderFragment {
    private ListView mDeviceListView;
    private TextView mDeviceTextView;
    private DeviceAdapter mDeviceAdapter;
    /**
     * Each tap raises the loading indicator, then starts the install with the tapped device's id,
     * replacing any earlier install loader.
     */
    private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            mFragmentListener.onStartLoading(getActivity().getString(R.string.install_application));
            startInstallLoader(mDeviceAdapter.getItem(position).id);
        }
    };

    /**
     * All three values must be set here: onCreateView reads mPackageInfo for the header, and the
     * loaders read mCookie and the package name.
     */
    public static DeviceFragment newInstance(FragmentListener listener, String cookie, PackageInfo packageInfo) {
        DeviceFragment fragment = new DeviceFragment();
        fragment.mFragmentListener = listener;
        fragment.mCookie = cookie;
        fragment.mPackageInfo = packageInfo;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device, container, false);

        // A new connector, with its own ZeroMQ context and socket, is made each time the view is
        // created; it must exist before onResume starts a loader, since onCreateLoader passes it
        // on.
        mConnector = new ZmqConnector(getActivity());

        mDeviceAdapter = new DeviceAdapter(getActivity());

        mDeviceListView = rootView.findViewById(R.id.list_devices);
        mDeviceListView.setAdapter(mDeviceAdapter);
        mDeviceListView.setOnItemClickListener(mClickListener);

        mDeviceTextView = rootView.findViewById(R.id.text_devices);

        mFragmentListener.onStartLoading(getActivity().getString(R.string.load_device));

        ((TextView) rootView.findViewById(R.id.text_app_name)).setText(mPackageInfo.getTitle());
        ((TextView) rootView.findViewById(R.id.text_app_package)).setText(mPackageInfo.getPackageName());
        ((ImageView) rootView.findViewById(R.id.image_app_icon)).setImageBitmap(mPackageInfo.getIcon());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The device list is reloaded on every resume, after onCreateView has made the connector.
        startDeviceLoader();
    }

    @Override
    public void onDeviceListReceived(List<Device> deviceList) {
        // An empty list keeps the adapter's earlier devices but hides them behind the text view.
        if (deviceList.size() > 0) {
            mDeviceListView.setVisibility(View.VISIBLE);
            mDeviceTextView.setVisibility(View.INVISIBLE);
            mDeviceAdapter.setDevices(deviceList);
        } else {
            mDeviceListView.setVisibility(View.INVISIBLE);
            mDeviceTextView.setVisibility(View.VISIBLE);
        }

        // Among these callbacks, only this one calls onStopLoading.
        mFragmentListener.onStopLoading();
    }

    @Override
    public void onDeviceErrorReceived(String message) {
        // No click handler is passed, unlike in onAuthError below.
        mFragmentListener.onError(message, null);
    }

    @Override
    public void onSuccessInstalled() {
        mFragmentListener.onSuccess(getActivity().getString(R.string.install_success));
    }

    @Override
    public void onInstallError(String message) {
        mFragmentListener.onError(message, null);
    }

    @Override
    public void onAuthError(String message) {
        // The handler dismisses the dialog before telling the listener that authentication failed.
        mFragmentListener.onError(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                mFragmentListener.onAuthError();
            }
        });
    }
}
