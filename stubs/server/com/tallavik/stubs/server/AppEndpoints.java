/*
 * Stands in for the band app's own servers (the band API, the settings store, the upload ticket
 * service and its storage bucket, the firmware catalogue, the apps catalogue and the OAuth calls
 * of the third-party authorization), on the same loopback StubServer as the account endpoints.
 * Callers are the app's Volley requests in nabuutility/network; the app sends them here through
 * the server_base_url setting, which keeps each request's path and query.
 * <p>
 * What a signed-in user stores (band settings, the social app list, uploads, handshakes, the
 * emulator switches, granted clients) is kept per user and returned; push device tokens are kept per
 * user. The QQ token is a plain stand-in that only answers.
 */
package com.tallavik.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves the app's server calls from in-memory maps. register() puts the route table on the shared
 * StubServer. Each handler checks the Emily or Bearer header against SdkEndpoints, reads the path,
 * query or body, updates the caller's UserData and answers in JSON or XML. Uploads run in a fixed
 * order: a ticket from /5/upload/get records a StoredObject, the bucket POST fills in its data and
 * MD5, and notify_upload accepts only a matching key, bucket and ETag. uploads(), handshakes() and
 * deviceTokens() read the results back for tests.
 */
public final class AppEndpoints {

    /** The one module name the app looks for in the module list. */
    static final String FIRMWARE_MODULE = "nabu firmware";

    static final class Band {
        String bandId;
        String serialNumber = "";
        String name = "";
        String model = "";
        long lastDataTime;
    }

    /** What the server keeps for one user. */
    static final class UserData {
        final Map<String, String> bandSettings = new ConcurrentHashMap<>();
        final Map<String, String> appSettings = new ConcurrentHashMap<>();
        final Map<String, Band> bands = new ConcurrentHashMap<>();
        final List<Map<String, String>> handshakes = new ArrayList<>();
        final List<Map<String, String>> syncNotifies = new ArrayList<>();
        final List<Map<String, String>> uploads = new ArrayList<>();
        final Map<String, Boolean> emulator = new ConcurrentHashMap<>();
        final Map<String, String> grants = new ConcurrentHashMap<>();
        /** Push device tokens sent by the app: token to store. */
        final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
        String sleepStart;
        String sleepStop;
        String timezone;
    }

    /** An issued upload ticket and, once posted, the stored object. */
    static final class StoredObject {
        final String userId;
        final String key;
        byte[] data;
        String md5;

        StoredObject(String userId, String key) {
            this.userId = userId;
            this.key = key;
        }
    }

    static final class Firmware {
        final String version;
        final byte[] data;
        final String md5;

        Firmware(String version, byte[] data) {
            this.version = version;
            this.data = data;
            this.md5 = md5Hex(data);
        }
    }

    static final Map<String, UserData> users = new ConcurrentHashMap<>();
    static final Map<String, StoredObject> objects = new ConcurrentHashMap<>();
    /** Third-party tokens handed out by /misoauth: refresh token to user id. */
    static final Map<String, String> clientRefreshTokens = new ConcurrentHashMap<>();
    static final Firmware firmware = new Firmware("1.0.0", "band firmware 1.0.0".getBytes(StandardCharsets.UTF_8));
    static final String BUCKET = "band-data";
    private static final byte[] SIGNING_KEY = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    private static final AtomicInteger handshakeIds = new AtomicInteger(1);
    /** The account endpoints whose users, sessions and OAuth tokens these endpoints accept. */
    static SdkEndpoints accounts;

    /** The apps catalogue: id, client id, name, package. */
    static final String[][] APPS = {
            {"1", "band_steps", "Step Board", "com.example.stepboard"},
            {"2", "band_sleep", "Sleep Diary", "com.example.sleepdiary"},
            {"3", "band_social", "Social Hub", "com.example.socialhub"},
    };

    private AppEndpoints() {
    }

