/*
 * Stands in for the app's HTTP API: the backend that MainApiService, SetApiService and GameService call
 * (feed, article detail, like, share, feedback, update check and download, ad clicks and ad links, clothes lists),
 * plus plain PNGs for the image URLs its data hand out.
 * A small HTTP server on 127.0.0.1 on a free port. Its answers are computed from the JSON files in
 * stubs/server/data (system property api.data.dir overrides; "{base}" in them becomes baseUrl()) and from what
 * was posted, in the ResultVo shape {"code", "msg", "data"}: code "0" is success, "1" a refused request.
 */
package apiserver;

import com.google.gson.*;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Likes, views, shares, ad clicks and feedback live only in this object's maps and are added on
 * top of the numbers in the data files. So each start begins again from those files, and nothing
 * outlives stop, where a backend with storage would keep them.
 */
public class ApiServer {

    /** A refused request: answered as ResultVo with code "1" and this message. */
    private static class Refused extends RuntimeException {
        Refused(String msg) { super(msg); }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer http;
    private final JsonArray feed, updates;
    private final JsonObject details, clothes;
    /** Feed records and game-recommend entries by id. */
    private final Map<Integer, JsonObject> byId = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final Map<Integer, Integer> views = new HashMap<>(), shares = new HashMap<>(), adClicks = new HashMap<>();
    private final Map<Integer, Set<String>> likes = new HashMap<>();

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        Path dir = Path.of(System.getProperty("api.data.dir", "stubs/server/data"));
        feed = load(dir, "feed.json").getAsJsonArray();
        details = load(dir, "details.json").getAsJsonObject();
        updates = load(dir, "update.json").getAsJsonArray();
        clothes = load(dir, "clothes.json").getAsJsonObject();
        for (JsonElement e : feed) {
            JsonObject r = e.getAsJsonObject();
            byId.put(r.get("id").getAsInt(), r);
            if (r.has("gameRecommendList"))
                for (JsonElement g : r.getAsJsonArray("gameRecommendList")) byId.put(g.getAsJsonObject().get("id").getAsInt(), g.getAsJsonObject());
        }
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } finally {
                ex.close();
            }
        });
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public static ApiServer start() { return start(0); }

    /** Binds 127.0.0.1 on [port] (0: a free one), so a stopped server can come back, and starts serving. */
    public static ApiServer start(int port) {
        try {
            ApiServer server = new ApiServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public synchronized List<Map<String, Object>> feedback() { return new ArrayList<>(feedback); }

    public synchronized int shareCount(int id) { return shares.getOrDefault(id, 0); }

    public synchronized int likeCount(int id) { return likes.getOrDefault(id, Set.of()).size(); }

    public synchronized int adClicks(int id) { return adClicks.getOrDefault(id, 0); }

    /** Each request as "METHOD /path?query", in order. */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    private JsonElement load(Path dir, String name) throws IOException {
        String text = Files.readString(dir.resolve(name)).replace("{base}", baseUrl());
        return gson.fromJson(text, JsonElement.class);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath(), query = uri.getRawQuery();
        requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        Map<String, String> q = new HashMap<>();
        if (query != null) for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String route = ex.getRequestMethod() + " " + path;
        JsonElement data = JsonNull.INSTANCE;
        try {
            switch (route) {
                case "POST /api/nicoofaq/list" -> data = feedPage(number(q, "current"), number(q, "size"));
                case "POST /api/nicoofaq/info" -> data = detail(number(q, "id"), text(q, "uid"));
                case "POST /api/nicoofaq/share" -> shares.merge(article(number(q, "id")), 1, Integer::sum);
                case "POST /api/nicoofaq/action" -> like(number(q, "tid"), text(q, "uid"), text(q, "action"));
                case "POST /api/bugpost/post" -> feedback.add(posted(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                case "GET /api/updateApp/updateAPP" -> data = update(text(q, "name"), number(q, "gameBit"), number(q, "nicooBit"));
                case "POST /api/ad/setAd" -> adClicks.merge(ad(number(q, "id")), 1, Integer::sum);
                case "GET /api/Clothing/list" -> data = clothes(number(q, "id"), number(q, "gender"));
                default -> {
                    serveFile(ex, route, path);
                    return;
                }
            }
            answer(ex, "0", "success", data);
        } catch (Refused e) {
            answer(ex, "1", e.getMessage(), JsonNull.INSTANCE);
        }
    }

    private static String text(Map<String, String> q, String key) {
        String value = q.get(key);
        if (value == null || value.isEmpty()) throw new Refused("Missing parameter " + key);
        return value;
    }

    private static int number(Map<String, String> q, String key) {
        try {
            return Integer.parseInt(text(q, key));
        } catch (NumberFormatException e) {
            throw new Refused("Bad parameter " + key);
        }
    }

    private static int num(JsonObject o, String key, int fallback) { return o.has(key) ? o.get(key).getAsInt() : fallback; }

    private void answer(HttpExchange ex, String code, String msg, JsonElement data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        body.add("data", data);
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** A feed record with the view and like counts so far. */
    private JsonObject counted(JsonObject r) {
        JsonObject c = r.deepCopy();
        int id = r.get("id").getAsInt();
        c.addProperty("viewNum", num(r, "viewNum", 0) + views.getOrDefault(id, 0));
        c.addProperty("thumbupNum", num(r, "thumbupNum", 0) + likes.getOrDefault(id, Set.of()).size());
        return c;
    }

    private JsonObject feedPage(int current, int size) {
        if (current < 1 || size < 1) throw new Refused("current and size must be positive");
        int total = feed.size();
        JsonArray records = new JsonArray();
        for (long i = (long) (current - 1) * size; i < Math.min(total, (long) current * size); i++)
            records.add(counted(feed.get((int) i).getAsJsonObject()));
        JsonObject list = new JsonObject();
        list.addProperty("current", current);
        list.addProperty("pages", (total + size - 1) / size);
        list.addProperty("size", size);
        list.addProperty("total", total);
        list.add("records", records);
        JsonObject data = new JsonObject();
        data.add("List", list);
        return data;
    }

    /** The id of an article: type "0" with content in details.json. */
    private int article(int id) {
        JsonObject r = byId.get(id);
        if (r == null || !"0".equals(r.get("type").getAsString()) || !details.has(String.valueOf(id)))
            throw new Refused("Article not found");
        return id;
    }

    /** The id of an ad: a record or game-recommend entry whose type is not "0". */
    private int ad(int id) {
        JsonObject r = byId.get(id);
        if (r == null || "0".equals(r.get("type").getAsString())) throw new Refused("Ad not found");
        return id;
    }

    /** Counts one view and answers DetailBean; thumbup is 1 once this uid liked the article. */
    private JsonObject detail(int id, String uid) {
        JsonObject r = byId.get(article(id));
        views.merge(id, 1, Integer::sum);
        JsonObject c = counted(r), info = new JsonObject();
        for (String key : new String[]{"cartType", "title", "type", "img"}) info.add(key, r.get(key));
        info.addProperty("id", id);
        info.addProperty("content", details.get(String.valueOf(id)).getAsString());
        info.addProperty("viewNum", c.get("viewNum").getAsInt());
        info.addProperty("thumbupNum", c.get("thumbupNum").getAsInt());
        info.addProperty("shareNum", num(r, "shareNum", 0) + shares.getOrDefault(id, 0));
        info.addProperty("thumbup", likes.getOrDefault(id, Set.of()).contains(uid) ? 1 : 0);
        info.addProperty("sort", num(r, "sort", 0));
        info.addProperty("status", num(r, "status", 1));
        JsonObject data = new JsonObject();
        data.add("faqinfo", info);
        return data;
    }

    private void like(int tid, String uid, String action) {
        if (!"THUMBUP".equals(action)) throw new Refused("Unknown action " + action);
        article(tid);
        if (!likes.computeIfAbsent(tid, k -> new HashSet<>()).add(uid)) throw new Refused("You have already liked this article");
    }

    private Map<String, Object> posted(String body) {
        try {
            Map<String, Object> map = gson.fromJson(body, new TypeToken<Map<String, Object>>() {}.getType());
            if (map == null) throw new Refused("Empty feedback");
            return map;
        } catch (JsonParseException e) {
            throw new Refused("Feedback must be a JSON object");
        }
    }

    /** The newest entry for the channel and the game's bitness (this build's when the game's is unknown). */
    private JsonObject update(String channel, int gameBit, int nicooBit) {
        int bit = gameBit == 32 || gameBit == 64 ? gameBit : nicooBit;
        JsonObject best = null;
        for (JsonElement e : updates) {
            JsonObject u = e.getAsJsonObject();
            if (channel.equals(u.get("channelName").getAsString()) && num(u, "bit", 0) == bit
                    && (best == null || Long.parseLong(u.get("versionCode").getAsString()) > Long.parseLong(best.get("versionCode").getAsString())))
                best = u;
        }
        if (best == null) throw new Refused("No update for channel " + channel);
        return best;
    }

    /**
     * HttpResult<ClothesBean> data for a type (100..104) and gender (0..2). Items leave out what the file
     * leaves out (fid: the category id, gender 1: both, status 1: unlocked, subscript "0"); the items for
     * this gender or for both come first, the other gender's after them.
     */
    private JsonObject clothes(int type, int gender) {
        if (!clothes.has(String.valueOf(type))) throw new Refused("Unknown clothes type " + type);
        if (gender < 0 || gender > 2) throw new Refused("Unknown gender " + gender);
        JsonObject source = clothes.getAsJsonObject(String.valueOf(type)), data = new JsonObject();
        JsonArray categories = new JsonArray();
        for (JsonElement e : source.getAsJsonArray("Clothing")) {
            JsonObject cat = e.getAsJsonObject(), out = new JsonObject();
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement i : cat.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject(), it = new JsonObject();
                String id = item.get("id").getAsString();
                it.addProperty("fid", item.has("fid") ? item.get("fid").getAsString() : cat.get("id").getAsString());
                it.addProperty("fup", "0");
                it.addProperty("gender", num(item, "gender", 1));
                it.addProperty("id", id);
                it.addProperty("img", baseUrl() + "/img/" + type + "-" + it.get("fid").getAsString() + "-" + id + ".png");
                it.addProperty("singleProduct", "");
                if (item.has("singleProducts")) {
                    JsonArray products = new JsonArray();
                    for (JsonElement p : item.getAsJsonArray("singleProducts")) {
                        JsonObject product = p.getAsJsonObject().deepCopy();
                        product.addProperty("fup", 0);
                        product.addProperty("gender", num(item, "gender", 1));
                        product.addProperty("img", baseUrl() + "/img/" + type + "-" + product.get("fid").getAsInt() + "-" + product.get("id").getAsString() + ".png");
                        product.addProperty("sort", products.size() + 1);
                        product.addProperty("status", 1);
                        product.addProperty("subscript", "0");
                        products.add(product);
                    }
                    it.add("singleProducts", products);
                }
                it.addProperty("sort", items.size() + 1);
                it.addProperty("status", num(item, "status", 1));
                it.addProperty("subscript", item.has("subscript") ? item.get("subscript").getAsString() : "0");
                items.add(it);
            }
            items.sort(Comparator.comparingInt(it -> it.get("gender").getAsInt() == gender || it.get("gender").getAsInt() == 1 ? 0 : 1));
            JsonArray list = new JsonArray();
            items.forEach(list::add);
            out.addProperty("cid", type);
            out.add("clothingList", list);
            out.add("id", cat.get("id"));
            out.add("name", cat.get("name"));
            out.addProperty("isSelected", false);
            out.addProperty("sort", categories.size() + 1);
            out.addProperty("status", 1);
            categories.add(out);
        }
        data.add("Clothing", categories);
        data.add("cart", source.has("cart") ? source.get("cart") : JsonNull.INSTANCE);
        return data;
    }

    /** GET of an ad link, an update download or a placeholder image; anything else is 404. */
    private void serveFile(HttpExchange ex, String route, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        JsonObject adRecord = route.startsWith("GET /ad/") && name.matches("\\d+") ? byId.get(Integer.parseInt(name)) : null;
        if (adRecord != null && !"0".equals(adRecord.get("type").getAsString())) {
            // An ad link opens only a page headed with the record's title, not the advertiser's
            // own page.
            String page = "<html><body><h1>" + adRecord.get("title").getAsString() + "</h1></body></html>";
            send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else if (route.startsWith("GET /download/") && downloads().contains(baseUrl() + path)) {
            send(ex, 200, "application/vnd.android.package-archive", apk(name));
        } else if (route.startsWith("GET /img/") && name.endsWith(".png")) {
            // Any name ending in .png gets an image, drawn on the fly as a 64 by 36 single-colour
            // fill rather than a picture of the item. The colour comes from the name's hash, so
            // the same name always gives the same colour.
            BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
            var g = image.createGraphics();
            g.setColor(new Color(name.hashCode() & 0xffffff));
            g.fillRect(0, 0, 64, 36);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Set<String> downloads() {
        Set<String> urls = new HashSet<>();
        for (JsonElement e : updates) urls.add(e.getAsJsonObject().get("downloadUrl").getAsString());
        return urls;
    }

    /** A few KB zip (an APK is a zip), the same bytes for the same name. */
    private static byte[] apk(String name) throws IOException {
        // The zip holds only a classes.dex of bytes seeded from the name's hash, with no manifest
        // or signature. So unlike a real update download, the package installer cannot install it.
        byte[] payload = new byte[4096];
        new Random(name.hashCode()).nextBytes(payload);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(payload);
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
