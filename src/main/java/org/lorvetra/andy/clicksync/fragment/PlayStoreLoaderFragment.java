/*
 * Shared loader plumbing for fragments that talk to Andy. It builds a DeviceLoader or
 * InstallLoader from the subclass's connector, cookie and package, and turns each finished
 * Response into one of five abstract callbacks. Subclasses set mConnector, mCookie and
 * mPackageInfo before starting a loader, and startInstallLoader stores the device id that
 * onCreateLoader then reads.
 */
package org.lorvetra.andy.clicksync.fragment;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import java.util.List;

import org.lorvetra.andy.clicksync.domain.Device;
import org.lorvetra.andy.clicksync.domain.PackageInfo;
import org.lorvetra.andy.clicksync.domain.Response;
import org.lorvetra.andy.clicksync.domain.ZmqConnector;
import org.lorvetra.andy.clicksync.loader.DeviceLoader;
import org.lorvetra.andy.clicksync.loader.InstallLoader;

public abstract class PlayStoreLoaderFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Response> {
    protected ZmqConnector mConnector;

    protected String mCookie;

    protected PackageInfo mPackageInfo;

    private String mDeviceId;

    @Override
    public Loader<Response> onCreateLoader(int id, Bundle args) {
        // An unknown id returns null.
        Loader<Response> ret = null;

        switch (id) {
            case DeviceLoader.ID:
                ret = new DeviceLoader(getActivity(), mConnector, mCookie);
                break;
            case InstallLoader.ID:
                // mDeviceId is the value stored by the latest startInstallLoader call.
                ret = new InstallLoader(getActivity(), mConnector, mCookie, mPackageInfo.getPackageName(), mDeviceId);
                break;
        }

        return ret;
    }

    @Override
    public void onLoadFinished(Loader<Response> loader, Response response) {
        // Dispatch is by loader id, then by result code: INTERNAL_ERROR falls to default, and
        // AUTH_ERROR from either loader goes to onAuthError.
        switch (loader.getId()) {
            case DeviceLoader.ID:
                switch (response.getReturnCode()) {
                    case SUCCESS:
                        // DeviceLoader must put a List<Device> in the success data, because
                        // getData's cast is unchecked.
                        List<Device> deviceList = response.getData();
                        onDeviceListReceived(deviceList);
                        break;
                    case AUTH_ERROR:
                        onAuthError(response.getErrorMessage());
                        break;
                    default:
                        onDeviceErrorReceived(response.getErrorMessage());
                        break;
                }

                break;
            case InstallLoader.ID:
                switch (response.getReturnCode()) {
                    case SUCCESS:
                        onSuccessInstalled();
                        break;
                    case AUTH_ERROR:
                        onAuthError(response.getErrorMessage());
                        break;
                    default:
                        onInstallError(response.getErrorMessage());
                        break;
                }

                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Response> loader) {
    }

    protected void startDeviceLoader() {
        // restartLoader drops any existing loader with this id and builds a new one through
        // onCreateLoader; forceLoad then starts loading right away.
        getLoaderManager().restartLoader(DeviceLoader.ID, null, this).forceLoad();
    }

    protected void startInstallLoader(String deviceId) {
        // Stored before restartLoader, because onCreateLoader reads it while building the new
        // loader.
        mDeviceId = deviceId;

        getLoaderManager().restartLoader(InstallLoader.ID, null, this).forceLoad();
    }

    public abstract void onDeviceListReceived(List<Device> deviceList);

    public abstract void onAuthError(String errorMessage);

    public abstract void onDeviceErrorReceived(String errorMessage);

    public abstract void onSuccessInstalled();

    public abstract void onInstallError(String errorMessage);
}