    /** The app's routes, built once per class loader. */
    private static final Map<String, HttpHandler> ROUTES = new LinkedHashMap<>();

    static {
        ROUTES.put("/api/band_setting/", AppEndpoints::bandSetting);
        ROUTES.put("/api/setting/", AppEndpoints::appSetting);
        ROUTES.put("/api/band/", AppEndpoints::band);
        ROUTES.put("/api/handshake", AppEndpoints::handshake);
        ROUTES.put("/api/upload/", AppEndpoints::uploadNotify);
        ROUTES.put("/5/upload/get", AppEndpoints::uploadTicket);
        ROUTES.put("/bucket/", AppEndpoints::bucketPost);
        ROUTES.put("/5/product/get", AppEndpoints::product);
        ROUTES.put("/firmware/", AppEndpoints::firmwareFiles);
        ROUTES.put("/apps", AppEndpoints::apps);
        ROUTES.put("/api/icon/", AppEndpoints::icon);
        ROUTES.put("/api/device_token", AppEndpoints::deviceToken);
        ROUTES.put("/api/emulator/", AppEndpoints::emulator);
        ROUTES.put("/api/timezone.json", AppEndpoints::timezone);
        ROUTES.put("/api/qq_token.json", AppEndpoints::qqToken);
        ROUTES.put("/api/1/authorized_apps/", AppEndpoints::authorizedApps);
        ROUTES.put("/misoauth", AppEndpoints::misoAuth);
    }

    /**
     * Starts the StubServer if needed and routes the account endpoints and the app's endpoints to
     * this class loader's handlers (the route table outlives a test's class loader).
     */
    public static synchronized void register() {
        StubServer server = StubServer.start();
        accounts = SdkEndpoints.register(server);
        if (server.handlerFor("/api/band/") != ROUTES.get("/api/band/")) {
            for (Map.Entry<String, HttpHandler> route : ROUTES.entrySet()) {
                server.route(route.getKey(), route.getValue());
            }
        }
    }

    static UserData data(String userId) {
        return users.computeIfAbsent(userId, k -> new UserData());
    }

    // ---------------------------------------------------------------------------------------
    // Band settings XML: PUT / GET /api/band_setting/<deviceId>.xml

    static void bandSetting(HttpExchange ex) throws IOException {
        String user = emilyUser(ex);
        if (user == null) {
            unauthorized(ex);
            return;
        }
        String id = lastSegment(ex, ".xml");
        UserData data = data(user);
        if ("PUT".equals(ex.getRequestMethod()) || "POST".equals(ex.getRequestMethod())) {
            String xml = body(ex);
            data.bandSettings.put(id, xml);
            // The band list shows the name and serial number the settings carry.
            Band band = knownBand(data, id);
            band.name = xmlValue(xml, "BandName") != null ? xmlValue(xml, "BandName") : band.name;
            band.serialNumber = xmlValue(xml, "SerialNumber") != null ? xmlValue(xml, "SerialNumber") : band.serialNumber;
            sendXml(ex, 200, "<response><status>1</status></response>");
        } else {
            String xml = data.bandSettings.get(id);
            if (xml == null) {
                // A band the server hasn't seen yet gets its default settings, as a first pairing needs.
                xml = "<BandSettings><DeviceID>" + id + "</DeviceID></BandSettings>";
            }
            sendXml(ex, 200, xml);
        }
    }

    // Social app list JSON: PUT / GET /api/setting/<uuid>.json?mode=test

