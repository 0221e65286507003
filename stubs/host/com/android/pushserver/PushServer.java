// Stand-in for the push long-connection server at CommonData.PUSH_HOST:8888 (one JSON message per line, as SocketConnection frames it).
package com.android.pushserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class PushServer implements java.io.Closeable {
    /** Lines the app sent ({"type":..,"content":..}), in order. */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final Semaphore connections = new Semaphore(0);
    private final ServerSocket server = new ServerSocket();
    private volatile Socket client;

    /**
     * Listens on 127.0.0.1:port. Each Robolectric sandbox loads its own copy of this class, so a server that an
     * earlier test left running (kept in the system properties) is closed first.
     */
    public PushServer(int port) throws IOException {
        Object earlier = System.getProperties().put(PushServer.class.getName() + port, this);
        if (earlier instanceof java.io.Closeable) ((java.io.Closeable) earlier).close();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread thread = new Thread(this::serve, "push-server");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                client = socket;
                connections.release();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) {
                    received.add(line);
                }
            } catch (IOException ignored) {
                // the connection ended; wait for the next one
            }
        }
    }

    /** Waits up to ten seconds for the app to (re)connect. */
    public boolean awaitConnection() throws InterruptedException {
        return awaitConnection(10_000);
    }

    public boolean awaitConnection(long millis) throws InterruptedException {
        return connections.tryAcquire(millis, TimeUnit.MILLISECONDS);
    }

    /** Sends {"type": type, "message": message} to the connected app; type is "notification" or "command". */
    public void send(String type, String message) throws IOException {
        OutputStream out = client.getOutputStream();
        out.write(("{\"type\":\"" + type + "\",\"message\":" + message + "}\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Cuts the current connection, as a lost network would. */
    public void drop() throws IOException {
        client.close();
    }

    /** Stops listening and cuts the connection, so that the port is free for another test. */
    @Override
    public void close() throws IOException {
        server.close();
        if (client != null) client.close();
    }
}
