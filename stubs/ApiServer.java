/*
 * Local replacement of the music APIs that the app reaches (api-v2.soundcloud.com,
 * api.soundcloud.com, api.jamendo.com), which can't be had here. A single-file program:
 *   java stubs/ApiServer.java <keystore.p12> <password> <tracks.tsv>
 * It serves HTTPS on 127.0.0.1:443 from the track list in tracks.tsv; stubs/serve.sh starts it
 * and points the app's JVM at it (hosts file and trust store). Routes, on any of the three hosts:
 *   /charts?limit=L&offset=O        {"collection":[{"track":{...}}]}, tracks O to O+L-1
 *   /search/tracks?q=Q&limit=L      {"collection":[track, ...]}, titles holding Q, case ignored
 *   /tracks/<id>/stream             the track's audio (a short WAV tone), or 404
 *   /v3.0/tracks/?search=Q&limit=L  Jamendo: {"results":[{"id","name","artist_name","image","audio"}]}
 *   /audio/<id>                     the same audio as the stream, for Jamendo's audio URLs
 *   /art/<id>.png                   a solid-colour artwork image
 * Anything else is 404.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    record Track(String id, String title, String artist, int duration, int likes, int plays, boolean art) {}

    static final List<Track> tracks = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get(args[2]), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            tracks.add(new Track(f[0], f[1], f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4]),
                    Integer.parseInt(f[5]), f[6].equals("yes")));
        }
        char[] password = args[1].toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ApiServer::handle);
        server.start();
        System.out.println("api replacement listening on 127.0.0.1:443");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        String base = "https://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            if (path.equals("/charts")) {
                int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
                List<String> items = new ArrayList<>();
                for (int i = offset; i < Math.min(tracks.size(), offset + limit); i++) {
                    items.add("{\"track\":" + soundcloud(tracks.get(i), base) + "}");
                }
                json(exchange, "{\"collection\":[" + String.join(",", items) + "]}");
            } else if (path.equals("/search/tracks")) {
                List<String> items = new ArrayList<>();
                for (Track t : matching(query.getOrDefault("q", ""), limit)) items.add(soundcloud(t, base));
                json(exchange, "{\"collection\":[" + String.join(",", items) + "]}");
            } else if (path.equals("/v3.0/tracks/") || path.equals("/v3.0/tracks")) {
                List<String> items = new ArrayList<>();
                // Only search and limit are read; the live Jamendo API also requires a client_id,
                // which is ignored here.
                for (Track t : matching(query.getOrDefault("search", ""), limit)) {
                    items.add("{\"id\":\"" + t.id + "\",\"name\":" + quote(t.title) + ",\"artist_name\":" + quote(t.artist)
                            + ",\"image\":" + quote(base + "/art/" + t.id + ".png") + ",\"audio\":" + quote(base + "/audio/" + t.id) + "}");
                }
                json(exchange, "{\"headers\":{\"status\":\"success\",\"results_count\":" + items.size() + "},\"results\":["
                        + String.join(",", items) + "]}");
            } else if (path.matches("/tracks/[^/]+/stream") || path.matches("/audio/[^/]+")) {
                // For any listed id this serves a generated tone, where the live services return
                // the recorded audio.
                Track t = find(path.startsWith("/audio/") ? path.substring(7) : path.split("/")[2]);
                if (t == null) notFound(exchange);
                else send(exchange, "audio/wav", audio(t));
            } else if (path.matches("/art/[^/]+\\.png")) {
                Track t = find(path.substring(5, path.length() - 4));
                if (t == null) notFound(exchange);
                else send(exchange, "image/png", artwork(t));
            } else {
                notFound(exchange);
            }
        } finally {
            exchange.close();
        }
    }

    static String soundcloud(Track t, String base) {
        return "{\"id\":" + t.id + ",\"title\":" + quote(t.title) + ",\"uri\":\"https://api.soundcloud.com/tracks/" + t.id
                + "\",\"artwork_url\":" + (t.art ? quote(base + "/art/" + t.id + ".png") : "null")
                + ",\"waveform_url\":" + quote(base + "/waveform/" + t.id + ".json") + ",\"duration\":" + t.duration
                + ",\"likes_count\":" + t.likes + ",\"playback_count\":" + t.plays
                + ",\"user\":{\"username\":" + quote(t.artist) + "}}";
    }

    /**
     * Matches the query only as a substring of the title, ignoring case, in file order; the live
     * search services rank their results and match more than titles.
     */
    static List<Track> matching(String q, int limit) {
        List<Track> found = new ArrayList<>();
        for (Track t : tracks) {
            if (found.size() < limit && t.title.toLowerCase().contains(q.toLowerCase())) found.add(t);
        }
        return found;
    }

    static Track find(String id) {
        for (Track t : tracks) if (t.id.equals(id)) return t;
        return null;
    }

    /** A quarter second of 8 kHz, 8-bit mono WAV: a tone whose pitch follows the track id. */
    static byte[] audio(Track t) {
        int n = 2000, rate = 8000;
        double hz = 220 + (Integer.parseInt(t.id) % 24) * 20;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes());
        le(out, 36 + n, 4);
        out.writeBytes("WAVEfmt ".getBytes());
        le(out, 16, 4); le(out, 1, 2); le(out, 1, 2); le(out, rate, 4); le(out, rate, 4); le(out, 1, 2); le(out, 8, 2);
        out.writeBytes("data".getBytes());
        le(out, n, 4);
        for (int i = 0; i < n; i++) out.write((int) (128 + 100 * Math.sin(2 * Math.PI * hz * i / rate)));
        return out.toByteArray();
    }

    static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(value >> (8 * i));
    }

    /**
     * The artwork is a flat 100x100 colour picked from the id, rather than an image of the track.
     */
    static byte[] artwork(Track t) throws IOException {
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((Integer.parseInt(t.id) % 12) / 12f, 0.6f, 0.8f);
        for (int y = 0; y < 100; y++) for (int x = 0; x < 100; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void notFound(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(404, -1);
    }
}
