// Stand-in for the taxi backend (its server cannot be had here), written for this project.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the taxi backend the driver app talks to: a WebSocket server at
 * ws://127.0.0.1:7070/Proxy/WebSocketServerEndPoint (the real one cannot be had here). It answers
 * every request of the app from the state it holds (loaded from data.json, see BackendData),
 * keeps sessions by sid rather than by socket and pushes trip offers, trip updates and chat
 * messages to the socket that last carried the driver's sid. What a client or an operator would
 * do comes from console commands (main) or the same public methods called by tests. Password
 * recovery codes are printed on the console, in place of e-mail and SMS.
 */
public class BackendServer
{
    public static final String PATH = "/Proxy/WebSocketServerEndPoint";
    private static final String DTO = "co.com.elrelin.taxi.dto.";
    private static final String LOCATION_EVT = DTO + "tracking.DriverLiveServiceLocationUpdateEvt";
    private static final Set<String> WITHOUT_SID = new HashSet<>(Arrays.asList(DTO + "auth.UserAuthenticationRqst",
            DTO + "user.UserInfoRqst", DTO + "user.UserTokenRqst", DTO + "user.UserResetPasswordRqst"));
    private static final List<String> FLOW = Arrays.asList("ASSIGNED", "ARRIVED", "ON_BOARD", "DONE");
    private static final List<String> TRIP_STATES = Arrays.asList("REQUEST", "ASSIGNED", "ARRIVED", "ON_BOARD", "DONE",
            "CANCELLED_CLIENT", "CANCELLED_DRIVER", "CANCELLED");

    /** A logged-in driver: its sid and the socket that last carried it. */
    private static final class Session
    {
        final String sid;
        final int userId;
        WebSocket conn;

        Session(String sid, int userId, WebSocket conn)
        {
            this.sid = sid;
            this.userId = userId;
            this.conn = conn;
        }
    }

    /** A driver's open live service: vehicle, AVAILABLE/BUSY, trips offered. */
    private static final class LiveService
    {
        final long id;
        final long vehicleId;
        String state = "AVAILABLE";
        final Set<Integer> offered = new HashSet<>();

        LiveService(long id, long vehicleId)
        {
            this.id = id;
            this.vehicleId = vehicleId;
        }
    }

    /** An error the request gets back as an ErrorDTO. */
    private static final class Fail extends RuntimeException
    {
        private static final long serialVersionUID = 1L;
        final int code;
        final String type;

        Fail(int code, String type, String message)
        {
            super(message);
            this.code = code;
            this.type = type;
        }
    }

    private interface Handler
    {
        JsonObject handle(JsonObject rq, Session s);
    }

    private final Path dataFile;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private BackendData data;
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<Integer, LiveService> services = new HashMap<>();
    private final Map<Integer, double[]> positions = new HashMap<>();
    private final Map<Integer, String> recoveryCodes = new HashMap<>();
    private final List<JsonObject> receivedRequests = new ArrayList<>();
    private String lastRecoveryCode;
    private long nextServiceId;
    private int nextVoucherId;
    private WebSocket replyTo;
    private Endpoint endpoint;

    public BackendServer()
    {
        this(Paths.get(System.getProperty("backend.data", "stubs/server/data.json")));
    }

    public BackendServer(Path dataFile)
    {
        this.dataFile = dataFile;
        handlers.put(DTO + "auth.UserAuthenticationRqst", this::login);
        handlers.put(DTO + "auth.UserLogoutRqst", this::logout);
        handlers.put(DTO + "user.UserInfoRqst", this::userInfo);
        handlers.put(DTO + "user.UserTokenRqst", this::token);
        handlers.put(DTO + "user.UserResetPasswordRqst", this::resetPassword);
        handlers.put(DTO + "tracking.DriverGetOpenLiveServiceRqst", this::openLiveService);
        handlers.put(DTO + "tracking.DriverCreateLiveServiceRqst", this::createLiveService);
        handlers.put(DTO + "tracking.DriverLiveServiceStateUpdateRqst", this::serviceState);
        handlers.put(LOCATION_EVT, this::location);
        handlers.put(DTO + "vehicle.DriverGetAssignedVehiclesRqst", this::vehicles);
        handlers.put(DTO + "trip.DriverFindOpenTripRqst", this::findOpenTrip);
        handlers.put(DTO + "trip.DriverAcceptTripRqst", this::accept);
        handlers.put(DTO + "trip.DriverUpdateStateTripRqst", this::updateTrip);
        handlers.put(DTO + "trip.DriverCancelTripRqst", this::cancelTrip);
        handlers.put(DTO + "trip.DriverGetHistoricalTripRqst", this::historicalTrips);
        handlers.put(DTO + "accountmgr.DriverAccountInfoRqst", this::accountInfo);
        handlers.put(DTO + "accountmgr.DriverAccountTransactionInfoRqst", this::transactions);
        handlers.put(DTO + "entcmgr.DriverGetVoucherRqst", this::vouchers);
        handlers.put(DTO + "messenger.PredefinedMessageRqst", this::predefinedMessages);
        handlers.put(DTO + "messenger.SendMessageRqst", this::sendMessage);
        reset();
    }

