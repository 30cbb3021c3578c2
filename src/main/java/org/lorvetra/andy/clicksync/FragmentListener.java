/*
 * Callbacks a host supplies to fragments: a chosen application, starting and stopping a loading
 * indicator, error and success messages, and the outcome of authentication.
 */
package org.lorvetra.andy.clicksync;

import android.content.DialogInterface;

import org.lorvetra.andy.clicksync.domain.PackageInfo;

public interface FragmentListener {
    void onApplicationSelected(PackageInfo packageInfo);

    void onStartLoading(String message);

    void onStopLoading();

    void onError(String errorMessage, DialogInterface.OnClickListener listener);

    void onSuccess(String successMessage);

    void onAuthSuccess(String cookie, String platform);

    void onAuthError();
}
