// Stand-in for the ad decision socket server that AdSocketClient talks to (sdk.adserver.example:8080) on this machine.
package com.android.server;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Speaks AdSocketClient's protocol: "ok" on connect, then frames of an 8-byte total length, an
 * 8-byte header length, a JSON header {"op":..} and a body of gzipped AES/Base64 JSON. A
 * new_session request is answered with new_session, the sdk "ad"s a test set for its ad type or else
 * one per platform the request lists as supported for it (three per parallel group, dearest first),
 * ad_sdk_done and ad_api_done.
 */
public final class AdDecisionServer implements Closeable {
    private static final String STARTED = "com.android.server.AdDecisionServer.started";
    private static AdDecisionServer instance;

    /** Ads answered per ad type ("insert", "banner", "video"...), set by a test with add. */
    public final Map<String, List<JSONObject>> ads = new ConcurrentHashMap<>();
    /** The body of each new_session request received, in order. */
    public final List<JSONObject> sessions = Collections.synchronizedList(new ArrayList<>());
    private final ServerSocket server;

    private AdDecisionServer() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 8080));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> serve(socket), "ad-decision-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "ad-decision-server");
        accept.setDaemon(true);
        accept.start();
    }

    /** Serves on 127.0.0.1:8080; a copy from an earlier Robolectric sandbox is closed first. */
    public static synchronized AdDecisionServer start() throws IOException {
        if (instance != null) return instance;
        stop();
        instance = new AdDecisionServer();
        System.getProperties().put(STARTED, instance);
        return instance;
    }

    /** As start(), with the device online (on Wi-Fi), as the app's socket client needs it to connect. */
    public static AdDecisionServer start(Context context) throws IOException {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        return start();
    }

    /** One SDK ad entry for the ad type: platform, placement id, price and parallel group. */
    public AdDecisionServer add(String adType, int plat, String adId, int price) throws Exception {
        ads.computeIfAbsent(adType, k -> Collections.synchronizedList(new ArrayList<>())).add(new JSONObject()
                .put("ty", "sdk").put("id", plat * 100 + price).put("ad_plat", plat).put("ad_id", adId)
                .put("price", price).put("sid", 0).put("out_time", 3000));
        return this;
    }

    /** Closes the running server (of any sandbox), so connects are refused. */
    public static synchronized void stop() throws IOException {
        Object earlier = System.getProperties().remove(STARTED);
        if (earlier instanceof Closeable) ((Closeable) earlier).close();
        instance = null;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            OutputStream out = s.getOutputStream();
            out.write("ok".getBytes(StandardCharsets.UTF_8));
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                long total = in.readLong();
                byte[] header = new byte[(int) in.readLong()];
                in.readFully(header);
                byte[] body = new byte[(int) (total - header.length)];
                in.readFully(body);
                String op = new JSONObject(new String(header, StandardCharsets.UTF_8)).optString("op");
                if ("new_session".equals(op)) answer(new JSONObject(AppServer.crypt(false, gunzip(body))), out);
            }
        } catch (Exception e) {
            // the client closed the connection
        }
    }

    private void answer(JSONObject req, OutputStream out) throws Exception {
        sessions.add(req);
        String type = req.optString("ad_ty"), pos = req.optString("ad_pos");
        send(out, "new_session", new JSONObject().put("session_id", UUID.randomUUID().toString())
                .put("tag", type + "_" + pos).put("pull_type", "parallel").put("ty", "v1")
                .put("install_day", 0).put("pool_num", 15).put("pool_time_out", 7500));
        JSONArray plats = req.optJSONArray("support_ad_plat");
        for (JSONObject ad : new ArrayList<>(ads.getOrDefault(type, Collections.emptyList()))) {
            send(out, "ad", ad);
        }
        for (int i = 0; plats != null && !ads.containsKey(type) && i < plats.length(); i++) {
            int plat = plats.getInt(i);
            send(out, "ad", new JSONObject().put("ty", "sdk").put("id", i + 1).put("ad_plat", plat)
                    .put("ad_id", type + "_" + pos + "_" + plat).put("price", 1000 - 10 * i)
                    .put("out_time", 3000).put("sid", i / 3).put("ok_per", 100));
        }
        send(out, "ad_sdk_done", null);
        send(out, "ad_api_done", null);
    }

    private void send(OutputStream out, String op, JSONObject body) throws Exception {
        byte[] header = new JSONObject().put("op", op).toString().getBytes(StandardCharsets.UTF_8);
        byte[] data = body == null ? new byte[0] : gzip(AppServer.crypt(true, body.toString()));
        out.write(ByteBuffer.allocate(16).putLong(header.length + data.length).putLong(header.length).array());
        out.write(header);
        out.write(data);
        out.flush();
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static String gunzip(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
