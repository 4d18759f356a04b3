/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
 * loads stubs/backend.json at start, keeps it in memory and serves the calls the app makes, each
 * a GET with query parameters answered with JSON ("StatusCode" "200" on success, and "msg").
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubBackend {

    /** All of the backend's state, as loaded from stubs/backend.json and changed by the calls since. */
    public final JsonObject data;
    private final HttpServer server;

    public StubBackend() throws IOException {
        data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/backend.json")), StandardCharsets.UTF_8), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            send(exchange, "image/png", Files.readAllBytes(Paths.get("stubs", path.substring(5))));
            return;
        }
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        JsonObject reply;
        switch (path) {
            case "/api/api/SpotableLogin": reply = login(q); break;
            case "/api/api/SpotableGetMainInfos": reply = mainInfos(q); break;
            case "/api/api/SpotableGetBookings": reply = bookings(q); break;
            case "/api/api/SpotableGetCalendar": reply = calendar(q); break;
            case "/api/api/SpotableCreateReservation": reply = createReservation(q); break;
            case "/api/api/SpotableUpdateReservation": reply = updateReservation(q); break;
            case "/push/pushtokenv2": reply = pushToken(q); break;
            default: reply = status("404", "Άγνωστη κλήση " + path);
        }
        send(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject login(Map<String, String> q) {
        for (JsonElement e : data.getAsJsonArray("customers")) {
            JsonObject customer = e.getAsJsonObject();
            if (str(customer, "Username").equals(q.get("username")) && str(customer, "Password").equals(q.get("password"))) {
                JsonObject reply = status("200", "OK");
                JsonObject sent = customer.deepCopy();
                sent.remove("Password");
                reply.add("customer", sent);
                return reply;
            }
        }
        return status("401", "Λάθος όνομα χρήστη ή κωδικός.");
    }

    private JsonObject mainInfos(Map<String, String> q) {
        String customer = q.getOrDefault("customeruid", "");
        JsonObject reply = status("200", "OK");
        reply.add("spotablememberships", select("memberships", "CustomerUID", customer));
        List<JsonObject> news = list(data.getAsJsonArray("news"));
        news.sort((a, b) -> str(b, "Datein").compareTo(str(a, "Datein")));
        JsonArray newsOut = new JsonArray();
        for (JsonObject item : news) {
            JsonObject sent = item.deepCopy();
            sent.addProperty("Img1", url() + str(item, "Img1"));
            newsOut.add(sent);
        }
        reply.add("news", newsOut);
        reply.add("companies", data.getAsJsonArray("companies"));
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        List<JsonObject> upcoming = new ArrayList<>();
        for (JsonElement e : select("bookings", "CustomerUID", customer)) {
            if (str(e.getAsJsonObject(), "ReservationStarts").compareTo(now) > 0) {
                upcoming.add(e.getAsJsonObject());
            }
        }
        upcoming.sort((a, b) -> str(a, "ReservationStarts").compareTo(str(b, "ReservationStarts")));
        JsonArray bookingsOut = new JsonArray();
        upcoming.forEach(bookingsOut::add);
        reply.add("spotablebookings", bookingsOut);
        return reply;
    }

    private JsonObject bookings(Map<String, String> q) {
        JsonArray found = new JsonArray();
        String reservation = q.getOrDefault("reservationuid", "");
        for (JsonElement e : select("bookings", "CustomerUID", q.getOrDefault("customeruid", ""))) {
            if (reservation.isEmpty() || str(e.getAsJsonObject(), "RESERVATIONUID").equals(reservation)) {
                found.add(e);
            }
        }
        JsonObject reply = status("200", "OK");
        reply.add("spotablebookings", found);
        return reply;
    }

    private JsonObject calendar(Map<String, String> q) {
        JsonArray found = new JsonArray();
        String membership = q.getOrDefault("membershipuid", "");
        if (membership.isEmpty() || select("memberships", "MembershipUID", membership).size() > 0) {
            for (JsonElement e : data.getAsJsonArray("calendar")) {
                JsonObject slot = e.getAsJsonObject();
                if (matches(slot, "ServiceUID", q.get("serviceuid")) && matches(slot, "ScheduleUID", q.get("scheduleuid"))
                        && matches(slot, "DayInfos2", q.get("date"))) {
                    found.add(slot);
                }
            }
        }
        JsonObject reply = status("200", "OK");
        reply.add("list_calendar", found);
        return reply;
    }

    private JsonObject createReservation(Map<String, String> q) {
        String customer = q.getOrDefault("customeruid", "");
        boolean hasMembership = false;
        for (JsonElement e : select("memberships", "MembershipUID", q.getOrDefault("membershipuid", ""))) {
            hasMembership |= str(e.getAsJsonObject(), "CustomerUID").equals(customer);
        }
        if (!hasMembership) {
            return status("400", "Δεν υπάρχει ενεργή συνδρομή για αυτή την κράτηση.");
        }
        JsonObject slot = null;
        for (JsonElement e : select("calendar", "ScheduleUID", q.getOrDefault("scheduleuid", ""))) {
            if (str(e.getAsJsonObject(), "DayInfos2").equals(q.get("date"))) {
                slot = e.getAsJsonObject();
            }
        }
        if (slot == null) {
            return status("404", "Το τμήμα δεν βρέθηκε.");
        }
        int reserved = slot.get("TotalReserved").getAsInt();
        if (reserved >= slot.get("TotalCapacity").getAsInt()) {
            return status("409", "Το τμήμα είναι πλήρες.");
        }
        slot.addProperty("TotalReserved", reserved + 1);
        String uid = "r-" + UUID.randomUUID();
        JsonObject booking = new JsonObject();
        booking.addProperty("RESERVATIONUID", uid);
        booking.addProperty("CustomerUID", customer);
        booking.addProperty("ScheduleUID", str(slot, "ScheduleUID"));
        booking.addProperty("ReservationCode", "CG" + uid.substring(2, 8).toUpperCase());
        booking.addProperty("ReservationStarts", str(slot, "Starts"));
        booking.addProperty("ReservationEnds", str(slot, "Ends"));
        booking.addProperty("ServiceName", str(slot, "Title"));
        booking.addProperty("StaffName", str(slot, "StaffName"));
        booking.addProperty("DateIn", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()));
        booking.addProperty("IsCheckIn", 0);
        booking.addProperty("IsCheckOut", 0);
        data.getAsJsonArray("bookings").add(booking);
        JsonObject reply = status("200", "Η κράτηση καταχωρήθηκε.");
        reply.addProperty("Reservation", uid);
        return reply;
    }

    private JsonObject updateReservation(Map<String, String> q) {
        JsonArray bookings = data.getAsJsonArray("bookings");
        for (JsonElement e : select("bookings", "RESERVATIONUID", q.getOrDefault("reservationuid", ""))) {
            JsonObject booking = e.getAsJsonObject();
            if (!str(booking, "CustomerUID").equals(q.get("customeruid"))) {
                continue;
            }
            switch (q.getOrDefault("mode", "")) {
                case "1": booking.addProperty("IsCheckIn", 1); return status("200", "Check in OK");
                case "2": booking.addProperty("IsCheckOut", 1); return status("200", "Check out OK");
                case "3":
                    bookings.remove(booking);
                    for (JsonElement s : select("calendar", "ScheduleUID", str(booking, "ScheduleUID"))) {
                        JsonObject slot = s.getAsJsonObject();
                        slot.addProperty("TotalReserved", slot.get("TotalReserved").getAsInt() - 1);
                    }
                    return status("200", "Η κράτηση ακυρώθηκε.");
                default: return status("400", "Άγνωστη ενέργεια.");
            }
        }
        return status("404", "Η κράτηση δεν βρέθηκε.");
    }

    private JsonObject pushToken(Map<String, String> q) {
        data.getAsJsonObject("pushtokens").addProperty(q.getOrDefault("deviceID", ""), q.getOrDefault("deviceToken", ""));
        return status("200", "OK");
    }

    private JsonArray select(String table, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(table)) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                found.add(e);
            }
        }
        return found;
    }

    private static boolean matches(JsonObject row, String key, String wanted) {
        return wanted == null || wanted.isEmpty() || str(row, key).equals(wanted);
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        array.forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private static String str(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }

    private static JsonObject status(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("StatusCode", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
