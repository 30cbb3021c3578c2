/*
 * Carries protobuf requests to Andy over a single ZeroMQ REQ socket and returns the raw reply
 * bytes. On the first request, the value under DIRECTION_PROPERTY decides whether this side binds
 * and publishes its endpoint or connects to an endpoint stored there. sendRequest calls connect
 * lazily, sends, then blocks on the reply. A failed or null reply replaces the socket and flags a
 * reconnect, so connect, sendRequest and renewSocket all share mZmqSocket and mShouldConnect.
 */
package org.lorvetra.andy.clicksync.domain;

import android.content.Context;
import android.util.Log;

import com.google.protobuf.GeneratedMessage;

import java.util.Arrays;

import org.lorvetra.andy.AndyProp;
import org.lorvetra.andy.clicksync.R;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;
import org.zeromq.ZMQException;

/**
 * Owns one REQ socket to Andy, replaced after a failed receive. sendRequest is synchronized
 * because a REQ socket must strictly alternate send and receive.
 */
public class ZmqConnector {
    private static final String TAG = "ZmqConnector";

    private static final String BASE_ENDPOINT_PROPERTY = "/Andy/Service/BaseEndpoint";
    private static final String DIRECTION_PROPERTY = "/Andy/Service/Direction";
    private static final String PLAYSTORE_PORT_PROPERTY = "/Andy/Service/Playstore/Port";
    private static final String PLAYSTORE_ENDPOINT_PROPERTY = "/Andy/Service/Playstore/Endpoint";
    private static final String PLAYSTORE_ERROR_PROPERTY = "/Andy/Service/Playstore/Error";
    /**
     * ZeroMQ timeouts are in milliseconds: 10 s for a send and 120 s to wait for a reply.
     */
    private static final int SEND_TIMEOUT = 1000 * 10;
    private static final int RECEIVE_TIMEOUT = 1000 * 120;

    private final Context mContext;
    private ZContext mZContext;
    private ZMQ.Socket mZmqSocket;
    /**
     * Last bound port, -1 until the first bind; a rebind tries it first so a renewed socket can
     * keep the same endpoint.
     */
    private int mPreviousPort;
    /**
     * True until connect succeeds, and set again after a failed receive.
     */
    private boolean mShouldConnect;

    public ZmqConnector(Context context) {
        mContext = context;

        mPreviousPort = -1;

        mShouldConnect = true;

        mZContext = new ZContext();
        createSocket();
    }

