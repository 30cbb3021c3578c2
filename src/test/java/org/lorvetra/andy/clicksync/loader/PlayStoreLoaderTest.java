package org.lorvetra.andy.clicksync.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvetra.andy.AndyProp;
import org.lorvetra.andy.PlayStoreService;
import org.lorvetra.andy.clicksync.R;
import org.lorvetra.andy.clicksync.domain.Device;
import org.lorvetra.andy.clicksync.domain.Response;
import org.lorvetra.andy.clicksync.domain.ZmqConnector;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

/** Both directions of ZmqConnector and the loaders' error Responses, against the host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayStoreLoaderTest {
    private static final String COOKIE = "SID=signed-in";
    private static final String ENDPOINT = "/Andy/Service/Playstore/Endpoint";

    private final Context mContext = RuntimeEnvironment.getApplication();
    private PlayStoreService mHost;

    @Before
    public void clearProperties() {
        new File("target/andy.properties").delete();
    }

    @After
    public void stopHost() throws InterruptedException {
        if (mHost != null) {
            mHost.stop();
        }
    }

    private void startHost(String direction, String... devices) {
        mHost = new PlayStoreService(direction, COOKIE, devices);
        mHost.start();
    }

    /** A bare REP socket that the app connects to on direction "1", for replies the host stand-in never gives. */
    private static ZMQ.Socket replySocket(ZContext context) {
        ZMQ.Socket socket = context.createSocket(SocketType.REP);
        socket.bindToRandomPort("tcp://127.0.0.1");
        AndyProp.set("/Andy/Service/Direction", "1");
        AndyProp.set(ENDPOINT, socket.getLastEndpoint());
        return socket;
    }

    private Response listDevices(String cookie) {
        return new DeviceLoader(mContext, new ZmqConnector(mContext), cookie).loadInBackground();
    }

    private Response install(String deviceId) {
        return new InstallLoader(mContext, new ZmqConnector(mContext), COOKIE, "com.example.notes", deviceId)
                .loadInBackground();
    }

    @Test
    public void directionOneConnectsToThePublishedEndpointAndListsDevices() {
        startHost("1", "d1:Pixel 8:Google");

        Response response = listDevices(COOKIE);

        assertEquals(Response.ResultCode.SUCCESS, response.getReturnCode());
        List<Device> devices = response.getData();
        assertEquals(1, devices.size());
        assertEquals("d1", devices.get(0).id);
        assertEquals("Pixel 8", devices.get(0).model);
        assertEquals("Google", devices.get(0).vendor);
    }

    @Test
    public void directionZeroBindsPublishesItsEndpointAndInstalls() {
        startHost("0", "d1:Pixel 8:Google");

        assertEquals(Response.ResultCode.SUCCESS, install("d1").getReturnCode());
        assertTrue(AndyProp.get(ENDPOINT).startsWith("tcp://127.0.0.1:"));
        assertEquals(List.of("d1 https://play.google.com/store/apps/details?id=com.example.notes"), mHost.installs);
    }

    @Test
    public void fixedPortIsTheOneBound() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        AndyProp.set("/Andy/Service/Playstore/Port", String.valueOf(port));
        startHost("0");

        assertEquals(Response.ResultCode.SUCCESS, listDevices(COOKIE).getReturnCode());
        assertEquals("tcp://127.0.0.1:" + port, AndyProp.get(ENDPOINT));
    }

    @Test
    public void unsetDirectionGivesConnectionFailed() {
        Response response = listDevices(COOKIE);

        assertEquals(Response.ResultCode.INTERNAL_ERROR, response.getReturnCode());
        assertEquals(mContext.getString(R.string.connection_error) + ' ' + mContext.getString(R.string.connection_failed),
                response.getErrorMessage());
    }

    @Test
    public void replyThatIsNoPlayStoreResponseGivesInvalidData() {
        try (ZContext context = new ZContext()) {
            ZMQ.Socket socket = replySocket(context);
            new Thread(() -> {
                socket.recv(0);
                socket.send("not a response");
            }).start();

            Response response = listDevices(COOKIE);

            assertEquals(Response.ResultCode.INTERNAL_ERROR, response.getReturnCode());
            assertEquals(mContext.getString(R.string.invalid_data), response.getErrorMessage());
        }
    }

    @Test
    public void requestAfterAReplyTimedOutIsAnswered() throws InterruptedException {
        try (ZContext context = new ZContext()) {
            ZMQ.Socket socket = replySocket(context);
            ZmqConnector connector = new ZmqConnector(mContext);
            ReflectionHelpers.<ZMQ.Socket>getField(connector, "mZmqSocket").setReceiveTimeOut(300);
            DeviceLoader loader = new DeviceLoader(mContext, connector, COOKIE);

            assertEquals(mContext.getString(R.string.connection_error) + ' ' + mContext.getString(R.string.null_response),
                    loader.loadInBackground().getErrorMessage());
            new Thread(() -> {
                socket.recv(0);
                socket.send("late");
                socket.recv(0);
                socket.send("not a response");
            }).start();

            assertEquals(mContext.getString(R.string.invalid_data), loader.loadInBackground().getErrorMessage());
        }
    }

    @Test
    public void hostErrorsMapToAuthAndInternalErrors() {
        startHost("1", "d1:Pixel 8:Google");
        String status = mContext.getString(R.string.message_error_status) + ' ';

        Response refused = listDevices("SID=other");
        assertEquals(Response.ResultCode.AUTH_ERROR, refused.getReturnCode());
        assertEquals(status + "The cookie is not accepted.", refused.getErrorMessage());

        Response unknown = install("d2");
        assertEquals(Response.ResultCode.INTERNAL_ERROR, unknown.getReturnCode());
        assertEquals(status + "Unknown device d2.", unknown.getErrorMessage());
    }
}
