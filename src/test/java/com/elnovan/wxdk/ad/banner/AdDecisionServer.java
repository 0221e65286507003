package com.elnovan.wxdk.ad.banner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.android.app.content.avds.config.ByteUtil;
import com.android.app.content.avds.config.SocketMessage;
import com.elnovan.wxdk.common.SpM;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the ad decision socket server (sdk.adserver.example, the tcp_server of the client
 * config): "ok", then for each new_session the session, the SDK ads set for its ad type ("ad_ty"),
 * "ad_sdk_done" and "ad_api_done", framed as AdSocketClient reads them (8-byte lengths, gzipped body).
 */
public final class AdDecisionServer implements Closeable {
    /** Ads answered per ad type: "insert", "banner", "video"... */
    public final Map<String, List<JSONObject>> ads = new ConcurrentHashMap<>();
    /** The new_session bodies received, in order. */
    public final List<JSONObject> sessions = Collections.synchronizedList(new ArrayList<>());
    private final ServerSocket server;

    /**
     * Puts the device on Wi-Fi, listens on a free port of 127.0.0.1 and names it as the app's ad
     * server in the client config.
     */
    public AdDecisionServer(Context context) throws Exception {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        String address = "sdk.adserver.example:" + server.getLocalPort();
        SpM.putString(context, "ad_client_config", "ad_client_config", new JSONObject().put("strConf",
                new JSONObject().put("tcp_server", address).put("tcp_server_v2", address)).toString());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** One SDK ad entry: platform, placement id, price and parallel group. */
    public AdDecisionServer add(String adType, int plat, String adId, int price) throws Exception {
        ads.computeIfAbsent(adType, k -> Collections.synchronizedList(new ArrayList<>())).add(new JSONObject()
                .put("ty", "sdk").put("id", plat * 100 + price).put("ad_plat", plat).put("ad_id", adId)
                .put("price", price).put("sid", 0).put("out_time", 3000));
        return this;
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            OutputStream out = s.getOutputStream();
            DataInputStream in = new DataInputStream(s.getInputStream());
            out.write("ok".getBytes(StandardCharsets.UTF_8));
            long total = in.readLong();
            byte[] header = new byte[(int) in.readLong()];
            in.readFully(header);
            byte[] body = new byte[(int) (total - header.length)];
            in.readFully(body);
            JSONObject request = SocketMessage.parse(header, body).getBody();
            sessions.add(request);
            String type = request.optString("ad_ty");
            send(out, "new_session", new JSONObject().put("session_id", "s" + sessions.size())
                    .put("tag", type + "_" + request.optString("ad_pos")).put("pull_type", "parallel").put("ty", "v2"));
            for (JSONObject ad : new ArrayList<>(ads.getOrDefault(type, Collections.emptyList()))) {
                send(out, "ad", ad);
            }
            send(out, "ad_sdk_done", null);
            send(out, "ad_api_done", null);
            InputStream rest = s.getInputStream();
            while (rest.read() >= 0) {
                // the client closes when it has both "done" messages
            }
        } catch (Exception ignored) {
        }
    }

    private static void send(OutputStream out, String op, JSONObject body) throws IOException {
        byte[] header = new JSONObject(Collections.singletonMap("op", op)).toString().getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[0];
        if (body != null) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            data = zipped.toByteArray();
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(ByteUtil.toBytes(header.length + data.length));
        frame.write(ByteUtil.toBytes(header.length));
        frame.write(header);
        frame.write(data);
        synchronized (out) {
            out.write(frame.toByteArray());
            out.flush();
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
