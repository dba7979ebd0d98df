// Stand-in for the Pomelo client (a private fork no registry serves): a plain TCP socket, one JSON
// object a line, UTF-8. Requests {"id","route","body"}, replies {"id","body"}, pushes {"route","body"}.
// init() connects and reads on its own thread; the callbacks run on that thread.
package io.socket;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rxaa.df.Func1;

public class PomeloClient {
    private static final int CONNECT_TIMEOUT = 10000;

    public Runnable onConnect;
    public Runnable onDisConnect;
    public Func1<SocketIOException> onError;

    private final String host;
    private final int port;
    private final Socket socket = new Socket();
    private final Map<Integer, DataCallBack> callbacks = new ConcurrentHashMap<Integer, DataCallBack>();
    private final Map<String, List<DataListener>> listeners = new ConcurrentHashMap<String, List<DataListener>>();
    private int reqId = 0;
    private volatile boolean connected = false;
    private volatile boolean silent = false;
    private boolean ended = false;

    public PomeloClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void init() {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "PomeloClient " + host + ":" + port);
        reader.setDaemon(true);
        reader.start();
    }

    public boolean isConnected() {
        return connected && !socket.isClosed();
    }

    public void request(String route, JSONObject msg, DataCallBack cb) {
        int id;
        synchronized (this) {
            id = ++reqId;
        }
        callbacks.put(id, cb);
        try {
            JSONObject req = new JSONObject();
            req.put("id", id);
            req.put("route", route);
            req.put("body", msg == null ? new JSONObject() : msg);
            send(req);
        } catch (Exception e) {
            callbacks.remove(id);
            fail("request " + route + " failed", e);
        }
    }

    public void on(String event, DataListener listener) {
        List<DataListener> list = listeners.get(event);
        if (list == null) {
            list = new CopyOnWriteArrayList<DataListener>();
            listeners.put(event, list);
        }
        list.add(listener);
    }

    /** Closes the connection without calling onDisConnect or onError. */
    public void disconnectNotCallBack() {
        silent = true;
        end();
    }

    private synchronized void send(JSONObject obj) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write((obj.toString() + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private void readLoop() {
        BufferedReader in;
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            connected = true;
        } catch (IOException e) {
            fail("connect " + host + ":" + port + " failed", e);
            return;
        }
        if (onConnect != null && !silent) onConnect.run();
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().length() > 0) dispatch(new JSONObject(line));
            }
        } catch (IOException e) {
            fail("connection lost", e);
            return;
        } catch (JSONException e) {
            fail("bad message", e);
            return;
        }
        if (end() && onDisConnect != null) onDisConnect.run();
    }

    private void dispatch(JSONObject msg) {
        if (msg.has("id")) {
            DataCallBack cb = callbacks.remove(msg.optInt("id"));
            if (cb != null) cb.responseData(msg.optJSONObject("body"));
            return;
        }
        List<DataListener> list = listeners.get(msg.optString("route"));
        if (list == null) return;
        for (DataListener l : list) {
            l.receiveData(new DataEvent(this, msg));
        }
    }

    private void fail(String what, Exception cause) {
        if (end() && onError != null) onError.run(new SocketIOException(what, cause));
    }

    /** Closes the socket once; true when this call closed it and the callbacks are wanted. */
    private synchronized boolean end() {
        connected = false;
        try {
            socket.close();
        } catch (IOException e) {
            // closing anyway
        }
        if (ended) return false;
        ended = true;
        return !silent;
    }
}