    /** Runs the stand-in: port from the first argument or -Dbackend.port, data file from the second or -Dbackend.data. */
    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 7070);
        BackendServer server = args.length > 1 ? new BackendServer(Paths.get(args[1])) : new BackendServer();
        server.start(port);
        server.command("help");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null)
        {
            server.command(line);
        }
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- lifecycle and test API

    /** Listens on 127.0.0.1:port; returns once the socket is bound. */
    public void start(int port)
    {
        endpoint = new Endpoint(port);
        endpoint.start();
        try
        {
            if (!endpoint.started.await(10, TimeUnit.SECONDS) || endpoint.failure != null)
            {
                throw new IllegalStateException("Backend stand-in could not listen on port " + port, endpoint.failure);
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        log("listening on ws://127.0.0.1:" + port + PATH + " (data " + dataFile + ")");
    }

    /** Reloads data.json and forgets sessions, live services, positions, codes and logs. */
    public synchronized void reset()
    {
        try
        {
            data = new BackendData(dataFile);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        sessions.clear();
        services.clear();
        positions.clear();
        recoveryCodes.clear();
        receivedRequests.clear();
        lastRecoveryCode = null;
        nextServiceId = 70;
        nextVoucherId = 8100;
    }

    /** Offers the waiting requests again to every AVAILABLE driver without a trip; returns the offers pushed. */
    public synchronized int offerWaitingTrips()
    {
        int pushed = 0;
        for (Map.Entry<Integer, LiveService> e : services.entrySet())
        {
            e.getValue().offered.clear();
            pushed += offer(e.getKey(), e.getValue());
        }
        return pushed;
    }

    /** The client cancels: a waiting request is withdrawn; a trip in progress becomes CANCELLED_CLIENT and its driver is told. */
    public synchronized boolean cancelTripAsClient(int tripId)
    {
        JsonObject trip = data.trips.get(tripId);
        if (trip == null)
        {
            return false;
        }
        if (str(trip, "state").equals("REQUEST"))
        {
            data.trips.remove(tripId);
            log("request " + tripId + " withdrawn by its client");
            return true;
        }
        toHistory(trip, "CANCELLED_CLIENT");
        JsonObject evt = reply("trip.LiveTripUpdatedEvt");
        evt.add("trip", trip.deepCopy());
        push(trip.get("driverId").getAsInt(), evt);
        return true;
    }

    /** The operator assigns a waiting request to a driver (by nickname) with an open live service and no trip; the driver is told. */
    public synchronized boolean assignTrip(int tripId, String nickName)
    {
        JsonObject trip = data.trips.get(tripId);
        int uid = id(data.user(nickName));
        LiveService service = services.get(uid);
        if (trip == null || !str(trip, "state").equals("REQUEST") || service == null || activeTrip(uid) != null)
        {
            return false;
        }
        assign(trip, uid, service);
        JsonObject evt = reply("trip.LiveTripUpdatedEvt");
        evt.add("trip", trip.deepCopy());
        push(uid, evt);
        return true;
    }

    /** The client of a trip in progress sends its driver a predefined chat message. */
    public synchronized boolean sendClientMessage(int tripId, long predefinedMessageId)
    {
        JsonObject trip = data.trips.get(tripId);
        if (trip == null || !trip.has("driverId") || !data.hasMessage(predefinedMessageId))
        {
            return false;
        }
        JsonObject client = trip.getAsJsonObject("client");
        JsonObject evt = reply("messenger.MessageEvt");
        evt.addProperty("senderUserId", client.get("id").getAsLong());
        evt.addProperty("senderName", str(client, "fullName"));
        evt.addProperty("senderType", 1);
        evt.addProperty("predefinedMessageId", predefinedMessageId);
        evt.addProperty("text", "");
        return push(trip.get("driverId").getAsInt(), evt);
    }

    /** The operator sends a driver (by nickname) a free-text notice. */
    public synchronized boolean sendOperatorNotice(String nickName, String text)
    {
        JsonObject user = data.user(nickName);
        if (user == null)
        {
            return false;
        }
        JsonObject evt = reply("messenger.MessageEvt");
        evt.addProperty("senderUserId", data.operator.get("id").getAsLong());
        evt.addProperty("senderName", str(data.operator, "name"));
        evt.addProperty("senderType", 2);
        evt.addProperty("text", text);
        return push(user.get("id").getAsInt(), evt);
    }

    /** Last position the driver reported, {latitude, longitude}, or null. */
    public synchronized double[] lastPosition(String nickName)
    {
        double[] p = positions.get(id(data.user(nickName)));
        return p == null ? null : p.clone();
    }

    /** The driver's open live service as the app gets it (id 0 when none). */
    public synchronized JsonObject liveService(String nickName)
    {
        int uid = id(data.user(nickName));
        return serviceWire(services.get(uid));
    }

    /** A trip waiting, in progress or in a driver's history (with driverId, cause, cancelLocation, passenger data), or null. */
    public synchronized JsonObject trip(int tripId)
    {
        JsonObject t = data.trips.containsKey(tripId) ? data.trips.get(tripId) : data.historyTrip(tripId);
        return t == null ? null : t.deepCopy();
    }

    /** The voucher of a trip, or null. */
    public synchronized JsonObject voucher(int tripId)
    {
        for (JsonObject v : data.vouchers)
        {
            if (v.get("tripId").getAsInt() == tripId)
            {
                return v.deepCopy();
            }
        }
        return null;
    }

    public synchronized boolean isLoggedIn(String nickName)
    {
        return sessionOf(id(data.user(nickName))) != null;
    }

    public synchronized String lastRecoveryCode()
    {
        return lastRecoveryCode;
    }

    /** classNames of every message received since the last reset, in order. */
    public synchronized List<String> receivedClassNames()
    {
        List<String> names = new ArrayList<>();
        for (JsonObject rq : receivedRequests)
        {
            names.add(rq.has("className") ? str(rq, "className") : "");
        }
        return names;
    }

    /** The requests of that className received since the last reset, in order. */
    public synchronized List<JsonObject> received(String className)
    {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject rq : receivedRequests)
        {
            if (className.equals(str(rq, "className")))
            {
                found.add(rq.deepCopy());
            }
        }
        return found;
    }

    /** One console command: offer, assign, cancel, msg, notice, reset, help. */
    public void command(String line)
    {
        String[] w = line.trim().split("\\s+", 3);
        try
        {
            switch (w[0])
            {
                case "offer":
                    log(offerWaitingTrips() + " offer(s) pushed");
                    break;
                case "assign":
                    log(assignTrip(Integer.parseInt(w[1]), w[2]) ? "assigned" : "not assigned (request, driver's live service or trip in progress)");
                    break;
                case "cancel":
                    log(cancelTripAsClient(Integer.parseInt(w[1])) ? "cancelled" : "no such trip");
                    break;
                case "msg":
                    log(sendClientMessage(Integer.parseInt(w[1]), Long.parseLong(w[2])) ? "sent" : "not sent (trip, message or driver socket missing)");
                    break;
                case "notice":
                    log(sendOperatorNotice(w[1], w[2]) ? "sent" : "not sent (driver or socket missing)");
                    break;
                case "reset":
                    reset();
                    log("data reloaded");
                    break;
                case "":
                    break;
                default:
                    log("commands: offer | assign <tripId> <nickName> | cancel <tripId> | msg <tripId> <predefinedMessageId> | notice <nickName> <text> | reset | help");
                    break;
            }
        }
        catch (RuntimeException e)
        {
            log("bad command: " + line + " (" + e + ")");
        }
    }

    // ---------------------------------------------------------------- transport

    private synchronized void onMessage(WebSocket conn, String text)
    {
        JsonObject rq;
        try
        {
            rq = JsonParser.parseString(text).getAsJsonObject();
        }
        catch (RuntimeException e)
        {
            send(conn, error(new Fail(2, "MalformedRequestException", "Not a JSON object"), text));
            return;
        }
        String cls = rq.has("className") ? str(rq, "className") : "";
        receivedRequests.add(rq.deepCopy());
        Session s = rq.has("sid") ? sessions.get(str(rq, "sid")) : null;
        if (s != null)
        {
            s.conn = conn;
        }
        log("<- " + (s != null ? nick(s.userId) : conn.getRemoteSocketAddress()) + " " + brief(cls, rq));
        replyTo = conn;
        JsonObject reply;
        try
        {
            Handler h = handlers.get(cls);
            if (h == null)
            {
                throw new Fail(3, "DeserializationFailedException", "Unknown className " + cls);
            }
            if (s == null && !WITHOUT_SID.contains(cls))
            {
                if (cls.equals(LOCATION_EVT))
                {
                    return;
                }
                throw new Fail(2004, "InvalidSessionIdException", "Unknown session " + str(rq, "sid"));
            }
            reply = h.handle(rq, s);
        }
        catch (Fail f)
        {
            reply = error(f, text);
        }
        catch (RuntimeException e)
        {
            reply = error(new Fail(2008, "DtoValidationException", e.toString()), text);
        }
        if (reply != null)
        {
            send(conn, reply);
        }
    }

    private void send(WebSocket conn, JsonObject msg)
    {
        String cls = str(msg, "className");
        log("-> " + cls.substring(cls.lastIndexOf('.') + 1) + (msg.has("code") && msg.get("code").getAsInt() != 0 ? " code " + msg.get("code") : ""));
        conn.send(msg.toString());
    }

    /** Pushes to the socket that last carried the driver's sid; false when there is none open. */
    private boolean push(int userId, JsonObject msg)
    {
        Session s = sessionOf(userId);
        if (s == null || s.conn == null || !s.conn.isOpen())
        {
            log("no open socket for " + nick(userId) + ", not pushed: " + str(msg, "className"));
            return false;
        }
        log("=> " + nick(userId) + " " + brief(str(msg, "className"), msg));
        s.conn.send(msg.toString());
        return true;
    }

    private final class Endpoint extends WebSocketServer
    {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;

        Endpoint(int port)
        {
            super(new InetSocketAddress("127.0.0.1", port));
            setReuseAddr(true);
            // A ping a second also writes out a reply that the library's selector left queued
            // when two sends raced with its write of the one before.
            setConnectionLostTimeout(1);
        }

        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request)
                throws InvalidDataException
        {
            if (!request.getResourceDescriptor().startsWith(PATH))
            {
                throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "No endpoint at " + request.getResourceDescriptor());
            }
            return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake)
        {
            log("connected " + conn.getRemoteSocketAddress() + " " + handshake.getResourceDescriptor());
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote)
        {
            log("disconnected " + conn.getRemoteSocketAddress() + " (" + code + ")");
        }

        @Override
        public void onMessage(WebSocket conn, String message)
        {
            BackendServer.this.onMessage(conn, message);
        }

        @Override
        public void onError(WebSocket conn, Exception ex)
        {
            if (conn == null)
            {
                failure = ex;
                started.countDown();
            }
            log("error " + ex);
        }

        @Override
        public void onStart()
        {
            started.countDown();
        }
    }

    // ---------------------------------------------------------------- login, session, recovery

    private JsonObject login(JsonObject rq, Session none)
    {
        JsonObject user = userOf(rq);
        if (!user.get("passwordHash").getAsString().equalsIgnoreCase(str(rq, "password")))
        {
            log("login of " + str(user, "nickName") + ": wrong password");
            JsonObject r = reply("persistent.UserSession");
            r.addProperty("code", 1);
            return r;
        }
        int uid = id(user);
        sessions.values().removeIf(old -> old.userId == uid);
        Session s = new Session(UUID.randomUUID().toString(), uid, replyTo);
        sessions.put(s.sid, s);
        log("login of " + str(user, "nickName") + ": sid " + s.sid);
        JsonObject r = userSession(user, s.sid);
        r.addProperty("clientPlatform", rq.has("clientPlatform") ? str(rq, "clientPlatform") : "");
        return r;
    }

    private JsonObject userSession(JsonObject user, String sid)
    {
        JsonObject r = reply("persistent.UserSession");
        r.addProperty("code", 0);
        r.addProperty("sessionId", sid);
        r.addProperty("userId", id(user));
        r.addProperty("userEmail", str(user, "email"));
        r.addProperty("userName", str(user, "fullName"));
        r.addProperty("userNickName", str(user, "nickName"));
        r.addProperty("userPicture", str(user, "picture"));
        r.addProperty("mobileContactNumber", Long.parseLong(str(user, "phone")));
        return r;
    }

    private JsonObject logout(JsonObject rq, Session s)
    {
        sessions.remove(s.sid);
        JsonObject r = reply("auth.UserLogoutResp");
        r.addProperty("code", 0);
        r.addProperty("success", true);
        return r;
    }

    /** The user named by the request's email or nickName: 2001 if unknown, 2002 if inactive. */
    private JsonObject userOf(JsonObject rq)
    {
        String identity = rq.has("email") ? str(rq, "email") : str(rq, "nickName");
        JsonObject user = identity == null ? null : data.user(identity);
        if (user == null)
        {
            throw new Fail(2001, "InvalidUserException", "Unknown user " + identity);
        }
        if (!user.get("active").getAsBoolean())
        {
            throw new Fail(2002, "InactiveUserException", "Inactive user " + identity);
        }
        return user;
    }

    private JsonObject userInfo(JsonObject rq, Session none)
    {
        JsonObject user = userOf(rq);
        JsonObject r = reply("user.UserInfoResp");
        r.addProperty("email", str(user, "email"));
        r.addProperty("phoneNumber", str(user, "phone"));
        return r;
    }

    private JsonObject token(JsonObject rq, Session none)
    {
        JsonObject user = userOf(rq);
        String code = String.format("%06d", random.nextInt(1000000));
        recoveryCodes.put(id(user), code);
        lastRecoveryCode = code;
        boolean email = rq.has("sendEmail") && rq.get("sendEmail").getAsBoolean();
        log("RECOVERY CODE for " + str(user, "nickName") + " (" + (email ? "e-mail to " + str(user, "email") : "SMS to " + str(user, "phone")) + "): " + code);
        return null;
    }

    private JsonObject resetPassword(JsonObject rq, Session none)
    {
        JsonObject user = userOf(rq);
        String code = recoveryCodes.get(id(user));
        if (code == null || !BackendData.sha256(code).equalsIgnoreCase(str(rq, "passwordResetToken")))
        {
            throw new Fail(2015, "InvalidTokenException", "Wrong or expired code");
        }
        recoveryCodes.remove(id(user));
        user.addProperty("passwordHash", str(rq, "newUserPassword").toLowerCase());
        log("password of " + str(user, "nickName") + " changed");
        JsonObject r = reply("user.UserResetPasswordResp");
        r.addProperty("changed", true);
        r.addProperty("nickName", str(user, "nickName"));
        return r;
    }

    // ---------------------------------------------------------------- live service and offers

    private JsonObject openLiveService(JsonObject rq, Session s)
    {
        JsonObject r = reply("tracking.DriverGetOpenLiveServiceResp");
        r.addProperty("code", 0);
        r.add("service", serviceWire(services.get(s.userId)));
        return r;
    }

    private JsonObject createLiveService(JsonObject rq, Session s)
    {
        long vehicleId = rq.get("vehicleId").getAsLong();
        if (!data.vehicles.containsKey(vehicleId))
        {
            throw new Fail(4008, "VehicleNotFoundException", "Vehicle " + vehicleId + " not found");
        }
        if (!data.user(s.userId).getAsJsonArray("vehicles").contains(rq.get("vehicleId")))
        {
            throw new Fail(4009, "VehicleNotAssignedToDriverException", "Vehicle " + vehicleId + " is not the driver's");
        }
        for (Map.Entry<Integer, LiveService> e : services.entrySet())
        {
            if (e.getKey() != s.userId && e.getValue().vehicleId == vehicleId)
            {
                throw new Fail(4016, "VehicleLocketException", "Vehicle " + vehicleId + " is in use by " + nick(e.getKey()));
            }
        }
        LiveService service = new LiveService(nextServiceId++, vehicleId);
        services.put(s.userId, service);
        JsonObject r = reply("tracking.DriverCreateLiveServiceResp");
        r.addProperty("code", 0);
        r.add("service", serviceWire(service));
        return r;
    }

    private JsonObject serviceState(JsonObject rq, Session s)
    {
        LiveService service = services.get(s.userId);
        String state = str(rq, "state");
        if (service == null)
        {
            throw new Fail(2011, "OperationNotPermitedException", "No open live service");
        }
        if (!"AVAILABLE".equals(state) && !"BUSY".equals(state))
        {
            throw new Fail(4006, "InvalidEnumValueException", "Bad state " + state);
        }
        service.state = state;
        JsonObject r = reply("tracking.DriverLiveServiceStateUpdateResp");
        r.addProperty("state", state);
        return r;
    }

    private JsonObject location(JsonObject rq, Session s)
    {
        double[] p = {rq.get("latitude").getAsDouble(), rq.get("longitude").getAsDouble()};
        positions.put(s.userId, p);
        LiveService service = services.get(s.userId);
        if (service != null)
        {
            offer(s.userId, service);
        }
        return null;
    }

    /** Pushes each waiting request not yet offered, while the service is AVAILABLE and has no trip. */
    private int offer(int userId, LiveService service)
    {
        int pushed = 0;
        if (!service.state.equals("AVAILABLE") || activeTrip(userId) != null)
        {
            return 0;
        }
        for (JsonObject trip : data.trips.values())
        {
            int id = trip.get("id").getAsInt();
            if (str(trip, "state").equals("REQUEST") && !service.offered.contains(id))
            {
                JsonObject evt = reply("trip.DriverTripOfferEvt");
                evt.add("trip", trip.deepCopy());
                if (!push(userId, evt))
                {
                    break;
                }
                service.offered.add(id);
                pushed++;
            }
        }
        return pushed;
    }

    private JsonObject vehicles(JsonObject rq, Session s)
    {
        JsonArray list = new JsonArray();
        for (JsonElement id : data.user(s.userId).getAsJsonArray("vehicles"))
        {
            list.add(data.vehicles.get(id.getAsLong()).deepCopy());
        }
        JsonObject r = reply("vehicle.DriverGetAssignedVehiclesResp");
        r.addProperty("code", 0);
        r.add("vehicles", list);
        return r;
    }

    // ---------------------------------------------------------------- trips

    private JsonObject findOpenTrip(JsonObject rq, Session s)
    {
        JsonObject trip = activeTrip(s.userId);
        JsonObject r = reply("trip.DriverFindOpenTripResp");
        r.addProperty("code", 0);
        r.add("trip", trip == null ? new JsonObject() : trip.deepCopy());
        return r;
    }

    private JsonObject accept(JsonObject rq, Session s)
    {
        int tripId = rq.get("tripId").getAsInt();
        JsonObject trip = data.trips.get(tripId);
        LiveService service = services.get(s.userId);
        boolean conceded = trip != null && str(trip, "state").equals("REQUEST") && service != null && activeTrip(s.userId) == null;
        if (conceded)
        {
            assign(trip, s.userId, service);
        }
        JsonObject r = reply("trip.DriverAcceptTripResp");
        r.addProperty("code", 0);
        r.addProperty("tripId", tripId);
        r.addProperty("conceded", conceded);
        return r;
    }

    /** Makes a waiting request the driver's trip, ASSIGNED to its live service. */
    private void assign(JsonObject trip, int userId, LiveService service)
    {
        trip.addProperty("state", "ASSIGNED");
        trip.addProperty("serviceId", service.id);
        trip.addProperty("driverId", userId);
        trip.add("driver", driverWire(data.user(userId)));
        trip.add("vehicle", data.vehicles.get(service.vehicleId).deepCopy());
        log("trip " + trip.get("id") + " ASSIGNED to " + nick(userId));
    }

    private JsonObject updateTrip(JsonObject rq, Session s)
    {
        int tripId = rq.get("tripId").getAsInt();
        String to = str(rq, "state");
        if (!TRIP_STATES.contains(to))
        {
            throw new Fail(4006, "InvalidEnumValueException", "Bad trip state " + to);
        }
        JsonObject trip = ownTrip(tripId, s.userId);
        String from = str(trip, "state");
        if (from.equals(to))
        {
            return tripState(tripId, to, false);
        }
        if (!data.trips.containsKey(tripId) || FLOW.indexOf(to) != FLOW.indexOf(from) + 1 || FLOW.indexOf(from) < 0)
        {
            throw new Fail(2011, "OperationNotPermitedException", "Trip " + tripId + " cannot go from " + from + " to " + to);
        }
        if (to.equals("ON_BOARD"))
        {
            copy(rq, trip, "passengerName");
            copy(rq, trip, "passengerContactNumber");
            trip.addProperty("state", to);
        }
        else if (to.equals("DONE"))
        {
            toHistory(trip, to);
            JsonArray fees = rq.getAsJsonArray("fees");
            if ("VOUCHER".equals(str(trip.getAsJsonObject("searchQuery"), "paymentType")) && fees != null && fees.size() > 0)
            {
                JsonObject v = new JsonObject();
                v.addProperty("id", nextVoucherId++);
                v.addProperty("tripId", tripId);
                v.addProperty("state", "PENDING");
                v.addProperty("acceptedByClient", false);
                v.addProperty("payedToDriver", false);
                v.addProperty("observations", rq.has("voucherObservations") ? str(rq, "voucherObservations") : "");
                data.vouchers.add(data.voucher(v, s.userId, trip.get("creationTime").getAsLong(), fees));
            }
        }
        else
        {
            trip.addProperty("state", to);
        }
        return tripState(tripId, to, true);
    }

    private JsonObject tripState(int tripId, String state, boolean updated)
    {
        JsonObject r = reply("trip.DriverUpdateStateTripResp");
        r.addProperty("code", 0);
        r.addProperty("tripId", tripId);
        r.addProperty("currentState", state);
        r.addProperty("updated", updated);
        return r;
    }

    private JsonObject cancelTrip(JsonObject rq, Session s)
    {
        int tripId = rq.get("tripId").getAsInt();
        JsonObject trip = ownTrip(tripId, s.userId);
        String state = str(trip, "state");
        boolean cancelled = state.equals("CANCELLED_DRIVER");
        if (data.trips.containsKey(tripId) && (state.equals("ASSIGNED") || state.equals("ARRIVED")))
        {
            copy(rq, trip, "cause");
            copy(rq, trip, "notes");
            if (rq.has("location"))
            {
                trip.add("cancelLocation", rq.get("location").deepCopy());
            }
            toHistory(trip, "CANCELLED_DRIVER");
            cancelled = true;
        }
        JsonObject r = reply("trip.DriverCancelTripResp");
        r.addProperty("code", 0);
        r.addProperty("tripId", tripId);
        r.addProperty("cancelled", cancelled);
        return r;
    }

    /** The driver's trip in progress or in its history: 4001 if no such trip, 2011 if another's. */
    private JsonObject ownTrip(int tripId, int userId)
    {
        JsonObject trip = data.trips.containsKey(tripId) ? data.trips.get(tripId) : data.historyTrip(tripId);
        if (trip == null)
        {
            throw new Fail(4001, "TripNotFoundException", "Trip " + tripId + " not found");
        }
        if (!trip.has("driverId") || trip.get("driverId").getAsInt() != userId)
        {
            throw new Fail(2011, "OperationNotPermitedException", "Trip " + tripId + " is not the driver's");
        }
        return trip;
    }

    private JsonObject activeTrip(int userId)
    {
        for (JsonObject trip : data.trips.values())
        {
            if (trip.has("driverId") && trip.get("driverId").getAsInt() == userId)
            {
                return trip;
            }
        }
        return null;
    }

    /** Ends a trip in progress: it leaves the live trips and joins its driver's history. */
    private void toHistory(JsonObject trip, String state)
    {
        trip.addProperty("state", state);
        data.trips.remove(trip.get("id").getAsInt());
        data.history.add(trip);
        log("trip " + trip.get("id") + " " + state);
    }

    // ---------------------------------------------------------------- history, account, chat

    private JsonObject historicalTrips(JsonObject rq, Session s)
    {
        JsonArray types = rq.getAsJsonArray("paymentTypeList");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject h : data.history)
        {
            JsonElement payment = h.getAsJsonObject("searchQuery").get("paymentType");
            if (h.get("driverId").getAsInt() == s.userId && inRange(h.get("creationTime").getAsLong(), rq)
                    && (types == null || types.size() == 0 || types.contains(payment)))
            {
                found.add(h);
            }
        }
        JsonObject r = reply("trip.DriverGetHistoricalTripResp");
        r.add("historicalTrips", page(found, rq, "creationTime"));
        return r;
    }

    private JsonObject accountInfo(JsonObject rq, Session s)
    {
        JsonObject account = data.account(s.userId);
        JsonObject r = reply("accountmgr.DriverAccountInfoResp");
        if (account != null)
        {
            r.add("account", account.deepCopy());
        }
        return r;
    }

    private JsonObject transactions(JsonObject rq, Session s)
    {
        JsonObject account = data.account(s.userId);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : data.transactions)
        {
            if (account != null && t.get("accountId").equals(account.get("id")) && inRange(t.get("timeStamp").getAsLong(), rq))
            {
                found.add(t);
            }
        }
        JsonObject r = reply("accountmgr.DriverAccountTransactionInfoResp");
        r.add("resultList", page(found, rq, "timeStamp"));
        return r;
    }

    private JsonObject vouchers(JsonObject rq, Session s)
    {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject v : data.vouchers)
        {
            if (v.get("driverId").getAsInt() == s.userId && inRange(v.get("creationTime").getAsLong(), rq)
                    && matches(rq, "tripId", v, "tripId"))
            {
                found.add(v);
            }
        }
        JsonObject r = reply("entcmgr.DriverGetVoucherResp");
        r.add("voucherList", page(found, rq, "creationTime"));
        return r;
    }

    private JsonObject predefinedMessages(JsonObject rq, Session s)
    {
        JsonObject r = reply("messenger.PredefinedMessageResp");
        r.add("messages", data.messages.deepCopy());
        return r;
    }

    private JsonObject sendMessage(JsonObject rq, Session s)
    {
        JsonObject r = reply("messenger.SendMessageResp");
        for (String key : new String[] {"receiverUserId", "predefinedMessageId", "consecutive"})
        {
            r.addProperty(key, rq.has(key) ? rq.get(key).getAsLong() : 0L);
        }
        return r;
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject serviceWire(LiveService service)
    {
        JsonObject w = new JsonObject();
        w.addProperty("id", service == null ? 0 : service.id);
        if (service != null)
        {
            w.addProperty("state", service.state);
            w.add("vehicle", data.vehicles.get(service.vehicleId).deepCopy());
        }
        return w;
    }

    private static JsonObject driverWire(JsonObject user)
    {
        JsonObject d = new JsonObject();
        d.add("id", user.get("id"));
        d.add("fullName", user.get("fullName"));
        d.add("nickName", user.get("nickName"));
        d.add("contactNumber", user.get("phone"));
        d.add("picture", user.get("picture"));
        d.add("rating", user.get("rating"));
        d.add("languages", user.get("languages").deepCopy());
        return d;
    }

    private static boolean inRange(long time, JsonObject rq)
    {
        return (!rq.has("initDateTime") || time >= rq.get("initDateTime").getAsLong())
                && (!rq.has("endDateTime") || time <= rq.get("endDateTime").getAsLong());
    }

    /** True when the request does not filter by rqKey, or the object's key has that value. */
    private static boolean matches(JsonObject rq, String rqKey, JsonObject o, String key)
    {
        return !rq.has(rqKey) || rq.get(rqKey).isJsonNull() || rq.get(rqKey).getAsLong() == o.get(key).getAsLong();
    }

    /** Newest first, then the request's page of its limit (all when no limit). */
    private static JsonArray page(List<JsonObject> found, JsonObject rq, String timeKey)
    {
        found.sort(Comparator.comparingLong((JsonObject o) -> o.get(timeKey).getAsLong()).reversed());
        int limit = rq.has("limit") ? rq.get("limit").getAsInt() : 0;
        int from = limit > 0 && rq.has("page") ? rq.get("page").getAsInt() * limit : 0;
        JsonArray out = new JsonArray();
        for (int i = from; i < found.size() && (limit <= 0 || i < from + limit); i++)
        {
            out.add(found.get(i).deepCopy());
        }
        return out;
    }

    private Session sessionOf(int userId)
    {
        for (Session s : sessions.values())
        {
            if (s.userId == userId)
            {
                return s;
            }
        }
        return null;
    }

    private static JsonObject reply(String cls)
    {
        JsonObject r = new JsonObject();
        r.addProperty("className", DTO + cls);
        r.addProperty("msgVer", 1);
        return r;
    }

    private static JsonObject error(Fail f, String original)
    {
        JsonObject r = reply("ErrorDTO");
        r.addProperty("code", f.code);
        r.addProperty("exceptionType", f.type);
        r.addProperty("exceptionMessage", f.getMessage());
        r.addProperty("additionalInfo", "");
        r.addProperty("originalRequestJsonDto", original);
        return r;
    }

    /** The request's class and fields for the console, without envelope and secrets. */
    private static String brief(String cls, JsonObject msg)
    {
        JsonObject rest = msg.deepCopy();
        for (String key : new String[] {"className", "msgVer", "sid", "password", "newUserPassword", "passwordResetToken"})
        {
            rest.remove(key);
        }
        String body = rest.toString();
        return cls.substring(cls.lastIndexOf('.') + 1) + " " + (body.length() > 160 ? body.substring(0, 160) + "..." : body);
    }

    private String nick(int userId)
    {
        JsonObject user = data.user(userId);
        return user == null ? "user " + userId : str(user, "nickName");
    }

    private static void copy(JsonObject from, JsonObject to, String key)
    {
        if (from.has(key))
        {
            to.add(key, from.get(key).deepCopy());
        }
    }

    private static int id(JsonObject user)
    {
        return user == null ? -1 : user.get("id").getAsInt();
    }

    private static String str(JsonObject o, String key)
    {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static void log(String text)
    {
        System.out.println("[backend] " + text);
    }
}
