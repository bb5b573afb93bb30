/*
 * Keeps one TCP link to the bot as an enum singleton. connect(address, port) closes any current
 * socket, stores the target and starts a reader thread running the private connect(). That method
 * opens the socket, sends the setup command (plus YES_CODE on a first connection), then reads
 * lines until disconnectSignal is set. send writes each command on a thread of its own, restarting
 * the reader and waiting while the link is down. Every event passes through publishData, which
 * hands all callbacks a DataObject on the main thread, coded 200 for received, 100 for sent and
 * 300 for status.
 */
package me.kazan.radabot;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

import me.kazan.radabot.callback.ResultCallback;

public enum WifiSocketTask {
    INSTANCE;
    private Socket socket;
    private BufferedReader inStream = null;
    private OutputStream outStream = null;

    /**
     * This flag is false only while a link is up, and isConnected returns its negation. Setting it
     * ends the read loop once the current readLine returns.
     */
    private boolean disconnectSignal = false;
    // The thread running connect(), which reads until the link drops.
    private Thread reader;

    private List<ResultCallback<DataObject>> callbacks = new ArrayList<>();

    private String address;
    private int port;

    public static final int SOCKET_RX_CODE = 200;
    public static final int SOCKET_TX_CODE = 100;
    public static final int SOCKET_ST_CODE = 300;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Holds the time of the latest send call. The read loop reports a timeout when a line arrives
     * more than 200 s later, for example a last send at 0 and a line at 200001 ms.
     */
    private long idle;
    /**
     * connect(address, port) sets this flag and the first successful send clears it. It picks the
     * Connected branch, which also sends YES_CODE.
     */
    private boolean firstConnected = true;

    public static WifiSocketTask getInstance() {
        return INSTANCE;
    }

    private void connect() {
        if (!isConnected()) {
            try {
                int timeout = 5000;
                socket = new Socket();
                // This is kept apart from the field because a later connect(address, port)
                // replaces the field. That way this thread checks and closes only its own socket.
                Socket current = socket;
                SocketAddress socketAddress = new InetSocketAddress(address, port);
                socket.connect(socketAddress, timeout);
                inStream = new BufferedReader(
                        new InputStreamReader(socket.getInputStream()));
                outStream = socket.getOutputStream();
                if (socket.isConnected()) {
                    disconnectSignal = false;
                    // The sends run on their own threads and wait on isConnected, which is already
                    // true here. The 500 ms pause separates the setup write from the YES write.
                    if (firstConnected) {
                        Thread.sleep(1000);
                        publishData(SOCKET_ST_CODE, "[STATUS] Connected!", "");
                        send(Config.SETUP_CODE);
                        Thread.sleep(500);
                        send(Config.YES_CODE);
                    } else {
                        Thread.sleep(100);
                        publishData(SOCKET_ST_CODE, "[STATUS] Reconnected!", "");
                        send(Config.SETUP_CODE);
                    }
                    while (!disconnectSignal) {
                        try {
                            String data = inStream.readLine();
                            // null is the end of the stream: the bot closed its end, which is
                            // a receive error like any other.
                            if (data == null) {
                                throw new EOFException();
                            }
                            if (!TextUtils.isEmpty(data)) {
                                publishData(SOCKET_RX_CODE, "[RX] " + data, data);
                            }
                            // The check runs only after readLine returns, so a link that receives
                            // nothing never hits this timeout.
                            if (System.currentTimeMillis() - idle > 200 * 1000) {
                                publishData(SOCKET_ST_CODE, "[STATUS] Timeout. Disconnected!", "");
                                disconnectSignal = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A socket closed by connect(address, port) is an expected exit: it
                            // gets no error status and leaves the new connection's state alone.
                            if (current.isClosed()) {
                                break;
                            }
                            publishData(SOCKET_ST_CODE, "[STATUS] Receive data error", "");
                            disconnectSignal = true;
                        }
                    }
                    // The link is down, so this end of it is closed too.
                    current.close();
                } else {
                    disconnectSignal = true;
                    publishData(SOCKET_ST_CODE, "[STATUS] Can not connect.", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
                disconnectSignal = true;
                publishData(SOCKET_ST_CODE, "[STATUS] Open socket error", "");
            }
        } else {
            publishData(SOCKET_ST_CODE, "[STATUS] Already connected.", "");
        }
    }

    /**
     * Synchronized on INSTANCE, the same lock send takes before restarting the reader. Closing the
     * old socket first makes that reader's readLine throw and exit through the isClosed break. On
     * the first call socket is null, and the resulting exception is ignored.
     */
    public synchronized void connect(String address, int port) {
        try {
            socket.close();
        } catch (Exception e) {
            //ignore
        }
        String data = "Connecting to " + address + ":" + port;
        publishData(SOCKET_ST_CODE, "[STATUS] " + data, data);
        firstConnected = true;
        this.address = address;
        this.port = port;
        disconnectSignal = true;
        startReader();
    }

    /**
     * Runs connect() on a thread of its own, kept in reader.
     */
    private void startReader() {
        (reader = new Thread(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        })).start();
    }

    public boolean isConnected() {
        try {
            return !disconnectSignal;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void send(final String data) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // connect() only returns once the link drops, so it runs on a thread of its
                    // own, one at a time, and this send waits until it has connected.
                    synchronized (INSTANCE) {
                        // Checked under the lock so that two sends arriving while the link is down
                        // start only one reader.
                        if (!isConnected() && (reader == null || !reader.isAlive())) {
                            startReader();
                        }
                    }
                    // The wait ends when the link is up or the reader thread has died. After a
                    // failed connect, the write below throws and reports a send error.
                    while (!isConnected() && reader.isAlive()) {
                        Thread.sleep(10);
                    }
                    outStream.write(data.getBytes());
                    outStream.write('\n');
                    publishData(SOCKET_TX_CODE, "[TX] " + data, data);
                    // Any successful write clears firstConnected, so a later reconnect sends only
                    // the setup command.
                    firstConnected = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    publishData(SOCKET_ST_CODE, "[STATUS] Send data error" + data, data);
                    disconnectSignal = true;
                }
            }
        })).start();
        // Set on the calling thread at call time, before the write happens.
        idle = System.currentTimeMillis();
    }

    /**
     * Registering the same callback twice delivers every event twice.
     */
    public void setEventCallback(ResultCallback callback) {
        callbacks.add(callback);
    }

    public void removeEventCallback(ResultCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Posting to the main looper runs every callback on the UI thread, in posting order. Null
     * entries in the list are skipped.
     */
    private void publishData(final int code, final String message, final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DataObject dataObject = new DataObject(code, message, data);
                for (ResultCallback callback : callbacks) {
                    if (callback != null) {
                        callback.onResult(dataObject);
                    }
                }
            }
        });
    }

    public static class DataObject {
        @SerializedName("code")
        int code;

        @SerializedName("message")
        String message;

        @SerializedName("data")
        String data;

        public DataObject(int code, String message, String data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        /**
         * Parses data as JSON into clazz with Gson. Any parse exception is swallowed and null is
         * returned.
         */
        public <T> T getData(Class<T> clazz) {
            T object = null;
            try {
                object = new Gson().fromJson(data, clazz);
            } catch (Exception e) {
                //ignore
            }
            return object;
        }
    }
}
