package standin;

/*
 * Stand-in for the app's two tracking servers (used by the tests and the start command, never
 * compiled into the app): one JDK HttpServer on 127.0.0.1 answers both the first server's paths
 * (POST /signup, POST /positions, GET /reports/<file>) and the second server's form API
 * (POST /?module=a&action=..., /?module=auth&action=logout). Every reply is computed from the
 * request and data.json (see StandInData); sessions, tokens and door states are kept in memory.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    static final String DOOR_OPEN = "Дверь открыта";
    static final String DOOR_CLOSED = "Дверь закрыта";
    static final String DOOR_NONE = "Сервис не доступен";
    private static final Pattern FILL_COLOR = Pattern.compile("s:9:\"fillcolor\";s:\\d+:\"([^\"]*)\"");
    private static final Pattern REPORT_NAME = Pattern.compile("[A-Za-z0-9_-]+\\.html");

    private final HttpServer server;
    private final ExecutorService executor;
    private final StandInData data;
    private final StandInReports reports;
    private final Path reportDir;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger reportCount = new AtomicInteger();
    /** session hash (second server) -> user id */
    private final Map<String, Integer> sessions = new ConcurrentHashMap<String, Integer>();
    /** token (first server) -> user id */
    private final Map<String, Integer> tokens = new ConcurrentHashMap<String, Integer>();
    /** car id -> door open */
    private final Map<Integer, Boolean> doorsOpen = new ConcurrentHashMap<Integer, Boolean>();

    private StandInServer(int port) throws IOException {
        data = StandInData.load();
        reports = new StandInReports(data);
        reportDir = Files.createTempDirectory("standin-reports");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StandInServer.this.handle(exchange);
            }
        });
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static StandInServer start(int port) {
        try {
            StandInServer s = new StandInServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", for both of the app's server addresses. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** From now on app versions below the given one are told to update by force (update_type "force"). */
    public void forceUpdateBelow(String version) {
        data.appVersion.forceBelow = version;
    }

    /** From now on the newest app version is the given one, offered with the given message. */
    public void newestVersion(String version, String message) {
        data.appVersion.newest = version;
        data.appVersion.message = message;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        File[] files = reportDir.toFile().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        reportDir.toFile().delete();
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + s.getUrl());
        new CountDownLatch(1).await();
    }

    // ---- HTTP plumbing

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply ok(Object body) {
        return json(200, body);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, obj("success", false, "message", String.valueOf(e)));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        if ("/signup".equals(path) || "/positions".equals(path)) {
            if (!"POST".equals(method)) {
                return json(405, obj("success", false, "message", "POST only"));
            }
            JsonObject request;
            try {
                request = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
            } catch (Exception e) {
                request = null;
            }
            if (request == null) {
                return json(400, obj("success", false, "message", "JSON body expected"));
            }
            return "/signup".equals(path) ? signup(request) : positions(ex.getRequestHeaders().getFirst("token"), request);
        }
        if (path.startsWith("/reports/")) {
            return reportFile(path.substring("/reports/".length()));
        }
        Map<String, String> params = new HashMap<String, String>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.contains("x-www-form-urlencoded")) {
            // Apache's UrlEncodedFormEntity says charset=ISO-8859-1; OkHttp's form is UTF-8
            String charset = type != null && type.toUpperCase(Locale.ROOT).contains("ISO-8859-1") ? "ISO-8859-1" : "UTF-8";
            params.putAll(form(new String(body, charset), charset));
        }
        params.putAll(form(ex.getRequestURI().getRawQuery(), "UTF-8"));
        if ("/".equals(path) && params.containsKey("module")) {
            return api(params, ex.getRequestHeaders().getFirst("userhash"));
        }
        return json(404, obj("success", false, "message", "Not found: " + path));
    }

    // ---- second server: ?module=..&action=..

    private Reply api(Map<String, String> p, String hashHeader) throws IOException {
        String module = p.get("module");
        String action = p.get("action");
        if ("auth".equals(module) && "logout".equals(action)) {
            return logout(p, hashHeader);
        }
        if (!"a".equals(module)) {
            return json(404, obj("success", false, "error", "module", "message", "Unknown module " + module));
        }
        if ("login-try".equals(action)) {
            return login(p);
        }
        String hash = blank(p.get("userhash")) ? p.get("hash") : p.get("userhash");
        Integer userId = blank(hash) ? null : sessions.get(hash);
        if (userId == null) {
            return ok(obj("success", false, "error", "ses"));
        }
        StandInData.User user = data.user(userId);
        if ("update_ver".equals(action)) {
            Map<String, Object> r = obj("success", true);
            r.putAll(update(p.get("app_version")));
            return ok(r);
        } else if ("dashboard".equals(action)) {
            return dashboard(user, p);
        } else if ("tracking-daymap".equals(action)) {
            return dayMap(user, p);
        } else if ("getDoorStatus".equals(action) || "setDoorStatus".equals(action)) {
            return door(user, p, "setDoorStatus".equals(action));
        } else if ("report_list".equals(action)) {
            return reportList(user, p);
        } else if ("static_repots".equals(action)) {
            return staticReport(user, p);
        } else if ("notifications".equals(action)) {
            return notifications(user, p);
        }
        return json(404, obj("success", false, "error", "action", "message", "Unknown action " + action));
    }

    private Reply login(Map<String, String> p) {
        String login = p.get("login");
        String password = p.get("password");
        if (blank(login) || blank(password)) {
            return json(401, obj("success", false, "message", "Введите логин и пароль"));
        }
        StandInData.User user = data.userByLogin(login.trim());
        if (user == null || !user.password.equals(password)) {
            return json(401, obj("success", false, "message", "Неверный логин или пароль"));
        }
        String hash = newKey();
        sessions.put(hash, user.id);
        List<Object> fleets = new ArrayList<Object>();
        List<Object> groups = new ArrayList<Object>();
        for (Integer id : user.fleets) {
            StandInData.Fleet fleet = data.fleet(id);
            fleets.add(carFleetTariff(fleet));
            for (StandInData.Group g : data.groups) {
                if (g.fleet == id) {
                    groups.add(obj("id", g.id, "name", g.name, "checked", true));
                }
            }
        }
        Map<String, Object> r = obj("success", true, "userhash", hash, "userid", String.valueOf(user.id),
                "lang", blank(p.get("lang")) ? "ru" : p.get("lang"),
                "mainfleet", fleets.get(0), "subfleets", fleets.subList(1, fleets.size()), "groups", groups);
        r.putAll(update(p.get("app_version")));
        return ok(r);
    }

    private Map<String, Object> carFleetTariff(StandInData.Fleet fleet) {
        List<Object> cars = new ArrayList<Object>();
        for (StandInData.Car c : data.carsOf(fleet)) {
            cars.add(car(c, false));
        }
        List<Object> shares = new ArrayList<Object>();
        for (Integer s : data.shares(fleet)) {
            shares.add(obj("id", s));
        }
        StandInData.Tariff t = data.tariff(fleet.tariff);
        int users = data.userCount(fleet);
        return obj("fleet", obj("id", fleet.id, "name", fleet.name, "untildate", fleet.untildate, "users", users),
                "cars", cars, "users", users,
                "tariff", obj("id", t.id, "name", t.name, "shares", shares));
    }

    /** update_version/type/message for the app version the client sent. */
    private Map<String, Object> update(String appVersion) {
        StandInData.AppVersion v = data.appVersion;
        boolean newer = compareVersions(v.newest, appVersion) > 0;
        String type = !newer ? "none" : compareVersions(appVersion, v.forceBelow) < 0 ? "force" : v.type;
        return obj("update_version", v.newest, "update_type", type, "update_message", newer ? v.message : "");
    }

    private Reply logout(Map<String, String> p, String hashHeader) {
        String hash = !blank(p.get("userhash")) ? p.get("userhash") : !blank(p.get("hash")) ? p.get("hash") : hashHeader;
        if (blank(hash)) {
            // The app's logout carries no session: the stand-in serves one app, so all end.
            sessions.clear();
        } else {
            sessions.remove(hash);
        }
        return ok(obj("success", true));
    }

    private Reply dashboard(StandInData.User user, Map<String, String> p) {
        List<StandInData.Car> cars = new ArrayList<StandInData.Car>();
        Integer carId = integer(p.get("car"));
        if (carId != null) {
            StandInData.Car car = data.car(carId);
            Map<String, Object> error = fleetError(user, car == null ? null : data.fleetOf(car));
            if (error != null) {
                return ok(error);
            }
            cars.add(car);
        } else {
            Integer fid = integer(p.get("fid"));
            StandInData.Fleet fleet = data.fleet(fid != null ? fid : user.fleets.get(0));
            Map<String, Object> error = fleetError(user, fleet);
            if (error != null) {
                return ok(error);
            }
            cars.addAll(data.carsOf(fleet));
        }
        LocalDate dt = date(p.get("dt"), LocalDate.now().minusDays(1));
        double[] km = new double[7];
        double max = 0;
        for (int i = 0; i < 7; i++) {
            for (StandInData.Car c : cars) {
                km[i] += StandInData.tracksKm(data.day(c.id, dt.minusDays(6 - i)));
            }
            max = Math.max(max, km[i]);
        }
        List<Object> days = new ArrayList<Object>();
        for (int i = 0; i < 7; i++) {
            LocalDate d = dt.minusDays(6 - i);
            days.add(obj("day", d.format(StandInData.DATE), "km", StandInData.round2(km[i]),
                    "rate", max == 0 ? 0 : (int) Math.round(km[i] * 100 / max), "week", d.getDayOfWeek().getValue()));
        }
        int count = 0;
        int maxSpeed = 0;
        long move = 0;
        long stop = 0;
        double dayKm = 0;
        for (StandInData.Car c : cars) {
            StandInData.Day day = data.day(c.id, dt);
            count += day.tracks.size();
            move += StandInData.moveSeconds(day);
            stop += StandInData.stopSeconds(day);
            maxSpeed = Math.max(maxSpeed, StandInData.maxSpeed(day));
            dayKm += StandInData.tracksKm(day);
        }
        int avgSpeed = move == 0 ? 0 : (int) Math.round(dayKm / (move / 3600.0));
        Map<String, Object> r = obj("success", true, "data", days,
                "allinfo", obj("count", count, "move", StandInData.hm(move), "stop", StandInData.hm(stop),
                        "maxSpeed", maxSpeed, "avgSpeed", avgSpeed, "km", StandInData.round2(dayKm)));
        r.putAll(update(p.get("app_version")));
        return ok(r);
    }

    private Reply dayMap(StandInData.User user, Map<String, String> p) {
        Integer carId = integer(p.get("car"));
        StandInData.Car car = carId == null ? null : data.car(carId);
        Map<String, Object> error = fleetError(user, car == null ? null : data.fleetOf(car));
        if (error != null) {
            return ok(error);
        }
        LocalDate dt = date(p.get("dt"), LocalDate.now());
        StandInData.Day day = data.day(car.id, dt);
        if (day.points.isEmpty()) {
            return ok(obj("success", false, "error", "nodata", "message", "Нет данных за " + dt.format(StandInData.DATE)));
        }
        boolean addresses = !"0".equals(p.get("ads"));
        boolean paths = !"0".equals(p.get("path"));
        List<Object> tracks = new ArrayList<Object>();
        StringBuilder tbl = new StringBuilder("<table>");
        for (List<StandInData.Point> t : day.tracks) {
            StandInData.Point a = t.get(0);
            StandInData.Point b = t.get(t.size() - 1);
            Map<String, Object> track = obj("minTime", a.time.format(StandInData.DATE_TIME),
                    "maxTime", b.time.format(StandInData.DATE_TIME),
                    "minLatLong", StandInData.latLng(a), "maxLatLong", StandInData.latLng(b),
                    "distance", StandInData.round2(StandInData.km(t)));
            if (addresses) {
                track.put("minAddress", data.address(a.lat, a.lng));
                track.put("maxAddress", data.address(b.lat, b.lng));
            }
            if (paths) {
                List<Object> path = new ArrayList<Object>();
                for (StandInData.Point q : t) {
                    path.add(new double[]{q.lat, q.lng});
                }
                track.put("path", path);
            }
            tracks.add(track);
            tbl.append("<tr><td>").append(track.get("minTime")).append("</td><td>").append(track.get("maxTime"))
                    .append("</td><td>").append(track.get("distance")).append("</td></tr>");
        }
        Map<String, Object> r = obj("success", "true", "tracks", tracks);
        if ("1".equals(p.get("tbl"))) {
            r.put("tbl", tbl.append("</table>").toString());
        }
        return ok(r);
    }

    private Reply door(StandInData.User user, Map<String, String> p, boolean set) {
        Integer carId = integer(p.get("car"));
        StandInData.Car car = carId == null ? null : data.car(carId);
        Map<String, Object> error = fleetError(user, car == null ? null : data.fleetOf(car));
        if (error != null) {
            return ok(error);
        }
        if (!car.door) {
            return ok(obj("success", false, "status", DOOR_NONE, "message", DOOR_NONE));
        }
        if (set) {
            String command = p.get("set");
            if ("open".equals(command) || "close".equals(command)) {
                doorsOpen.put(car.id, "open".equals(command));
            } else {
                return ok(obj("success", false, "status", doorStatus(car), "message", "Неизвестная команда: " + command));
            }
        }
        return ok(obj("success", true, "status", doorStatus(car)));
    }

    private String doorStatus(StandInData.Car car) {
        Boolean open = doorsOpen.get(car.id);
        return open != null && open ? DOOR_OPEN : DOOR_CLOSED;
    }

    private Reply reportList(StandInData.User user, Map<String, String> p) {
        Integer fid = integer(p.get("fid"));
        StandInData.Fleet fleet = data.fleet(fid != null ? fid : user.fleets.get(0));
        Map<String, Object> error = fleetError(user, fleet);
        if (error != null) {
            return ok(error);
        }
        List<Integer> shares = data.shares(fleet);
        List<Object> groups = new ArrayList<Object>();
        for (StandInData.ReportGroup g : data.reports) {
            List<Object> list = new ArrayList<Object>();
            for (StandInData.Report r : g.reports) {
                if (shares.contains(r.share)) {
                    list.add(obj("id", r.id, "name", r.name));
                }
            }
            if (shares.contains(g.id) && !list.isEmpty()) {
                groups.add(obj("id", g.id, "name", g.name, "reportList", list));
            }
        }
        return ok(obj("success", "true", "report", groups));
    }

    private Reply staticReport(StandInData.User user, Map<String, String> p) throws IOException {
        Integer rpt = integer(p.get("rpt"));
        StandInData.Report report = rpt == null ? null : data.report(rpt);
        if (report == null) {
            return ok(obj("success", false, "error", "report", "message", "Отчет не найден: " + p.get("rpt")));
        }
        List<StandInData.Car> cars = new ArrayList<StandInData.Car>();
        String ids = p.get("car") == null ? "" : p.get("car");
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            Integer carId = integer(id);
            StandInData.Car car = carId == null ? null : data.car(carId);
            StandInData.Fleet fleet = car == null ? null : data.fleetOf(car);
            Map<String, Object> error = fleetError(user, fleet);
            if (error == null && !data.shares(fleet).contains(report.share)) {
                error = obj("success", false, "error", "access", "message", "Отчет не входит в тариф");
            }
            if (error != null) {
                return ok(error);
            }
            cars.add(car);
        }
        if (cars.isEmpty()) {
            return ok(obj("success", false, "error", "car", "message", "Не выбраны объекты"));
        }
        LocalDateTime from = dateTime(p.get("dt1"), false);
        LocalDateTime to = dateTime(p.get("dt2"), true);
        if (from == null || to == null || to.isBefore(from)) {
            return ok(obj("success", false, "error", "period", "message", "Неверный период"));
        }
        String name = "r" + reportCount.incrementAndGet() + ".html";
        Files.write(reportDir.resolve(name), reports.html(report, cars, from, to).getBytes(StandardCharsets.UTF_8));
        return ok(obj("success", "true", "repFile", "reports/" + name, "UserID", user.id));
    }

    private Reply notifications(StandInData.User user, Map<String, String> p) {
        List<Integer> carIds = new ArrayList<Integer>();
        Integer carId = integer(p.get("car_id"));
        if (carId != null) {
            StandInData.Car car = data.car(carId);
            Map<String, Object> error = fleetError(user, car == null ? null : data.fleetOf(car));
            if (error != null) {
                return ok(error);
            }
            carIds.add(carId);
        } else {
            for (Integer fid : user.fleets) {
                for (StandInData.Car c : data.carsOf(data.fleet(fid))) {
                    carIds.add(c.id);
                }
            }
        }
        LocalDate dt = date(p.get("dt"), LocalDate.now());
        Integer offset = integer(p.get("offset"));
        final List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < data.notifications.size(); i++) {
            StandInData.Notification n = data.notifications.get(i);
            if (!carIds.contains(n.car) || !LocalDate.now().plusDays(n.day).equals(dt)) {
                continue;
            }
            StandInData.Car car = data.car(n.car);
            LocalDateTime time = dt.atTime(LocalTime.parse(n.time));
            StandInData.Place place = n.place == null ? null : data.place(n.place);
            all.add(obj("id", i + 1, "date", time.format(StandInData.DATE_TIME),
                    "name", time.format(DateTimeFormatter.ofPattern("HH:mm")) + " " + car.name + " " + car.number + ": " + n.type,
                    "message", n.text, "type", n.type,
                    "latitude", place != null ? place.lat : n.lat, "longitude", place != null ? place.lng : n.lng,
                    "car_id", car.id));
        }
        // newest first
        Collections.sort(all, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return ((String) b.get("date")).compareTo((String) a.get("date"));
            }
        });
        int from = Math.min(Math.max(offset == null ? 0 : offset, 0), all.size());
        int to = Math.min(from + data.notificationPage, all.size());
        return ok(obj("success", true, "data", new ArrayList<Object>(all.subList(from, to))));
    }

    /** null when the user may use the fleet; else the "access" or "expire" error reply. */
    private Map<String, Object> fleetError(StandInData.User user, StandInData.Fleet fleet) {
        if (fleet == null || !user.fleets.contains(fleet.id)) {
            return obj("success", false, "error", "access", "message", "Нет доступа");
        }
        if (data.expired(fleet)) {
            return obj("success", false, "error", "expire", "message", "Срок оплаты истек " + fleet.untildate);
        }
        return null;
    }

    // ---- first server

    private Reply signup(JsonObject request) {
        String login = string(request, "user");
        String hash = string(request, "hash");
        String device = blank(string(request, "uuid")) ? string(request, "uid") : string(request, "uuid");
        StandInData.User user = login == null ? null : data.userByLogin(login);
        if (user == null || hash == null || !md5(user.password).equalsIgnoreCase(hash)) {
            return json(401, obj("success", false, "message", "Неверный логин или пароль"));
        }
        if (blank(device)) {
            return json(400, obj("success", false, "message", "Нет идентификатора устройства (uuid)"));
        }
        String token = newKey();
        tokens.put(token, user.id);
        return ok(obj("success", true, "token", token));
    }

    private Reply positions(String token, JsonObject request) {
        Integer userId = token == null ? null : tokens.get(token);
        if (userId == null) {
            return json(401, obj("success", false, "message", "Unauthorized: unknown token"));
        }
        StandInData.User user = data.user(userId);
        Integer fid = integer(string(request, "fleetID"));
        StandInData.Fleet fleet = data.fleet(fid != null ? fid : user.fleets.get(0));
        if (fleet == null || !user.fleets.contains(fleet.id)) {
            return json(403, obj("success", "false", "error", "access", "update", new ArrayList<Object>()));
        }
        if (data.expired(fleet)) {
            return ok(obj("success", "false", "error", "expire", "id", String.valueOf(fleet.id), "update", new ArrayList<Object>()));
        }
        List<Object> groups = new ArrayList<Object>();
        for (StandInData.Group g : data.groups) {
            if (g.fleet != fleet.id) {
                continue;
            }
            List<Object> cars = new ArrayList<Object>();
            for (StandInData.Car c : data.cars) {
                if (c.group == g.id) {
                    cars.add(car(c, true));
                }
            }
            groups.add(obj("id", g.id, "name", g.name, "data", cars));
        }
        return ok(obj("success", "true", "id", String.valueOf(fleet.id), "update", groups));
    }

    /** A car as the app's Car reads it; with its latest recorded point up to now if asked. */
    private Map<String, Object> car(StandInData.Car c, boolean withPosition) {
        Matcher m = FILL_COLOR.matcher(c.customization == null ? "" : c.customization);
        Map<String, Object> car = obj("id", String.valueOf(c.id), "number", c.number, "name", c.name,
                "owner", c.owner, "group_id", c.group, "customization", c.customization,
                "color", m.find() ? m.group(1) : "0");
        if (!withPosition) {
            return car;
        }
        LocalDateTime now = LocalDateTime.now();
        List<StandInData.Point> pts = data.points(c.id, now.minusDays(366), now);
        if (pts.isEmpty()) {
            return car;
        }
        StandInData.Point last = pts.get(pts.size() - 1);
        int direction = 0;
        for (int i = pts.size() - 2; i >= 0; i--) {
            StandInData.Point prev = pts.get(i);
            if (prev.lat != last.lat || prev.lng != last.lng) {
                direction = StandInData.bearing(prev, last);
                break;
            }
        }
        car.put("latitude", String.valueOf(last.lat));
        car.put("longitude", String.valueOf(last.lng));
        car.put("direction", String.valueOf(direction));
        car.put("speed", String.valueOf(last.speed));
        car.put("sat", String.valueOf(last.sat));
        car.put("time", last.time.format(StandInData.DATE_TIME));
        car.put("ignition", String.valueOf(last.ignition));
        car.put("gsmsignal", String.valueOf(last.gsm));
        car.put("batterylvl", String.valueOf((int) last.battery));
        car.put("fuel", String.valueOf((int) last.fuel));
        car.put("fuel_val", String.valueOf(last.fuel));
        car.put("parking", last.speed == 0 ? "1" : "0");
        return car;
    }

    private Reply reportFile(String name) throws IOException {
        Path file = reportDir.resolve(REPORT_NAME.matcher(name).matches() ? name : "-");
        if (!Files.isRegularFile(file)) {
            return json(404, obj("success", false, "message", "No report " + name));
        }
        return new Reply(200, "text/html; charset=utf-8", Files.readAllBytes(file));
    }

    // ---- helpers

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private String newKey() {
        return new BigInteger(128, random).toString(16);
    }

    static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return String.format(Locale.ROOT, "%032x", new BigInteger(1, md.digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Compares dotted versions part by part as numbers; a missing version counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = (a == null ? "0" : a).trim().split("\\.");
        String[] y = (b == null ? "0" : b).trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long number(String s) {
        String digits = s.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** An int form value; null for absent, empty, "null" or not a number. */
    private static Integer integer(String s) {
        if (blank(s)) {
            return null;
        }
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static final String[] DATE_TIME_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss",
            "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy HH:mm"};
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd", "dd.MM.yyyy", "dd-MM-yyyy", "yyyy.MM.dd"};

    /** A request time: "yyyy-MM-dd HH:mm:ss" and a few near forms; a bare date means its start or end. */
    static LocalDateTime dateTime(String s, boolean endOfDay) {
        if (blank(s)) {
            return null;
        }
        s = s.trim();
        for (String pattern : DATE_TIME_PATTERNS) {
            try {
                return LocalDateTime.parse(s, DateTimeFormatter.ofPattern(pattern));
            } catch (Exception ignored) {
            }
        }
        for (String pattern : DATE_PATTERNS) {
            try {
                LocalDate d = LocalDate.parse(s, DateTimeFormatter.ofPattern(pattern));
                return endOfDay ? d.atTime(LocalTime.MAX) : d.atStartOfDay();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    private static LocalDate date(String s, LocalDate fallback) {
        LocalDateTime t = dateTime(s, false);
        return t == null ? fallback : t.toLocalDate();
    }

    private static Map<String, String> form(String s, String charset) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (blank(s)) {
            return map;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
