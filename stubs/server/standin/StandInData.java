/*
 * Gson fills every field from the JSON, and the look-ups scan those lists in order, giving the
 * first match or null. points turns each PointSet into Points by pairing every day offset in days,
 * added to today's date, with every row, read by position through pointColumns. It then keeps
 * those inside the range and sorts them by time, which split needs. split reads stopMinutes, and
 * its Day feeds the distance, time and speed totals. LocalDate.now() is read on each call, so the
 * same offsets land on later dates each day.
 */
package standin;

/*
 * Stand-in server's data and the computations over it: loads /standin/data.json (users, fleets,
 * tariffs, groups, cars, named places, recorded GPS points, notifications, report catalogue,
 * newest app version), places the recorded points on real dates relative to today, and splits a
 * day's points into tracks and stops with distances, times and addresses.
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class StandInData {
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    static class AppVersion { String newest; String type; String message; String forceBelow; }
    static class User { int id; String login; String password; List<Integer> fleets; }
    static class Tariff { int id; String name; List<Integer> shares; }
    static class Fleet { int id; String name; String untildate; int tariff; }
    static class Group { int id; String name; int fleet; }
    static class Car { int id; String number; String name; String owner; int group; String customization; boolean door; }
    static class Place { String name; double lat; double lng; }
    static class PointSet { int car; List<Integer> days; List<JsonArray> rows; }
    static class Notification { int car; String type; int day; String time; String place; Double lat; Double lng; String text; }
    static class Report { int id; String name; int share; String kind; }
    static class ReportGroup { int id; String name; List<Report> reports; }

    AppVersion appVersion;
    List<User> users;
    List<Tariff> tariffs;
    List<Fleet> fleets;
    List<Group> groups;
    List<Car> cars;
    List<Place> places;
    int stopMinutes;
    int notificationPage;
    List<String> pointColumns;
    List<PointSet> points;
    List<Notification> notifications;
    List<ReportGroup> reports;

    /** One recorded GPS point on a real date. */
    static class Point {
        LocalDateTime time;
        double lat;
        double lng;
        int speed;
        int sat;
        int ignition;
        double battery;
        double fuel;
        int gsm;
    }

    /** A day's (or period's) points split into tracks; stops are the gaps between tracks. */
    static class Day {
        List<Point> points = new ArrayList<Point>();
        List<List<Point>> tracks = new ArrayList<List<Point>>();
    }

    static StandInData load() {
        InputStream in = StandInData.class.getResourceAsStream("/standin/data.json");
        if (in == null) {
            throw new IllegalStateException("resource /standin/data.json not found");
        }
        try {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), StandInData.class);
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    // ---- look-ups

    User userByLogin(String login) {
        for (User u : users) {
            if (u.login.equals(login)) {
                return u;
            }
        }
        return null;
    }

    User user(int id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    Fleet fleet(int id) {
        for (Fleet f : fleets) {
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }

    Tariff tariff(int id) {
        for (Tariff t : tariffs) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    Group group(int id) {
        for (Group g : groups) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    Car car(int id) {
        for (Car c : cars) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    Place place(String name) {
        for (Place p : places) {
            if (p.name.equals(name)) {
                return p;
            }
        }
        return null;
    }

    Fleet fleetOf(Car car) {
        Group g = group(car.group);
        return g == null ? null : fleet(g.fleet);
    }

    List<Car> carsOf(Fleet fleet) {
        List<Car> list = new ArrayList<Car>();
        for (Car c : cars) {
            Group g = group(c.group);
            if (g != null && g.fleet == fleet.id) {
                list.add(c);
            }
        }
        return list;
    }

    int userCount(Fleet fleet) {
        int n = 0;
        for (User u : users) {
            if (u.fleets.contains(fleet.id)) {
                n++;
            }
        }
        return n;
    }

    boolean expired(Fleet fleet) {
        return LocalDate.parse(fleet.untildate, DATE).isBefore(LocalDate.now());
    }

    List<Integer> shares(Fleet fleet) {
        Tariff t = tariff(fleet.tariff);
        return t == null || t.shares == null ? Collections.<Integer>emptyList() : t.shares;
    }

    Report report(int id) {
        for (ReportGroup g : reports) {
            for (Report r : g.reports) {
                if (r.id == id) {
                    return r;
                }
            }
        }
        return null;
    }

    // ---- recorded points

    /** The car's recorded points from `from` to `to` (both inclusive), in time order. */
    List<Point> points(int carId, LocalDateTime from, LocalDateTime to) {
        LocalDate today = LocalDate.now();
        List<Point> list = new ArrayList<Point>();
        for (PointSet set : points) {
            if (set.car != carId) {
                continue;
            }
            for (Integer d : set.days) {
                LocalDate date = today.plusDays(d);
                if (date.isBefore(from.toLocalDate()) || date.isAfter(to.toLocalDate())) {
                    continue;
                }
                for (JsonArray row : set.rows) {
                    Point p = point(date, row);
                    if (!p.time.isBefore(from) && !p.time.isAfter(to)) {
                        list.add(p);
                    }
                }
            }
        }
        Collections.sort(list, new Comparator<Point>() {
            @Override
            public int compare(Point a, Point b) {
                return a.time.compareTo(b.time);
            }
        });
        return list;
    }

    List<Point> dayPoints(int carId, LocalDate date) {
        return points(carId, date.atStartOfDay(), date.atTime(LocalTime.MAX));
    }

    private Point point(LocalDate date, JsonArray row) {
        Point p = new Point();
        p.time = date.atTime(LocalTime.parse(row.get(pointColumns.indexOf("time")).getAsString()));
        p.lat = num(row, "lat");
        p.lng = num(row, "lng");
        p.speed = (int) num(row, "speed");
        p.sat = (int) num(row, "sat");
        p.ignition = (int) num(row, "ignition");
        p.battery = num(row, "battery");
        p.fuel = num(row, "fuel");
        p.gsm = (int) num(row, "gsm");
        return p;
    }

    private double num(JsonArray row, String column) {
        int i = pointColumns.indexOf(column);
        return i < 0 || i >= row.size() ? 0 : row.get(i).getAsDouble();
    }

    // ---- tracks and stops

    /**
     * Splits time-ordered points into tracks. A run of points at speed 0 is a stop when it begins
     * or ends the points, or lasts stopMinutes or more until the next point; shorter runs (traffic
     * lights) stay inside their track. A track runs from the last point of the stop before it to
     * the first point of the stop after it.
     */
    Day split(List<Point> pts) {
        Day day = new Day();
        day.points = pts;
        int n = pts.size();
        boolean[] stop = new boolean[n];
        int i = 0;
        while (i < n) {
            if (pts.get(i).speed > 0) {
                i++;
                continue;
            }
            int j = i;
            while (j + 1 < n && pts.get(j + 1).speed == 0) {
                j++;
            }
            LocalDateTime end = pts.get(j + 1 < n ? j + 1 : j).time;
            boolean edge = i == 0 || j == n - 1;
            if (edge || Duration.between(pts.get(i).time, end).toMinutes() >= stopMinutes) {
                for (int k = i; k <= j; k++) {
                    stop[k] = true;
                }
            }
            i = j + 1;
        }
        i = 0;
        while (i < n) {
            if (stop[i]) {
                i++;
                continue;
            }
            int j = i;
            while (j + 1 < n && !stop[j + 1]) {
                j++;
            }
            int from = i > 0 ? i - 1 : i;
            int to = j + 1 < n ? j + 1 : j;
            day.tracks.add(new ArrayList<Point>(pts.subList(from, to + 1)));
            i = j + 1;
        }
        return day;
    }

    Day day(int carId, LocalDate date) {
        return split(dayPoints(carId, date));
    }

    static double km(List<Point> pts) {
        double km = 0;
        for (int i = 1; i < pts.size(); i++) {
            km += distanceKm(pts.get(i - 1), pts.get(i));
        }
        return km;
    }

    static double tracksKm(Day day) {
        double km = 0;
        for (List<Point> t : day.tracks) {
            km += km(t);
        }
        return km;
    }

    static long moveSeconds(Day day) {
        long s = 0;
        for (List<Point> t : day.tracks) {
            s += seconds(t.get(0), t.get(t.size() - 1));
        }
        return s;
    }

    /** Parking time: the gaps between consecutive tracks. */
    static long stopSeconds(Day day) {
        long s = 0;
        for (int i = 1; i < day.tracks.size(); i++) {
            List<Point> prev = day.tracks.get(i - 1);
            s += seconds(prev.get(prev.size() - 1), day.tracks.get(i).get(0));
        }
        return s;
    }

    /** Time with the ignition on: from each point with ignition 1 to the next point. */
    static long engineSeconds(Day day) {
        long s = 0;
        for (int i = 1; i < day.points.size(); i++) {
            if (day.points.get(i - 1).ignition == 1) {
                s += seconds(day.points.get(i - 1), day.points.get(i));
            }
        }
        return s;
    }

    static int maxSpeed(Day day) {
        int max = 0;
        for (List<Point> t : day.tracks) {
            for (Point p : t) {
                max = Math.max(max, p.speed);
            }
        }
        return max;
    }

    static long seconds(Point a, Point b) {
        return Duration.between(a.time, b.time).getSeconds();
    }

    // ---- geometry and formatting

    static double distanceKm(Point a, Point b) {
        return distanceKm(a.lat, a.lng, b.lat, b.lng);
    }

    /** Haversine distance in kilometres. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    /** Compass bearing from a to b in whole degrees, 0 = north, clockwise. */
    static int bearing(Point a, Point b) {
        double f1 = Math.toRadians(a.lat);
        double f2 = Math.toRadians(b.lat);
        double dl = Math.toRadians(b.lng - a.lng);
        double y = Math.sin(dl) * Math.cos(f2);
        double x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
        return (int) Math.round((Math.toDegrees(Math.atan2(y, x)) + 360) % 360) % 360;
    }

    /** The nearest named place: its name within 0.5 km, else "N км от name". */
    String address(double lat, double lng) {
        Place best = null;
        double bestKm = Double.MAX_VALUE;
        for (Place p : places) {
            double d = distanceKm(lat, lng, p.lat, p.lng);
            if (d < bestKm) {
                bestKm = d;
                best = p;
            }
        }
        if (best == null) {
            return latLng(lat, lng);
        }
        if (bestKm <= 0.5) {
            return best.name;
        }
        return String.format(Locale.ROOT, "%.1f км от %s", bestKm, best.name);
    }

    static String latLng(Point p) {
        return latLng(p.lat, p.lng);
    }

    static String latLng(double lat, double lng) {
        return String.format(Locale.ROOT, "%.6f,%.6f", lat, lng);
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Duration as "HH:mm" (hours may pass 24). */
    static String hm(long seconds) {
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 3600, (seconds % 3600) / 60);
    }
}
