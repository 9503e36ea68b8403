/*
 * A small stand-in for the app's server, which cannot be had here. It runs on 127.0.0.1 and keeps
 * everything in memory: users (registered, or only named as members), tokens, list types with their
 * attributes, folders, lists, items, item logs, members and devices. It answers the requests of
 * com.taldaza.flexibee.network.requests under BASE_URL (http://127.0.0.1:PORT/api/), in the shapes
 * that the app's beans and sync adapters read.
 * Run: java -cp gson-2.10.1.jar:CLASSES server.ApiServer [port]   (0 or none: any free port)
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer implements HttpHandler {

    static final int PAGE_SIZE = 20;
    /** List types: id (remote id), name as DBConstants.LIST_TYPE_*, attributes {name, key, type}. */
    static final Object[][] LIST_TYPES = {
            {1, "to-do", new String[][]{}},
            {2, "to-read", new String[][]{{"Author", "author", "String"}, {"Text", "text", "String"}}},
            {3, "to-buy", new String[][]{{"Quantity", "quantity", "Integer"}}}};
    /** A new user's starter lists: name, list type id, all in one starter folder. */
    static final Object[][] STARTER_LISTS = {{"To do", 1}, {"To read", 2}, {"To buy", 3}};
    static final String STARTER_FOLDER = "Personal";

    static class User {
        int id;
        String email, firstName = "", lastName = "", password, token;
        boolean registered;
        final Map<String, String[]> devices = new LinkedHashMap<>(); // device_id -> {key, type}
    }

    /** A stored row; name is an item's summary. changed is the server time of its last change. */
    static class Row {
        int id;
        String name;
        User owner;
        long created, modified, changed;
        boolean deleted;
        final Set<User> members = new LinkedHashSet<>();
    }

    static class Folder extends Row {
    }

    static class Lst extends Row {
        Folder folder;
        int type;
    }

    static class Item extends Row {
        Lst list;
        User assignee;
        String notes, repeatMode, repeatDescription;
        long deadline;
        int priority, status;
        JsonObject custom = new JsonObject();
    }

    static class Log extends Row {
        Item item;
        String device, comments, changes;
        int action;
    }

    private final List<User> users = new ArrayList<>();
    private final List<Folder> folders = new ArrayList<>();
    private final List<Lst> lists = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();
    private final List<Log> logs = new ArrayList<>();
    private long lastTick;
    private HttpServer http;
    private ExecutorService executor;

    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.executor = Executors.newCachedThreadPool();
        s.http.setExecutor(s.executor);
        s.http.createContext("/api/", s);
        s.http.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Test hook: deletes an item on the server side, as another user's delete would. */
    public synchronized boolean deleteItem(int remoteId) {
        Item it = get(items, remoteId);
        if (it == null || it.deleted) return false;
        cascade(it, tick(), true);
        return true;
    }

    /** Test hook: the push key last sent through sync/devices/update for this user, or null. */
    public synchronized String deviceKey(String email) {
        User u = userByEmail(email);
        String key = null;
        if (u != null) for (String[] d : u.devices.values()) key = d[0];
        return key;
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.url());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonElement reply;
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            boolean post = "POST".equals(ex.getRequestMethod());
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            String body = read(ex.getRequestBody());
            synchronized (this) {
                if (path.startsWith("user/")) {
                    reply = post ? account(path, parseForm(body)) : null;
                } else {
                    User u = userByToken(ex.getRequestHeaders().getFirst("Authorization"));
                    if (u == null) {
                        code = 401;
                        reply = error("Invalid token.");
                    } else {
                        reply = sync(path, post, query, body, u);
                    }
                }
            }
            if (reply == null) {
                code = 404;
                reply = error("Not found: " + ex.getRequestMethod() + " " + path);
            }
        } catch (RuntimeException e) {
            code = 400;
            reply = error(String.valueOf(e));
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    // ---- user/register, user/login, user/registerGoogle (form-encoded), answered as AppUser

    private JsonObject account(String path, Map<String, String> form) {
        String email = trim(form.get("email"));
        User u = userByEmail(email);
        if (path.equals("user/register")) {
            String name = trim(form.get("name")), password = form.get("password");
            if (name.isEmpty() || email.isEmpty() || password == null || password.isEmpty())
                return fail("Name, email and password are required.");
            if (u != null && u.registered) return fail("This email is already registered.");
            if (u == null) u = newUser(email);
            setName(u, name);
            u.password = password;
            return signedIn(u);
        } else if (path.equals("user/login")) {
            if (u == null || !u.registered || u.password == null || !u.password.equals(form.get("password")))
                return fail("Wrong email or password.");
            return signedIn(u);
        } else if (path.equals("user/registerGoogle")) {
            if (email.isEmpty()) return fail("An email is required.");
            if (u == null) u = newUser(email);
            if (!trim(form.get("first_name")).isEmpty()) u.firstName = trim(form.get("first_name"));
            if (!trim(form.get("last_name")).isEmpty()) u.lastName = trim(form.get("last_name"));
            return signedIn(u);
        }
        return null;
    }

    private JsonObject signedIn(User u) {
        u.registered = true;
        if (u.token == null) u.token = UUID.randomUUID().toString().replace("-", "");
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("token", u.token);
        o.add("user", user(u));
        return o;
    }

    private static JsonObject fail(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error", text);
        return o;
    }

    // ---- the calls that need "Authorization: TOKEN ..."

    private JsonElement sync(String path, boolean post, Map<String, String> query, String body, User u) {
        if (!post && path.equals("sync/list_types/fetch")) {
            JsonArray types = new JsonArray();
            for (Object[] t : LIST_TYPES) types.add(listType((Integer) t[0]));
            return envelope(types, types.size(), null, null);
        }
        if (!post && path.equals("initial/lists")) {
            JsonArray starter = new JsonArray();
            boolean hasFolders = false;
            for (Folder f : folders) hasFolders |= f.owner == u && !f.deleted;
            if (!hasFolders) {
                for (Object[] l : STARTER_LISTS) {
                    JsonObject folder = new JsonObject(), list = new JsonObject();
                    folder.addProperty("name", STARTER_FOLDER);
                    list.addProperty("name", (String) l[0]);
                    list.add("folder", folder);
                    list.add("type", listType((Integer) l[1]));
                    starter.add(list);
                }
            }
            return envelope(starter, starter.size(), null, null);
        }
        if (post && path.equals("sync/devices/update")) {
            for (JsonElement e : array(parse(body), "devices")) {
                JsonObject d = e.getAsJsonObject();
                String deviceId = str(d, "device_id");
                u.devices.remove(deviceId);
                u.devices.put(deviceId, new String[]{str(d, "key"), str(d, "type")});
            }
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            return o;
        }
        String[] parts = path.split("/");
        if (parts.length != 3 || !parts[0].equals("sync")) return null;
        List<? extends Row> rows = parts[1].equals("folders") ? folders : parts[1].equals("lists") ? lists
                : parts[1].equals("items") ? items : parts[1].equals("itemlogs") ? logs : null;
        if (rows == null) return null;
        if (!post && parts[2].equals("fetch")) return fetch(parts[1], rows, query, u);
        if (post && parts[2].equals("dispatch")) {
            JsonObject in = parse(body), out = new JsonObject();
            for (JsonElement e : array(in, parts[1].equals("itemlogs") ? "logs" : parts[1])) {
                JsonObject row = e.getAsJsonObject();
                out.add(String.valueOf(num(row, "local_id")), parts[1].equals("folders") ? putFolder(row, u)
                        : parts[1].equals("lists") ? putList(row, u)
                        : parts[1].equals("items") ? putItem(row, u) : putLog(row, u));
            }
            return out;
        }
        return null;
    }

    /** What the user may see that changed after last_sync, PAGE_SIZE rows a page. */
    private JsonObject fetch(String kind, List<? extends Row> rows, Map<String, String> query, User u) {
        long since = query.containsKey("last_sync") ? Long.parseLong(query.get("last_sync")) : 0;
        int page = query.containsKey("page") ? Math.max(1, Integer.parseInt(query.get("page"))) : 1;
        List<Row> seen = new ArrayList<>();
        for (Row r : rows) if (r.changed > since && visible(u, r)) seen.add(r);
        Collections.sort(seen, new Comparator<Row>() {
            public int compare(Row a, Row b) {
                return a.changed != b.changed ? Long.compare(a.changed, b.changed) : a.id - b.id;
            }
        });
        int from = Math.min((page - 1) * PAGE_SIZE, seen.size()), to = Math.min(from + PAGE_SIZE, seen.size());
        JsonArray results = new JsonArray();
        for (Row r : seen.subList(from, to)) results.add(toJson(r));
        String pageUrl = url() + "sync/" + kind + "/fetch?page=";
        return envelope(results, seen.size(), to < seen.size() ? pageUrl + (page + 1) : null,
                page > 1 ? pageUrl + (page - 1) : null);
    }

    private static JsonObject envelope(JsonArray results, int count, String next, String previous) {
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        o.addProperty("next", next);
        o.addProperty("previous", previous);
        o.add("results", results);
        return o;
    }

    // ---- dispatch: one answer per sent row, keyed by its local_id

    private JsonObject putFolder(JsonObject in, User u) {
        int id = (int) num(in, "id");
        Folder f = get(folders, id);
        JsonObject gone = gone(f, id, in, u);
        if (gone != null) return gone;
        if (f == null) f = add(folders, new Folder(), u);
        f.name = str(in, "name");
        return saved(f, in);
    }

    private JsonObject putList(JsonObject in, User u) {
        int id = (int) num(in, "id");
        Lst l = get(lists, id);
        JsonObject gone = gone(l, id, in, u);
        if (gone != null) return gone;
        Folder f = get(folders, (int) num(in, "folder_remote_id"));
        int type = (int) num(in, "list_type_remote_id");
        if (f != null && f.deleted) return status("deleted", id);
        if (f == null || !visible(u, f)) return rejected(id, "unknown folder_remote_id");
        if (type < 1 || type > LIST_TYPES.length) return rejected(id, "unknown list_type_remote_id");
        if (l == null) l = add(lists, new Lst(), u);
        l.name = str(in, "name");
        l.folder = f;
        l.type = type;
        return saved(l, in);
    }

    /** "deleted" for a sent row that is gone here, or that the phone deleted (last_updated -1); else null. */
    private JsonObject gone(Row r, int id, JsonObject in, User u) {
        if (id > 0 && (r == null || r.deleted || !visible(u, r))) return status("deleted", id);
        if (num(in, "last_updated") != -1) return null;
        if (r != null) cascade(r, tick(), true);
        return status("deleted", id);
    }

    private JsonObject saved(Row r, JsonObject in) {
        long now = tick();
        boolean grew = r.members.add(r.owner);
        for (JsonElement e : array(in, "members")) {
            String email = trim(str(e.getAsJsonObject(), "email"));
            if (email.isEmpty()) continue;
            User m = userByEmail(email);
            if (m == null) setName(m = newUser(email), trim(str(e.getAsJsonObject(), "name")));
            grew |= r.members.add(m);
        }
        r.modified = stamp(in, now);
        if (grew) cascade(r, now, false); // new members also get what is inside
        r.changed = now;
        JsonObject o = status("success", r.id);
        o.addProperty("name", r.name);
        JsonArray members = new JsonArray();
        for (User m : r.members) {
            JsonObject j = user(m);
            j.addProperty("remote_id", m.id);
            members.add(j);
        }
        o.add("members", members);
        return o;
    }

    private JsonObject putItem(JsonObject in, User u) {
        int id = (int) num(in, "id");
        Item it = get(items, id);
        JsonObject gone = gone(it, id, in, u);
        if (gone != null) return gone;
        Lst l = get(lists, (int) num(in, "list_remote_id"));
        if (l != null && l.deleted) return status("deleted", id);
        if (l == null || !visible(u, l)) return rejected(id, "unknown list_remote_id");
        if (it == null) it = add(items, new Item(), u);
        it.list = l;
        it.name = str(in, "summary");
        it.notes = str(in, "notes");
        it.priority = Math.max(1, 1 + indexOf(str(in, "priority"), "Low", "Normal", "Urgent"));
        it.status = Math.max(1, 1 + indexOf(str(in, "status"), "Pending", "Done"));
        it.deadline = num(in, "deadline");
        it.repeatMode = str(in, "repeat_mode");
        it.repeatDescription = str(in, "repeat_description");
        User assignee = get(users, (int) num(in, "assignee_remote_id"));
        if (assignee != null) it.assignee = assignee;
        if (in.get("custom_attributes") instanceof JsonObject) it.custom = in.getAsJsonObject("custom_attributes");
        long now = tick();
        it.modified = stamp(in, now);
        it.changed = now;
        return status("success", it.id);
    }

    private JsonObject putLog(JsonObject in, User u) {
        Item it = get(items, (int) num(in, "item_id"));
        if (it == null || !visible(u, it)) return rejected(0, "unknown item_id");
        if (it.deleted) return status("deleted", 0);
        Log g = add(logs, new Log(), u);
        g.item = it;
        g.device = str(in, "device_id");
        g.comments = str(in, "comments");
        g.changes = str(in, "changes");
        g.action = (int) num(in, "action_id");
        long now = tick();
        if (num(in, "date_created") > 0) g.created = num(in, "date_created");
        g.modified = g.created;
        g.changed = now;
        return status("success", g.id);
    }

    private static JsonObject status(String status, int remoteId) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("remote_id", remoteId);
        return o;
    }

    private static JsonObject rejected(int remoteId, String why) {
        JsonObject o = status("error", remoteId);
        o.addProperty("error", why);
        return o;
    }

    /** The client's last_updated when it sends one, else the server time. */
    private static long stamp(JsonObject in, long now) {
        long t = num(in, "last_updated");
        return t > 0 ? t : now;
    }

    // ---- the store

    private <T extends Row> T add(List<T> rows, T r, User owner) {
        rows.add(r);
        r.id = rows.size();
        r.owner = owner;
        r.created = r.modified = r.changed = tick();
        return r;
    }

    private static <T> T get(List<T> rows, int id) {
        return id > 0 && id <= rows.size() ? rows.get(id - 1) : null;
    }

    /** Marks a row changed (and deleted) at t, and likewise what is inside it. */
    private void cascade(Row r, long t, boolean delete) {
        r.changed = t;
        if (delete) {
            r.deleted = true;
            r.modified = t;
        }
        if (r instanceof Folder) {
            for (Lst l : lists) if (l.folder == r) cascade(l, t, delete);
        } else if (r instanceof Lst) {
            for (Item i : items) if (i.list == r) cascade(i, t, delete);
        } else if (r instanceof Item && !delete) {
            for (Log g : logs) if (g.item == r) cascade(g, t, false);
        }
    }

    /** Own, or shared as member; a list also through its folder, an item and a log through their list. */
    private static boolean visible(User u, Row r) {
        if (r instanceof Log) return !((Log) r).item.deleted && visible(u, ((Log) r).item);
        if (r instanceof Item) return visible(u, ((Item) r).list);
        if (r.owner == u || r.members.contains(u)) return true;
        return r instanceof Lst && visible(u, ((Lst) r).folder);
    }

    private User newUser(String email) {
        User u = new User();
        users.add(u);
        u.id = users.size();
        u.email = email;
        return u;
    }

    private User userByEmail(String email) {
        for (User u : users) if (u.email.equalsIgnoreCase(trim(email))) return u;
        return null;
    }

    private User userByToken(String header) {
        if (header == null || !header.regionMatches(true, 0, "TOKEN ", 0, 6)) return null;
        String token = header.substring(6).trim();
        for (User u : users) if (token.equals(u.token)) return u;
        return null;
    }

    private static void setName(User u, String name) {
        if (name.isEmpty() || name.equalsIgnoreCase(u.email)) return;
        int space = name.indexOf(' ');
        u.firstName = space < 0 ? name : name.substring(0, space);
        u.lastName = space < 0 ? "" : name.substring(space + 1).trim();
    }

    private synchronized long tick() {
        lastTick = Math.max(System.currentTimeMillis(), lastTick + 1);
        return lastTick;
    }

    // ---- JSON shapes read by the app's beans (FolderSyncResponse, ListSyncResponse, ...)

    private static JsonObject user(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("email", u.email);
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        o.addProperty("is_registered", u.registered);
        return o;
    }

    private static JsonObject listType(int id) {
        Object[] t = LIST_TYPES[id - 1];
        JsonArray attributes = new JsonArray();
        for (String[] a : (String[][]) t[2]) {
            JsonObject o = new JsonObject();
            o.addProperty("name", a[0]);
            o.addProperty("key", a[1]);
            o.addProperty("type", a[2]);
            o.addProperty("required", 0);
            attributes.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", (String) t[1]);
        o.add("attributes", attributes);
        return o;
    }

    private JsonObject toJson(Row r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        if (r instanceof Log) {
            Log g = (Log) r;
            JsonObject device = new JsonObject();
            String[] known = g.owner.devices.get(g.device);
            device.addProperty("device_id", g.device);
            device.addProperty("type", known == null ? null : known[1]);
            o.add("item", toJson(g.item));
            o.add("actor", user(g.owner));
            o.add("device", device);
            o.addProperty("action", g.action);
            o.addProperty("comments", g.comments);
            o.addProperty("changes", g.changes);
            o.addProperty("date_created", g.created);
            return o;
        }
        o.add("owner", user(r.owner));
        o.addProperty("display_status", r.deleted ? 2 : 1);
        o.addProperty("date_created", r.created);
        o.addProperty("date_modified", r.modified);
        if (r instanceof Item) {
            Item it = (Item) r;
            o.addProperty("summary", it.name);
            o.addProperty("notes", it.notes);
            o.add("assignee", user(it.assignee != null ? it.assignee : it.owner));
            o.addProperty("deadline", it.deadline);
            o.addProperty("priority", it.priority);
            o.addProperty("status", it.status);
            o.addProperty("repeat_mode", it.repeatMode);
            o.addProperty("repeat_description", it.repeatDescription);
            o.addProperty("list", it.list.id);
            o.add("custom_attributes", it.custom);
            return o;
        }
        o.addProperty("name", r.name);
        JsonArray members = new JsonArray();
        for (User m : r.members) members.add(user(m));
        o.add("members", members);
        if (r instanceof Lst) {
            Lst l = (Lst) r;
            JsonObject type = new JsonObject();
            type.addProperty("id", l.type);
            type.addProperty("name", (String) LIST_TYPES[l.type - 1][1]);
            o.add("type", type);
            o.add("folder", toJson(l.folder));
        }
        return o;
    }

    // ---- plumbing

    private static JsonObject error(String detail) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("detail", detail);
        return o;
    }

    private static JsonObject parse(String body) {
        JsonElement e = body.trim().isEmpty() ? null : JsonParser.parseString(body);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsLong();
        } catch (RuntimeException x) {
            return 0;
        }
    }

    private static int indexOf(String value, String... names) {
        for (int i = 0; i < names.length; i++) if (names[i].equalsIgnoreCase(value)) return i;
        return -1;
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        try {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                if (!map.containsKey(k)) map.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
