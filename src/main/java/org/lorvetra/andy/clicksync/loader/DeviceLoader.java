package org.lorvetra.andy.clicksync.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.LinkedList;
import java.util.List;

import org.lorvetra.andy.clicksync.R;
import org.lorvetra.andy.clicksync.domain.AppException;
import org.lorvetra.andy.clicksync.domain.Device;
import org.lorvetra.andy.clicksync.domain.Response;
import org.lorvetra.andy.clicksync.domain.ZmqConnector;
import org.lorvetra.andy.protobuf.PlayStore.PlayStoreRequest;
import org.lorvetra.andy.protobuf.PlayStore.PlayStoreResponse;

/**
 * Loader to process 'List Devices' requests.
 *
 * Any result will be delivered as {@link Response} as
 * {@link android.content.Loader.OnLoadCompleteListener} callback.
 */
public class DeviceLoader extends AsyncTaskLoader<Response> {

    /**
     * Loader task ID.
     */
    public static final int ID = 1;

    private final String mCookie;
    private final ZmqConnector mConnector;

    /**
     * The cookie should be non-null, because the protobuf builder rejects null when the request is
     * built.
     */
    public DeviceLoader(Context context, ZmqConnector connector, String cookie) {
        super(context);
        mCookie = cookie;
        mConnector = connector;
    }

    @Override
    public Response loadInBackground() {
        // This runs on the loader's worker thread, so the call to mConnector.sendRequest stays off
        // the UI thread.
        return getDeviceList(mCookie);
    }

    // process 'List Devices' requests
    private Response getDeviceList(String cookie) {
        //build request
        PlayStoreRequest request = PlayStoreRequest
                .newBuilder()
                .setType(PlayStoreRequest.Type.LIST_DEVICES)
                .setListDevices(PlayStoreRequest.ListDevices.newBuilder().setCookie(cookie).build())
                .build();

        //send request and parse response
        PlayStoreResponse response;
        // Transport and parse failures are returned as error Responses instead of being thrown, so
        // the completion callback always receives a result.
        try {
            byte[] responseBytes = mConnector.sendRequest(request);
            response = PlayStoreResponse.parseFrom(responseBytes);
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
        // Any response type other than ERROR is read as a device list. Only AUTHORIZATION_ERROR
        // maps to AUTH_ERROR, and every other server error maps to INTERNAL_ERROR.
        if (response.getType() == PlayStoreResponse.Type.ERROR) {
            PlayStoreResponse.Error error = response.getError();
            String errorString = getContext().getString(R.string.message_error_status) + ' ' +
                    response.getError().getDescription();
            if (error.getCode() == PlayStoreResponse.Error.Code.AUTHORIZATION_ERROR) {
                result = Response.createErrorResponse(Response.ResultCode.AUTH_ERROR, errorString);
            } else {
                result = Response.createErrorResponse(Response.ResultCode.INTERNAL_ERROR, errorString);
            }
        } else {
            //finally fetch list of devices
            List<Device> devices = new LinkedList<>();
            // If the server lists no devices, the result is still a success Response, holding an
            // empty list.
            for (PlayStoreResponse.ListDevices.Device dev :
                    response.getListDevices().getDevicesList()) {
                devices.add(new Device(dev.getIdentifier(), dev.getModel(), dev.getVendor()));
            }
            result = Response.createSuccessResponse(devices);
        }

        return result;
    }
}
