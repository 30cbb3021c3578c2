/*
 * Stand-in for the Andy host's Play Store service. It commands no real device: it answers the
 * app's PlayStoreRequests from the cookie and the devices it was started with, and an install on
 * a known device is only printed and remembered.
 *
 * Start: PlayStoreService DIRECTION COOKIE [IDENTIFIER:MODEL:VENDOR ...]
 * On direction "1" it binds and publishes its endpoint for the app to connect to. On "0" it
 * connects to each endpoint that the app binds and publishes. The base endpoint is the system
 * property andy.base.endpoint, by default tcp://127.0.0.1.
 */
package org.lorvetra.andy;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.lorvetra.andy.protobuf.PlayStore.PlayStoreRequest;
import org.lorvetra.andy.protobuf.PlayStore.PlayStoreResponse;
import org.lorvetra.andy.protobuf.PlayStore.PlayStoreResponse.Error.Code;
import org.lorvetra.andy.protobuf.PlayStore.PlayStoreResponse.ListDevices;
import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

public class PlayStoreService implements Runnable {
    private static final String BASE_ENDPOINT_PROPERTY = "/Andy/Service/BaseEndpoint";
    private static final String DIRECTION_PROPERTY = "/Andy/Service/Direction";
    private static final String ENDPOINT_PROPERTY = "/Andy/Service/Playstore/Endpoint";

    /** Each install that succeeded, as "DEVICE PACKAGE_URL". */
    public final List<String> installs = new CopyOnWriteArrayList<>();

    private final String mCookie;
    private final ListDevices mDevices;
    private final ZContext mContext = new ZContext();
    private final ZMQ.Socket mSocket = mContext.createSocket(SocketType.REP);
    private final Thread mThread = new Thread(this);
    private String mEndpoint = "";
    private volatile boolean mRunning = true;

    public PlayStoreService(String direction, String cookie, String... devices) {
        mCookie = cookie;

        ListDevices.Builder list = ListDevices.newBuilder();
        for (String device : devices) {
            String[] fields = device.split(":", 3);
            list.addDevicesBuilder().setIdentifier(fields[0]).setModel(fields[1]).setVendor(fields[2]);
        }
        mDevices = list.build();

        String baseEndpoint = System.getProperty("andy.base.endpoint", "tcp://127.0.0.1");
        AndyProp.set(DIRECTION_PROPERTY, direction);
        AndyProp.set(BASE_ENDPOINT_PROPERTY, baseEndpoint);
        if ("1".equals(direction)) {
            mSocket.bindToRandomPort(baseEndpoint);
            mEndpoint = mSocket.getLastEndpoint();
        }
        AndyProp.set(ENDPOINT_PROPERTY, mEndpoint);
        mSocket.setReceiveTimeOut(100);
    }

    public static void main(String[] args) {
        PlayStoreService service = new PlayStoreService(args[0], args[1], Arrays.copyOfRange(args, 2, args.length));
        System.out.println("Play Store service stand-in on direction " + args[0] + ", devices: " + service.mDevices.getDevicesCount());
        service.run();
    }

    /** Answers requests until stop is called. */
    @Override
    public void run() {
        while (mRunning) {
            String endpoint = AndyProp.get(ENDPOINT_PROPERTY);
            if (endpoint != null && !endpoint.isEmpty() && !endpoint.equals(mEndpoint)) {
                mSocket.connect(endpoint);
                mEndpoint = endpoint;
            }

            byte[] request = mSocket.recv(0);
            if (request != null) {
                mSocket.send(answer(request).toByteArray(), 0);
            }
        }
        mContext.close();
    }

    /** Answers requests on a thread of its own, for a host in the app's process. */
    public void start() {
        mThread.start();
    }

    public void stop() throws InterruptedException {
        mRunning = false;
        mThread.join();
    }

    private PlayStoreResponse answer(byte[] bytes) {
        PlayStoreRequest request;
        try {
            request = PlayStoreRequest.parseFrom(bytes);
        } catch (InvalidProtocolBufferException e) {
            return error(Code.INTERNAL_ERROR, e.getMessage());
        }

        boolean install = request.getType() == PlayStoreRequest.Type.INSTALL_APP;
        String cookie = install ? request.getInstallApp().getCookie() : request.getListDevices().getCookie();
        if (!mCookie.equals(cookie)) {
            return error(Code.AUTHORIZATION_ERROR, "The cookie is not accepted.");
        }
        if (!install) {
            return PlayStoreResponse.newBuilder()
                    .setType(PlayStoreResponse.Type.LIST_DEVICES)
                    .setListDevices(mDevices)
                    .build();
        }

        String device = request.getInstallApp().getDevice();
        for (ListDevices.Device known : mDevices.getDevicesList()) {
            if (known.getIdentifier().equals(device)) {
                String packageUrl = request.getInstallApp().getPackageUrl();
                System.out.println("Installing " + packageUrl + " on " + device);
                installs.add(device + " " + packageUrl);
                return PlayStoreResponse.newBuilder().setType(PlayStoreResponse.Type.INSTALL_APP).build();
            }
        }
        return error(Code.INTERNAL_ERROR, "Unknown device " + device + ".");
    }

    private static PlayStoreResponse error(Code code, String description) {
        return PlayStoreResponse.newBuilder()
                .setType(PlayStoreResponse.Type.ERROR)
                .setError(PlayStoreResponse.Error.newBuilder().setCode(code).setDescription(description))
                .build();
    }
}
