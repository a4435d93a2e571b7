// Stand-in for the site's API server and for the geocoder. It serves the JSON
// and image files of a data folder (stubs/data by default) on port 80, so the
// tests and the start command can run the app without the real servers.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteApiServer {

    private static final int PORT = 80;
    private static final String SITE_ID = "7";
    private static final String BASE = "/api/v1";
    private static final Pattern DATE_TOKEN = Pattern.compile("\\{today(?:([+-])(\\d+))?\\}");

    private static HttpServer server;
    private static ExecutorService executor;
    private static File data;

    public static synchronized void start() {
        start(new File(System.getProperty("stubs.data", "stubs/data")));
    }

    public static synchronized void start(File dataFolder) {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + PORT, e);
        }
        data = dataFolder;
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "site-api-server");
            thread.setDaemon(true);
            return thread;
        });
        server.createContext("/", SiteApiServer::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            route(exchange, path, query);
        } catch (NumberFormatException | DateTimeParseException e) {
            send(exchange, 404, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, null, null);
        } finally {
            exchange.close();
        }
    }

    private static void route(HttpExchange exchange, String path, Map<String, String> query)
            throws IOException, JSONException {
        Matcher m;
        if ((m = match(BASE + "/news/(\\d+)\\.json", path)) != null) {
            sendFile(exchange, "news/" + m.group(1) + ".json");
        } else if ((m = match(BASE + "/blogs/(\\d+)\\.json", path)) != null) {
            sendFile(exchange, "blogs/" + m.group(1) + ".json");
        } else if ((m = match(BASE + "/custom_content/(\\d+)\\.json", path)) != null) {
            sendFile(exchange, "custom_content/" + m.group(1) + ".json");
        } else if ((m = match(BASE + "/calendars/(\\d+)/events\\.json", path)) != null) {
            sendEvents(exchange, m.group(1), query);
        } else if ((m = match(BASE + "/calendars/(\\d+)/categories\\.json", path)) != null) {
            sendFile(exchange, "calendars/" + m.group(1) + "/categories.json");
        } else if ((m = match(BASE + "/media_archives/(\\d+)/channels/(\\d+)/series\\.json", path)) != null) {
            sendSeries(exchange, m.group(1), m.group(2), "desc".equals(query.get("sort")));
        } else if ((m = match("/swx/api/v2/maps/(\\d+)\\.json", path)) != null) {
            sendFile(exchange, "maps/" + m.group(1) + ".json");
        } else if ((m = match("/swx/api/v1/photo_galleries/(\\d+)\\.json", path)) != null) {
            sendFile(exchange, "photo_galleries/" + m.group(1) + ".json");
        } else if (path.equals(BASE + "/class_finder/branches.json")) {
            sendFile(exchange, "class_finder/branches.json");
        } else if (path.equals(BASE + "/class_finder/types.json")) {
            sendFile(exchange, "class_finder/types.json");
        } else if ((m = match(BASE + "/class_finder/branches/(\\d+)/unique_classes\\.json", path)) != null) {
            sendUniqueClasses(exchange, m.group(1));
        } else if (path.equals(BASE + "/class_finder/classes/search.json")) {
            sendClassSearch(exchange, query);
        } else if ((m = match("/assets/(\\d+)/([^/]+)", path)) != null) {
            sendAsset(exchange, m.group(1), m.group(2));
        } else if (path.equals("/maps/api/geocode/json")) {
            // Any key parameter is ignored here, whereas the Google Geocoding API answers
            // REQUEST_DENIED when no valid key is given.
            sendGeocode(exchange, query.getOrDefault("address", ""));
        } else {
            send(exchange, 404, null, null);
        }
    }

    // Events of a calendar, filtered by days=N or start/end (yyyyMMdd), sorted by start.
    private static void sendEvents(HttpExchange exchange, String calendarId, Map<String, String> query)
            throws IOException, JSONException {
        String text = readData("calendars/" + calendarId + "/events.json");
        if (text == null) {
            send(exchange, 404, null, null);
            return;
        }
        LocalDate from = null;
        LocalDate toExclusive = null;
        if (query.containsKey("days")) {
            from = LocalDate.now();
            toExclusive = from.plusDays(Integer.parseInt(query.get("days")) + 1);
        } else if (query.containsKey("start") && query.containsKey("end")) {
            from = LocalDate.parse(query.get("start"), DateTimeFormatter.BASIC_ISO_DATE);
            toExclusive = LocalDate.parse(query.get("end"), DateTimeFormatter.BASIC_ISO_DATE);
        }
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject event : objects(new JSONArray(text))) {
            LocalDate day = LocalDate.parse(event.getString("StartDateTime").substring(0, 10));
            if (from == null || (!day.isBefore(from) && day.isBefore(toExclusive))) {
                events.add(event);
            }
        }
        events.sort(Comparator.comparing(event -> event.optString("StartDateTime")));
        sendJson(exchange, new JSONArray(events).toString());
    }

    // The channel is kept once in the data file and attached to each series here.
    private static void sendSeries(HttpExchange exchange, String archiveId, String channelId,
            boolean newestFirst) throws IOException, JSONException {
        String text = readData("media_archives/" + archiveId + "/channels/" + channelId + ".json");
        if (text == null) {
            send(exchange, 404, null, null);
            return;
        }
        JSONObject file = new JSONObject(text);
        List<JSONObject> series = objects(file.getJSONArray("Series"));
        for (JSONObject one : series) {
            one.put("Channel", file.getJSONObject("Channel"));
        }
        if (newestFirst) {
            series.sort(Comparator.comparing((JSONObject one) -> one.optString("DateCreated")).reversed());
        }
        sendJson(exchange, new JSONArray(series).toString());
    }

    private static void sendUniqueClasses(HttpExchange exchange, String branchId)
            throws IOException, JSONException {
        if (!knownBranch(branchId)) {
            send(exchange, 404, null, null);
            return;
        }
        JSONArray unique = new JSONArray();
        Set<String> names = new HashSet<>();
        for (JSONObject one : classesAt(Set.of(branchId))) {
            if (names.add(one.getString("Name"))) {
                unique.put(one);
            }
        }
        sendJson(exchange, unique.toString());
    }

    private static void sendClassSearch(HttpExchange exchange, Map<String, String> query)
            throws IOException, JSONException {
        String forDate = query.get("for_date");
        if (forDate == null) {
            send(exchange, 404, null, null);
            return;
        }
        LocalDate date = LocalDate.parse(forDate);
        String dayName = date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
        String type = query.getOrDefault("type", "").trim();
        String className = query.getOrDefault("class_name", "").trim();
        Set<String> branches = new HashSet<>(List.of(query.getOrDefault("branches", "").split(",")));

        List<JSONObject> found = new ArrayList<>();
        for (JSONObject one : classesAt(branches)) {
            if (!one.getString("DayOfWeek").equals(dayName)) {
                continue;
            }
            if (!type.isEmpty() && !type.equals(String.valueOf(one.get("ClassFinderTypeId")))) {
                continue;
            }
            if (!className.isEmpty() && !className.equalsIgnoreCase(one.getString("Name").trim())) {
                continue;
            }
            one.put("ClassDate", date + "T00:00:00Z");
            one.put("DisplayClassDate", date.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")));
            found.add(one);
        }
        found.sort(Comparator.comparing(one -> one.optString("DisplayStartTime")));
        JSONObject result = new JSONObject().put("classes", new JSONArray(found));
        sendJson(exchange, new JSONArray().put(result).toString());
    }

    private static boolean knownBranch(String branchId) throws IOException, JSONException {
        for (JSONObject branch : objects(new JSONArray(readData("class_finder/branches.json")))) {
            if (String.valueOf(branch.get("ClassFinderBranchId")).equals(branchId)) {
                return true;
            }
        }
        return false;
    }

    private static List<JSONObject> classesAt(Set<String> branchIds) throws IOException, JSONException {
        List<JSONObject> classes = new ArrayList<>();
        for (JSONObject one : objects(new JSONArray(readData("class_finder/classes.json")))) {
            if (branchIds.contains(String.valueOf(one.get("ClassFinderBranchId")))) {
                classes.add(one);
            }
        }
        return classes;
    }

    // /assets/<site>/<file>; the app asks for "<n>_<key>", so a leading "<digits>_" is tried off too.
    private static void sendAsset(HttpExchange exchange, String siteId, String name) throws IOException {
        File folder = new File(data, "assets");
        File file = new File(folder, name);
        if (!file.isFile()) {
            file = new File(folder, name.replaceFirst("^\\d+_", ""));
        }
        if (!SITE_ID.equals(siteId) || !file.isFile()) {
            send(exchange, 404, null, null);
            return;
        }
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    // Geocoder: looks the address up in geocode.json (trimmed, case-insensitive).
    private static void sendGeocode(HttpExchange exchange, String address) throws IOException, JSONException {
        JSONArray results = new JSONArray();
        for (JSONObject place : objects(new JSONArray(readData("geocode.json")))) {
            // A place is found only when its stored address equals the request text; Google's
            // Geocoding API parses free-form addresses and also returns near and partial matches.
            if (place.getString("address").trim().equalsIgnoreCase(address.trim())) {
                // Only the state and a fixed US country are given as components, unlike the
                // Geocoding API, which also lists parts such as locality and postal code and adds
                // formatted_address and place_id.
                JSONArray components = new JSONArray()
                        .put(new JSONObject()
                                .put("short_name", place.getString("state"))
                                .put("types", new JSONArray()
                                        .put("administrative_area_level_1").put("political")))
                        .put(new JSONObject()
                                .put("short_name", "US")
                                .put("types", new JSONArray().put("country").put("political")));
                JSONObject location = new JSONObject()
                        .put("lat", place.getDouble("lat"))
                        .put("lng", place.getDouble("lng"));
                results.put(new JSONObject()
                        .put("address_components", components)
                        .put("geometry", new JSONObject().put("location", location)));
                // At most one result is sent, whereas the real service can return several
                // candidates for an ambiguous address.
                break;
            }
        }
        JSONObject answer = new JSONObject()
                .put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS")
                .put("results", results);
        sendJson(exchange, answer.toString());
    }

    private static void sendFile(HttpExchange exchange, String relativePath) throws IOException {
        String text = readData(relativePath);
        if (text == null) {
            send(exchange, 404, null, null);
        } else {
            sendJson(exchange, text);
        }
    }

    // Reads a data file with its {today}, {today+N}, {today-N} tokens replaced; null when absent.
    private static String readData(String relativePath) throws IOException {
        File file = new File(data, relativePath);
        if (!file.isFile()) {
            return null;
        }
        String text = Files.readString(file.toPath(), StandardCharsets.UTF_8);
        Matcher m = DATE_TOKEN.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            LocalDate date = LocalDate.now();
            if (m.group(1) != null) {
                int days = Integer.parseInt(m.group(2));
                date = date.plusDays(m.group(1).equals("+") ? days : -days);
            }
            m.appendReplacement(out, date.toString());
        }
        m.appendTail(out);
        return out.toString();
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        if (body == null || body.length == 0) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
