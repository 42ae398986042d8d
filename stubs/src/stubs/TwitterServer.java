// Stand-in for Twitter's old JSON API, which can't be had here. It serves a user's timeline,
// a search over the stored tweets in stubs/twitter/tweets.txt (user|created_at|text a line) and
// the users' avatar images beside it. It listens on port 80 of the address that the host name
// twitter.com has in stubs/hosts (search.twitter.com shares it). Run it alone from the project
// root with
//   java -Djdk.net.hosts.file=stubs/hosts stubs/src/stubs/TwitterServer.java
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;

public class TwitterServer {

    static final File DATA = new File("stubs/twitter");
    static final DateTimeFormatter CREATED_AT =
            DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);

    public static void main(String[] args) throws IOException {
        start();
    }

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("twitter.com"), 80), 0);
        server.createContext("/", TwitterServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        int status = 200;
        String type = "application/json";
        byte[] body;
        if (path.startsWith("/statuses/user_timeline/") && path.endsWith(".json")) {
            String user = path.substring("/statuses/user_timeline/".length(), path.length() - 5);
            StringJoiner json = new StringJoiner(",", "[", "]");
            // Query parameters such as count, page and since_id are ignored and every stored tweet
            // of the user is returned, whereas Twitter paged its timeline.
            for (String[] t : tweets()) {
                if (!t[0].equals(user)) continue;
                // Each tweet carries only these fields, with no id, unlike Twitter's tweet
                // objects.
                json.add("{\"text\":" + quote(t[2]) + ",\"created_at\":" + quote(t[1])
                        + ",\"user\":{\"screen_name\":" + quote(t[0])
                        + ",\"profile_image_url\":" + quote(avatarUrl(t[0])) + "}}");
            }
            // A user with no stored tweet gets 404 and an empty array, while Twitter's timeline
            // answered 200 with an empty array for an existing user who had not tweeted.
            if (json.length() == 2) status = 404;
            body = json.toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/search.json")) {
            String term = "";
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("q=")) term = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
            }
            StringJoiner json = new StringJoiner(",", "{\"results\":[", "]}");
            for (String[] t : tweets()) {
                if (!t[2].toLowerCase(Locale.US).contains(term.toLowerCase(Locale.US))) continue;
                json.add("{\"from_user\":" + quote(t[0]) + ",\"text\":" + quote(t[2])
                        + ",\"profile_image_url\":" + quote(avatarUrl(t[0]))
                        + ",\"created_at\":" + quote(t[1]) + "}");
            }
            body = json.toString().getBytes(StandardCharsets.UTF_8);
        } else {
            File avatar = new File(DATA, path.replaceFirst("^/avatars/", ""));
            if (path.startsWith("/avatars/") && path.endsWith(".png") && avatar.isFile()) {
                type = "image/png";
                body = Files.readAllBytes(avatar.toPath());
            } else {
                status = 404;
                body = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The stored tweets, newest first. */
    static List<String[]> tweets() throws IOException {
        List<String[]> tweets = new ArrayList<>();
        for (String line : Files.readAllLines(new File(DATA, "tweets.txt").toPath())) {
            String[] t = line.split("\\|", 3);
            if (t.length == 3) tweets.add(t);
        }
        tweets.sort(Comparator.comparing((String[] t) -> ZonedDateTime.parse(t[1], CREATED_AT)).reversed());
        return tweets;
    }

    static String avatarUrl(String user) {
        return "http://twitter.com/avatars/" + user + ".png";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
