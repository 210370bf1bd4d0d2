/*
 * Stand-in for the outside web services the app calls, which can't be had here: the photo site
 * (its user search, profile pages, user-info JSON and the pictures) and the app's own backend
 * (hd.php and websearch.php, on a main and a backup host). One HTTP server on 127.0.0.1 answers
 * from users.tsv beside this file, telling hosts apart by the Host header; a host can be set down
 * (it then answers 500). client() gives the OkHttpClient that sends every request here.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class WebServices {

    private static final Pattern INFO = Pattern.compile("/api/v1/users/([^/]+)/info/");
    private static final Pattern PICTURE = Pattern.compile("/pics/([^/]+)_(small|big)\\.jpg");

    /** One row of users.tsv. */
    static class User {
        String username, id, fullName, followers, colour;
        boolean verified;
        int[] small, big;
    }

    private final List<User> users = new ArrayList<>();
    private final Set<String> downHosts = ConcurrentHashMap.newKeySet();
    /** "host path?query" of every request, in arrival order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /** Serves the users file on 127.0.0.1 at the given port (0 picks a free one). */
    public WebServices(String usersFile, int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get(usersFile), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] f = line.split("\t", -1);
            User u = new User();
            u.username = f[0];
            u.id = f[1];
            u.fullName = f[2];
            u.verified = Boolean.parseBoolean(f[3]);
            u.followers = f[4];
            u.small = size(f[5]);
            u.big = size(f[6]);
            u.colour = f[7];
            users.add(u);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static int[] size(String wxh) {
        String[] p = wxh.split("x");
        return new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1])};
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String pictureUrl(String username, boolean big) {
        return base() + "/pics/" + username + (big ? "_big" : "_small") + ".jpg";
    }

    public void setDown(String host, boolean down) {
        if (down) downHosts.add(host); else downHosts.remove(host);
    }

    public void stop() {
        server.stop(0);
    }

    /** Sends each request to this server, keeping its path, query and original Host. */
    public OkHttpClient client() {
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            HttpUrl here = request.url().newBuilder().scheme("http").host("127.0.0.1")
                    .port(server.getAddress().getPort()).build();
            return chain.proceed(request.newBuilder().url(here).header("Host", request.url().host()).build());
        }).build();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(host + path + (query == null ? "" : "?" + query));
        Matcher info = INFO.matcher(path), picture = PICTURE.matcher(path);
        User user;
        if (downHosts.contains(host)) {
            send(exchange, 500, "text/plain", "down");
        } else if (path.endsWith("/topsearch/") || path.endsWith("/websearch.php")) {
            String term = param(query, path.endsWith("/topsearch/") ? "query" : "q").toLowerCase(Locale.ROOT);
            StringBuilder json = new StringBuilder("{\"users\":[");
            for (User u : users) {
                if (!u.username.toLowerCase(Locale.ROOT).contains(term) && !u.fullName.toLowerCase(Locale.ROOT).contains(term)) continue;
                if (json.charAt(json.length() - 1) == '}') json.append(',');
                json.append("{\"user\":{\"pk\":\"").append(u.id).append("\",\"username\":\"").append(u.username)
                        .append("\",\"full_name\":\"").append(u.fullName).append("\",\"is_verified\":").append(u.verified)
                        .append(",\"profile_pic_url\":\"").append(pictureUrl(u.username, false))
                        .append("\",\"byline\":\"").append(u.followers).append("\"}}");
            }
            send(exchange, 200, "application/json", json.append("]}").toString());
        } else if (path.endsWith("/hd.php") && (user = find(null, param(query, "user_id"))) != null) {
            send(exchange, 200, "text/html", "pictureLink: " + pictureUrl(user.username, true) + "<br>");
        } else if (info.matches() && (user = find(null, info.group(1))) != null) {
            // The user-info reply holds only the HD picture URL, where the real endpoint returns a
            // full user record.
            send(exchange, 200, "application/json", "{\"user\":{\"hd_profile_pic_url_info\":{\"url\":\""
                    + pictureUrl(user.username, true) + "\"}}}");
        } else if (picture.matches() && (user = find(picture.group(1), null)) != null) {
            // Pictures are generated solid-colour JPEGs of the listed size, not real photos.
            send(exchange, 200, "image/jpeg", jpeg(picture.group(2).equals("big") ? user.big : user.small, user.colour));
        } else if ((user = find(path.replace("/", ""), null)) != null) {
            send(exchange, 200, "text/html", "<html><script>{\"user\":{\"id\":\"" + user.id
                    + "\",\"profile_pic_url_hd\":\"" + pictureUrl(user.username, false) + "\"}}</script></html>");
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private User find(String username, String id) {
        for (User u : users) {
            if (u.username.equals(username) || u.id.equals(id)) return u;
        }
        return null;
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name) && kv.length == 2) return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static byte[] jpeg(int[] size, String colour) throws IOException {
        BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(colour, 16)));
        g.fillRect(0, 0, size[0], size[1]);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
