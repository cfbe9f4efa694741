package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server (JDK
 * com.sun.net.httpserver) that serves every endpoint the app calls under /api/, from its own
 * in-memory state (users, SMS codes, tokens, devices, problems with their pictures, conversations
 * and feedback) and the catalogue data file (stubs/backend/catalogue.json, or the path in the
 * system property "backend.catalogue"). It sends no SMS: it prints each one on its console, and
 * lastSms(mobile) gives the last code sent to a number. A problem sent with neither a picture nor an
 * option that the catalogue answers gets the admin's request for a picture as its first conversation
 * message; an answered one opens with its answer. Replies have the shapes the app's parsers read.
 * Run it with: java -cp <classes>:<android-all jar> backend.BackendServer [port] (8086).
 */
public final class BackendServer {

    private static final String INVALID_TOKEN = "Invalid token, please login again";
    private static final String[] ANSWER_KEYS = {"introduction", "symptom", "precaution", "cm_physical",
            "cm_biological", "cm_botanical", "cm_chemical", "tm_organic", "tm_chemical", "tm_others"};

    private static final class User {
        String mobile, password, fullName, email, district, municipality, province, wardNo, address;
        String language, langType = "", deviceId = "", image = "";
        String activationCode, resetCode;
        boolean active;
    }

    private static final class Problem {
        String id, cropId, stageId, partId, optionParent, optionId, brief, created;
        User user;
        final List<String> images = new ArrayList<>();
        final List<String[]> conversation = new ArrayList<>();
        JSONObject answer;
        String userMessage = "", adminMessage = "", verifyDate = "";
        boolean verified;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Catalogue catalogue;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final List<Problem> problems = new ArrayList<>();
    private final Map<String, Request.Upload> files = new HashMap<>();
    private int fileCount;

