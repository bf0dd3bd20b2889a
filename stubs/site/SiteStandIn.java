package site;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the site, for runs here: a small local HTTP server on 127.0.0.1 that serves a start
 * page (/index.html), the script the app injects into it (/index.js) and a blank answer (/blank),
 * which the splash's domain check must skip; a film to download (/film.mp4); for the player, a film's item (/api/item), an empty ad
 * list (/api/ads) and the play-time save (/api/playtime).
 */
public final class SiteStandIn {
    public static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Lanreria</title></head>"
            + "<body><h1>Lanreria</h1><p>Films and series</p>"
            + "<img class=\"wp-post-image\" src=\"/poster.jpg\">"
            + "<a href=\"/film.mp4\">Download</a> <a href=\"/play/film?time=0\">Play</a> <a href=\"tel:100\">Call</a>"
            + "<script>app.get_version(); app.get_permission_status();</script></body></html>";
    public static final String SCRIPT = "document.body.setAttribute('data-app', 'android');";
    public static final String ITEM = "{\"id\":1,\"title\":\"Film\",\"background\":\"\",\"thumbnail\":\"\",\"type\":\"movie\","
            + "\"dubbed\":false,\"subtitle\":true,\"trailer\":\"%1$s/trailer.mp4\",\"permalink\":\"/film\",\"dlbox\":{\"movies_links\":"
            + "[{\"dl_link\":\"%1$s/film.mp4\",\"dl_sub\":\"%1$s/film.vtt\",\"quality_link\":\"WEB-DL 720p\",\"link_type\":\"sub\"}]}}";

    private final HttpServer server;

    private SiteStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts serving on 127.0.0.1 at the port (0: any free one). */
    public static SiteStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = path.equals("/index.html") ? PAGE : path.equals("/index.js") ? SCRIPT : path.equals("/blank") ? "" : null;
            if (path.startsWith("/api/")) {
                String site = "http://127.0.0.1:" + exchange.getLocalAddress().getPort();
                body = path.equals("/api/item") ? String.format(ITEM, site) : path.equals("/api/ads") ? "[]" : "ok";
            }
            byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
            if (path.equals("/film.mp4")) {
                body = "";
                bytes = new byte[256 * 1024];
            }
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".js") ? "application/javascript" : "text/html; charset=utf-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return new SiteStandIn(server);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }
}
