/*
 * Stand-in for the OSS object-storage cloud and Qiniu's upload host, which can't be reached here:
 * a small HTTP server on 127.0.0.1 (any free port) that takes what the OSS SDK sends for the
 * project's jobs, bucket creation (PUT /bucket) and object uploads (PUT /bucket/key, path style as
 * the SDK uses for an IP endpoint), and what the Qiniu SDK sends, its form upload (POST / as
 * multipart/form-data with the parts file, key and token; the object goes to the bucket that the
 * token's scope names). It keeps the bytes in memory. Signatures are not checked.
 */
package objectstorage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ObjectStorageServer {
    private final HttpServer server;
    private final Map<String, Map<String, byte[]>> buckets = new ConcurrentHashMap<>();

    public ObjectStorageServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The endpoint to hand to the OSS client, e.g. "http://127.0.0.1:40123". */
    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The bytes stored under bucket/key, or null. */
    public byte[] object(String bucket, String key) {
        Map<String, byte[]> objects = buckets.get(bucket);
        return objects == null ? null : objects.get(key);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        int slash = path.indexOf('/');
        String bucket = slash < 0 ? path : path.substring(0, slash);
        String key = slash < 0 ? "" : path.substring(slash + 1);
        byte[] body = readAll(exchange.getRequestBody());
        String requestId = UUID.randomUUID().toString();
        exchange.getResponseHeaders().set("x-oss-request-id", requestId);
        if ("POST".equals(exchange.getRequestMethod()) && path.isEmpty()) {
            formUpload(exchange, body, requestId);
        } else if (!"PUT".equals(exchange.getRequestMethod()) || bucket.isEmpty()) {
            error(exchange, 405, "MethodNotAllowed", "only bucket and object PUT and form POST / are served", requestId);
        } else if (key.isEmpty()) {
            if (buckets.putIfAbsent(bucket, new ConcurrentHashMap<>()) != null) {
                error(exchange, 409, "BucketAlreadyExists", "bucket " + bucket + " exists", requestId);
            } else {
                reply(exchange, 200, new byte[0]);
            }
        } else if (!buckets.containsKey(bucket)) {
            error(exchange, 404, "NoSuchBucket", "bucket " + bucket + " does not exist", requestId);
        } else {
            buckets.get(bucket).put(key, body);
            exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            reply(exchange, 200, new byte[0]);
        }
    }

    /** Qiniu's form upload: the file part under the token scope's bucket and the form's key; x:uid and crc32 are not checked. */
    private void formUpload(HttpExchange exchange, byte[] body, String requestId) throws IOException {
        exchange.getResponseHeaders().set("X-Reqid", requestId);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        Map<String, byte[]> form = new HashMap<>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 maps each byte to one char and back, so the file's bytes survive the split.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int content = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (content > 0 && name.find() && name.start() < content)
                form.put(name.group(1), part.substring(content + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        try {
            String key = new String(form.get("key"), StandardCharsets.UTF_8);
            String policy = new String(form.get("token"), StandardCharsets.UTF_8).split(":")[2];
            String scope = new JSONObject(new String(Base64.getUrlDecoder().decode(policy), StandardCharsets.UTF_8)).getString("scope");
            byte[] file = form.get("file");
            buckets.computeIfAbsent(scope.split(":")[0], b -> new ConcurrentHashMap<>()).put(key, file);
            String json = "{\"key\":" + JSONObject.quote(key) + ",\"hash\":\"" + md5(file) + "\"}";
            reply(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(exchange, 400, ("{\"error\":" + JSONObject.quote("bad form: " + e) + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void error(HttpExchange exchange, int status, String code, String message, String requestId) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + requestId + "</RequestId><HostId>127.0.0.1</HostId></Error>";
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        reply(exchange, status, xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
