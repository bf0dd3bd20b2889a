package site;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the site, for runs here: a small local HTTP server on 127.0.0.1 that serves a start
 * page (/index.html), the script the app injects into it (/index.js) and a blank answer (/blank),
 * which the splash's domain check must skip; for the player, the item of a film's page and of a
 * series' episode pages (/api/item?url=…, keyed by the page's path less its season and episode),
 * the media and subtitles the items name (five seconds of WAV silence, which the film download
 * gets too, and a one-cue WEBVTT), an empty ad list (/api/ads) and the play-time save
 * (/api/playtime), kept by item id. Any other path is 404.
 */
public final class SiteStandIn {
    public static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Lanreria</title></head>"
            + "<body><h1>Lanreria</h1><p>Films and series</p>"
            + "<img class=\"wp-post-image\" src=\"/poster.jpg\">"
            + "<a href=\"/film.mp4\">Download</a> <a href=\"/play/film?time=0\">Play</a> <a href=\"/play/serie/1/1?time=0\">Serie</a>"
            + " <a href=\"tel:100\">Call</a>"
            + "<script>app.get_version(); app.get_permission_status();</script></body></html>";
    public static final String SCRIPT = "document.body.setAttribute('data-app', 'android');";
    // The item of each player page, by the page's path (an episode page's without /<season>/<episode>,
    // as /play/serie/); %1$s is the site's address.
    public static final Map<String, String> ITEMS = Map.of(
            "/play/film", "{\"id\":1,\"title\":\"Film\",\"background\":\"\",\"thumbnail\":\"\",\"type\":\"movie\","
            + "\"dubbed\":false,\"subtitle\":true,\"trailer\":\"%1$s/trailer.mp4\",\"permalink\":\"/film\",\"dlbox\":{\"movies_links\":"
            + "[{\"dl_link\":\"%1$s/film.mp4\",\"dl_sub\":\"%1$s/film.vtt\",\"quality_link\":\"WEB-DL 720p\",\"link_type\":\"sub\"}]}}",
            "/play/serie/", "{\"id\":2,\"title\":\"Serie\",\"background\":\"\",\"thumbnail\":\"\",\"type\":\"serie\","
            + "\"dubbed\":false,\"subtitle\":true,\"trailer\":\"%1$s/trailer.mp4\",\"permalink\":\"/serie\",\"dlbox\":{\"series_links\":"
            + "[{\"name\":\"1 فصل\",\"quality\":\"720p\",\"type\":\"sub\",\"items\":["
            + "{\"link\":\"%1$s/s1e1.mp4\",\"subtitle\":\"%1$s/s1e1.vtt\",\"title\":\"1 قسمت\",\"sound\":null},"
            + "{\"link\":\"%1$s/s1e2.mp4\",\"subtitle\":\"%1$s/s1e2.vtt\",\"title\":\"2 قسمت\",\"sound\":null}]}]}}");

    private static final Set<String> MEDIA = Set.of("/film.mp4", "/trailer.mp4", "/s1e1.mp4", "/s1e2.mp4");
    private static final Set<String> SUBTITLES = Set.of("/film.vtt", "/s1e1.vtt", "/s1e2.vtt");
    private static final String SUBTITLE = "WEBVTT\n\n00:00.000 --> 00:05.000\nزیرنویس\n";

    // What /api/playtime received, by the item id (postId) it was sent for.
    public final Map<String, String> playTimes = new ConcurrentHashMap<>();

    private final HttpServer server;

    private SiteStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts serving on 127.0.0.1 at the port (0: any free one). */
    public static SiteStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        SiteStandIn site = new SiteStandIn(server);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = path.equals("/index.html") ? PAGE : path.equals("/index.js") ? SCRIPT : path.equals("/blank") ? "" : null;
            if (path.equals("/api/item")) {
                String page = URI.create(query(exchange.getRequestURI().getRawQuery()).getOrDefault("url", "")).getPath();
                String item = page == null ? null : ITEMS.get(page.replaceFirst("/\\d+/\\d+$", "/"));
                body = item == null ? null : String.format(item, site.url(""));
            } else if (SUBTITLES.contains(path)) {
                body = SUBTITLE;
            } else if (path.equals("/api/ads")) {
                body = "[]";
            } else if (path.equals("/api/playtime")) {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                site.playTimes.put(query(form).getOrDefault("postId", ""), form);
                body = "ok";
            }
            byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
            if (MEDIA.contains(path)) {
                body = "";
                bytes = wav(5);
            }
            exchange.getResponseHeaders().set("Content-Type", MEDIA.contains(path) ? "audio/wav" : SUBTITLES.contains(path)
                    ? "text/vtt; charset=utf-8" : path.endsWith(".js") ? "application/javascript" : "text/html; charset=utf-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return site;
    }

    /** A WAV file of the given length: 8 kHz, 8-bit mono silence. */
    public static byte[] wav(int seconds) {
        int data = 8000 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        while (wav.hasRemaining()) wav.put((byte) 0x80);
        return wav.array();
    }

    // The name=value pairs of a query or a form, decoded.
    private static Map<String, String> query(String text) {
        Map<String, String> values = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }
}
