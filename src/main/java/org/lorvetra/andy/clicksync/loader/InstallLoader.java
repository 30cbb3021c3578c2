package org.lorvetra.andy.clicksync.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.google.protobuf.InvalidProtocolBufferException;

import org.lorvetra.andy.clicksync.R;
import org.lorvetra.andy.clicksync.domain.AppException;
import org.lorvetra.andy.clicksync.domain.Response;
import org.lorvetra.andy.clicksync.domain.ZmqConnector;
import org.lorvetra.andy.protobuf.PlayStore.PlayStoreRequest;
import org.lorvetra.andy.protobuf.PlayStore.PlayStoreResponse;

/**
 * Loader to process 'Install App' requests.
 *
 * Any result will be delivered as {@link Response} as
 * {@link android.content.Loader.OnLoadCompleteListener} callback.
 */
public class InstallLoader extends AsyncTaskLoader<Response> {

    /**
     * Loader task ID.
     */
    public static final int ID = 2;

    private final String mCookie;
    private final String mPackageName;
    private final String mDeviceId;
    private final ZmqConnector mConnector;

    /**
     * The arguments are stored and only sent when the load runs. The cookie and deviceId should be
     * non-null, because the protobuf builder rejects null.
     */
    public InstallLoader(Context context,
                         ZmqConnector client,
                         String cookie,
                         String packageName,
                         String deviceId) {
        super(context);
        mCookie = cookie;
        mPackageName = packageName;
        mDeviceId = deviceId;
        mConnector = client;
    }

    @Override
    public Response loadInBackground() {
        // This runs on the loader's worker thread, so the request is never sent from the UI
        // thread.
        return installApp(mCookie, mPackageName, mDeviceId);
    }

    // process 'Install App' requests
    protected Response installApp(String cookie, String packageName, String deviceId) {
        //build request
        PlayStoreRequest request = PlayStoreRequest.newBuilder()
                .setType(PlayStoreRequest.Type.INSTALL_APP)
                .setInstallApp(PlayStoreRequest.InstallApp.newBuilder()
                        .setCookie(cookie)
                        .setPackageUrl("https://play.google.com/store/apps/details?id=" + packageName)
                        .setDevice(deviceId)
                        .build())
                .build();

        //send request and parse response
        PlayStoreResponse response;
        // The server receives a Play Store details URL rather than the bare package name. For
        // example, "com.example.app" is sent as the details URL ending in "?id=com.example.app".
        // Connection and parse failures come back as error Responses, not exceptions.
        try {
            byte[] bytesArray = mConnector.sendRequest(request);
            response = PlayStoreResponse.parseFrom(bytesArray);
        } catch (InvalidProtocolBufferException e) {
            return Response.createErrorResponse(
                    Response.ResultCode.INTERNAL_ERROR,
                    getContext().getString(R.string.invalid_data));
        } catch (AppException e) {
            return Response.createErrorResponse(
                    Response.ResultCode.INTERNAL_ERROR,
                    getContext().getString(R.string.connection_error) + ' ' + e.getMessage());
        }

        Response result;
        if (response.getType() == PlayStoreResponse.Type.ERROR) {
            PlayStoreResponse.Error error = response.getError();
            String errorString = getContext().getString(R.string.message_error_status) + ' ' +
                    response.getError().getDescription();
            // Only AUTHORIZATION_ERROR maps to AUTH_ERROR, and every other server error code maps
            // to INTERNAL_ERROR.
            if (error.getCode() == PlayStoreResponse.Error.Code.AUTHORIZATION_ERROR) {
                result = Response.createErrorResponse(
                        Response.ResultCode.AUTH_ERROR, errorString);
            } else {
                result = Response.createErrorResponse(
                        Response.ResultCode.INTERNAL_ERROR, errorString);
            }
        } else {
            // Installing returns no payload, so any non-ERROR response type counts as success and
            // carries null data.
            result = Response.createSuccessResponse(null);
        }

        return result;
    }
}
