// Stand-in for the tracker platform server and the geocoding web service (see the class comment).
package platform;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * A stand-in for the tracker platform server, and for the Google geocoding web service, which
 * cannot be reached from where the app is built and tested.
 *
 * The platform part answers the JSON POSTs the app makes to Constant.Connection_URL + path
 * (User/Login, Device/DeviceListForMap, Location/History, ...): one JSON object per reply, with
 * "State" (0 = success, else a Constant.State_* code) and the field names of the app's Model
 * classes. It holds an in-memory store loaded from platform/seed.json on the classpath and
 * computes each answer from it: logins hand out tokens that later requests must carry, lists are
 * the token's user's (or, for a device login, that device's), and creates, edits, deletes and
 * switches change the store. Each online device drives back and forth between two seed places,
 * so its live position and its history are computed from the clock.
 *
 * The geocoding part answers GET /geocode/json?latlng=LAT,LNG with the Google JSON shape
 * {"status":"OK","results":[{"formatted_address":...}]}, naming the seed place nearest to the
 * point.
 *
 * All times on the wire are UTC strings "yyyy-MM-dd HH:mm:ss".
 */
public class PlatformServer {

    // States the screens read (Constant.State_*).
    static final int OK = 0, NO_DATA = 100, NO_ACCOUNT = 1000, NAME_TAKEN = 1001, NOT_FOUND = 1003,
            WRONG_PASSWORD = 1004, BAD_REQUEST = 1005, BAD_TOKEN = 2001, NOT_ALLOWED = 2002,
            EMAIL_TAKEN = 3800;

    private static final long MINUTE = 60000L, DAY = 1440 * MINUTE;
    private static final int HISTORY_DAYS = 7;
    private static final int STOP_POINT_MINUTES = 10;   // a parked device reports every 10 minutes

    // The fields of a GeoFenceModel, as the fence list gives them.
    private static final String[] FENCE_FIELDS = {"GeofenceId", "DeviceId", "FenceName", "Latitude",
            "Longitude", "Radius", "AlarmType", "Address", "InUse"};

    private final HttpServer http;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final long started = System.currentTimeMillis() / MINUTE * MINUTE;

    // The store. Records are JsonObjects with the seed's field names.
    private final List<JsonObject> places = new ArrayList<>(), alarmTypes = new ArrayList<>(),
            users = new ArrayList<>(), groups = new ArrayList<>(), devices = new ArrayList<>(),
            fences = new ArrayList<>(), alarms = new ArrayList<>();
    private JsonObject provider;
    private final Map<String, JsonObject> pushSettings = new HashMap<>(); // see pushKey
    private final Map<String, Who> tokens = new HashMap<>();
    private final Map<Integer, Track> tracks = new HashMap<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();

    private interface Route {
        JsonObject answer(JsonObject request);
    }

    /** The holder of a token: a user (LoginType 0) or a device (LoginType 1). */
    private static class Who {
        final int loginType, id;

        Who(int loginType, int id) {
            this.loginType = loginType;
            this.id = id;
        }
    }

    /** Ends a request with a State other than OK; thrown by the checks, answered by platform(). */
    private static class Refused extends RuntimeException {
        final int state;

        Refused(int state) {
            super("State " + state, null, false, false);
            this.state = state;
        }
    }

    private PlatformServer(int port) throws IOException {
        loadSeed();
        routes.put("User/Login", this::login);
        routes.put("User/Register", this::register);
        routes.put("User/UserInfo", this::userInfo);
        routes.put("User/EditUserInfo", this::editUserInfo);
        routes.put("User/ChangePassword", this::changePassword);
        routes.put("User/SubUsers", this::subUsers);
        routes.put("User/UnBindThirdParty", this::unBindThirdParty);
        routes.put("User/ServiceProvider", this::serviceProvider);
        routes.put("User/GetPushSetting", this::getPushSetting);
        routes.put("User/SavePushSetting", this::savePushSetting);
        routes.put("Device/DeviceListForMap", this::deviceListForMap);
        routes.put("Device/DeviceListForGroup", this::deviceListForGroup);
        routes.put("Device/GetDeviceInfo", this::getDeviceInfo);
        routes.put("Device/EditDevice", this::editDevice);
        routes.put("Location/History", this::history);
        routes.put("Location/Tracking", this::tracking);
        routes.put("Exception/ExcdeptionListWhitoutCode", this::alarmList);
        routes.put("Exception/ExceptionType", this::alarmTypes);
        routes.put("Geofence/GeofenceList", this::geofenceList);
        routes.put("Geofence/CreateGeofence", this::createGeofence);
        routes.put("Geofence/EditGeofence", this::editGeofence);
        routes.put("Geofence/DeleteGeofence", this::deleteGeofence);
        routes.put("Geofence/ChangeFenceStatus", this::changeFenceStatus);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::platform);
        http.createContext("/geocode/json", this::geocode);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "platform-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the stand-in on 127.0.0.1; port 0 picks a free port. */
    public static PlatformServer start(int port) {
        try {
            return new PlatformServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the platform stand-in", e);
        }
    }

    /** The platform base, for system property tracker.url. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    /** The geocoder address, for system property geocode.url. */
    public String geocodeUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/geocode/json";
    }

    private volatile boolean unreachable;

    /** For tests: while set, every request (platform and geocoding) is answered with HTTP 503. */
    public void setUnreachable(boolean unreachable) {
        this.unreachable = unreachable;
    }

    public void stop() {
        http.stop(0);
        ((ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** Runs the stand-in on its own: java platform.PlatformServer [port] (default 8080). */
    public static void main(String[] args) throws InterruptedException {
        PlatformServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("tracker.url=" + server.url());
        System.out.println("geocode.url=" + server.geocodeUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void platform(HttpExchange exchange) throws IOException {
        if (unreachable) {
            send(exchange, 503, state(BAD_REQUEST));
            return;
        }
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            Route route = routes.get(path);
            if (route == null) {
                send(exchange, 404, state(NOT_FOUND));
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, state(BAD_REQUEST));
                return;
            }
            JsonObject request = readBody(exchange);
            if (request == null) {
                send(exchange, 200, state(BAD_REQUEST));
                return;
            }
            JsonObject reply;
            synchronized (this) {
                try {
                    reply = route.answer(request);
                } catch (Refused refused) {
                    reply = state(refused.state);
                }
            }
            send(exchange, 200, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, state(BAD_REQUEST));
        }
    }

    private void geocode(HttpExchange exchange) throws IOException {
        if (unreachable) {
            send(exchange, 503, new JsonObject());
            return;
        }
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        reply.add("results", results);
        // Only latlng is read here; key, language and any other parameters are ignored, whereas
        // the Google service refuses a request without a valid key with status REQUEST_DENIED.
        String latlng = queryParameter(exchange.getRequestURI(), "latlng");
        String[] parts = latlng == null ? new String[0] : latlng.split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(parts[0].trim());
            lng = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException e) {
            reply.addProperty("status", "INVALID_REQUEST");
            send(exchange, 200, reply);
            return;
        }
        JsonObject place;
        synchronized (this) {
            place = nearestPlace(lat, lng);
        }
        // Like Google, a point far from anything known (the sea at 0,0) has no result.
        if (place == null || km(lat, lng, num(place, "Lat"), num(place, "Lng")) > 100) {
            reply.addProperty("status", "ZERO_RESULTS");
        } else {
            // At most one result, holding only formatted_address (the address of the nearest seed
            // place); Google usually gives several results for a point, each also carrying
            // address_components, geometry, place_id and types.
            JsonObject result = new JsonObject();
            result.addProperty("formatted_address", str(place, "Address"));
            results.add(result);
            reply.addProperty("status", "OK");
        }
        send(exchange, 200, reply);
    }

    private static String queryParameter(URI uri, String name) {
        String query = uri.getQuery();   // decoded
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    /** The body as a JSON object ({} when empty), or null when it is not one. */
    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(bytes);
        }
        String body = bytes.toString(StandardCharsets.UTF_8).trim();
        if (body.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void send(HttpExchange exchange, int code, JsonObject reply) throws IOException {
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- accounts

    /** User/Login: Name, Pass. A user (login name or email) or a device (IMEI or serial). */
    private JsonObject login(JsonObject req) {
        String name = str(req, "Name").trim(), pass = str(req, "Pass");
        JsonObject user = userByLogin(name);
        if (user != null) {
            if (!str(user, "Password").equals(pass)) {
                return state(WRONG_PASSWORD);
            }
            String token = issueToken(0, integer(user, "UserId"));
            return loggedIn(0, token, userInfoOf(user, token));
        }
        // Only devices given a password accept a device login; no device gives "" too.
        JsonObject device = deviceByLogin(name);
        String password = str(device, "Password");
        if (password.isEmpty()) {
            return state(NO_ACCOUNT);
        }
        if (!password.equals(pass)) {
            return state(WRONG_PASSWORD);
        }
        JsonObject item = new JsonObject();
        item.addProperty("DeviceId", integer(device, "Id"));
        item.addProperty("DeviceName", str(device, "Name"));
        item.addProperty("LoginName", name);
        item.addProperty("Timezone", str(userById(integer(device, "UserId")), "Timezone"));
        return loggedIn(1, issueToken(1, integer(device, "Id")), item);
    }

    private static JsonObject loggedIn(int loginType, String token, JsonObject item) {
        JsonObject reply = reply(OK, "Item", item);
        reply.addProperty("LoginType", loginType);
        reply.addProperty("AccessToken", token);
        return reply;
    }

    /** User/Register: Username, LoginName, Email, Password. */
    private JsonObject register(JsonObject req) {
        String loginName = str(req, "LoginName").trim(), email = str(req, "Email").trim();
        String username = str(req, "Username").trim(), password = str(req, "Password");
        if (loginName.isEmpty() || password.isEmpty() || !emailOrNone(email)) {
            return state(BAD_REQUEST);
        }
        if (userByLogin(loginName) != null || deviceByLogin(loginName) != null) {
            return state(NAME_TAKEN);
        }
        if (emailTaken(email, null)) {
            return state(EMAIL_TAKEN);
        }
        int id = nextId(users, "UserId");
        JsonObject user = new JsonObject();
        user.addProperty("UserId", id);
        user.addProperty("ParentId", 0);
        user.addProperty("LoginName", loginName);
        user.addProperty("Password", password);
        user.addProperty("Username", username.isEmpty() ? loginName : username);
        user.addProperty("Email", email);
        user.addProperty("CellPhone", "");
        user.addProperty("UserType", 1);
        user.addProperty("Timezone", "8");
        user.addProperty("ThirdID", "");
        user.addProperty("ThirdType", -1);
        users.add(user);
        String token = issueToken(0, id);
        JsonObject reply = reply(OK, "User", userInfoOf(user, token));
        reply.addProperty("UserId", id);
        reply.addProperty("AccessToken", token);
        return reply;
    }

    /** User/UserInfo: UserId, Token. Reply UserInfo (UserInfoModel). */
    private JsonObject userInfo(JsonObject req) {
        Who who = caller(req);
        String token = str(req, "Token");
        if (who.loginType == 0) {
            return reply(OK, "UserInfo", userInfoOf(targetUser(who, integer(req, "UserId")), token));
        }
        // A device login has no user record: describe the device as the account.
        JsonObject device = deviceById(who.id);
        JsonObject info = userInfoOf(userById(integer(device, "UserId")), token);
        info.addProperty("UserId", 0);
        info.addProperty("Username", str(device, "Name"));
        info.addProperty("LoginName", str(device, "IMEI"));
        info.addProperty("UserType", 1);
        info.addProperty("Email", "");
        info.addProperty("CellPhone", "");
        info.addProperty("DeviceCount", 1);
        return reply(OK, "UserInfo", info);
    }

    /** User/EditUserInfo: a UserInfoModel (UserId, Username, Email, CellPhone, Token...). */
    private JsonObject editUserInfo(JsonObject req) {
        Who who = caller(req);
        JsonObject user = userById(integer(req, "UserId"));
        if (who.loginType != 0 || user == null || !related(who.id, integer(user, "UserId"))) {
            return state(NOT_ALLOWED);
        }
        String username = str(req, "Username").trim(), email = str(req, "Email").trim();
        if (username.isEmpty() || !emailOrNone(email)) {
            return state(BAD_REQUEST);
        }
        if (emailTaken(email, user)) {
            return state(EMAIL_TAKEN);
        }
        user.addProperty("Username", username);
        user.addProperty("Email", email);
        user.addProperty("CellPhone", str(req, "CellPhone").trim());
        return state(OK);
    }

    /** User/ChangePassword: LoginType, Id, OldPass, NewPass, Token. */
    private JsonObject changePassword(JsonObject req) {
        Who who = caller(req);
        if (integer(req, "LoginType") != who.loginType || integer(req, "Id") != who.id) {
            return state(NOT_ALLOWED);
        }
        JsonObject account = who.loginType == 0 ? userById(who.id) : deviceById(who.id);
        if (!str(account, "Password").equals(str(req, "OldPass"))) {
            return state(WRONG_PASSWORD);
        }
        if (str(req, "NewPass").isEmpty()) {
            return state(BAD_REQUEST);
        }
        account.addProperty("Password", str(req, "NewPass"));
        return state(OK);
    }

    /** User/SubUsers: UserId, Token. Reply Items (SubUsersModel), each with its own token. */
    private JsonObject subUsers(JsonObject req) {
        Who who = caller(req);
        JsonArray items = new JsonArray();
        if (who.loginType == 0) {
            JsonObject parent = targetUser(who, integer(req, "UserId"));
            for (JsonObject user : children(integer(parent, "UserId"))) {
                JsonObject item = new JsonObject();
                item.addProperty("AccessToken", tokenOf(0, integer(user, "UserId")));
                item.addProperty("Name", str(user, "Username"));
                item.addProperty("UserId", integer(user, "UserId"));
                item.addProperty("UserType", integer(user, "UserType"));
                item.addProperty("SubUsersCount", children(integer(user, "UserId")).size());
                items.add(item);
            }
        }
        return reply(OK, "Items", items);
    }

    /** User/UnBindThirdParty: a ValidateThirdModel (UserID, ThirdID, ThirdType); no token. */
    private JsonObject unBindThirdParty(JsonObject req) {
        JsonObject user = userById(integer(req, "UserID"));
        if (user == null) {
            return state(NO_ACCOUNT);
        }
        if (integer(user, "ThirdType") == -1 || integer(user, "ThirdType") != integer(req, "ThirdType")
                || !str(user, "ThirdID").equals(str(req, "ThirdID"))) {
            return state(NOT_FOUND);
        }
        user.addProperty("ThirdID", "");
        user.addProperty("ThirdType", -1);
        return state(OK);
    }

    /** User/ServiceProvider: Id, LoginType, Token. Reply ServiceProviderModel fields. */
    private JsonObject serviceProvider(JsonObject req) {
        caller(req);                                // only the token is checked
        return copy(provider, state(OK), "Username", "FirstName", "Address", "CellPhone");
    }

    /** User/GetPushSetting: LoginType, Id, Token. Reply Item (SavePushSettingModel). */
    private JsonObject getPushSetting(JsonObject req) {
        Who who = caller(req);
        JsonObject item = pushSettingOf(who).deepCopy();
        // The screen sends this item back when saving, so it carries the credentials.
        item.addProperty("Id", who.id);
        item.addProperty("LoginType", who.loginType);
        item.addProperty("Token", str(req, "Token"));
        return reply(OK, "Item", item);
    }

    /** User/SavePushSetting: a SavePushSettingModel. The token says whose settings they are. */
    private JsonObject savePushSetting(JsonObject req) {
        Who who = caller(req);
        if (!hhmm(str(req, "StartTime")) || !hhmm(str(req, "EndTime"))) {
            return state(BAD_REQUEST);
        }
        JsonObject setting = pushSettingOf(who);
        setting.addProperty("Client", integer(req, "Client"));
        for (String key : new String[]{"IsPush", "Sound", "Shock", "AllDayPush"}) {
            setting.addProperty(key, bool(req, key));
        }
        setting.addProperty("StartTime", str(req, "StartTime"));
        setting.addProperty("EndTime", str(req, "EndTime"));
        return state(OK);
    }

    // ---------------------------------------------------------------- devices

    /** Device/DeviceListForMap: UserId, Keyword, Token. Reply DeviceList (DeviceListModel). */
    private JsonObject deviceListForMap(JsonObject req) {
        Who who = caller(req);
        JsonArray list = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonObject device : visibleDevices(who, integer(req, "UserId"), str(req, "Keyword"))) {
            Live live = live(device, now);
            JsonObject item = liveFields(live);
            item.addProperty("Id", integer(device, "Id"));
            item.addProperty("SerialNumber", str(device, "SerialNumber"));
            item.addProperty("Name", str(device, "Name"));
            item.addProperty("CarNo", str(device, "CarNo"));
            item.addProperty("Sim", str(device, "Sim"));
            item.addProperty("Model", integer(device, "Model"));
            item.addProperty("Speed", String.valueOf(live.speed));
            item.addProperty("Course", String.valueOf(live.course));
            item.addProperty("IsOffSet", false);
            item.addProperty("TypeValue", 0);
            item.addProperty("IsStop", live.status == 1 ? 2 : 1);
            item.addProperty("Type", "");
            item.addProperty("Icon", "");
            item.addProperty("IsShowAcc", integer(device, "ShowAcc"));
            item.addProperty("Logo", "");
            item.addProperty("DeviceUtcTime", live.time);
            item.addProperty("GroupId", integer(device, "GroupId"));
            item.addProperty("IsCarDevice", 0);
            list.add(item);
        }
        return reply(OK, "DeviceList", list);
    }

    /** Device/DeviceListForGroup: UserId, Keyword, Token. Reply DeviceList of groups. */
    private JsonObject deviceListForGroup(JsonObject req) {
        Who who = caller(req);
        String keyword = str(req, "Keyword").trim();
        int userId = integer(req, "UserId"), owner = ownerId(who, userId);
        // The owner's groups in seed order, then the ungrouped devices under GroupId 0, "".
        Map<Integer, JsonObject> shown = new LinkedHashMap<>();
        for (JsonObject group : where(groups, g -> integer(g, "UserId") == owner)) {
            shown.put(integer(group, "GroupId"), group(integer(group, "GroupId"), str(group, "GroupName")));
        }
        long now = System.currentTimeMillis();
        for (JsonObject device : visibleDevices(who, userId, keyword)) {
            int groupId = shown.containsKey(integer(device, "GroupId")) ? integer(device, "GroupId") : 0;
            JsonObject item = new JsonObject();
            item.addProperty("Id", integer(device, "Id"));
            item.addProperty("DeviceName", str(device, "Name"));
            item.addProperty("Serialnumber", str(device, "SerialNumber"));
            item.addProperty("Model", integer(device, "CarType"));
            item.addProperty("LicensePlateNo", str(device, "CarNo"));
            item.addProperty("Status", live(device, now).status);
            shown.computeIfAbsent(groupId, id -> group(id, "")).getAsJsonArray("Items").add(item);
        }
        JsonArray list = new JsonArray();
        for (JsonObject group : shown.values()) {
            // A search shows only the groups with matches.
            if (keyword.isEmpty() || group.getAsJsonArray("Items").size() > 0) {
                list.add(group);
            }
        }
        return reply(OK, "DeviceList", list);
    }

    private static JsonObject group(int groupId, String name) {
        JsonObject group = new JsonObject();
        group.addProperty("GroupId", groupId);
        group.addProperty("GroupName", name);
        group.add("Items", new JsonArray());
        return group;
    }

    /** Device/GetDeviceInfo: DeviceId, Token. Reply Item (GetDeviceInfoModel). */
    private JsonObject getDeviceInfo(JsonObject req) {
        JsonObject device = visibleDevice(caller(req), integer(req, "DeviceId"));
        Live live = live(device, System.currentTimeMillis());
        JsonObject item = new JsonObject();
        item.addProperty("DeviceId", integer(device, "Id"));
        item.addProperty("Name", str(device, "Name"));
        item.addProperty("Sn", str(device, "SerialNumber"));
        item.addProperty("ModelName", str(device, "ModelName"));
        item.addProperty("Model", String.valueOf(integer(device, "Model")));
        item.addProperty("ExpireTime", format(expireTime(device)));
        item.addProperty("SpeedLimit", str(device, "SpeedLimit"));
        item.addProperty("CreateTime", format(started - integer(device, "CreateDays") * DAY));
        item.addProperty("Address", live.status == 0 ? "" : addressNear(live.lat, live.lng));
        item.addProperty("Avatar", "");
        item.addProperty("CarNum", str(device, "CarNo"));
        item.addProperty("DataContext", "");
        item.addProperty("CarUsername", str(device, "Contact"));
        item.addProperty("PhoneNum", str(device, "ContactPhone"));
        item.addProperty("CellPhone", str(provider, "CellPhone"));
        return reply(OK, "Item", item);
    }

    /** Device/EditDevice: DeviceId, DeviceName, CarNum, Contact, ContactPhone, Token. */
    private JsonObject editDevice(JsonObject req) {
        JsonObject device = visibleDevice(caller(req), integer(req, "DeviceId"));
        if (req.has("DeviceName") && str(req, "DeviceName").trim().isEmpty()) {
            return state(BAD_REQUEST);
        }
        // Request field, device field. Fields left out of the request (null on the app's side)
        // keep their values.
        String[][] fields = {{"DeviceName", "Name"}, {"CarNum", "CarNo"}, {"Contact", "Contact"},
                {"ContactPhone", "ContactPhone"}};
        for (String[] field : fields) {
            if (req.has(field[0])) {
                device.addProperty(field[1], str(req, field[0]).trim());
            }
        }
        return state(OK);
    }

    // ---------------------------------------------------------------- locations

    /** Location/History: DeviceId, Token, StartTime, EndTime (UTC), SelectCount, ShowLbs. */
    private JsonObject history(JsonObject req) {
        JsonObject device = visibleDevice(caller(req), integer(req, "DeviceId"));
        Long from = parseTime(str(req, "StartTime")), to = parseTime(str(req, "EndTime"));
        if (from == null || to == null) {
            return state(BAD_REQUEST);
        }
        int count = integer(req, "SelectCount") > 0 ? integer(req, "SelectCount") : 200;
        Track track = tracks.get(integer(device, "Id"));
        List<Point> points = track == null ? List.of()
                : track.points(from, Math.min(to, track.end(System.currentTimeMillis())), count,
                        integer(req, "ShowLbs") == 1);
        JsonArray items = new JsonArray();
        for (Point p : points) {
            JsonObject item = new JsonObject();
            item.addProperty("Lat", coordinate(p.lat));
            item.addProperty("Lng", coordinate(p.lng));
            item.addProperty("Speed", String.valueOf(p.speed));
            item.addProperty("Course", p.course);
            item.addProperty("Time", format(p.time));
            item.addProperty("Icon", "");
            item.addProperty("StopTime", String.valueOf(p.moving ? 0 : (p.time - p.parkedSince) / MINUTE));
            item.addProperty("IsStop", p.moving ? 2 : 1);
            item.addProperty("LocationId", (int) (p.time / MINUTE));
            item.addProperty("DataType", String.valueOf(p.dataType));
            items.add(item);
        }
        JsonObject reply = reply(points.isEmpty() ? NO_DATA : OK, "Items", items);
        Point last = points.isEmpty() ? null : points.get(points.size() - 1);
        reply.addProperty("LastDeviceUtcDate", last == null ? "" : format(last.time));
        reply.addProperty("LastLocationId", last == null ? 0 : (int) (last.time / MINUTE));
        return reply;
    }

    /** Location/Tracking: DeviceId, Token (SetTrackingModel). Reply Item (TrackingModel). */
    private JsonObject tracking(JsonObject req) {
        JsonObject device = visibleDevice(caller(req), integer(req, "DeviceId"));
        Live live = live(device, System.currentTimeMillis());
        boolean car = integer(device, "ShowAcc") == 1;
        JsonObject item = liveFields(live);
        item.addProperty("DeviceId", integer(device, "Id"));
        item.addProperty("DeviceName", str(device, "Name"));
        item.addProperty("ShowSpeed", 1);
        item.addProperty("Speed", live.speed);
        item.addProperty("Course", (int) Math.round(live.course));
        item.addProperty("IsStop", live.status == 1 ? 0 : 1);
        item.addProperty("DeviceUtcDate", live.time);
        item.addProperty("ShowDataType", 1);
        item.addProperty("ShowBattery", integer(device, "ShowBattery"));
        item.addProperty("Battery", integer(device, "Battery"));
        item.addProperty("Icon", "");
        item.addProperty("Distance", "");
        item.addProperty("Dismantlestatus", 1);
        item.addProperty("Fortificationstatus", live.status == 1 ? 0 : 1);
        item.addProperty("IsVaile", live.status == 0 ? 0 : 1);
        item.addProperty("Oilstatus", 1);
        item.addProperty("ShowAcc", car ? 1 : 0);
        item.addProperty("ShowDismantle", car ? 0 : 1);
        item.addProperty("ShowFortification", car ? 1 : 0);
        item.addProperty("ShowIsVaile", 1);
        item.addProperty("ShowOil", integer(device, "ShowOil"));
        return reply(OK, "Item", item);
    }

    /** The fields the map list (DeviceListModel) and tracking (TrackingModel) share. */
    private static JsonObject liveFields(Live live) {
        JsonObject item = new JsonObject();
        item.addProperty("Latitude", coordinate(live.lat));
        item.addProperty("Longitude", coordinate(live.lng));
        item.addProperty("OLat", coordinate(live.lat));
        item.addProperty("OLng", coordinate(live.lng));
        item.addProperty("Status", live.status);
        item.addProperty("Acc", live.status == 1 ? 1 : 0);
        item.addProperty("LastCommunication", live.time);
        item.addProperty("OfflineTime", String.valueOf(live.offlineMinutes));
        item.addProperty("stopTimeMinute", live.stopMinutes);
        item.addProperty("ShowStopTime", live.status == 2 ? 1 : 0);
        item.addProperty("DataType", live.dataType);
        return item;
    }

    // ---------------------------------------------------------------- alarms

    /**
     * Exception/ExcdeptionListWhitoutCode: Id with TypeID (0 a user's devices, 1 one device),
     * PageNo (from 1), PageCount, Exclude (comma-separated alarm types), Language, Token.
     * Reply Total, Page, Items (ExcdeptionListModel), newest first; State 100 when there are none.
     */
    private JsonObject alarmList(JsonObject req) {
        Who who = caller(req);
        int id = integer(req, "Id");
        List<Integer> deviceIds = new ArrayList<>();
        for (JsonObject device : integer(req, "TypeID") == 1 ? List.of(visibleDevice(who, id))
                : visibleDevices(who, id, "")) {
            deviceIds.add(integer(device, "Id"));
        }
        List<String> excluded = new ArrayList<>();
        for (String type : str(req, "Exclude").split(",")) {
            excluded.add(type.trim());
        }
        List<JsonObject> found = where(alarms, alarm -> deviceIds.contains(integer(alarm, "DeviceId"))
                && !excluded.contains(String.valueOf(integer(alarm, "Type"))));
        found.sort((a, b) -> Long.compare(b.get("Time").getAsLong(), a.get("Time").getAsLong()));
        int page = Math.max(1, integer(req, "PageNo"));
        int size = integer(req, "PageCount") > 0 ? integer(req, "PageCount") : 10;
        boolean chinese = str(req, "Language").toLowerCase(Locale.ROOT).startsWith("zh");
        JsonArray items = new JsonArray();
        for (JsonObject alarm : found.subList(Math.min(found.size(), (page - 1) * size),
                Math.min(found.size(), page * size))) {
            items.add(alarmItem(alarm, chinese));
        }
        JsonObject reply = reply(found.isEmpty() ? NO_DATA : OK, "Items", items);
        reply.addProperty("Total", found.size());
        reply.addProperty("Page", page);
        return reply;
    }

    private JsonObject alarmItem(JsonObject alarm, boolean chinese) {
        JsonObject device = deviceById(integer(alarm, "DeviceId"));
        JsonObject type = find(alarmTypes, "Type", integer(alarm, "Type"));
        JsonObject fence = fenceById(integer(alarm, "GeofenceId"));
        long time = alarm.get("Time").getAsLong();
        Track track = tracks.get(integer(device, "Id"));
        Point at = track == null ? null : track.at(Math.min(time, track.end(time)));
        double lat = at == null ? 0 : at.lat, lng = at == null ? 0 : at.lng;
        String typeName = str(type, chinese ? "Name" : "EN_Name");
        JsonObject item = new JsonObject();
        item.addProperty("ExceptionID", integer(alarm, "ExceptionID"));
        item.addProperty("DeviceID", integer(device, "Id"));
        item.addProperty("NotificationType", integer(alarm, "Type"));
        item.addProperty("ExceptionName", typeName);
        item.addProperty("DeviceDate", format(time));
        item.addProperty("Avatar", "");
        item.addProperty("ModelName", str(device, "ModelName"));
        item.addProperty("Message", fence == null ? typeName : typeName + ": " + str(fence, "FenceName"));
        item.addProperty("UserName", str(userById(integer(device, "UserId")), "LoginName"));
        item.addProperty("Deleted", 0);
        item.addProperty("GeoName", str(fence, "FenceName"));
        item.addProperty("Address", at == null ? "" : addressNear(lat, lng));
        item.addProperty("OLat", coordinate(lat));
        item.addProperty("OLng", coordinate(lng));
        item.addProperty("CreateDate", format(time));
        item.addProperty("GeoFenceID", integer(fence, "GeofenceId"));
        item.addProperty("FenceNo", integer(fence, "FenceNo"));
        item.addProperty("Lat", coordinate(lat));
        item.addProperty("Lng", coordinate(lng));
        item.addProperty("Nickname", str(device, "Name"));
        item.addProperty("SerialNumber", str(device, "SerialNumber"));
        item.addProperty("DeviceName", str(device, "Name"));
        return item;
    }

    /** Exception/ExceptionType: no fields (the app posts {}). Reply Items (ExceptionTypeModel). */
    private JsonObject alarmTypes(JsonObject req) {
        JsonArray items = new JsonArray();
        for (JsonObject type : alarmTypes) {
            items.add(copy(type, new JsonObject(), "Type", "Name", "EN_Name"));
        }
        return reply(OK, "Items", items);
    }

    // ---------------------------------------------------------------- geofences

    /** Geofence/GeofenceList: DeviceId, MapType, Token. Reply Items (GeoFenceModel). */
    private JsonObject geofenceList(JsonObject req) {
        JsonObject device = visibleDevice(caller(req), integer(req, "DeviceId"));
        JsonArray items = new JsonArray();
        for (JsonObject fence : fencesOf(integer(device, "Id"))) {
            items.add(copy(fence, new JsonObject(), FENCE_FIELDS));
        }
        return reply(OK, "Items", items);
    }

    /** Geofence/CreateGeofence: MapType, Token, Item (GeoFenceModel without an id). */
    private JsonObject createGeofence(JsonObject req) {
        Who who = caller(req);
        JsonObject item = object(req, "Item");
        JsonObject device = visibleDevice(who, integer(item, "DeviceId"));
        addFence(nextId(fences, "GeofenceId"), integer(device, "Id"), item);
        return state(OK);
    }

    /** Geofence/EditGeofence: MapType, Token, Item (GeoFenceModel with GeofenceId). */
    private JsonObject editGeofence(JsonObject req) {
        Who who = caller(req);
        JsonObject item = object(req, "Item");
        updateFence(visibleFence(who, integer(item, "GeofenceId")), item);
        return state(OK);
    }

    /** Geofence/DeleteGeofence: a GeoFenceModel (GeofenceId, Token). */
    private JsonObject deleteGeofence(JsonObject req) {
        fences.remove(visibleFence(caller(req), integer(req, "GeofenceId")));
        return state(OK);
    }

    /** Geofence/ChangeFenceStatus: a GeoFenceModel (GeofenceId, InUse, Token). */
    private JsonObject changeFenceStatus(JsonObject req) {
        visibleFence(caller(req), integer(req, "GeofenceId")).addProperty("InUse", bool(req, "InUse"));
        return state(OK);
    }

    /** Adds a fence to the device, numbered after its others, from a GeoFenceModel (see updateFence). */
    private void addFence(int id, int deviceId, JsonObject item) {
        JsonObject fence = new JsonObject();
        fence.addProperty("GeofenceId", id);
        fence.addProperty("DeviceId", deviceId);
        fence.addProperty("FenceNo", nextId(fencesOf(deviceId), "FenceNo"));
        fence.addProperty("InUse", bool(item, "InUse"));
        updateFence(fence, item);
        fences.add(fence);
    }

    /**
     * Copies a fence's editable fields from a GeoFenceModel after checking them all; refused with
     * BAD_REQUEST (and nothing changed) when one is wrong.
     */
    private void updateFence(JsonObject fence, JsonObject item) {
        String name = str(item, "FenceName").trim();
        double lat, lng, radius = num(item, "Radius");
        try {
            lat = Double.parseDouble(str(item, "Latitude"));
            lng = Double.parseDouble(str(item, "Longitude"));
        } catch (NumberFormatException e) {
            throw new Refused(BAD_REQUEST);
        }
        int alarmType = integer(item, "AlarmType");
        if (name.isEmpty() || radius <= 0 || Math.abs(lat) > 90 || Math.abs(lng) > 180
                || alarmType < 1 || alarmType > 3) {
            throw new Refused(BAD_REQUEST);
        }
        fence.addProperty("FenceName", name);
        fence.addProperty("Latitude", str(item, "Latitude"));
        fence.addProperty("Longitude", str(item, "Longitude"));
        fence.addProperty("Radius", radius);
        fence.addProperty("AlarmType", alarmType);
        String address = str(item, "Address");
        fence.addProperty("Address", address.isEmpty() ? addressNear(lat, lng) : address);
    }

    // ---------------------------------------------------------------- access

    private String issueToken(int loginType, int id) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), new Who(loginType, id));
        return token.toString();
    }

    /** A token for the account, reusing one already handed out. */
    private String tokenOf(int loginType, int id) {
        for (Map.Entry<String, Who> entry : tokens.entrySet()) {
            if (entry.getValue().loginType == loginType && entry.getValue().id == id) {
                return entry.getKey();
            }
        }
        return issueToken(loginType, id);
    }

    /** The holder of the request's Token; refused with BAD_TOKEN when it is not one this server gave. */
    private Who caller(JsonObject req) {
        Who who = tokens.get(str(req, "Token"));
        if (who == null || (who.loginType == 0 ? userById(who.id) : deviceById(who.id)) == null) {
            throw new Refused(BAD_TOKEN);
        }
        return who;
    }

    private JsonObject visibleDevice(Who who, int id) {
        JsonObject device = deviceById(id);
        return visible(who, device, device);
    }

    private JsonObject visibleFence(Who who, int id) {
        JsonObject fence = fenceById(id);
        return visible(who, fence, deviceById(integer(fence, "DeviceId")));
    }

    /**
     * The record (a device, or a fence of it); refused with NOT_FOUND when there is none, or
     * NOT_ALLOWED when the caller may not see the device.
     */
    private JsonObject visible(Who who, JsonObject record, JsonObject device) {
        if (record == null) {
            throw new Refused(NOT_FOUND);
        }
        if (!canSee(who, device)) {
            throw new Refused(NOT_ALLOWED);
        }
        return record;
    }

    /**
     * Whether user a may act for user b: the same user, or one is above the other. (The app pairs
     * the first account's id with a sub-account's token after a switch, and the reverse.)
     */
    private boolean related(int a, int b) {
        return isAncestorOrSelf(a, b) || isAncestorOrSelf(b, a);
    }

    private boolean isAncestorOrSelf(int ancestor, int user) {
        for (JsonObject u = userById(user); u != null; u = userById(integer(u, "ParentId"))) {
            if (integer(u, "UserId") == ancestor) {
                return true;
            }
        }
        return false;
    }

    private boolean canSee(Who who, JsonObject device) {
        if (device == null) {
            return false;
        }
        return who.loginType == 1 ? integer(device, "Id") == who.id : related(who.id, integer(device, "UserId"));
    }

    /** The user a request names, when the token's user may act for it; else the token's user. */
    private JsonObject targetUser(Who who, int userId) {
        JsonObject user = userById(userId);
        return user != null && related(who.id, userId) ? user : userById(who.id);
    }

    /** Whose devices and groups a list shows: the named user (see targetUser); -1 for a device login. */
    private int ownerId(Who who, int userId) {
        return who.loginType == 0 ? integer(targetUser(who, userId), "UserId") : -1;
    }

    /** A list's devices: the owner's (see ownerId), or the logged-in device, by keyword. */
    private List<JsonObject> visibleDevices(Who who, int userId, String keyword) {
        String key = keyword.trim().toLowerCase(Locale.ROOT);
        int owner = ownerId(who, userId);
        return where(devices, device -> (who.loginType == 0 ? integer(device, "UserId") == owner
                : integer(device, "Id") == who.id)
                && (key.isEmpty() || str(device, "Name").toLowerCase(Locale.ROOT).contains(key)
                || str(device, "SerialNumber").toLowerCase(Locale.ROOT).contains(key)
                || str(device, "IMEI").contains(key)
                || str(device, "CarNo").toLowerCase(Locale.ROOT).contains(key)));
    }

    // ---------------------------------------------------------------- store lookups

    private JsonObject userById(int id) {
        return find(users, "UserId", id);
    }

    private JsonObject deviceById(int id) {
        return find(devices, "Id", id);
    }

    private JsonObject fenceById(int id) {
        return find(fences, "GeofenceId", id);
    }

    private List<JsonObject> fencesOf(int deviceId) {
        return where(fences, fence -> integer(fence, "DeviceId") == deviceId);
    }

    private List<JsonObject> children(int userId) {
        return where(users, u -> integer(u, "ParentId") == userId && integer(u, "UserId") != userId);
    }

    /** A user by login name, or by email (case ignored). */
    private JsonObject userByLogin(String name) {
        for (JsonObject u : users) {
            if (!name.isEmpty() && (str(u, "LoginName").equals(name) || str(u, "Email").equalsIgnoreCase(name))) {
                return u;
            }
        }
        return null;
    }

    /** A device by IMEI, or by serial number (case ignored). */
    private JsonObject deviceByLogin(String name) {
        for (JsonObject d : devices) {
            if (!name.isEmpty() && (str(d, "IMEI").equals(name) || str(d, "SerialNumber").equalsIgnoreCase(name))) {
                return d;
            }
        }
        return null;
    }

    /** Whether the email (when given) is the login name or email of an account other than self. */
    private boolean emailTaken(String email, JsonObject self) {
        JsonObject owner = userByLogin(email);
        return owner != null && owner != self;
    }

    private JsonObject placeByName(String name) {
        for (JsonObject p : places) {
            if (str(p, "Name").equals(name)) {
                return p;
            }
        }
        throw new IllegalStateException("seed names an unknown place: " + name);
    }

    private JsonObject nearestPlace(double lat, double lng) {
        JsonObject best = null;
        for (JsonObject p : places) {
            if (best == null || km(lat, lng, num(p, "Lat"), num(p, "Lng")) < km(lat, lng, num(best, "Lat"), num(best, "Lng"))) {
                best = p;
            }
        }
        return best;
    }

    private String addressNear(double lat, double lng) {
        return str(nearestPlace(lat, lng), "Address");
    }

    private JsonObject userInfoOf(JsonObject user, String token) {
        JsonObject info = new JsonObject();
        info.addProperty("UserId", integer(user, "UserId"));
        info.addProperty("Username", str(user, "Username"));
        info.addProperty("LoginName", str(user, "LoginName"));
        info.addProperty("Timezone", str(user, "Timezone"));
        info.addProperty("UserType", integer(user, "UserType"));
        info.addProperty("Avatar", "");
        info.addProperty("Email", str(user, "Email"));
        info.addProperty("CellPhone", str(user, "CellPhone"));
        info.addProperty("Token", token);
        info.addProperty("CodeUrl", "");
        info.addProperty("DeviceCount", where(devices, d -> integer(d, "UserId") == integer(user, "UserId")).size());
        info.addProperty("ThirdID", str(user, "ThirdID"));
        info.addProperty("ThirdType", integer(user, "ThirdType"));
        return info;
    }

    private static String pushKey(int loginType, int id) {
        return loginType + ":" + id;
    }

    private JsonObject pushSettingOf(Who who) {
        return pushSettings.computeIfAbsent(pushKey(who.loginType, who.id), key -> {
            JsonObject setting = new JsonObject();
            setting.addProperty("Client", 1);
            setting.addProperty("IsPush", true);
            setting.addProperty("Sound", true);
            setting.addProperty("Shock", true);
            setting.addProperty("AllDayPush", false);
            setting.addProperty("StartTime", "22:00");
            setting.addProperty("EndTime", "08:00");
            return setting;
        });
    }

    private long expireTime(JsonObject device) {
        return started + integer(device, "ExpireDays") * DAY;
    }

    // ---------------------------------------------------------------- seed

    private void loadSeed() throws IOException {
        JsonObject seed;
        try (InputStream in = PlatformServer.class.getResourceAsStream("/platform/seed.json")) {
            if (in == null) {
                throw new IOException("platform/seed.json is not on the classpath");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        places.addAll(records(seed, "places"));
        alarmTypes.addAll(records(seed, "alarmTypes"));
        users.addAll(records(seed, "users"));
        groups.addAll(records(seed, "groups"));
        devices.addAll(records(seed, "devices"));
        provider = object(seed, "serviceProvider");
        for (JsonObject device : devices) {
            Track track = trackOf(device);
            if (track != null) {
                tracks.put(integer(device, "Id"), track);
            }
        }
        // A seed fence names a place for its centre and address.
        for (JsonObject f : records(seed, "geofences")) {
            JsonObject place = placeByName(str(f, "Place"));
            JsonObject item = f.deepCopy();
            item.addProperty("Latitude", String.valueOf(num(place, "Lat")));
            item.addProperty("Longitude", String.valueOf(num(place, "Lng")));
            item.addProperty("Address", str(place, "Address"));
            addFence(integer(f, "GeofenceId"), integer(f, "DeviceId"), item);
        }
        int alarmId = 1;
        for (JsonObject a : records(seed, "alarms")) {
            JsonObject alarm = a.deepCopy();
            alarm.addProperty("ExceptionID", alarmId++);
            alarm.addProperty("Time", started - integer(a, "MinutesAgo") * MINUTE);
            alarms.add(alarm);
        }
        for (JsonObject s : records(seed, "pushSettings")) {
            pushSettings.put(pushKey(integer(s, "LoginType"), integer(s, "Id")), s);
        }
    }

    private static List<JsonObject> records(JsonObject seed, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /**
     * The device's motion, chosen so that at the server's start it is in the seed's Status:
     * 1 moving (TripProgress minutes into a trip), 2 stopped (for StopMinutes), 3 offline (last
     * heard OfflineMinutes ago); expired devices were last heard at their expiry. Status 0
     * devices never reported, so they have no track.
     */
    private Track trackOf(JsonObject device) {
        if (integer(device, "Status") == 0) {
            return null;
        }
        JsonObject home = placeByName(str(device, "Home")), dest = placeByName(str(device, "Dest"));
        Track t = new Track();
        t.aLat = num(home, "Lat");
        t.aLng = num(home, "Lng");
        t.bLat = num(dest, "Lat");
        t.bLng = num(dest, "Lng");
        t.trip = (device.has("TripMinutes") ? integer(device, "TripMinutes") : 40) * MINUTE;
        t.park = (device.has("ParkMinutes") ? integer(device, "ParkMinutes") : 80) * MINUTE;
        t.lbs = bool(device, "Lbs");
        t.seed = integer(device, "Id");
        t.from = Math.max(started - HISTORY_DAYS * DAY, started - integer(device, "CreateDays") * DAY);
        long expire = expireTime(device);
        int status = integer(device, "Status");
        if (expire <= started) {
            t.end = expire;
        } else if (status == 3 || status == 4) {
            t.end = started - integer(device, "OfflineMinutes") * MINUTE;
        }
        if (t.end != null) {
            t.t0 = t.end - t.trip - 5 * MINUTE;      // parked at Dest for 5 minutes when last heard
        } else if (status == 2) {
            int stopped = device.has("StopMinutes") ? integer(device, "StopMinutes") : 10;
            t.t0 = started - t.trip - stopped * MINUTE;
        } else {
            t.t0 = started - integer(device, "TripProgress") * MINUTE;
        }
        return t;
    }

    // ---------------------------------------------------------------- motion

    /** A device's state for the lists and tracking, at time now. */
    private static class Live {
        int status, dataType = 1, stopMinutes;
        long offlineMinutes;
        double lat, lng, speed, course;
        String time = "";
    }

    private Live live(JsonObject device, long now) {
        Live live = new Live();
        Track track = tracks.get(integer(device, "Id"));
        if (track == null) {
            return live;                            // status 0: never reported, at 0,0
        }
        long last = track.end(now);
        Point p = track.at(last);
        live.lat = p.lat;
        live.lng = p.lng;
        live.course = p.course;
        live.dataType = p.dataType;
        live.time = format(last);
        if (track.end != null) {
            live.status = expireTime(device) <= now || integer(device, "Status") == 4 ? 4 : 3;
            live.offlineMinutes = (now - last) / MINUTE;
        } else {
            live.status = p.moving ? 1 : 2;
            live.speed = p.speed;
            live.stopMinutes = p.moving ? 0 : (int) ((now - p.parkedSince) / MINUTE);
        }
        return live;
    }

    private static class Point {
        long time, parkedSince;
        double lat, lng, speed, course;
        boolean moving;
        int dataType = 1;
    }

    /**
     * Back and forth between places A and B: a trip A to B, parked at B, a trip B to A, parked at
     * A, starting at t0. Trips bend off the straight line so the track looks like a road. A moving
     * device reports every minute, a parked one every 10 minutes (every other report from the
     * cell network, DataType 2, for LBS devices).
     */
    private static class Track {
        double aLat, aLng, bLat, bLng;
        long t0, trip, park, from;
        Long end;                                   // last report; null = still reporting
        boolean lbs;
        int seed;

        long end(long now) {
            return end == null ? now : Math.min(end, now);
        }

        Point at(long t) {
            long cycle = 2 * (trip + park), phase = Math.floorMod(t - t0, cycle);
            Point p = new Point();
            p.time = t;
            if (phase < trip) {
                drive(p, aLat, aLng, bLat, bLng, (double) phase / trip);
            } else if (phase < trip + park) {
                park(p, t - (phase - trip), bLat, bLng, aLat, aLng);
            } else if (phase < 2 * trip + park) {
                drive(p, bLat, bLng, aLat, aLng, (double) (phase - trip - park) / trip);
            } else {
                park(p, t - (phase - 2 * trip - park), aLat, aLng, bLat, bLng);
            }
            return p;
        }

        private void drive(Point p, double fromLat, double fromLng, double toLat, double toLng, double f) {
            double[] here = onRoad(fromLat, fromLng, toLat, toLng, f);
            double[] ahead = onRoad(fromLat, fromLng, toLat, toLng, Math.min(1, f + 0.01));
            double legKm = km(fromLat, fromLng, toLat, toLng) * 1.15;
            double average = legKm / (trip / 3600000.0);
            long jitter = Math.floorMod((p.time / MINUTE) * 7919 + seed, 11) - 5;
            p.moving = true;
            p.lat = here[0];
            p.lng = here[1];
            p.speed = Math.max(5, Math.round((average * (0.5 + 0.9 * Math.sin(Math.PI * f)) + jitter) * 10) / 10.0);
            p.course = bearing(here[0], here[1], ahead[0], ahead[1]);
        }

        private void park(Point p, long since, double lat, double lng, double cameLat, double cameLng) {
            double[] before = onRoad(cameLat, cameLng, lat, lng, 0.99);
            p.moving = false;
            p.parkedSince = since;
            p.lat = lat;
            p.lng = lng;
            p.course = Math.round(bearing(before[0], before[1], lat, lng));
            if (lbs && ((p.time - since) / (STOP_POINT_MINUTES * MINUTE)) % 2 == 1) {
                // A cell-network fix: a few hundred metres off.
                long h = Math.floorMod(p.time / MINUTE * 31 + seed, 1000);
                p.dataType = 2;
                p.lat += (h % 40 - 20) / 10000.0;
                p.lng += (h / 40 % 25 - 12) / 10000.0;
            }
        }

        /** The point a fraction f along the bent road from one place to the other. */
        private static double[] onRoad(double fromLat, double fromLng, double toLat, double toLng, double f) {
            double dLat = toLat - fromLat, dLng = toLng - fromLng, bend = 0.15 * Math.sin(Math.PI * f);
            return new double[]{fromLat + dLat * f - dLng * bend, fromLng + dLng * f + dLat * bend};
        }

        /**
         * The reports after from (excluded: the app asks for the next page from the time of the
         * last point it has) up to to, at most count, oldest first.
         */
        List<Point> points(long from, long to, int count, boolean withLbs) {
            List<Point> list = new ArrayList<>();
            long t = Math.max(Math.floorDiv(from, MINUTE) + 1, Math.floorDiv(this.from + MINUTE - 1, MINUTE)) * MINUTE;
            for (; t <= to && list.size() < count; t += MINUTE) {
                Point p = at(t);
                boolean reported = p.moving || (t - p.parkedSince) % (STOP_POINT_MINUTES * MINUTE) == 0;
                if (reported && (withLbs || p.dataType == 1)) {
                    list.add(p);
                }
            }
            return list;
        }
    }

    // ---------------------------------------------------------------- small helpers

    private static JsonObject state(int state) {
        JsonObject reply = new JsonObject();
        reply.addProperty("State", state);
        return reply;
    }

    /** A reply with the state and one field (Item, Items, DeviceList...). */
    private static JsonObject reply(int state, String key, JsonElement value) {
        JsonObject reply = state(state);
        reply.add(key, value);
        return reply;
    }

    /** Copies the fields, as they are, from one record into another; gives the other. */
    private static JsonObject copy(JsonObject from, JsonObject into, String... keys) {
        for (String key : keys) {
            into.add(key, from.get(key));
        }
        return into;
    }

    private static List<JsonObject> where(List<JsonObject> records, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : records) {
            if (test.test(record)) {
                found.add(record);
            }
        }
        return found;
    }

    /** The first record whose key has the value, or null. */
    private static JsonObject find(List<JsonObject> records, String key, int value) {
        for (JsonObject record : records) {
            if (integer(record, key) == value) {
                return record;
            }
        }
        return null;
    }

    /** One more than the largest value of the key (at least 1). */
    private static int nextId(List<JsonObject> records, String key) {
        int id = 1;
        for (JsonObject record : records) {
            id = Math.max(id, integer(record, key) + 1);
        }
        return id;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int integer(JsonObject o, String key) {
        return (int) Math.round(num(o, key));
    }

    private static double num(JsonObject o, String key) {
        try {
            String s = str(o, key).trim();
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean bool(JsonObject o, String key) {
        return "true".equalsIgnoreCase(str(o, key)) || "1".equals(str(o, key));
    }

    private static JsonObject object(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static boolean hhmm(String s) {
        return s.matches("([01]\\d|2[0-3]):[0-5]\\d");
    }

    /** Whether the text is empty or looks like an email address. */
    private static boolean emailOrNone(String email) {
        return email.isEmpty() || email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static String coordinate(double value) {
        return String.format(Locale.ROOT, "%.6f", value);
    }

    private static SimpleDateFormat wireTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    private static String format(long time) {
        return wireTime().format(time);
    }

    /** A wire time, or null when the text is not one. */
    private static Long parseTime(String text) {
        try {
            return wireTime().parse(text.trim()).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Compass bearing in degrees, 0 = north. */
    static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double y = Math.sin(Math.toRadians(lng2 - lng1)) * Math.cos(Math.toRadians(lat2));
        double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                - Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lng2 - lng1));
        return Math.round((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }
}
