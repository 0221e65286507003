// Stand-in for the app's own servers (the *.appdomain.example hosts, the uuid, IP, update and backup-domain services) on this machine: http on 127.0.0.1:80, https on 127.0.0.1:443.
package com.android.server;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.galtenor.kxqp.util.CommonData;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers each endpoint by its path, in the JSON envelope the app parses ({"code":1,"data":...}),
 * from the request and from what earlier requests stored. Pay answers unpaid; sign-in accepts any
 * well-formed phone and password.
 * {@link #start()} is idempotent per JVM; tests read {@link #calls} and may make a path fail once.
 */
public final class AppServer extends Dispatcher {
    private static final String STARTED = "com.android.server.AppServer.started";
    private static final String KEYS = "com.android.server.AppServer.keys";
    private static final String PASS = "changeit";
    private static AppServer instance;
    private static Closeable closer;

    /** "METHOD host/path" of each request answered, in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> nusers = new ConcurrentHashMap<>();
    private final Map<String, String> uuids = new ConcurrentHashMap<>();
    private final Map<String, Integer> actives = new ConcurrentHashMap<>();
    private final Map<String, Integer> failOnce = new ConcurrentHashMap<>();
    private final Map<String, String> emailCodes = new ConcurrentHashMap<>();
    private final Map<String, String> emailOwners = new ConcurrentHashMap<>();
    /** When each user id first asked for its info (seconds). */
    private final Map<String, Long> registered = new ConcurrentHashMap<>();
    /** The user id of each phone that signed in. */
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** The name each user id was given at its first sign-in, kept when its phone changes. */
    private final Map<String, String> userNames = new ConcurrentHashMap<>();
    /** The phone each device (its aid) last signed in with. */
    private final Map<String, String> signedIn = new ConcurrentHashMap<>();
    /** The last SMS code sent to each phone, as its owner reads it. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(100000);
    /** The cloud-phone plans on sale (CloudOrderInfo JSON); a test may empty it and must restore it. */
    public final List<JSONObject> plans = Collections.synchronizedList(new ArrayList<>());
    /** Orders created, by order id: the request that made each; none is ever marked paid here. */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** The VIP order type each device (its aid) paid for, as the billing service would tell this server: none, unless a test's own call records one. */
    public final Map<String, Integer> vipPaid = new ConcurrentHashMap<>();
    /** The end (ms) of the free VIP trial each user id (the app's rid, "" signed out) is given: none, unless a test's own call sets one. */
    public final Map<String, Long> trials = new ConcurrentHashMap<>();
    /** Cloud slots of each user unique id by space id (ListDTO JSON); a new user gets slot 1, unpaid. */
    private final Map<String, Map<Integer, JSONObject>> spaces = new ConcurrentHashMap<>();
    /** User unique ids whose account was asked to be unblocked. */
    public final List<String> unblocked = Collections.synchronizedList(new ArrayList<>());
    /** Log files uploaded to the log storage, by key. */
    public final Map<String, String> logs = new ConcurrentHashMap<>();
    /** Cloud log events posted (postEvent.php), in order. */
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    /** Releases on the update server (UpdateInfo JSON: pkg, versionCode, versionName, url, md5), newest last; none at first. A test that adds one removes it. */
    public final List<JSONObject> releases = Collections.synchronizedList(new ArrayList<>());
    /** Files on the CDN (a release's APK) by path; none at first. A test that adds one removes it. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The customer-service config (problem ids, titles, contents, manual-service answers); empty at first. A test that fills it empties it. */
    public final JSONObject customerService = new JSONObject();
    /** The cloud_phone_open switch of the ad client config (1 opens the cloud phone); 0 at first. A test that sets it resets it. */
    public volatile int cloudPhoneOpen;
    /** The public ad config's insert_no_ad_style (1 a "remove ads" button under an interstitial, 2 a banner); 0 at first. A test that sets it resets it. */
    public volatile int insertNoAdStyle;
    /** The non-standard ad slots' config (through and gourd pages, own-platform entries); empty at first. A test that fills it empties it. */
    public final JSONObject nonStandard = new JSONObject();
    /** The ad price floors by position ("splash_main", "insert_home", "banner_main"...) of the ad frequency config; empty at first. A test that fills it empties it. */
    public final JSONObject priceList = new JSONObject();
    /** The device ids (userId) of the attestation reports received, in order. */
    public final List<String> gankerReports = Collections.synchronizedList(new ArrayList<>());
    /** When each device id last reported its attestation. */
    private final Map<String, Long> gankerTimes = new ConcurrentHashMap<>();
    private static final long GANKER_TTL = 1800;
    /** The activations and first ad clicks reported to the delivery server ("did/type"), and its launches per device. */
    private final java.util.Set<String> touDone = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> touLaunches = new ConcurrentHashMap<>();
    /** Cloud folder files: "rid/dirId" to directory path to its entries (FileFolderItemData JSON). */
    public final Map<String, Map<String, List<JSONObject>>> folders = new ConcurrentHashMap<>();

    private AppServer() {
        try {
            plans.add(new JSONObject().put("orderType", "112").put("orderId", "cloud_gold_month")
                    .put("orderTitle", "黄金会员").put("orderSubTitle", "8G").put("orderCurrentPrice", "19.9"));
            plans.add(new JSONObject().put("orderType", "113").put("orderId", "cloud_diamond_month")
                    .put("orderTitle", "钻石会员").put("orderSubTitle", "32G").put("orderCurrentPrice", "39.9"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Serves on 127.0.0.1:80 and :443. Each Robolectric sandbox loads its own copy of this class,
     * so the servers of an earlier copy (kept in the system properties) are closed first, and a copy
     * whose servers another copy closed starts them again.
     */
    public static synchronized AppServer start() throws Exception {
        if (instance != null && System.getProperties().get(STARTED) == closer) return instance;
        Object earlier = System.getProperties().get(STARTED);
        if (earlier instanceof Closeable) ((Closeable) earlier).close();
        AppServer server = new AppServer();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        MockWebServer http = new MockWebServer();
        http.setDispatcher(server);
        MockWebServer https = new MockWebServer();
        https.setDispatcher(server);
        https.useHttps(sslContext().getSocketFactory(), false);
        // Another test JVM on this machine may hold the ports for a while: wait up to 5 minutes.
        for (int tries = 0; ; tries++) {
            try {
                http.start(local, 80);
                https.start(local, 443);
                break;
            } catch (java.net.BindException e) {
                http.close();
                https.close();
                if (tries >= 300) throw e;
                http = new MockWebServer();
                http.setDispatcher(server);
                https = new MockWebServer();
                https.setDispatcher(server);
                https.useHttps(sslContext().getSocketFactory(), false);
                Thread.sleep(1000);
            }
        }
        MockWebServer httpServer = http, httpsServer = https;
        closer = () -> {
            httpServer.close();
            httpsServer.close();
        };
        System.getProperties().put(STARTED, closer);
        instance = server;
        return server;
    }

    /** The next request to a path ending in {@code pathEnd} answers HTTP 500. */
    public void failNext(String pathEnd) {
        failOnce.put(pathEnd, 1);
    }

    /**
     * A key pair and self-signed certificate for every host of the hosts file, made by the JDK's
     * keytool at run time; the JVM is told to trust it (javax.net.ssl.trustStore).
     */
    private static SSLContext sslContext() throws Exception {
        String made = System.getProperty(KEYS);
        File keys = made != null ? new File(made) : new File(Files.createTempDirectory("appserver").toFile(), "server.p12");
        if (made == null) makeKeys(keys);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Makes the keys and points the JVM's trust store at them, before anything opens a TLS connection. */
    public static void trust() throws Exception {
        if (System.getProperty(KEYS) == null) {
            makeKeys(new File(Files.createTempDirectory("appserver").toFile(), "server.p12"));
        }
    }

    private static void makeKeys(File keys) throws Exception {
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String host : new String(Files.readAllBytes(Paths.get(System.getProperty("jdk.net.hosts.file",
                "src/test/resources/hosts"))), StandardCharsets.UTF_8).trim().split("\\s+")) {
            if (!host.matches("[0-9.]+")) san.append(",dns:").append(host);
        }
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=appdomain.example", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", PASS, "-keypass", PASS).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("appserver", ks.getCertificate("server"));
        File trustFile = new File(keys.getParentFile(), "trust.p12");
        try (FileOutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, PASS.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty(KEYS, keys.getPath());
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String host = request.getHeader("Host") != null ? request.getHeader("Host") : request.getHeader(":authority");
        calls.add(request.getMethod() + " " + host + path);
        for (String end : failOnce.keySet()) {
            if (path.endsWith(end) && failOnce.remove(end) != null) {
                return new MockResponse().setResponseCode(500).setBody("{\"code\":0,\"msg\":\"server error\"}");
            }
        }
        try {
            // In-house ad pictures, and the ad SDK stand-ins' pictures (img.adsdk.example/<sdk>/<ad id>.png).
            if (path.startsWith("/adService/img/") || "img.adsdk.example".equals(host)) return new MockResponse().setHeader("Content-Type", "image/png").setBody(new okio.Buffer().write(png()));
            if ("cdn.appdomain.example".equals(host) && files.containsKey(path)) return new MockResponse().setBody(new okio.Buffer().write(files.get(path)));
            Object data = answer(path, url, request);
            if (data == null) return new MockResponse().setResponseCode(404).setBody("{\"code\":0,\"msg\":\"no such endpoint\"}");
            if (data instanceof String) return new MockResponse().setBody((String) data);
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(data.toString());
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400).setBody("{\"code\":0,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}");
        }
    }

    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("code", 1).put("data", data == null ? JSONObject.NULL : data);
    }

    /** The device-user header the app sends: Base64 of its device JSON. */
    private static JSONObject device(RecordedRequest request) {
        try {
            return new JSONObject(new String(Base64.getDecoder().decode(request.getHeader("device-user")), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private Object answer(String path, HttpUrl url, RecordedRequest request) throws Exception {
        String body = request.getBody().readUtf8();
        switch (path) {
            case "/ad/adPubConfig.php": {
                // A GET asks for the public ad config: the splash ends into the main screen (jump type 1).
                if ("GET".equals(request.getMethod())) return ok(new JSONObject().put("jump_type", 1).put("insert_no_ad_style", insertNoAdStyle));
                // Ad frequency: a user active on one day at most is "new" and sees ads less often.
                JSONObject post = new JSONObject(body);
                boolean fresh = post.optInt("activeDays") <= 1;
                int gap = fresh ? 120 : 60;
                JSONObject insert = new JSONObject(), splash = new JSONObject();
                for (String slot : new String[]{"main", "app", "short", "home", "switch", "cache", "notify"}) {
                    insert.put(slot + "_time", gap).put(slot + "_min", gap / 2).put(slot + "_jump", 3);
                    if (!slot.equals("cache")) splash.put(slot + "_time", gap * 2).put(slot + "_min", gap);
                }
                JSONArray blacklist = post.optJSONArray("multiPkgList");
                return ok(new JSONObject().put("user_tag", fresh ? "new_user" : "old_user")
                        .put("time", new JSONObject().put("insert", insert).put("splash", splash))
                        .put("price_list", priceList).put("default_plats", new JSONArray())
                        .put("blacklist", blacklist == null ? new JSONArray() : blacklist));
            }
            case "/ad/adAllPubConfig.php":
                return ok(new JSONObject().put("show", new JSONObject()
                        .put("new_user", parseInt(url.queryParameter("activeDays")) <= 1)));
            case "/adService/ad/materialCnt":
                // In-house ad detail of a placement: its image here, at most 3 shows a day, a 5 s splash.
                return ok(new JSONObject().put("img_url", "http://cdn.appdomain.example/adService/img/"
                        + url.queryParameter("ad_id") + ".png").put("show_times", 3).put("show_time", 5));
            case "/ad/adResult.php":
                return ok(new JSONObject());
            case "/ad/autoPubCnt.php":
            case "/ad/comAutoPubCnt.php":
                // The ad decision socket is named here, so no run dials AdSocketClient's fixed IP.
                return ok(new JSONObject().put("intConf", new JSONObject().put("cloud_phone_open", cloudPhoneOpen))
                        .put("strConf", new JSONObject().put("tcp_server", "sdk.adserver.example:8080")
                                .put("tcp_server_v2", "sdk.adserver.example:8080")));
            case "/ad/adAppIds.php":
                return ok(new JSONObject());
            case "/ad/adPlatNames.php":
                return ok(new JSONObject().put("plat_name", new JSONArray()));
            case "/config/wechatTips.php":
                return ok(null);
            case "/config/localAppDefend.php": {
                String tag = url.queryParameter("tag");
                return ok(new JSONObject().put("tag", tag == null || tag.isEmpty() ? "default" : tag));
            }
            case "/apiservice/goods/payType":
                return ok(new JSONObject());
            case "/apiservice/ad/weekNoAd":
                return ok(null);
            case "/adStatisService/adSdkImg":
                return ok(null);
            case "/apiservice/user/vipStatus":
                // Pay answers unpaid: no purchase is ever recorded here.
                return ok(new JSONObject().put("da_purchased_vip", "0").put("da_membership_order", "0"));
            case "/acqservice/report/act": {
                // Client activity: counts the reports of each nuser id the header names.
                String id = device(request).optString("nuser_id", "");
                return ok(new JSONObject().put("nuser_id", id).put("count", actives.merge(id, 1, Integer::sum)));
            }
            case "/get_ip.php":
                String forwarded = request.getHeader("X-Forwarded-For");
                return new JSONObject().put("ip", forwarded != null ? forwarded : "127.0.0.1");
            case "/apiservice/nuser/get": {
                // New-user id: one id per device id; a device seen before gets its id back as old user.
                // Its channel and sub-channel are those of the app asking (its params' chid, subchid).
                String did = String.valueOf(url.queryParameter("did"));
                boolean fresh = !nusers.containsKey(did);
                String id = nusers.computeIfAbsent(did, d -> "N" + nextId.incrementAndGet());
                JSONObject params = new JSONObject(String.valueOf(url.queryParameter("params")));
                return ok(new JSONObject().put("nuser_id", id).put("nuserid_is_new", fresh ? "新用户" : "老用户")
                        .put("nuserid_channel", params.optString("chid")).put("nuserid_sub_channel", params.optString("subchid"))
                        .put("sys_device_id", did).put("server_timestamp", System.currentTimeMillis() / 1000));
            }
            case "/gw/user/getUUID": {
                JSONObject req = new JSONObject(body);
                String key = req.optString("androidId") + "/" + req.optString("oaid") + "/" + req.optString("aid");
                return ok(new JSONObject().put("uuid", uuids.computeIfAbsent(key, k -> UUID.randomUUID().toString())));
            }
            case "/gw/user/updateUUIDInfo":
                return ok(null);
            case "/apiservice/ganker/timestamp": {
                // The server's time, the report interval (s), and whether this device must report now (none within it).
                Long last = gankerTimes.get(ganker(body).optString("userId"));
                boolean due = last == null || System.currentTimeMillis() - last > GANKER_TTL * 1000;
                return ganker(new JSONObject().put("timestamp", System.currentTimeMillis()).put("ttl", GANKER_TTL).put("now", due ? 1 : 0));
            }
            case "/apiservice/ganker/report": {
                String userId = ganker(body).optString("userId");
                gankerTimes.put(userId, System.currentTimeMillis());
                gankerReports.add(userId);
                return ganker(new JSONObject().put("ttl", GANKER_TTL));
            }
            case "/project/controller/tou/ReportDo.php": {
                // Activation (type 1) or first ad click (type 2) of a device: accepted, new the first time.
                JSONObject req = new JSONObject(body);
                return ok(new JSONObject().put("type", req.optInt("type")).put("new", touDone.add(req.optString("did") + "/" + req.optInt("type"))));
            }
            case "/project/controller/tou/ReportAct.php": {
                // A launch: counts the launches reported for the device.
                String did = new JSONObject(body).optString("did");
                return ok(new JSONObject().put("did", did).put("count", touLaunches.merge(did, 1, Integer::sum)));
            }
            case "/backup/domain/v1":
                // Every app host is served here, so the backup domain is the origin domain.
                return ok(new JSONObject().put("domain", "appdomain.example").put("persistence", false));
            case "/dm.json":
                return new JSONObject().put("domain", "appdomain.example");
            case "/emailCode.php": {
                // Email code: a fresh code per email, kept to be checked at bind time; sent back
                // AES-encrypted as the app reads it.
                JSONObject req = new JSONObject(plain(body));
                String email = req.optString("email");
                String owner = emailOwners.get(email);
                if ("1".equals(req.optString("check")) && owner != null && !owner.equals(req.optString("aid"))) {
                    return crypt(true, new JSONObject().put("success", 3).put("msg", "email already bound").toString());
                }
                String code = String.valueOf(100000 + Math.abs(UUID.randomUUID().hashCode()) % 900000);
                emailCodes.put(email, code);
                return crypt(true, new JSONObject().put("success", 1).put("code", code).toString());
            }
            case "/bindEmailPhone.php": {
                // Bind: an email with a code sent binds to the device's aid; an empty one unbinds.
                JSONObject req = new JSONObject(plain(body));
                String email = req.optString("data"), aid = req.optString("aid");
                if ("phone".equals(req.optString("bz"))) {
                    // A phone binds with the last code sent to it.
                    if (!req.optString("code").equals(smsCodes.get(email))) return new JSONObject().put("code", 2).put("msg", "wrong code for " + email);
                    // The account the device signed in to moves to the new phone, unless that phone has an account of its own.
                    String from = String.valueOf(signedIn.get(aid)), owner = accounts.get(email);
                    if (owner != null && !owner.equals(accounts.get(from))) return new JSONObject().put("code", 2).put("msg", email + " has its own account");
                    String id = accounts.remove(from);
                    if (id != null) accounts.put(email, id);
                    signedIn.put(aid, email);
                    return new JSONObject().put("code", 1).put("phone", email);
                }
                if (email.isEmpty()) {
                    emailOwners.values().remove(aid);
                    return new JSONObject().put("code", 1).put("email", "");
                }
                if (!emailCodes.containsKey(email)) return new JSONObject().put("code", 2).put("msg", "no code sent to " + email);
                emailOwners.values().remove(aid);
                emailOwners.put(email, aid);
                return new JSONObject().put("code", 1).put("email", email);
            }
            case "/apiservice/user/verifyPhone": {
                // Sign-in: a well-formed phone and password sign in to the phone's account, made at its first sign-in.
                JSONObject req = new JSONObject(plain(body));
                String phone = req.optString("phone"), pwd = req.optString("pwd");
                if (!phone.matches("1\\d{10}") || pwd.length() < 6 || pwd.length() > 16) {
                    return new JSONObject().put("code", 0).put("msg", "malformed phone or password");
                }
                String id = accounts.computeIfAbsent(phone, p -> String.valueOf(nextId.incrementAndGet()));
                signedIn.put(device(request).optString("aid"), phone);
                return ok(new JSONObject().put("userId", id).put("userName", userNames.computeIfAbsent(id, i -> "user" + phone.substring(7))).put("phone", phone));
            }
            case "/userduplicate.php": {
                // The account's info as kept here: the name and phone the app sent, registered when first asked.
                JSONObject req = new JSONObject(plain(body));
                registered.putIfAbsent(req.optString("userId"), System.currentTimeMillis() / 1000);
                return crypt(true, new JSONObject().put("data", new JSONObject().put("user_name", req.optString("userName"))
                        .put("phone_num", req.optString("phone")).put("reg_time", registered.get(req.optString("userId")))).toString());
            }
            case "/sendmsgnew.php": {
                // SMS code: a fresh code per phone, kept to be checked at bind time; sent back AES-encrypted.
                JSONObject req = new JSONObject(plain(body));
                String code = String.valueOf(100000 + Math.abs(UUID.randomUUID().hashCode()) % 900000);
                smsCodes.put(req.optString("phone"), code);
                return crypt(true, new JSONObject().put("status", "1").put("flag", "0").put("code", code).toString());
            }
            case "/chkversion.php": {
                // The newest release of the package asking; {} when there is none.
                String pkg = new JSONObject(body).optString("pkg");
                synchronized (releases) {
                    for (int i = releases.size() - 1; i >= 0; i--) {
                        if (pkg.equals(releases.get(i).optString("pkg"))) return releases.get(i);
                    }
                }
                return new JSONObject();
            }
            case "/adIconList.php":
                synchronized (nonStandard) {
                    return ok(new JSONObject(nonStandard.toString()));
                }
            case "/customer.php":
                synchronized (customerService) {
                    return ok(new JSONObject(customerService.toString()));
                }
            case "/apiservice/goods/priceList":
                return ok(new JSONArray(new ArrayList<>(plans)));
            case "/apiservice/pay/order/create": {
                // An order for a plan on sale at its price; the order string is for the billing
                // service, which is never told it was paid from here.
                JSONObject req = new JSONObject(body);
                JSONObject plan = null;
                for (JSONObject p : new ArrayList<>(plans)) {
                    if (p.optString("orderId").equals(req.optString("orderId"))) plan = p;
                }
                if (plan == null || !plan.optString("orderCurrentPrice").equals(req.optString("money"))) {
                    return new JSONObject().put("code", 0).put("msg", "no such plan at this price");
                }
                String id = "CO" + nextId.incrementAndGet();
                orders.put(id, req);
                return ok(new JSONObject().put("orderId", id).put("orderInfo", "out_trade_no=" + id
                        + "&total_amount=" + plan.optString("orderCurrentPrice") + "&subject=" + req.optString("title")));
            }
            case "/apiservice/user/clouduserinfo": {
                // The user's slots as stored: unpaid (no end time) unless a test paid one through slot().
                JSONObject req = new JSONObject(body);
                String uqid = req.optString("uqid");
                if (req.optInt("unblock") == 1) unblocked.add(uqid);
                JSONArray list = new JSONArray();
                for (JSONObject slot : userSpaces(uqid).values()) list.put(slot);
                // Pre-launch (a session started ahead of the player) is on while slot 1 is paid.
                JSONObject first = userSpaces(uqid).get(1);
                boolean preLaunch = first != null && first.optLong("endTime") > System.currentTimeMillis() / 1000;
                return ok(new JSONObject().put("list", list).put("serverTime", System.currentTimeMillis() / 1000)
                        .put("preLaunch", preLaunch ? 1 : 0)
                        .put("c_rid", cRid(uqid)));
            }
            case "/deleteSpace.php": {
                // The cloud API's envelope: code 0 is done. The user is found by the c_rid given out
                // with the slots; local uid n is space n + 1.
                JSONObject req = new JSONObject(body);
                for (String uqid : spaces.keySet()) {
                    if (cRid(uqid) == req.optInt("rid") && userSpaces(uqid).remove(req.optInt("uid") + 1) != null) {
                        return new JSONObject().put("code", 0);
                    }
                }
                return new JSONObject().put("code", 1).put("msg", "no such space");
            }
            case "/getUploadToken.php": {
                // A log-upload token for the session token id; the cloud API's envelope: code 0 is done.
                String id = new JSONObject(body).optString("token_id");
                return new JSONObject().put("code", 0).put("data", new JSONObject().put("token", "UT-" + id)
                        .put("key_prefix", "logs/" + id + "/").put("upload", "https://log.appdomain.example/upload"));
            }
            case "/requestEngine.php": {
                // An engine on this machine for the user's slot, with a token for that slot.
                JSONObject req = new JSONObject(body);
                String token = "ET-" + req.optInt("rid") + "-" + req.optInt("uid");
                return new JSONObject().put("code", 0).put("data", new JSONObject().put("ip", "127.0.0.1").put("port", "10355")
                        .put("wanIP", "127.0.0.1").put("tokenId", token).put("tokenInfo", new JSONObject().put("token", token))
                        .put("startParams", new JSONObject().put("video_switch_account_unban", 0).put("video_switch_start_cloud_direct", 0)));
            }
            case "/upload": {
                // The log storage at the token's upload address: a form (token, key, file); a token is good for its key prefix.
                Map<String, String> form = new java.util.HashMap<>();
                String boundary = request.getHeader("Content-Type").replaceAll(".*boundary=", "");
                for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
                    int split = part.indexOf("\r\n\r\n");
                    if (split < 0) continue;
                    String name = part.substring(0, split).replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
                    form.put(name, part.substring(split + 4, part.length() - 2));
                }
                String key = form.get("key");
                if (key == null || !key.startsWith("logs/" + String.valueOf(form.get("token")).replaceFirst("^UT-", "") + "/")) {
                    throw new IllegalArgumentException("token not good for " + key);
                }
                logs.put(key, form.get("file"));
                return new JSONObject().put("key", key);
            }
            case "/postEvent.php":
                events.add(new JSONObject(body));
                return new JSONObject().put("code", 0);
            case "/showDir.php": {
                // A folder's entries, AES-encrypted both ways; a slot's storage starts with a DCIM folder and a file.
                JSONObject req = new JSONObject(plain(body));
                List<JSONObject> entries = folder(req.optInt("rid") + "/" + req.optInt("dirId")).get(req.optString("dir"));
                JSONArray data = new JSONArray(entries == null ? new ArrayList<>() : new ArrayList<>(entries));
                return crypt(true, new JSONObject().put("code", 0).put("data", data).toString());
            }
            case "/deleteFile.php": {
                JSONObject req = new JSONObject(body);
                List<JSONObject> entries = folder(req.optInt("rid") + "/" + req.optInt("dirId")).get(req.optString("dir"));
                JSONArray names = req.optJSONArray("names");
                if (entries == null || names == null) return new JSONObject().put("code", 1).put("msg", "no such dir");
                for (int i = 0; i < names.length(); i++) {
                    String name = names.getString(i);
                    entries.removeIf(e -> name.equals(e.optString("name")));
                }
                return new JSONObject().put("code", 0);
            }
            case "/popUpTrial.php": {
                // The user's free trial, AES-encrypted as the app reads it: status 1 with its end, else 0, none.
                Long end = trials.get(new JSONObject(plain(body)).optString("uid"));
                JSONObject trial = new JSONObject().put("status", end == null ? 0 : 1);
                return crypt(true, (end == null ? trial : trial.put("trial_endTime", end)).toString());
            }
            case "/alipayregrequest.php": {
                // The device's pay state, AES-encrypted as the app reads it: status 2 (a member) with the
                // type of the VIP order its aid paid for, else 0, unpaid.
                Integer type = vipPaid.get(new JSONObject(plain(body)).optString("aid"));
                JSONObject alipay = new JSONObject().put("status", type == null ? 0 : 2);
                return crypt(true, new JSONObject().put("alipay", type == null ? alipay : alipay.put("type", type)).toString());
            }
            default:
                return null;
        }
    }

    /**
     * The attestation's crypto: a request is JSON, AES with the key both sides make from the app's seed; an answer is
     * JSON, AES with the app's response key.
     */
    private static JSONObject ganker(String request) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        String pre = md5("KEY_SEED_PLACEHOLDER");
        String mix = md5(pre.substring(0, 3) + "_" + pre.substring(pre.length() - 4));
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec((mix.substring(0, 8) + mix.substring(24)).getBytes(StandardCharsets.UTF_8), "AES"));
        return new JSONObject(new String(cipher.doFinal(Base64.getDecoder().decode(request)), StandardCharsets.UTF_8));
    }

    private static String ganker(JSONObject answer) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("RESPONSE_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(answer.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** AES as the app's SpAesStore does it, with the app's key, as Base64 text (also the ad decision server's). */
    static String crypt(boolean encrypt, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                new SecretKeySpec(CommonData.AESKey.getBytes(StandardCharsets.UTF_8), "AES"));
        if (encrypt) return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }

    /** A request body decrypted; a body that is not encrypted is taken as is. */
    private static String plain(String body) {
        try {
            return crypt(false, body);
        } catch (Exception e) {
            return body;
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private Map<Integer, JSONObject> userSpaces(String uqid) {
        return spaces.computeIfAbsent(uqid, u -> {
            Map<Integer, JSONObject> slots = new java.util.concurrent.ConcurrentSkipListMap<>();
            slots.put(1, newSlot(1));
            return slots;
        });
    }

    /** An unpaid slot with its own folder (dirId). */
    private JSONObject newSlot(int spaceId) {
        try {
            return new JSONObject().put("spaceId", spaceId).put("endTime", 0).put("spaceAttr", 0)
                    .put("dirId", nextId.incrementAndGet()).put("vipFlag", 0).put("vipFlagDesc", "普通会员").put("storageSize", "2G");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored slot of a user (made unpaid when new): a test's own call may pay it (endTime, vipFlag). */
    public JSONObject slot(String uqid, int spaceId) {
        return userSpaces(uqid).computeIfAbsent(spaceId, this::newSlot);
    }

    private Map<String, List<JSONObject>> folder(String key) {
        return folders.computeIfAbsent(key, k -> {
            Map<String, List<JSONObject>> dirs = new ConcurrentHashMap<>();
            long now = System.currentTimeMillis() / 1000;
            try {
                dirs.put("/", Collections.synchronizedList(new ArrayList<>(java.util.Arrays.asList(
                        new JSONObject().put("name", "DCIM").put("type", "dir").put("subFileCount", 1),
                        new JSONObject().put("name", "a.txt").put("type", "txt").put("size", 12).put("time", now)))));
                dirs.put("/DCIM/", Collections.synchronizedList(new ArrayList<>(Collections.singletonList(
                        new JSONObject().put("name", "b.jpg").put("type", "jpg").put("size", 2048).put("time", now)))));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return dirs;
        });
    }

    private static int cRid(String uqid) {
        return Math.abs(uqid.hashCode() % 100000);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /** A small image for the ad picture URLs. */
    private static byte[] png() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The reports of client activity received for a nuser id. */
    public int activeReports(String nuserId) {
        return actives.getOrDefault(nuserId, 0);
    }

    /** The nuser id given to a device id, or null. */
    public String nuserId(String did) {
        return nusers.get(did);
    }
}