    static void appSetting(HttpExchange ex) throws IOException {
        String user = emilyUser(ex);
        if (user == null) {
            unauthorized(ex);
            return;
        }
        String id = lastSegment(ex, ".json");
        UserData data = data(user);
        if ("GET".equals(ex.getRequestMethod())) {
            String json = data.appSettings.get(id);
            sendJson(ex, 200, json == null ? "[]" : json);
        } else {
            String json = body(ex).trim();
            if (!json.startsWith("[")) {
                sendJson(ex, 400, "{\"code\":400,\"message\":\"A list of applications is expected\"}");
                return;
            }
            // The apps given replace their entries (by app_id); the others are kept.
            Map<String, String> apps = new LinkedHashMap<>();
            for (String list : new String[]{data.appSettings.getOrDefault(id, "[]"), json}) {
                Matcher app = Pattern.compile("\\{[^{}]*\\}").matcher(list);
                while (app.find()) {
                    Matcher appId = Pattern.compile("\"app_id\"\\s*:\\s*\"([^\"]*)\"").matcher(app.group());
                    apps.put(appId.find() ? appId.group(1) : app.group(), app.group());
                }
            }
            data.appSettings.put(id, "[" + String.join(",", apps.values()) + "]");
            sendJson(ex, 200, "{\"status\":1}");
        }
    }

    // Bands: GET details.json, POST remove.json, POST remove_merge.json, PUT <address>.json

    static void band(HttpExchange ex) throws IOException {
        String user = emilyUser(ex);
        if (user == null) {
            unauthorized(ex);
            return;
        }
        UserData data = data(user);
        String name = lastSegment(ex, ".json");
        Map<String, String> query = query(ex);
        if ("details".equals(name)) {
            StringBuilder json = new StringBuilder("[");
            for (Band b : data.bands.values()) {
                if (json.length() > 1) {
                    json.append(',');
                }
                json.append("{\"band_id\":").append(quote(b.bandId))
                        .append(",\"serial_number\":").append(quote(b.serialNumber))
                        .append(",\"name\":").append(quote(b.name))
                        .append(",\"model\":").append(quote(b.model))
                        .append(",\"last_data_time\":").append(b.lastDataTime).append('}');
            }
            sendJson(ex, 200, json.append(']').toString());
        } else if ("remove".equals(name)) {
            String bandId = query.get("band_id");
            boolean removed = bandId != null && data.bands.remove(bandId) != null;
            if (removed) {
                data.bandSettings.remove(bandId);
                data.uploads.removeIf(u -> bandId.equals(u.get("band_id")));
            }
            sendJson(ex, 200, "{\"status\":" + (removed ? 1 : 0) + "}");
        } else if ("remove_merge".equals(name)) {
            String from = query.get("from_band_id");
            String to = query.get("to_band_id");
            Band source = from == null ? null : data.bands.remove(from);
            if (source == null || to == null) {
                sendJson(ex, 200, "{\"status\":0}");
                return;
            }
            Band target = knownBand(data, to);
            target.lastDataTime = Math.max(target.lastDataTime, source.lastDataTime);
            for (Map<String, String> u : data.uploads) {
                if (from.equals(u.get("band_id"))) {
                    u.put("band_id", to);
                }
            }
            data.bandSettings.remove(from);
            sendJson(ex, 200, "{\"status\":1}");
        } else {
            // PUT /api/band/<address>.json: the band is registered to the user, with the model the
            // app names in its Nabu-Model header.
            Band band = knownBand(data, name);
            String model = ex.getRequestHeaders().getFirst("Nabu-Model");
            if (model != null) {
                band.model = model;
            }
            sendJson(ex, 200, "{\"status\":1}");
        }
    }

    static Band knownBand(UserData data, String bandId) {
        return data.bands.computeIfAbsent(bandId, k -> {
            Band b = new Band();
            b.bandId = k;
            return b;
        });
    }

    // POST /api/handshake (band_id1, band_id2)

    static void handshake(HttpExchange ex) throws IOException {
        String user = emilyUser(ex);
        if (user == null) {
            unauthorized(ex);
            return;
        }
        Map<String, String> form = form(ex);
        if (isEmpty(form.get("band_id1")) || isEmpty(form.get("band_id2"))) {
            sendJson(ex, 200, "{\"handshake_id\":-1,\"status\":0}");
            return;
        }
        int id = handshakeIds.getAndIncrement();
        form.put("handshake_id", String.valueOf(id));
        UserData data = data(user);
        synchronized (data.handshakes) {
            data.handshakes.add(form);
        }
        sendJson(ex, 200, "{\"handshake_id\":" + id + ",\"status\":1}");
    }

