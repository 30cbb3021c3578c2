package org.lorvetra.andy.clicksync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import org.lorvetra.andy.clicksync.domain.PackageInfo;
import org.lorvetra.andy.clicksync.fragment.ApplicationFragment;
import org.lorvetra.andy.clicksync.fragment.AuthFragment;
import org.lorvetra.andy.clicksync.fragment.DeviceFragment;

/**
 * Hosts the fragments: sign-in first, then the application list, then the devices of the chosen
 * application. Keeps the sign-in cookie for the device requests.
 */
public class MainActivity extends Activity implements FragmentListener {
    private String mCookie;

    private ProgressDialog mProgressDialog;

    /**
     * The fragments get their listener, cookie and package only from newInstance, and the cookie
     * is not saved, so the system does not recreate them: a recreated activity starts at sign-in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        showFragment(AuthFragment.newInstance(this), false);
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .replace(R.id.layout_fragment_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void onApplicationSelected(PackageInfo packageInfo) {
        showFragment(DeviceFragment.newInstance(this, mCookie, packageInfo), true);
    }

    @Override
    public void onStartLoading(String message) {
        onStopLoading();
        mProgressDialog = ProgressDialog.show(this, null, message);
    }

    @Override
    public void onStopLoading() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onError(String errorMessage, DialogInterface.OnClickListener listener) {
        showDialog(R.string.error, errorMessage, R.string.button_error_dialog, listener);
    }

    @Override
    public void onSuccess(String successMessage) {
        showDialog(R.string.success, successMessage, R.string.ok, null);
    }

    /**
     * The fragments end a load with onError or onSuccess instead of onStopLoading, so the loading
     * indicator goes here.
     */
    private void showDialog(int title, String message, int button, DialogInterface.OnClickListener listener) {
        onStopLoading();
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, listener)
                .show();
    }

    @Override
    public void onAuthSuccess(String cookie, String platform) {
        mCookie = cookie;
        showFragment(ApplicationFragment.newInstance(this), false);
    }

    @Override
    public void onAuthError() {
        mCookie = null;
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFragment(AuthFragment.newInstance(this), false);
    }
}
