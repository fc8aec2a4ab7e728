package standin;

/*
 * Stand-in server's report builder: computes a catalogue report (its "kind" in data.json) for
 * some cars over a period from their recorded points, as an HTML page.
 */

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class StandInReports {
    private final StandInData data;

    StandInReports(StandInData data) {
        this.data = data;
    }

    String html(StandInData.Report report, List<StandInData.Car> cars, LocalDateTime from, LocalDateTime to) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(esc(report.name))
                .append("</title></head><body>\n<h1>").append(esc(report.name)).append("</h1>\n<p>")
                .append(from.format(StandInData.DATE_TIME)).append(" — ").append(to.format(StandInData.DATE_TIME))
                .append("</p>\n");
        for (StandInData.Car car : cars) {
            sb.append("<h2>").append(esc(car.name)).append(" ").append(esc(car.number)).append("</h2>\n");
            List<String[]> rows = new ArrayList<String[]>();
            String[] head = rows(report.kind, car, from, to, rows);
            sb.append("<table border=\"1\">\n<tr>");
            for (String h : head) {
                sb.append("<th>").append(esc(h)).append("</th>");
            }
            sb.append("</tr>\n");
            for (String[] row : rows) {
                sb.append("<tr>");
                for (String cell : row) {
                    sb.append("<td>").append(esc(cell)).append("</td>");
                }
                sb.append("</tr>\n");
            }
            sb.append("</table>\n");
        }
        sb.append("</body></html>\n");
        return sb.toString();
    }

    /** Fills rows for one car and returns the column heads. */
    private String[] rows(String kind, StandInData.Car car, LocalDateTime from, LocalDateTime to, List<String[]> rows) {
        List<StandInData.Day> days = new ArrayList<StandInData.Day>();
        List<LocalDate> dates = new ArrayList<LocalDate>();
        for (LocalDate d = from.toLocalDate(); !d.isAfter(to.toLocalDate()); d = d.plusDays(1)) {
            LocalDateTime a = d.atStartOfDay().isBefore(from) ? from : d.atStartOfDay();
            LocalDateTime b = d.atTime(LocalTime.MAX).isAfter(to) ? to : d.atTime(LocalTime.MAX);
            dates.add(d);
            days.add(data.split(data.points(car.id, a, b)));
        }
        if ("detail".equals(kind)) {
            double km = 0;
            long move = 0, stop = 0, engine = 0;
            int max = 0, count = 0;
            for (StandInData.Day day : days) {
                km += StandInData.tracksKm(day);
                move += StandInData.moveSeconds(day);
                stop += StandInData.stopSeconds(day);
                engine += StandInData.engineSeconds(day);
                max = Math.max(max, StandInData.maxSpeed(day));
                count += day.tracks.size();
                for (List<StandInData.Point> t : day.tracks) {
                    rows.add(trackRow(t));
                }
            }
            rows.add(new String[]{"Итого: поездок " + count, "в движении " + StandInData.hm(move),
                    "стоянки " + StandInData.hm(stop), "мотор " + StandInData.hm(engine),
                    "макс. " + max + " км/ч", km2(km), StandInData.hm(move)});
            return new String[]{"Начало", "Конец", "Откуда", "Куда", "Макс. скорость", "Пробег, км", "Время"};
        }
        if ("routes".equals(kind) || "stops".equals(kind)) {
            boolean withTracks = "routes".equals(kind);
            for (StandInData.Day day : days) {
                for (int i = 0; i < day.tracks.size(); i++) {
                    List<StandInData.Point> t = day.tracks.get(i);
                    if (i > 0) {
                        List<StandInData.Point> prev = day.tracks.get(i - 1);
                        StandInData.Point a = prev.get(prev.size() - 1);
                        StandInData.Point b = t.get(0);
                        rows.add(new String[]{"Стоянка", time(a), time(b), StandInData.hm(StandInData.seconds(a, b)),
                                data.address(a.lat, a.lng), ""});
                    }
                    if (withTracks) {
                        StandInData.Point a = t.get(0);
                        StandInData.Point b = t.get(t.size() - 1);
                        rows.add(new String[]{"Движение", time(a), time(b), StandInData.hm(StandInData.seconds(a, b)),
                                data.address(a.lat, a.lng) + " — " + data.address(b.lat, b.lng), km2(StandInData.km(t))});
                    }
                }
            }
            return new String[]{"Событие", "Начало", "Конец", "Длительность", "Адрес", "Пробег, км"};
        }
        if ("hours".equals(kind)) {
            for (int i = 0; i < days.size(); i++) {
                StandInData.Day day = days.get(i);
                double[] perHour = new double[24];
                for (List<StandInData.Point> t : day.tracks) {
                    for (int k = 1; k < t.size(); k++) {
                        perHour[t.get(k - 1).time.getHour()] += StandInData.distanceKm(t.get(k - 1), t.get(k));
                    }
                }
                for (int h = 0; h < 24; h++) {
                    if (perHour[h] > 0) {
                        rows.add(new String[]{dates.get(i).format(StandInData.DATE), String.format(Locale.ROOT, "%02d:00–%02d:00", h, (h + 1) % 24), km2(perHour[h])});
                    }
                }
            }
            return new String[]{"Дата", "Час", "Пробег, км"};
        }
        String[] head;
        if ("engine".equals(kind)) {
            head = new String[]{"Дата", "Работа мотора"};
        } else if ("move".equals(kind)) {
            head = new String[]{"Дата", "Поездок", "Время в движении"};
        } else if ("km".equals(kind)) {
            head = new String[]{"Дата", "Пробег, км"};
        } else {
            head = new String[]{"Дата", "В движении", "Стоянки", "Эффективность, %"};
        }
        for (int i = 0; i < days.size(); i++) {
            StandInData.Day day = days.get(i);
            String date = dates.get(i).format(StandInData.DATE);
            long move = StandInData.moveSeconds(day);
            if ("engine".equals(kind)) {
                rows.add(new String[]{date, StandInData.hm(StandInData.engineSeconds(day))});
            } else if ("move".equals(kind)) {
                rows.add(new String[]{date, String.valueOf(day.tracks.size()), StandInData.hm(move)});
            } else if ("km".equals(kind)) {
                rows.add(new String[]{date, km2(StandInData.tracksKm(day))});
            } else {
                long stop = StandInData.stopSeconds(day);
                long pct = move + stop == 0 ? 0 : Math.round(move * 100.0 / (move + stop));
                rows.add(new String[]{date, StandInData.hm(move), StandInData.hm(stop), String.valueOf(pct)});
            }
        }
        return head;
    }

    private String[] trackRow(List<StandInData.Point> t) {
        StandInData.Point a = t.get(0);
        StandInData.Point b = t.get(t.size() - 1);
        int max = 0;
        for (StandInData.Point p : t) {
            max = Math.max(max, p.speed);
        }
        return new String[]{time(a), time(b), data.address(a.lat, a.lng), data.address(b.lat, b.lng),
                max + " км/ч", km2(StandInData.km(t)), StandInData.hm(StandInData.seconds(a, b))};
    }

    private static String time(StandInData.Point p) {
        return p.time.format(StandInData.DATE_TIME);
    }

    private static String km2(double km) {
        return String.format(Locale.ROOT, "%.2f", km);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
