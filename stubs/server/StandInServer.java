/* Stand-in for the app's backend: a loopback HTTP server on the JDK's com.sun.net.httpserver. */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Answers every path of HttpPostServiceA, HttpPostServiceB, CheckUpAppService and the two multipart
 * uploads (imgService, imgBatchService) from an in-memory store seeded from seed.json, plus the
 * static pages under page/, images under img/ (generated, or uploaded ones) and the app's APK under
 * download/. Start in-process with start(0) for a free port, or alone:
 * java -cp classes:fastjson.jar server.StandInServer [port]
 */
public class StandInServer {
    public static final int DEFAULT_PORT = 18080;

    private HttpServer http;
    private Store store;
    private String baseUrl;
    private final Map<String, Service> services = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private byte[] apk;
    private final AtomicInteger answering = new AtomicInteger();

    /** Binds 127.0.0.1:port (0 = a free port), loads the seed and starts answering. */
    public synchronized StandInServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store = new Store(Store.readSeed(), baseUrl);
        Views views = new Views(store);
        services.put("userService", new UserService(store, views));
        services.put("publicService", new PublicService(store, views));
        services.put("messageService", new MessageService(store, views));
        services.put("platformService", new PlatformService(store, views));
        services.put("informationService", new InformationService(store, views));
        services.put("socialService", new SocialService(store, views));
        services.put("socialOperationService", new SocialOperationService(store, views));
        services.put("socialMaxService", new SocialMaxService(store, views));
        services.put("searchService", new SearchService(store, views));
        services.put("imgService", new ImgService(store, views, images));
        services.put("imgBatchService", new ImgBatchService(store, views, images));
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        System.out.println("[stand-in server] listening on " + baseUrl);
        return this;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** "http://127.0.0.1:PORT/", the app's API_URL. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The store behind the answers, for tests to read and prepare. */
    public Store getStore() {
        return store;
    }

    /** The last SMS code sent to the phone (the server logs it in place of the SMS gateway). */
    public String lastSmsCode(String phone) {
        return store.lastSmsCode(phone);
    }

    /** True while no request is being answered. */
    public boolean isIdle() {
        return answering.get() == 0;
    }

    private void serve(HttpExchange ex) throws IOException {
        answering.incrementAndGet();
        try {
            String path = ex.getRequestURI().getPath();
            String first = path.length() > 1 ? path.substring(1).split("/")[0] : "";
            Service service = services.get(first);
            if (service != null) {
                String body;
                Req r = null;
                try {
                    r = new Req(ex, first, store);
                    synchronized (store) {
                        body = service.handle(r.method, r);
                    }
                } catch (Reply.Fail f) {
                    body = Reply.envelope(f.code, f.getMessage(), f.result);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    body = Reply.envelope(Reply.FAIL, "服务器错误: " + e, null);
                }
                System.out.println("[stand-in server] " + first + "?method=" + (r == null ? "" : r.method) + " -> "
                        + (body.length() > 300 ? body.substring(0, 300) + "..." : body));
                send(ex, 200, "application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
            } else if (first.equals("page") || first.equals("laijie")) {
                send(ex, 200, "text/html;charset=UTF-8", page(path.substring(first.length() + 1), ex.getRequestURI().getRawQuery()));
            } else if (first.equals("img")) {
                byte[] img;
                synchronized (images) {
                    img = images.get(path.substring(5));
                }
                send(ex, 200, "image/png", img != null ? img : png(path));
            } else if (first.equals("download")) {
                download(ex);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
            answering.decrementAndGet();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A small HTML page for the report, appeal, agreement, share and how-to links. */
    private static byte[] page(String name, String query) {
        String title = name.replaceAll("\\.html?$", "").replace('/', ' ').trim();
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>"
                + "<body><h1>" + esc(title) + "</h1><p>来借 · " + esc(title) + "</p>"
                + (query == null ? "" : "<p>" + esc(query) + "</p>") + "</body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A small one-colour PNG whose colour follows its name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = new Color(0x808080 | (name.hashCode() & 0x7f7f7f));
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The APK (made in memory once), with "Range: bytes=N-" so a paused download can continue. */
    private void download(HttpExchange ex) throws IOException {
        byte[] data = apk();
        int from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            try {
                from = Integer.parseInt(range.substring(6).split("-")[0].trim());
            } catch (NumberFormatException ignored) {
            }
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        if (from > 0 && from < data.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            ex.sendResponseHeaders(206, data.length - from);
        } else {
            from = 0;
            ex.sendResponseHeaders(200, data.length);
        }
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data, from, data.length - from);
        }
    }

    private synchronized byte[] apk() throws IOException {
        if (apk == null) {
            byte[] payload = new byte[256 * 1024];
            for (int i = 0; i < payload.length; i++) payload[i] = (byte) (i * 31 + (i >> 8));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes);
                 ZipInputStream platform = new ZipInputStream(StandInServer.class.getResourceAsStream("/server/platform.apk"))) {
                // the manifest that the build packaged with aapt (platform/AndroidManifest.xml), then the payload
                for (ZipEntry e; (e = platform.getNextEntry()) != null; zip.closeEntry()) {
                    zip.putNextEntry(new ZipEntry(e.getName()));
                    zip.write(platform.readAllBytes());
                }
                ZipEntry classes = new ZipEntry("classes.dex");
                classes.setMethod(ZipEntry.STORED);
                classes.setSize(payload.length);
                CRC32 crc = new CRC32();
                crc.update(payload);
                classes.setCrc(crc.getValue());
                zip.putNextEntry(classes);
                zip.write(payload);
                zip.closeEntry();
            }
            apk = bytes.toByteArray();
        }
        return apk;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", DEFAULT_PORT);
        StandInServer s = new StandInServer().start(port);
        for (com.alibaba.fastjson.JSONObject u : s.getStore().table("users")) {
            System.out.println("[stand-in server] user " + u.getString("phone") + " / " + u.getString("password")
                    + " (" + u.getString("nickname") + ")");
        }
    }
}