    /**
     * Throws AppException with the connection_failed text when no endpoint can be set up; on a
     * bind or connect error it first stores the exception text under PLAYSTORE_ERROR_PROPERTY.
     */
    private void connect() throws AppException {
        String direction = AndyProp.get(DIRECTION_PROPERTY);
        if ("0".equals(direction)) {
            // Andy need to connect
            String playstoreEndpoint;
            String baseEndpoint = AndyProp.get(BASE_ENDPOINT_PROPERTY);
            int port = -1, fixedPort = -1;
            String fixedPortProperty = AndyProp.get(PLAYSTORE_PORT_PROPERTY);

            // A missing or empty port property leaves fixedPort at -1; a non-numeric value makes
            // parseInt throw NumberFormatException.
            if (fixedPortProperty != null && !fixedPortProperty.isEmpty()) {
                fixedPort = Integer.parseInt(fixedPortProperty);
            }

            // A positive fixed port is bound or the call fails; the previous and random ports are
            // tried only when no fixed port is set.
            if (fixedPort > 0) {
                try {
                    mZmqSocket.bind(baseEndpoint + ":" + fixedPort);
                    port = fixedPort;
                } catch (ZMQException e) {
                    String errorString = "Unable to connect to fixed port.";

                    Log.e(TAG, errorString, e);

                    AndyProp.set(PLAYSTORE_ERROR_PROPERTY, errorString + e.toString());

                    throw new AppException(mContext.getString(R.string.connection_failed));
                }
            } else {
                if (mPreviousPort > 0) {
                    try {
                        mZmqSocket.bind(baseEndpoint + ":" + mPreviousPort);
                        port = mPreviousPort;
                    } catch (ZMQException e) {
                        Log.e(TAG, "Unable to connect to previous port", e);
                    }
                }

                // port is still -1 when there was no previous port or binding it failed, for
                // example on the first call, where mPreviousPort is -1 and a random port is bound.
                if (port < 0) {
                    try {
                        port = mZmqSocket.bindToRandomPort(baseEndpoint);
                    } catch (ZMQException e) {
                        AndyProp.set(PLAYSTORE_ERROR_PROPERTY, e.toString());
                        throw new AppException(mContext.getString(R.string.connection_failed));
                    }
                }
            }

            mPreviousPort = port;

            // The bound endpoint is read back, stripped of trailing zero bytes and published so
            // the other side can connect to it.
            playstoreEndpoint = getStringFromZmqByteArray(mZmqSocket.getLastEndpoint().getBytes());
            AndyProp.set(PLAYSTORE_ENDPOINT_PROPERTY, playstoreEndpoint);

        } else if ("1".equals(direction)) {
            // Android need to connect
            String endpoint = AndyProp.get(PLAYSTORE_ENDPOINT_PROPERTY);
            try {
                mZmqSocket.connect(endpoint);
            } catch (ZMQException e) {
                AndyProp.set(PLAYSTORE_ERROR_PROPERTY, e.toString());
                throw new AppException(mContext.getString(R.string.connection_failed));
            }
        } else {
            Log.e(TAG, "Direction is not set");
            throw new AppException(mContext.getString(R.string.connection_failed));
        }
    }

    public synchronized byte[] sendRequest(GeneratedMessage request) throws AppException {
        // mShouldConnect is cleared only after connect returns, so a connect that throws is tried
        // again on the next request.
        if (mShouldConnect) {
            connect();
            mShouldConnect = false;
        }

        Log.d(TAG, "Sending message to Andy");

        mZmqSocket.send(request.toByteArray(), 0);

        Log.d(TAG, "Receiving message from Andy");

        byte[] received;

        // A receive error or a null reply sets mShouldConnect and replaces the socket, so the next
        // request runs connect again on a socket that can send.
        try {
            received = mZmqSocket.recv(0);
        } catch (ZMQException e) {
            // Something just went wrong, rebind at the next request
            mShouldConnect = true;
            renewSocket();

            throw new AppException(mContext.getString(R.string.receive_error), e.getMessage());
        }

        if (received == null) {
            // Something just went wrong, rebind at the next request
            mShouldConnect = true;
            renewSocket();

            throw new AppException(mContext.getString(R.string.null_response));
        }

        Log.d(TAG, "Data received");

        return received;
    }

    private void createSocket() {
        mZmqSocket = mZContext.createSocket(ZMQ.REQ);
        mZmqSocket.setSendTimeOut(SEND_TIMEOUT);
        mZmqSocket.setReceiveTimeOut(RECEIVE_TIMEOUT);
    }

    /**
     * A REQ socket whose reply never came can't send again, so it is closed and a new one takes
     * its place for the next connect.
     */
    private void renewSocket() {
        mZContext.destroySocket(mZmqSocket);
        createSocket();
    }

    private String getStringFromZmqByteArray(byte[] bytes) {
        int i;

        // Scans back from the end for the last non-zero byte: for {'a','b',0,0}, i stops at 1 and
        // two bytes are kept, giving "ab"; an all-zero array ends with i = -1 and gives a string
        // of length zero.
        for (i = bytes.length - 1; i >= 0; i--) {
            if (bytes[i] != 0) {
                // This is the last character
                break;
            }
        }

        // Decoded with the platform default charset.
        return new String(Arrays.copyOf(bytes, i + 1));
    }
}