    // POST /api/upload/notify_sync.json and /api/upload/notify_upload.json

    static void uploadNotify(HttpExchange ex) throws IOException {
        String user = emilyUser(ex);
        if (user == null) {
            unauthorized(ex);
            return;
        }
        UserData data = data(user);
        Map<String, String> form = form(ex);
        String name = lastSegment(ex, ".json");
        if ("notify_sync".equals(name)) {
            if (isEmpty(form.get("band_id"))) {
                sendJson(ex, 200, "{\"status\":0}");
                return;
            }
            synchronized (data.syncNotifies) {
                data.syncNotifies.add(form);
            }
            sendJson(ex, 200, "{\"status\":1}");
            return;
        }
        // The upload notify: the object must be this user's, posted, and carry that ETag.
        StoredObject object = form.get("key") == null ? null : objects.get(form.get("key"));
        String etag = form.get("etag") == null ? "" : form.get("etag").replace("\"", "");
        if (object == null || object.md5 == null || !object.userId.equals(user)
                || !BUCKET.equals(form.get("bucket")) || !object.md5.equalsIgnoreCase(etag)) {
            sendJson(ex, 200, "{\"status\":0}");
            return;
        }
        synchronized (data.uploads) {
            data.uploads.add(form);
        }
        if (!isEmpty(form.get("band_id"))) {
            knownBand(data, form.get("band_id")).lastDataTime = System.currentTimeMillis() / 1000;
        }
        sendJson(ex, 200, "{\"status\":1}");
    }

    // Upload ticket: POST COP XML {User{ID,Token}, CountryCode, ApiVersion}

    static void uploadTicket(HttpExchange ex) throws IOException {
        String xml = body(ex);
        String id = xmlValue(xml, "ID");
        String token = xmlValue(xml, "Token");
        if (id == null || token == null || !accounts.validSession(id, token)) {
            sendXml(ex, 200, copFailure(4003, "Invalid Authentication Token"));
            return;
        }
        String apiVersion = xmlValue(xml, "ApiVersion");
        String key = "uploads/" + id + "/" + UUID.randomUUID();
        objects.put(key, new StoredObject(id, key));
        // The policy holds only the bucket, the key and an expiration, and nothing ever checks the
        // expiration. Amazon S3 requires a conditions list in a POST policy and rejects a policy
        // whose expiration has passed.
        String policy = Base64.getEncoder().encodeToString(("{\"bucket\":\"" + BUCKET + "\",\"key\":\"" + key
                + "\",\"expiration\":" + (System.currentTimeMillis() + 3600_000L) + "}").getBytes(StandardCharsets.UTF_8));
        // The signature is the hex HMAC-SHA256 of the Base64 policy under a random key made once
        // per class load, and it is the same for both ticket versions, so only this class can
        // verify it. Amazon S3 expects a Base64 HMAC-SHA1 for the AWSAccessKeyId form. For
        // X-Amz-Signature it uses a key derived from the credential, date, region and service.
        String signature = sign(policy);
        StringBuilder upload = new StringBuilder("<Upload>")
                .append("<URL>").append(StubServer.baseUrl()).append("/bucket/").append(BUCKET).append("</URL>")
                .append("<ApiVersion>").append("1".equals(apiVersion) ? "1" : "2").append("</ApiVersion>")
                .append("<Key>").append(key).append("</Key>")
                .append("<Policy>").append(policy).append("</Policy>")
                .append("<SuccessActionStatus>201</SuccessActionStatus>")
                .append("<ContentType>application/octet-stream</ContentType>")
                .append("<MaxContentLength>10485760</MaxContentLength>");
        if ("1".equals(apiVersion)) {
            upload.append("<AWSAccessKeyId>stand-in</AWSAccessKeyId><Signature>").append(signature).append("</Signature>");
        } else {
            upload.append("<X-Amz-Credential>stand-in/upload</X-Amz-Credential>")
                    .append("<X-Amz-Algorithm>HMAC-SHA256</X-Amz-Algorithm>")
                    .append("<X-Amz-Date>").append(System.currentTimeMillis()).append("</X-Amz-Date>")
                    .append("<X-Amz-Signature>").append(signature).append("</X-Amz-Signature>");
        }
        upload.append("</Upload>");
        sendXml(ex, 200, "<COP>" + statusBlocks(-1, "OK") + upload + "</COP>");
    }

