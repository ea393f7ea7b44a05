// Stand-in for the taxi backend's data (its server cannot be had here), written for this project.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the taxi backend's database: what data.json holds (users, vehicles, accounts,
 * transactions, past trips, vouchers, predefined chat messages, trip requests waiting for a
 * driver), loaded with its dates moved into the current month and its passwords hashed. Objects
 * keep the wire keys the app reads, plus the ids that link them (driverId, accountId).
 */
final class BackendData
{
    final List<JsonObject> users = new ArrayList<>();
    final Map<Long, JsonObject> vehicles = new HashMap<>();
    final List<JsonObject> accounts = new ArrayList<>();
    final List<JsonObject> transactions = new ArrayList<>();
    /** Finished and cancelled trips, each with its driverId. */
    final List<JsonObject> history = new ArrayList<>();
    final List<JsonObject> vouchers = new ArrayList<>();
    /** Waiting requests (state REQUEST) and trips in progress, by id. */
    final Map<Integer, JsonObject> trips = new LinkedHashMap<>();
    final JsonArray messages;
    final JsonObject operator;
    final double pointPrice;

    BackendData(Path file) throws IOException
    {
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        operator = root.getAsJsonObject("operator");
        pointPrice = root.get("pointPrice").getAsDouble();
        messages = root.getAsJsonArray("messages");
        for (JsonObject u : list(root, "users"))
        {
            u.addProperty("passwordHash", sha256(u.remove("password").getAsString()));
            users.add(u);
        }
        for (JsonObject v : list(root, "vehicles"))
        {
            vehicles.put(v.get("id").getAsLong(), v);
        }
        accounts.addAll(list(root, "accounts"));
        for (JsonObject t : list(root, "transactions"))
        {
            t.addProperty("timeStamp", dayTime(t));
            transactions.add(t);
        }
        for (JsonObject h : list(root, "history"))
        {
            h.addProperty("creationTime", dayTime(h));
            h.add("vehicle", vehicles.get(h.remove("vehicle").getAsLong()).deepCopy());
            history.add(h);
        }
        for (JsonObject v : list(root, "vouchers"))
        {
            JsonObject trip = historyTrip(v.get("tripId").getAsInt());
            vouchers.add(voucher(v, trip.get("driverId").getAsInt(), trip.get("creationTime").getAsLong(), v.getAsJsonArray("fees")));
        }
        long now = System.currentTimeMillis();
        for (JsonObject r : list(root, "requests"))
        {
            r.addProperty("state", "REQUEST");
            r.addProperty("creationTime", now - r.remove("minutesAgo").getAsLong() * 60000L);
            JsonObject client = r.getAsJsonObject("client");
            client.add("pickUpLocationArea", area(client.getAsJsonObject("pickUpLocation").getAsJsonArray("coordinates")));
            trips.put(r.get("id").getAsInt(), r);
        }
    }

    /** Completes a voucher: each fee gets its price, the voucher its totals, driver and date. */
    JsonObject voucher(JsonObject v, int driverId, long creationTime, JsonArray fees)
    {
        int points = 0;
        JsonArray priced = new JsonArray();
        for (JsonElement e : fees)
        {
            JsonObject f = e.getAsJsonObject();
            int p = f.has("points") ? f.get("points").getAsInt() : 0;
            JsonObject fee = new JsonObject();
            fee.addProperty("type", f.get("type").getAsString());
            fee.addProperty("points", p);
            fee.addProperty("price", p * pointPrice);
            fee.addProperty("time", f.has("time") ? f.get("time").getAsInt() : 0);
            priced.add(fee);
            points += p;
        }
        v.add("fees", priced);
        v.addProperty("totalPoints", points);
        v.addProperty("totalPrice", points * pointPrice);
        v.addProperty("driverId", driverId);
        v.addProperty("creationTime", creationTime);
        return v;
    }

    JsonObject historyTrip(int tripId)
    {
        for (JsonObject h : history)
        {
            if (h.get("id").getAsInt() == tripId)
            {
                return h;
            }
        }
        return null;
    }

    /** The user whose nickname or e-mail is the given text, case-blind; null if none. */
    JsonObject user(String identity)
    {
        for (JsonObject u : users)
        {
            if (u.get("nickName").getAsString().equalsIgnoreCase(identity) || u.get("email").getAsString().equalsIgnoreCase(identity))
            {
                return u;
            }
        }
        return null;
    }

    JsonObject user(int id)
    {
        for (JsonObject u : users)
        {
            if (u.get("id").getAsInt() == id)
            {
                return u;
            }
        }
        return null;
    }

    JsonObject account(int driverId)
    {
        for (JsonObject a : accounts)
        {
            if (a.get("driverId").getAsInt() == driverId)
            {
                return a;
            }
        }
        return null;
    }

    boolean hasMessage(long id)
    {
        for (JsonElement m : messages)
        {
            if (m.getAsJsonObject().get("id").getAsLong() == id)
            {
                return true;
            }
        }
        return false;
    }

    /** SHA-256 of the UTF-8 text as lowercase hex, as the app's HashTools.getHash. */
    static String sha256(String text)
    {
        try
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
            {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The entry's "day" of the current month at its "time", in ms; both keys are removed. */
    private static long dayTime(JsonObject o)
    {
        LocalDate day = LocalDate.now().withDayOfMonth(o.remove("day").getAsInt());
        LocalTime time = LocalTime.parse(o.remove("time").getAsString());
        return day.atTime(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** A small square pickup area around a [lng, lat] point, as a GeoJSON polygon. */
    private static JsonObject area(JsonArray point)
    {
        double lng = point.get(0).getAsDouble();
        double lat = point.get(1).getAsDouble();
        double d = 0.0008;
        double[][] corners = {{lng - d, lat - d}, {lng + d, lat - d}, {lng + d, lat + d}, {lng - d, lat + d}, {lng - d, lat - d}};
        JsonArray ring = new JsonArray();
        for (double[] c : corners)
        {
            JsonArray p = new JsonArray();
            p.add(c[0]);
            p.add(c[1]);
            ring.add(p);
        }
        JsonArray rings = new JsonArray();
        rings.add(ring);
        JsonObject area = new JsonObject();
        area.addProperty("type", "Polygon");
        area.add("coordinates", rings);
        return area;
    }

    private static List<JsonObject> list(JsonObject root, String key)
    {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray(key))
        {
            out.add(e.getAsJsonObject());
        }
        return out;
    }
}
