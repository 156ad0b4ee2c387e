// Stand-in for Instagram's post pages and media and for the app's own server
// (AppConstants.instasaveBaseUrl), neither of which can be reached here. A small local HTTP
// server, fed by the sample posts of posts.json beside it, serves:
// - /p/{shortcode}/: the post's page in the form InstaDownloader.fetchPhotoInfo reads (og: meta
//   tags and a script with the owner, the caption and an album's children); 404 when unknown;
// - /savebyid/{id}: the post as the JSON InstaPhoto2 reads; 404 for unknown posts and albums,
//   which that JSON can't hold;
// - /media/check_version/: the JSON InstaVersion reads, from the version file (version.json);
// - /m/{file}: the media files under media/.
// Runs and tests reach it through the JVM's HTTP and HTTPS proxy settings (useAsProxy), so links
// of any host land here and nothing goes to the internet. An https link's CONNECT is answered
// with a tunnel to the same pages served over TLS, with the certificate for instagram.com and
// *.instagram.com of instagram.p12 beside it, which only runs and tests that start this server
// trust (useAsProxy sets the JVM's default https socket factory).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class PostServer {

    private static final Pattern PAGE = Pattern.compile("/p/([^/]+)/?");
    private static final Pattern SAVE_BY_ID = Pattern.compile("/savebyid/([^/]+)/?");
    private static final Pattern MEDIA = Pattern.compile("/m/([^/]+)");
    private static final char[] KEY_STORE_PASSWORD = "standin".toCharArray();

    /** The paths asked for, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final ServerSocket tunnels;
    private final SSLContext tls;
    private SSLSocketFactory previousSocketFactory;
    private final File dataDir;
    private final File versionFile;
    private final String mediaUrl;
    private final Map<String, JsonObject> posts = new LinkedHashMap<>();
    private final Gson gson = new Gson();

    /** Serves the posts of dataDir/posts.json and the version info of versionFile. */
    public PostServer(File dataDir, File versionFile) throws IOException {
        this.dataDir = dataDir;
        this.versionFile = versionFile;
        JsonObject data = readJson(new File(dataDir, "posts.json")).getAsJsonObject();
        mediaUrl = data.get("media").getAsString();
        for (JsonElement post : data.getAsJsonArray("posts")) {
            posts.put(post.getAsJsonObject().get("shortcode").getAsString(), post.getAsJsonObject());
        }
        HttpHandler handler = exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        };
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.start();
        tls = tlsContext(new File(dataDir, "instagram.p12"));
        tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        tlsServer.createContext("/", handler);
        tlsServer.start();
        tunnels = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        daemon(this::acceptTunnels);
    }

    /** The sample data under stubs/standin, with its version.json. */
    public static PostServer startDefault() throws IOException {
        File dir = new File("stubs/standin");
        return new PostServer(dir, new File(dir, "version.json"));
    }

    /** Points the JVM's HTTP and HTTPS proxies at this server and trusts its certificate. */
    public PostServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
        previousSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return this;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        if (previousSocketFactory != null) HttpsURLConnection.setDefaultSSLSocketFactory(previousSocketFactory);
        server.stop(0);
        tlsServer.stop(0);
        try {
            tunnels.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** Answers each proxy CONNECT with a tunnel to the TLS server, until stop() closes the socket. */
    private void acceptTunnels() {
        try {
            while (true) {
                Socket client = tunnels.accept();
                daemon(() -> tunnel(client));
            }
        } catch (IOException closed) {
            // stopped
        }
    }

    private void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            int b;
            while (!head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1) head.append((char) b);
            if (head.toString().startsWith("CONNECT ")) {
                Socket target = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort());
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                daemon(() -> pipe(target, client));
                pipe(client, target);
            } else {
                client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                client.close();
            }
        } catch (IOException gone) {
            // the client went away
        }
    }

    /** Copies what one socket reads to the other until either closes, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try (Socket in = from; Socket out = to) {
            in.getInputStream().transferTo(out.getOutputStream());
        } catch (IOException closed) {
            // the other direction closed them
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "PostServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** Keys and trust from the key store, for both the TLS server and the runs that reach it. */
    private static SSLContext tlsContext(File keyStoreFile) throws IOException {
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEY_STORE_PASSWORD);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, KEY_STORE_PASSWORD);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Matcher m;
        if ((m = PAGE.matcher(path)).matches() && posts.containsKey(m.group(1))) {
            send(exchange, "text/html; charset=utf-8", page(posts.get(m.group(1))).getBytes(StandardCharsets.UTF_8));
        } else if ((m = SAVE_BY_ID.matcher(path)).matches() && posts.containsKey(m.group(1))
                && !posts.get(m.group(1)).has("children")) {
            send(exchange, "application/json", gson.toJson(savedPost(posts.get(m.group(1)))).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/media/check_version/")) {
            send(exchange, "application/json", Files.readAllBytes(versionFile.toPath()));
        } else if ((m = MEDIA.matcher(path)).matches() && new File(dataDir, "media/" + m.group(1)).isFile()) {
            String type = m.group(1).endsWith(".mp4") ? "video/mp4" : m.group(1).endsWith(".png") ? "image/png" : "image/jpeg";
            send(exchange, type, Files.readAllBytes(new File(dataDir, "media/" + m.group(1)).toPath()));
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String page(JsonObject post) {
        String author = post.get("author").getAsString();
        JsonObject cover = post.has("children") ? post.getAsJsonArray("children").get(0).getAsJsonObject() : post;
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head>\n");
        meta(html, "og:image", media(cover, "image"));
        if (cover.has("video")) meta(html, "og:video", media(cover, "video"));
        // The like and comment counts are fixed text, the same for every post, unlike Instagram's
        // real figures.
        meta(html, "og:description", "3 likes, 1 comments - " + author + " (@" + author + ") on Instagram: \u201c"
                + post.get("caption").getAsString() + "\u201d");
        html.append("</head><body>\n<script type=\"text/javascript\">window._sharedData = ")
                .append(gson.toJson(sharedData(post))).append(";</script>\n</body></html>\n");
        return html.toString();
    }

    private static void meta(StringBuilder html, String property, String content) {
        html.append("<meta property=\"").append(property).append("\" content=\"")
                .append(content.replace("&", "&amp;").replace("\"", "&quot;")).append("\" />\n");
    }

    /** The post's data as the page's script holds it; an album's children come last. */
    private JsonObject sharedData(JsonObject post) {
        JsonObject media = item(post, post.has("children") ? "GraphSidecar" : null);
        JsonObject captionNode = new JsonObject();
        captionNode.addProperty("text", post.get("caption").getAsString());
        JsonObject captionEdge = new JsonObject();
        captionEdge.add("node", captionNode);
        media.add("edge_media_to_caption", edges(Collections.singletonList(captionEdge)));
        JsonObject owner = new JsonObject();
        // This is an invented owner id derived from the author name's hash code, not an Instagram
        // account id.
        owner.addProperty("id", String.valueOf(Math.abs(post.get("author").getAsString().hashCode())));
        owner.addProperty("profile_pic_url", mediaUrl + post.get("avatar").getAsString());
        owner.addProperty("username", post.get("author").getAsString());
        media.add("owner", owner);
        if (post.has("children")) {
            List<JsonObject> children = new ArrayList<>();
            for (JsonElement child : post.getAsJsonArray("children")) {
                JsonObject node = new JsonObject();
                node.add("node", item(child.getAsJsonObject(), null));
                children.add(node);
            }
            media.add("edge_sidecar_to_children", edges(children));
        }
        JsonObject graphql = new JsonObject();
        graphql.add("shortcode_media", media);
        JsonObject postPage = new JsonObject();
        postPage.add("graphql", graphql);
        JsonArray postPages = new JsonArray();
        postPages.add(postPage);
        JsonObject entryData = new JsonObject();
        entryData.add("PostPage", postPages);
        JsonObject data = new JsonObject();
        data.add("entry_data", entryData);
        return data;
    }

    private JsonObject item(JsonObject post, String typename) {
        JsonObject cover = post.has("children") ? post.getAsJsonArray("children").get(0).getAsJsonObject() : post;
        boolean video = !post.has("children") && post.has("video");
        // Only these few fields are set; Instagram's shortcode_media carries many more, such as
        // dimensions and counts.
        JsonObject item = new JsonObject();
        item.addProperty("__typename", typename != null ? typename : video ? "GraphVideo" : "GraphImage");
        item.addProperty("shortcode", post.get("shortcode").getAsString());
        item.addProperty("display_url", media(cover, "image"));
        item.addProperty("is_video", video);
        if (video) item.addProperty("video_url", media(post, "video"));
        return item;
    }

    private static JsonObject edges(List<JsonObject> edges) {
        JsonArray array = new JsonArray();
        for (JsonObject edge : edges) array.add(edge);
        JsonObject object = new JsonObject();
        object.add("edges", array);
        return object;
    }

    private JsonObject savedPost(JsonObject post) {
        JsonObject saved = new JsonObject();
        saved.addProperty("id", post.get("shortcode").getAsString());
        saved.addProperty("image_url", media(post, "image"));
        if (post.has("video")) saved.addProperty("video_url", media(post, "video"));
        saved.addProperty("user_profile_picture", mediaUrl + post.get("avatar").getAsString());
        saved.addProperty("user_fullname", post.get("author").getAsString());
        saved.addProperty("caption", post.get("caption").getAsString());
        saved.addProperty("type", post.has("video") ? "video" : "image");
        return saved;
    }

    private String media(JsonObject post, String key) {
        return mediaUrl + post.get(key).getAsString();
    }

    private static JsonElement readJson(File file) throws IOException {
        try (Reader reader = new FileReader(file)) {
            return JsonParser.parseReader(reader);
        }
    }
}