    // The storage bucket: multipart POST with the ticket's fields and the "file" part.

    static void bucketPost(HttpExchange ex) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = multipart(contentType, readAll(ex.getRequestBody()));
        if (parts == null) {
            sendXml(ex, 400, "<Error><Code>MalformedPOSTRequest</Code></Error>");
            return;
        }
        String key = text(parts.get("key"));
        String policy = text(parts.get("policy"));
        String signature = parts.containsKey("X-Amz-Signature") ? text(parts.get("X-Amz-Signature")) : text(parts.get("signature"));
        StoredObject object = key == null ? null : objects.get(key);
        // Only two things are checked: the signature, and that the decoded policy names this key.
        // Unlike Amazon S3, no other form field is compared with the policy, so the content type
        // and the MaxContentLength from the ticket are never enforced.
        if (object == null || policy == null || !sign(policy).equals(signature)
                || !new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8).contains("\"key\":\"" + key + "\"")) {
            sendXml(ex, 403, "<Error><Code>AccessDenied</Code></Error>");
            return;
        }
        byte[] file = parts.get("file");
        if (file == null) {
            sendXml(ex, 400, "<Error><Code>MissingFile</Code></Error>");
            return;
        }
        object.data = file;
        object.md5 = md5Hex(file);
        String location = StubServer.baseUrl() + "/bucket/" + BUCKET + "/" + key;
        // Any integer in success_action_status becomes the response status, and the XML body is
        // always sent; a missing or unparsable value gives 201. Amazon S3 accepts only 200, 201
        // and 204 and returns the XML document only for 201. When the field is absent or invalid,
        // it answers 204 with an empty body.
        int status = 201;
        try {
            status = Integer.parseInt(text(parts.get("success_action_status")));
        } catch (RuntimeException ignored) {
            // default 201
        }
        ex.getResponseHeaders().add("ETag", "\"" + object.md5 + "\"");
        sendXml(ex, status, "<PostResponse><Location>" + location + "</Location><Bucket>" + BUCKET
                + "</Bucket><Key>" + key + "</Key><ETag>\"" + object.md5 + "\"</ETag></PostResponse>");
    }

    // Firmware: the product catalogue (ProductCOP), the module list and the files.

    static void product(HttpExchange ex) throws IOException {
        String xml = body(ex);
        Matcher platform = Pattern.compile("<Platform>.*</Platform>", Pattern.DOTALL).matcher(xml);
        String name = xmlValue(xml, "Name");
        String version = xmlValue(xml, "Version");
        String sku = xmlValue(xml, "SKU");
        if (isEmpty(name) || isEmpty(version) || isEmpty(xmlValue(xml, "Model")) || !platform.find()) {
            sendXml(ex, 200, copFailure(400, "Product and platform are required"));
            return;
        }
        // The catalogue answers the product with where its module list is, and the platform as sent.
        String reply = "<COP>" + statusBlocks(-1, "OK")
                + "<Product><Version>" + esc(version) + "</Version><Name>" + esc(name) + "</Name><ModuleList>"
                + "<Module><Name>module list</Name><DownloadURL>" + StubServer.baseUrl() + "/firmware/modules.xml?sku="
                + esc(sku) + "</DownloadURL></Module></ModuleList></Product>" + platform.group() + "</COP>";
        sendXml(ex, 200, reply);
    }

    static void firmwareFiles(HttpExchange ex) throws IOException {
        final Firmware fw = firmware;
        String path = ex.getRequestURI().getPath();
        if (path.endsWith("/modules.xml")) {
            String file = "band_" + fw.version + ".bin";
            sendXml(ex, 200, "<COP><ModuleList><Module><Name>" + FIRMWARE_MODULE + "</Name><Version>" + fw.version
                    + "</Version><DownloadURL>" + StubServer.baseUrl() + "/firmware/files/" + file + "</DownloadURL>"
                    + "<FileName>" + file + "</FileName><FileSize>" + fw.data.length + "</FileSize><Checksum>" + fw.md5
                    + "</Checksum><ChecksumAlgorithm>MD5</ChecksumAlgorithm></Module></ModuleList></COP>");
        } else if (path.equals("/firmware/files/band_" + fw.version + ".bin")) {
            ex.getResponseHeaders().add("ETag", "\"" + fw.md5 + "\"");
            send(ex, 200, "application/octet-stream", fw.data);
        } else {
            sendJson(ex, 404, "{\"code\":404,\"message\":\"No such file\"}");
        }
    }

    // Apps catalogue (GET /apps, /apps-cn) and the push icon of each app.

    static void apps(HttpExchange ex) throws IOException {
        StringBuilder json = new StringBuilder("[");
        for (String[] app : APPS) {
            if (json.length() > 1) {
                json.append(',');
            }
            json.append("{\"id\":").append(quote(app[0]))
                    .append(",\"client_id\":").append(quote(app[1]))
                    .append(",\"store\":\"google\",\"scope\":\"fitness\",\"configurable\":\"fitness sleep\"")
                    .append(",\"download_url\":").append(quote("market://details?id=" + app[3]))
                    .append(",\"name\":").append(quote(app[2]))
                    .append(",\"description\":").append(quote(app[2]))
                    .append(",\"cover_art\":").append(quote(StubServer.baseUrl() + "/api/icon/" + app[1]))
                    .append(",\"url_scheme\":").append(quote(app[1] + "://"))
                    .append(",\"app_id\":").append(quote(app[3])).append('}');
        }
        sendJson(ex, 200, json.append(']').toString());
    }

    static void icon(HttpExchange ex) throws IOException {
        String clientId = lastSegment(ex, "");
        for (String[] app : APPS) {
            if (app[1].equals(clientId)) {
                byte[] png = iconBytes(Integer.parseInt(app[0]));
                ex.getResponseHeaders().add("ETag", "\"" + md5Hex(png) + "\"");
                ex.getResponseHeaders().add("x-amz-meta-icon-id", app[0]);
                send(ex, 200, "image/png", png);
                return;
            }
        }
        sendJson(ex, 404, "{\"code\":404,\"message\":\"No icon for this client\"}");
    }

    /** A 1x1 PNG whose single grey pixel differs per icon id. */
    static byte[] iconBytes(int iconId) {
        try {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, (iconId * 40) & 0xFF);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // Push device token: POST device_token, store; kept per user.

    static void deviceToken(HttpExchange ex) throws IOException {
        String user = emilyUser(ex);
        if (user == null) {
            unauthorized(ex);
            return;
        }
        Map<String, String> form = form(ex);
        if (!isEmpty(form.get("device_token"))) {
            data(user).deviceTokens.put(form.get("device_token"), String.valueOf(form.get("store")));
        }
        sendJson(ex, 200, "{\"status\":" + (isEmpty(form.get("device_token")) ? 0 : 1) + "}");
    }

    /** The files the user's app uploaded and notified, in order, each under its data type and band ("fitness B1"). */
    public static List<Map.Entry<String, byte[]>> uploads(String userId) {
        List<Map.Entry<String, byte[]>> files = new ArrayList<>();
        UserData data = data(userId);
        synchronized (data.uploads) {
            for (Map<String, String> form : data.uploads) {
                String band = form.get("band_id") == null ? "" : " " + form.get("band_id");
                files.add(new java.util.AbstractMap.SimpleEntry<>(form.get("data_type") + band, objects.get(form.get("key")).data));
            }
        }
        return files;
    }

    /** The handshakes the user's app sent, in order: each form's band_id1 and band_id2. */
    public static List<Map<String, String>> handshakes(String userId) {
        UserData data = data(userId);
        synchronized (data.handshakes) {
            return new ArrayList<>(data.handshakes);
        }
    }

    /** The push device tokens the user's app sent: token to store. */
    public static Map<String, String> deviceTokens(String userId) {
        return data(userId).deviceTokens;
    }

    // The band emulator switches: status_*, start_*, stop_* for fitness, history and sleep.

    static void emulator(HttpExchange ex) throws IOException {
        String user = emilyUser(ex);
        if (user == null) {
            unauthorized(ex);
            return;
        }
        UserData data = data(user);
        String name = lastSegment(ex, ".json");
        int underscore = name.indexOf('_');
        if (underscore < 0) {
            sendJson(ex, 404, "{\"code\":404,\"message\":\"Unknown emulator call\"}");
            return;
        }
        String action = name.substring(0, underscore);
        String kind = name.substring(underscore + 1);
        if ("status".equals(action)) {
            sendJson(ex, 200, "{\"status\":" + (Boolean.TRUE.equals(data.emulator.get(kind)) ? 1 : 0) + "}");
            return;
        }
        if ("start".equals(action) && "sleep".equals(kind)) {
            Map<String, String> form = form(ex);
            data.sleepStart = form.get("sleep_start");
            data.sleepStop = form.get("sleep_stop");
        }
        data.emulator.put(kind, "start".equals(action));
        sendJson(ex, 200, "{\"status\":1}");
    }

    static void timezone(HttpExchange ex) throws IOException {
        String user = emilyUser(ex);
        if (user == null) {
            unauthorized(ex);
            return;
        }
        String tz = form(ex).get("tz");
        if (isEmpty(tz)) {
            sendJson(ex, 200, "{\"status\":0}");
            return;
        }
        data(user).timezone = tz;
        sendJson(ex, 200, "{\"status\":1}");
    }

    // QQ token: a plain stand-in for the social sign-in link.

    static void qqToken(HttpExchange ex) throws IOException {
        if (emilyUser(ex) == null) {
            unauthorized(ex);
            return;
        }
        String json = body(ex);
        sendJson(ex, 200, "{\"status\":" + (json.contains("\"access_token\"") ? 1 : 0) + "}");
    }

    // Connected apps: GET /api/1/authorized_apps/<uuid>, DELETE .../<uuid>/<clientId> (Bearer)

    static void authorizedApps(HttpExchange ex) throws IOException {
        String user = bearerUser(ex);
        String[] parts = ex.getRequestURI().getPath().substring("/api/1/authorized_apps/".length()).split("/");
        if (user == null || !user.equals(parts[0])) {
            unauthorized(ex);
            return;
        }
        UserData data = data(user);
        if ("DELETE".equals(ex.getRequestMethod()) && parts.length > 1) {
            if (data.grants.remove(parts[1]) == null) {
                sendJson(ex, 404, "{\"code\":404,\"message\":\"App not connected\"}");
                return;
            }
            clientRefreshTokens.values().removeIf(v -> v.equals(user + " " + parts[1]));
            sendJson(ex, 200, "{}");
            return;
        }
        StringBuilder json = new StringBuilder("[");
        for (Map.Entry<String, String> grant : data.grants.entrySet()) {
            if (json.length() > 1) {
                json.append(',');
            }
            json.append("{\"client_id\":").append(quote(grant.getKey()))
                    .append(",\"client_name\":").append(quote(grant.getValue())).append('}');
        }
        sendJson(ex, 200, json.append(']').toString());
    }

    // Third-party client token: POST /misoauth (grant_type=miso_utility, refresh_token, client_id, scope)

    static void misoAuth(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        String user = form.get("refresh_token") == null ? null : accounts.userForRefreshToken(form.get("refresh_token"));
        String clientId = form.get("client_id");
        if (!"miso_utility".equals(form.get("grant_type")) || user == null || isEmpty(clientId)) {
            sendJson(ex, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"The grant is not valid\"}");
            return;
        }
        String name = clientId;
        for (String[] app : APPS) {
            if (app[1].equals(clientId)) {
                name = app[2];
            }
        }
        data(user).grants.put(clientId, name);
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        clientRefreshTokens.put(refresh, user + " " + clientId);
        sendJson(ex, 200, "{\"access_token\":\"" + access + "\",\"refresh_token\":\"" + refresh
                + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"scope\":" + quote(form.get("scope")) + "}");
    }

    // ---------------------------------------------------------------------------------------
    // Authentication against the account endpoints' user store.

    /** The user of an `Authorization: Emily uuid=".." token=".."` header, or null. */
    static String emilyUser(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) {
            return null;
        }
        Matcher m = Pattern.compile("Emily uuid=\"([^\"]*)\" token=\"([^\"]*)\"").matcher(auth);
        if (!m.find()) {
            return null;
        }
        return accounts.validSession(m.group(1), m.group(2)) ? m.group(1) : null;
    }

    /** The user of an `Authorization: Bearer <access token>` header, or null. */
    static String bearerUser(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        return accounts.userForAccessToken(auth.substring("Bearer ".length()).trim());
    }

    static void unauthorized(HttpExchange ex) throws IOException {
        sendJson(ex, 401, "{\"code\":401,\"message\":\"Invalid Authentication Token\"}");
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    /** A COP failure in the layout of the code's own failure replies (Errno -1, the error code). */
    static String copFailure(int code, String message) {
        return "<COP>" + statusBlocks(-1, message).replace("</RequestStatus>",
                "<ErrorList><Error><ErrorCode>" + code + "</ErrorCode></Error></ErrorList></RequestStatus>") + "</COP>";
    }

    static String statusBlocks(int errno, String message) {
        return "<Status><Errno>" + errno + "</Errno><Message>" + esc(message) + "</Message></Status>"
                + "<RequestStatus><Errno>" + errno + "</Errno><Message>" + esc(message) + "</Message><Timestamp>"
                + System.currentTimeMillis() + "</Timestamp><Server>stand-in</Server></RequestStatus>";
    }

    static String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGNING_KEY, "HmacSHA256"));
            return hex(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static String quote(String s) {
        if (s == null) {
            return "null";
        }
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The text of the first element with that tag, or null. */
    static String xmlValue(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + "(\\s[^>]*)?>([^<]*)</" + tag + ">").matcher(xml);
        return m.find() ? m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").trim() : null;
    }

    /** The last path segment without the given suffix. */
    static String lastSegment(HttpExchange ex, String suffix) {
        String path = ex.getRequestURI().getPath();
        String last = path.substring(path.lastIndexOf('/') + 1);
        return last.endsWith(suffix) ? last.substring(0, last.length() - suffix.length()) : last;
    }

    static Map<String, String> query(HttpExchange ex) {
        return StubServer.decodeForm(ex.getRequestURI().getRawQuery());
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        return StubServer.decodeForm(body(ex));
    }


    static String body(HttpExchange ex) throws IOException {
        return new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String text(byte[] part) {
        return part == null ? null : new String(part, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by field name, or null when it isn't one. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        if (contentType == null || !contentType.startsWith("multipart/form-data")) {
            return null;
        }
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) {
            return null;
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headerEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                int dataStart = headerEnd + 4;
                int dataEnd = next - 2; // CRLF before the next delimiter
                byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, data, 0, data.length);
                parts.put(name.group(1), data);
            }
            pos = next;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void sendXml(HttpExchange ex, int status, String xml) throws IOException {
        send(ex, status, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
        ex.close();
    }
}