    private BackendServer(int port) throws IOException, JSONException {
        catalogue = new Catalogue(System.getProperty("backend.catalogue", "stubs/backend/catalogue.json"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts a server with fresh state on the loopback address (port 0 picks a free one). */
    public static BackendServer start(int port) {
        try {
            BackendServer backend = new BackendServer(port);
            backend.server.start();
            return backend;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("The backend stand-in could not start: " + e, e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The last code sent by SMS to this number, as its owner would read it; null if none. */
    public synchronized String lastSms(String mobile) {
        return lastSms.get(mobile);
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("Backend stand-in listening on http://localhost:" + backend.port() + "/api/");
        Thread.currentThread().join();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String route = exchange.getRequestURI().getPath().substring("/api/".length());
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "localhost:" + port() : host) + "/api/";
            Request request = Request.read(exchange);
            if (route.startsWith("pictures/") && route.endsWith(".png")) {
                String name = route.substring("pictures/".length(), route.length() - 4);
                boolean thumb = name.endsWith("_thumb");
                send(exchange, 200, "image/png", Catalogue.png(name, thumb ? 96 : 480, thumb ? 96 : 320));
                return;
            }
            Request.Upload file;
            Object reply;
            synchronized (this) {
                file = route.startsWith("files/") ? files.get(route.substring("files/".length())) : null;
                reply = file != null ? null : route(route, request, base);
            }
            if (file != null) {
                String type = URLConnection.guessContentTypeFromName(file.fileName);
                send(exchange, 200, type != null ? type : file.contentType, file.bytes);
            } else if (reply == null) {
                sendJson(exchange, 404, status(false, "Not found: /api/" + route));
            } else {
                sendJson(exchange, 200, reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(exchange, 500, status(false, "Server error: " + e));
        } finally {
            exchange.close();
        }
    }

    private Object route(String route, Request r, String base) throws JSONException {
        switch (route) {
            case "user/uregister":
                return register(r);
            case "user/smsactivate":
                return sendCode(r, false);
            case "user/smstoken":
                return sendCode(r, true);
            case "user/activation":
                return activate(r);
            case "user/preset":
                return resetPassword(r);
            case "user/login":
                return login(r);
            case "user/detail":
                return detail(r);
            case "user/pedit":
                return editPicture(r, base);
            case "user/district":
                return catalogue.file.getJSONArray("districts");
            case "user/gcmregister":
                return registerDevice(r);
            case "user/aboutus":
                return json("brief", catalogue.file.optString("about"));
            case "crop/category":
                Object categories = items(r, base, Catalogue.CATEGORY, "Crop category could not be found");
                // This one caller reads its error under "error".
                return categories instanceof JSONObject ? json("status", "false", "error",
                        json("message", ((JSONObject) categories).getString("message"))) : categories;
            case "crop/group":
                return items(r, base, Catalogue.GROUP, "Crop group could not be found", r.get("categoryid"));
            case "crop/lists":
                return items(r, base, Catalogue.CROP, "Crop could not be found",
                        r.get("groupid"), r.get("categoryid"));
            case "crop/stage":
                return items(r, base, Catalogue.STAGE, "Crop stage could not be found", r.get("cropid"));
            case "crop/parts":
                return items(r, base, Catalogue.PART, "Crop part could not be found", r.get("stageid"));
            case "crop/options":
                return options(r, base);
            case "crop/problem":
                return reportProblem(r, base);
            case "crop/solution":
                return solutions(r);
            case "crop/feedback":
                return feedback(r);
            case "crop/marketlist":
                return json("res", ratesPage(r.get("current_date")));
            default:
                return null;
        }
    }

    // ---- users and session ----

    private Object register(Request r) {
        String mobile = r.get("u_mobile");
        if (mobile.isEmpty() || r.get("u_pass").isEmpty()) {
            return status(false, "Mobile number and password are required");
        }
        if (users.containsKey(mobile)) {
            return status(false, "This mobile number is already registered");
        }
        User user = new User();
        user.mobile = mobile;
        user.password = r.get("u_pass");
        user.fullName = r.get("u_cname");
        user.email = r.get("u_mail");
        user.district = r.get("u_district");
        user.municipality = r.get("u_municipality");
        user.province = r.get("u_province");
        user.wardNo = r.get("u_ward_no");
        user.address = r.get("u_address");
        user.language = r.get("u_lang");
        users.put(mobile, user);
        return status(true, "Registration successful, please verify your mobile number");
    }

    /** A new code for a registered number: for activation, or (reset) for a new password. */
    private Object sendCode(Request r, boolean reset) {
        User user = users.get(r.get("reg_no"));
        if (user == null) {
            return status(false, "This mobile number is not registered");
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        if (reset) {
            user.resetCode = code;
        } else {
            user.activationCode = code;
        }
        lastSms.put(user.mobile, code);
        System.out.println("SMS to " + user.mobile + ": your code is " + code);
        System.out.flush();
        return status(true, "A verification code has been sent to " + user.mobile);
    }

    private Object activate(Request r) {
        User user = users.get(r.get("reg_no"));
        if (user == null || user.activationCode == null || !user.activationCode.equals(r.get("sms_key"))) {
            return status(false, "The verification code is not correct");
        }
        user.active = true;
        user.activationCode = null;
        return status(true, "Your account has been activated");
    }

    private Object resetPassword(Request r) {
        User user = users.get(r.get("reg_no"));
        if (user == null || user.resetCode == null || !user.resetCode.equals(r.get("sms_key"))) {
            return status(false, "The verification code is not correct");
        }
        if (r.get("new_password").isEmpty()) {
            return status(false, "Please enter the new password");
        }
        user.password = r.get("new_password");
        user.resetCode = null;
        return status(true, "Your password has been changed");
    }

    private Object login(Request r) {
        User user = users.get(r.get("username"));
        if (user == null || !user.password.equals(r.get("password"))) {
            return status(false, "The mobile number or password is not correct");
        }
        if (!user.active) {
            return status(false, "Please verify your mobile number first");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        user.langType = r.get("lang_type");
        user.deviceId = r.get("deviceid");
        tokens.put(token.toString(), user);
        return json("status", "true", "token", token.toString());
    }

    private Object detail(Request r) {
        User user = tokens.get(r.get("token"));
        if (user == null) {
            return status(false, INVALID_TOKEN);
        }
        return json("image", user.image, "fullname", user.fullName, "email", user.email,
                "mobile_no", user.mobile, "district_name", catalogue.districtName(user.district, user.langType),
                "municipality", user.municipality, "province", user.province, "ward_no", user.wardNo,
                "address", user.address);
    }

    private Object editPicture(Request r, String base) {
        User user = tokens.get(r.get("token"));
        if (user == null) {
            return status(false, INVALID_TOKEN);
        }
        List<Request.Upload> uploads = r.files("u_image");
        if (uploads.isEmpty()) {
            return status(false, "Please choose a picture");
        }
        user.image = base + "files/" + keep(uploads.get(0));
        return status(true, "Your profile picture has been updated");
    }

    private Object registerDevice(Request r) {
        String pushToken = r.get("gcmId");
        if (pushToken.isEmpty()) {
            return status(false, "Error on data store !");
        }
        devices.put(r.get("deviceid").isEmpty() ? pushToken : r.get("deviceid"), pushToken);
        return status(true, "Data Successfully Added !");
    }

    // ---- catalogue ----

    /** The items under the given ancestor ids (nearest first), or status false when there are none. */
    private Object items(Request r, String base, int level, String none, String... ancestors) {
        User user = tokens.get(r.get("token"));
        if (user == null) {
            return status(false, INVALID_TOKEN);
        }
        JSONArray array = new JSONArray();
        for (Catalogue.Item item : catalogue.under(level, ancestors)) {
            JSONObject o = json("id", item.id, "title", item.title(user.langType),
                    "image", base + "pictures/" + item.picture() + ".png", "created", item.created);
            if (level == Catalogue.GROUP) {
                put(o, "category_id", item.parent.id);
            } else if (level == Catalogue.CROP) {
                put(o, "category", item.parent.parent.id);
                put(o, "group", item.parent.id);
            }
            array.put(o);
        }
        return array.length() == 0 ? status(false, none) : array;
    }

    private Object options(Request r, String base) {
        User user = tokens.get(r.get("token"));
        if (user == null) {
            return status(false, INVALID_TOKEN);
        }
        JSONArray array = new JSONArray();
        for (Catalogue.Item item : catalogue.under(Catalogue.OPTION, r.get("partid"), r.get("stageid"), r.get("cropid"))) {
            if (!item.optionParent.equals(r.get("optionid"))) {
                continue;
            }
            JSONArray images = new JSONArray();
            JSONArray pictures = item.data.optJSONArray("pictures");
            for (int i = 0; pictures != null && i < pictures.length(); i++) {
                String picture = base + "pictures/" + pictures.optString(i);
                images.put(json("thumb", picture + "_thumb.png", "large", picture + ".png"));
            }
            array.put(json("id", item.id, "title", item.title(user.langType), "brief", item.data.optString("brief"),
                    "image", images, "created", item.created));
        }
        return array.length() == 0 ? status(false, "Crop option could not be found") : array;
    }

    // ---- problems and answers ----

    private Object reportProblem(Request r, String base) {
        User user = tokens.get(r.get("token"));
        if (user == null) {
            return status(false, INVALID_TOKEN);
        }
        if (r.get("brief").isEmpty()) {
            return status(false, "Please describe the problem");
        }
        Problem problem = new Problem();
        problem.id = String.valueOf(problems.size() + 1);
        problem.user = user;
        problem.cropId = r.get("cropid");
        problem.stageId = r.get("stageid");
        problem.partId = r.get("partid");
        problem.optionParent = r.get("optparent");
        problem.optionId = r.get("optionid");
        problem.brief = r.get("brief");
        problem.created = now();
        for (Request.Upload upload : r.files("probimg[]")) {
            problem.images.add(base + "files/" + keep(upload));
        }
        // An option that the catalogue holds an answer for answers the problem at once.
        Catalogue.Item option = catalogue.find(Catalogue.OPTION, problem.optionId);
        problem.answer = option == null ? null : option.data.optJSONObject("answer");
        if (problem.images.isEmpty() && problem.answer == null) {
            problem.conversation.add(new String[]{
                    "Please send a picture of the affected part of the crop, so that the expert can see the problem.",
                    "admin", problem.created});
        }
        problems.add(problem);
        return status(true, "Your problem has been sent to the expert");
    }

    private Object solutions(Request r) {
        User user = tokens.get(r.get("token"));
        if (user == null) {
            return status(false, INVALID_TOKEN);
        }
        JSONArray array = new JSONArray();
        for (Problem p : problems) {
            if (p.user != user) {
                continue;
            }
            Catalogue.Item crop = catalogue.find(Catalogue.CROP, p.cropId);
            Catalogue.Item group = crop == null ? null : crop.parent;
            JSONArray images = new JSONArray();
            for (String url : p.images) {
                images.put(json("thumb", url, "large", url));
            }
            JSONArray conversation = new JSONArray();
            for (String[] message : p.conversation) {
                conversation.put(json("message", message[0], "message_by", message[1], "message_date", message[2]));
            }
            JSONObject solution = json("status", p.answer == null ? 0 : 1);
            JSONObject verify = json("status", 0);
            if (p.answer != null) {
                for (String key : ANSWER_KEYS) {
                    put(solution, key, p.answer.optString(key));
                }
                verify = json("user_message", p.userMessage, "admin_message", p.adminMessage,
                        "solution_verify", p.verified ? "1" : "0", "verify_date", p.verifyDate);
            }
            array.put(json("problem_id", p.id, "title", title(crop, user),
                    "category", title(group == null ? null : group.parent, user), "cgroup", title(group, user),
                    "stage", title(catalogue.find(Catalogue.STAGE, p.stageId), user),
                    "part", title(catalogue.find(Catalogue.PART, p.partId), user),
                    "moption", title(catalogue.find(Catalogue.OPTION, p.optionId), user),
                    "brief", p.brief, "image", images, "created_date", p.created,
                    "conversation", conversation, "solution", solution, "problem_verify", verify));
        }
        return array.length() == 0 ? status(false, "You have not sent any problem yet") : array;
    }

    private Object feedback(Request r) {
        User user = tokens.get(r.get("token"));
        if (user == null) {
            return status(false, INVALID_TOKEN);
        }
        for (Problem p : problems) {
            if (p.user == user && p.id.equals(r.get("problem_id"))) {
                if (r.get("problem_message").isEmpty()) {
                    return status(false, "Please write your message");
                }
                p.userMessage = r.get("problem_message");
                p.verified = true;
                p.verifyDate = now();
                return status(true, "Data Successfully Added !");
            }
        }
        return status(false, "The problem could not be found");
    }

    /** An HTML page of the rates the data file holds for the date, or one saying there are none. */
    private String ratesPage(String date) {
        JSONObject rates = catalogue.file.optJSONObject("rates");
        JSONArray rows = rates == null ? null : rates.optJSONArray(date);
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        page.append("<h3>").append(html(catalogue.file.optString("market"))).append(" market rates, ")
                .append(html(date)).append("</h3>");
        if (rows == null || rows.length() == 0) {
            page.append("<p>No market rates are available for ").append(html(date)).append(".</p>");
        } else {
            page.append("<table border=\"1\"><tr><th>Commodity</th><th>Unit</th><th>Minimum</th>"
                    + "<th>Maximum</th><th>Average</th></tr>");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                page.append("<tr>");
                for (String key : new String[]{"commodity", "unit", "min", "max", "avg"}) {
                    page.append("<td>").append(html(row.optString(key))).append("</td>");
                }
                page.append("</tr>");
            }
            page.append("</table>");
        }
        return page.append("</body></html>").toString();
    }

    // ---- helpers ----

    /** Keeps an uploaded file in memory and gives the name it is served under (files/<name>). */
    private String keep(Request.Upload upload) {
        String name = (++fileCount) + "-" + upload.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, upload);
        return name;
    }

    private static String title(Catalogue.Item item, User user) {
        return item == null ? "" : item.title(user.langType);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static JSONObject status(boolean ok, String message) {
        return json("status", ok ? "true" : "false", "message", message);
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void sendJson(HttpExchange exchange, int code, Object body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
