/*
 * Stand-in for the charity's HTTP API, which can't be had here: a real HTTP server on this
 * machine with in-memory state seeded from stubs/api-seed.json, answering the calls the app makes
 * under /api/v1/. The payment gateway behind it is a billing service: payment_url points at a
 * plain page of this server that never completes a payment; only a caller's own markPaid marks an
 * order paid. Images are served as plain placeholders.
 *
 * Run alone: mvn -q compile exec:java -Dexec.mainClass=standin.ApiServer -Dapi.port=8089
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class ApiServer {

    /** An answer other than 200: its status and readable message. */
    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final String API = "/api/v1/";

    private final HttpServer server;
    private final String origin;
    private JsonObject seed;
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, JsonObject> baskets = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> lines = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> orders = new LinkedHashMap<>();
    private int nextId;

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        origin = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        reset();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(Integer.parseInt(System.getProperty("api.port", "8089")));
        server.start();
        System.out.println("API stand-in at " + server.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return origin + API;
    }

    /** Forgets everything the calls changed and loads the seed data again. */
    public synchronized void reset() throws IOException {
        seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(System.getProperty("api.seed", "stubs/api-seed.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
        users.clear();
        tokens.clear();
        baskets.clear();
        lines.clear();
        orders.clear();
        nextId = 100;
        for (JsonElement user : seed.getAsJsonArray("users")) {
            JsonObject copy = user.getAsJsonObject().deepCopy();
            copy.add("basket_id", JsonNull.INSTANCE);
            users.put(copy.get("id").getAsInt(), copy);
        }
    }

    /** The payment gateway's part, for a test: marks the order paid through its gateway. */
    public synchronized void markPaid(int orderId) {
        JsonObject order = orders.get(orderId);
        order.addProperty("status", 1);
        order.addProperty(order.get("gateway").getAsString().equals("1") ? "migs_transaction" : "transaction", nextId++);
    }

    /** The orders made so far, for a test: id, total, gateway, user, status and lines. */
    public synchronized List<JsonObject> orders() {
        return new ArrayList<>(orders.values());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (path.startsWith("/media/")) {
                type = "image/png";
                body = placeholder(path.hashCode());
            } else if (path.startsWith("/payment/")) {
                type = "text/html; charset=utf-8";
                body = paymentPage(id(path.substring("/payment/".length()), orders)).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith(API)) {
                JsonElement answer = route(exchange.getRequestMethod(), path.substring(API.length()), query(exchange), exchange);
                if (answer == null) {
                    status = 204;
                    body = new byte[0];
                } else {
                    status = exchange.getRequestMethod().equals("POST") && (path.endsWith("/registration") || path.endsWith("/basket") || path.endsWith("/basket-lines")) ? 201 : 200;
                    body = answer.toString().getBytes(StandardCharsets.UTF_8);
                }
            } else {
                throw new Refusal(404, "Not found");
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            JsonObject detail = new JsonObject();
            detail.addProperty("detail", refusal.getMessage());
            body = detail.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            JsonObject detail = new JsonObject();
            detail.addProperty("detail", "Bad request: " + e.getMessage());
            body = detail.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement route(String method, String path, Map<String, String> query, HttpExchange exchange) throws IOException {
        String[] parts = path.split("/");
        String resource = method + " " + parts[0] + (parts.length > 1 ? "/{id}" : "");
        switch (resource) {
            case "POST registration":
                return register(body(exchange));
            case "POST login":
                return login(body(exchange));
            case "GET user/{id}":
                return userJson(owner(exchange, id(parts[1], users)));
            case "PATCH user/{id}":
                return updateUser(owner(exchange, id(parts[1], users)), body(exchange));
            case "POST change-password":
                return changePassword(users.get(user(exchange)), body(exchange));
            case "POST forgot-password":
                return forgotPassword(body(exchange));
            case "POST basket":
                return basketJson(newBasket(body(exchange)));
            case "GET basket/{id}":
                return basketJson(baskets.get(id(parts[1], baskets)));
            case "POST basket-lines":
                return addLine(body(exchange));
            case "DELETE basket-lines/{id}":
                lines.remove(id(parts[1], lines));
                return null;
            case "POST validate-basket":
                return validate(baskets.get(id(text(body(exchange), "pk"), baskets)));
            case "POST checkout":
                return checkout(body(exchange));
            case "POST direct-checkout":
                return directCheckout(body(exchange));
            case "GET orders":
                return paidOrders(owner(exchange, id(query.get("user"), users)), query.get("status"));
            case "GET transaction/{id}":
                return transaction(parts[1]);
            case "GET projects":
                return projects(query.get("category"));
            case "GET projects/{id}":
                return projectJson(project(parts[1]));
            case "GET home-projects":
                return homeProjects();
            case "GET related-projects":
                return related(query.get("id"));
            case "GET project-categories":
                return seed.get("project_categories");
            case "GET countries":
                return seed.get("countries");
            case "GET news":
                return withMedia(seed.getAsJsonArray("news"), "first_image");
            case "GET images":
                return withMedia(seed.getAsJsonArray("images"), "image");
            case "GET members":
                return withMedia(seed.getAsJsonArray("members"), "image");
            case "GET zakat-categories":
                return withMedia(seed.getAsJsonArray("zakat_categories"), "image");
            case "GET notification-history":
                return seed.get("notifications");
            case "GET social-links/{id}":
                return find(seed.getAsJsonArray("social_links"), parts[1]);
            default:
                throw new Refusal(404, "Not found: " + method + " " + path);
        }
    }

    // ---- users

    private JsonElement register(JsonObject form) {
        for (String field : new String[]{"email", "confirm_email", "first_name", "last_name", "country", "phone", "password", "confirm_password"}) {
            if (text(form, field).isEmpty()) {
                throw new Refusal(400, field + ": This field is required.");
            }
        }
        String email = text(form, "email");
        if (!email.equals(text(form, "confirm_email"))) {
            throw new Refusal(400, "confirm_email: The emails are not equal.");
        }
        for (JsonObject user : users.values()) {
            if (user.get("email").getAsString().equalsIgnoreCase(email)) {
                throw new Refusal(400, "email: Email already registered");
            }
            if (user.get("phone").getAsString().equals(text(form, "phone"))) {
                throw new Refusal(400, "phone: Phone already registered");
            }
        }
        checkNewPassword(form);
        JsonObject user = new JsonObject();
        user.addProperty("id", nextId++);
        user.addProperty("email", email);
        user.addProperty("password", text(form, "password"));
        user.addProperty("first_name", text(form, "first_name"));
        user.addProperty("last_name", text(form, "last_name"));
        user.addProperty("phone", text(form, "phone"));
        user.addProperty("country", Integer.parseInt(text(form, "country")));
        user.add("basket_id", JsonNull.INSTANCE);
        users.put(user.get("id").getAsInt(), user);
        return userJson(user);
    }

    private static void checkNewPassword(JsonObject form) {
        if (text(form, "password").length() < 8) {
            throw new Refusal(400, "password: Password must be at least 8 characters.");
        }
        if (!text(form, "password").equals(text(form, "confirm_password"))) {
            throw new Refusal(400, "confirm_password: Password and confirmation are not equal.");
        }
    }

    private JsonElement login(JsonObject form) {
        for (JsonObject user : users.values()) {
            if (user.get("email").getAsString().equalsIgnoreCase(text(form, "email")) && user.get("password").getAsString().equals(text(form, "password"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, user.get("id").getAsInt());
                JsonObject answer = new JsonObject();
                answer.addProperty("token", token);
                answer.addProperty("user_id", user.get("id").getAsInt());
                return answer;
            }
        }
        throw new Refusal(400, "Unable to log in with provided credentials.");
    }

    /** The id of the user whose token the request carries; 401 without a known token. */
    private int user(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Integer id = header == null || !header.startsWith("Token ") ? null : tokens.get(header.substring(6));
        if (id == null) {
            throw new Refusal(401, "Authentication credentials were not provided or are invalid.");
        }
        return id;
    }

    /** The user with that id, when the request carries that user's token. */
    private JsonObject owner(HttpExchange exchange, int id) {
        if (user(exchange) != id) {
            throw new Refusal(401, "The token belongs to another user.");
        }
        return users.get(id);
    }

    private static JsonObject userJson(JsonObject user) {
        JsonObject json = user.deepCopy();
        json.remove("password");
        json.addProperty("full_name", user.get("first_name").getAsString() + " " + user.get("last_name").getAsString());
        return json;
    }

    private JsonElement updateUser(JsonObject user, JsonObject form) {
        for (String field : new String[]{"first_name", "last_name", "email", "phone", "country"}) {
            if (form.has(field)) {
                if (text(form, field).isEmpty()) {
                    throw new Refusal(400, field + ": This field may not be blank.");
                }
                user.addProperty(field, text(form, field));
            }
        }
        if (form.has("country")) {
            user.addProperty("country", Integer.parseInt(text(form, "country")));
        }
        return userJson(user);
    }

    private JsonElement changePassword(JsonObject user, JsonObject form) {
        if (!user.get("password").getAsString().equals(text(form, "old_password"))) {
            throw new Refusal(400, "old_password: Wrong password.");
        }
        checkNewPassword(form);
        user.addProperty("password", text(form, "password"));
        return message("Password updated.");
    }

    private JsonElement forgotPassword(JsonObject form) {
        for (JsonObject user : users.values()) {
            if (user.get("email").getAsString().equalsIgnoreCase(text(form, "email"))) {
                return message("A reset link was sent.");
            }
        }
        throw new Refusal(400, "email: No user has this email.");
    }

    // ---- baskets

    private JsonObject newBasket(JsonObject json) {
        JsonObject basket = new JsonObject();
        basket.addProperty("id", nextId++);
        basket.addProperty("status", 0);
        if (json.has("owner") && !json.get("owner").isJsonNull()) {
            JsonObject owner = users.get(id(json.get("owner").getAsString(), users));
            basket.addProperty("owner", owner.get("id").getAsInt());
            owner.addProperty("basket_id", basket.get("id").getAsInt());
        }
        baskets.put(basket.get("id").getAsInt(), basket);
        return basket;
    }

    private JsonObject basketJson(JsonObject basket) {
        JsonObject json = basket.deepCopy();
        json.add("lines", linesOf(basket));
        return json;
    }

    private JsonArray linesOf(JsonObject basket) {
        JsonArray array = new JsonArray();
        for (JsonObject line : lines.values()) {
            if (line.get("basket").getAsInt() == basket.get("id").getAsInt()) {
                array.add(lineJson(line));
            }
        }
        return array;
    }

    private JsonObject lineJson(JsonObject line) {
        JsonObject json = line.deepCopy();
        if (line.get("project").isJsonNull()) {
            JsonObject zakat = find(seed.getAsJsonArray("zakat_categories"), line.get("zakat").getAsString()).deepCopy();
            zakat.remove("name_en");
            zakat.addProperty("image", origin + zakat.get("image").getAsString());
            json.add("zakat", zakat);
        } else {
            JsonObject project = project(line.get("project").getAsString());
            JsonObject brief = new JsonObject();
            for (String field : new String[]{"id", "name_ar", "use_gotap", "status"}) {
                brief.add(field, project.get(field));
            }
            brief.addProperty("first_image", origin + project.get("first_image").getAsString());
            json.add("project", brief);
        }
        return json;
    }

    private JsonElement addLine(JsonObject json) {
        JsonObject basket = baskets.get(id(text(json, "basket"), baskets));
        JsonObject line = newLine(json, basket.get("id").getAsInt());
        lines.put(line.get("id").getAsInt(), line);
        return lineJson(line);
    }

    /** A line of the project or zakat category and amounts the request names. */
    private JsonObject newLine(JsonObject json, int basketId) {
        JsonObject line = new JsonObject();
        line.addProperty("id", nextId++);
        line.addProperty("basket", basketId);
        boolean isProject = json.has("project") && !json.get("project").isJsonNull();
        line.add("project", isProject ? new com.google.gson.JsonPrimitive(project(text(json, "project")).get("id").getAsInt()) : JsonNull.INSTANCE);
        if (isProject) {
            line.add("zakat", JsonNull.INSTANCE);
        } else if (json.has("zakat")) {
            line.addProperty("zakat", find(seed.getAsJsonArray("zakat_categories"), text(json, "zakat")).get("id").getAsInt());
        } else {
            throw new Refusal(400, "A line needs a project or a zakat category.");
        }
        line.add("option", json.has("option") ? json.get("option") : JsonNull.INSTANCE);
        double amount = number(json, "amount");
        double zakatAmount = number(json, "project_zakat_amount");
        if (amount + zakatAmount <= 0) {
            throw new Refusal(400, "amount: Enter an amount above zero.");
        }
        line.addProperty("amount", amount);
        line.addProperty("project_zakat_amount", zakatAmount);
        line.addProperty("total_amount", amount + zakatAmount);
        return line;
    }

    /** Names the lines whose project or zakat category is no longer open. */
    private JsonElement validate(JsonObject basket) {
        JsonArray validation = new JsonArray();
        for (JsonElement element : linesOf(basket)) {
            JsonObject line = element.getAsJsonObject();
            JsonObject target = line.get("project").isJsonNull() ? line.getAsJsonObject("zakat") : line.getAsJsonObject("project");
            if (target.get("status").getAsInt() != 1) {
                JsonObject error = new JsonObject();
                error.addProperty("line", line.get("id").getAsInt());
                error.addProperty("message", "This donation is no longer open.");
                validation.add(error);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("errors", validation.size());
        answer.add("validation", validation);
        return answer;
    }

    // ---- orders and payment

    private JsonElement checkout(JsonObject json) {
        JsonObject basket = baskets.get(id(text(json, "basket"), baskets));
        JsonArray basketLines = linesOf(basket);
        if (basketLines.size() == 0) {
            throw new Refusal(400, "Your basket is empty");
        }
        JsonObject order = newOrder(gateway(json), basket.has("owner") ? basket.get("owner").getAsInt() : null, basket.get("id").getAsInt(), basketLines);
        basket.addProperty("status", 1);
        if (basket.has("owner")) {
            JsonObject fresh = new JsonObject();
            fresh.addProperty("owner", basket.get("owner").getAsInt());
            newBasket(fresh);
        }
        return payment(order);
    }

    private JsonElement directCheckout(JsonObject json) {
        JsonObject project = project(text(json, "project"));
        if (project.get("status").getAsInt() != 1) {
            throw new Refusal(400, "project: This project is no longer open.");
        }
        JsonObject line = newLine(json, 0);
        String gateway = gateway(json);
        Integer user = json.has("user") && !json.get("user").isJsonNull() ? id(text(json, "user"), users) : null;
        JsonArray one = new JsonArray();
        one.add(lineJson(line));
        JsonObject order = newOrder(gateway, user, 0, one);
        if (json.has("guest_phone")) {
            order.addProperty("guest_phone", text(json, "guest_phone"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("gateway", gateway);
        answer.addProperty("payment_url", paymentUrl(order));
        answer.addProperty("html", paymentForm(order));
        return answer;
    }

    private static String gateway(JsonObject json) {
        String gateway = text(json, "gateway");
        if (!gateway.equals("0") && !gateway.equals("1")) {
            throw new Refusal(400, "gateway: Choose gateway 0 or 1.");
        }
        return gateway;
    }

    private JsonObject newOrder(String gateway, Integer user, int basketId, JsonArray orderLines) {
        double total = 0;
        for (JsonElement line : orderLines) {
            total += line.getAsJsonObject().get("total_amount").getAsDouble();
        }
        JsonObject order = new JsonObject();
        int id = nextId++;
        order.addProperty("id", id);
        order.addProperty("number", String.format("ORD-%05d", id));
        order.addProperty("created", LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME).substring(0, 19));
        order.addProperty("total", total);
        order.addProperty("status", 0);
        order.addProperty("gateway", gateway);
        order.add("user", user == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(user));
        JsonObject basket = new JsonObject();
        basket.addProperty("id", basketId);
        basket.add("lines", orderLines);
        order.add("basket", basket);
        for (String field : new String[]{"transaction", "migs_transaction", "gotap_transaction"}) {
            order.add(field, JsonNull.INSTANCE);
        }
        orders.put(id, order);
        return order;
    }

    private JsonObject payment(JsonObject order) {
        JsonObject answer = new JsonObject();
        answer.addProperty("gateway", order.get("gateway").getAsString());
        if (order.get("gateway").getAsString().equals("0")) {
            answer.addProperty("payment_url", paymentUrl(order));
        } else {
            answer.addProperty("html", paymentForm(order));
        }
        return answer;
    }

    private String paymentUrl(JsonObject order) {
        return origin + "/payment/" + order.get("id").getAsInt();
    }

    private String paymentForm(JsonObject order) {
        return "<html><body><form method=\"get\" action=\"" + paymentUrl(order)
                + "\"><p>Visa / Master</p><button type=\"submit\">" + order.get("total").getAsDouble() + "</button></form></body></html>";
    }

    private String paymentPage(int orderId) {
        JsonObject order = orders.get(orderId);
        return "<html><body><h1>Payment gateway stand-in</h1><p>Order " + order.get("number").getAsString() + ", total "
                + order.get("total").getAsDouble() + ".</p><p>No payment is made here.</p></body></html>";
    }

    private JsonElement paidOrders(JsonObject user, String status) {
        JsonArray array = new JsonArray();
        for (JsonObject order : orders.values()) {
            if (!order.get("user").isJsonNull() && order.get("user").getAsInt() == user.get("id").getAsInt()
                    && (status == null || order.get("status").getAsString().equals(status))) {
                array.add(order);
            }
        }
        return array;
    }

    private JsonElement transaction(String id) {
        for (JsonObject order : orders.values()) {
            for (String field : new String[]{"transaction", "migs_transaction"}) {
                if (!order.get(field).isJsonNull() && order.get(field).getAsString().equals(id)) {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("id", order.get(field).getAsInt());
                    answer.addProperty("status", order.get("status").getAsInt());
                    return answer;
                }
            }
        }
        throw new Refusal(404, "Not found: transaction " + id);
    }

    // ---- projects

    private JsonObject project(String id) {
        return find(seed.getAsJsonArray("projects"), id);
    }

    /** A project as the app reads it: completed is the whole percent of total_donations over amount. */
    private JsonObject projectJson(JsonObject project) {
        JsonObject json = project.deepCopy();
        double amount = project.get("amount").getAsDouble();
        double total = project.get("total_donations").getAsDouble();
        json.addProperty("completed", amount > 0 ? (int) Math.floor(total * 100 / amount) : 0);
        json.addProperty("remaining_amount", Math.max(amount - total, 0));
        json.addProperty("first_image", origin + project.get("first_image").getAsString());
        json.add("images", withMedia(project.getAsJsonArray("images"), "image"));
        json.addProperty("hasOptions", project.getAsJsonArray("options").size() > 0 ? "1" : "0");
        return json;
    }

    private JsonElement projects(String category) {
        JsonArray array = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("projects")) {
            JsonObject project = element.getAsJsonObject();
            if (project.get("status").getAsInt() == 1 && (category == null || project.get("category").getAsString().equals(category))) {
                array.add(projectJson(project));
            }
        }
        return array;
    }

    private JsonElement homeProjects() {
        JsonObject answer = new JsonObject();
        for (Map.Entry<String, JsonElement> section : seed.getAsJsonObject("home_projects").entrySet()) {
            JsonArray array = new JsonArray();
            for (JsonElement id : section.getValue().getAsJsonArray()) {
                array.add(projectJson(project(id.getAsString())));
            }
            answer.add(section.getKey(), array);
        }
        return answer;
    }

    private JsonElement related(String id) {
        if (id == null) {
            throw new Refusal(400, "id: This parameter is required.");
        }
        JsonObject project = project(id);
        JsonArray array = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("projects")) {
            JsonObject other = element.getAsJsonObject();
            if (other != project && other.get("status").getAsInt() == 1 && other.get("category").equals(project.get("category"))) {
                array.add(projectJson(other));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("projects", array);
        return answer;
    }

    // ---- helpers

    private JsonArray withMedia(JsonArray items, String field) {
        JsonArray array = new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            item.addProperty(field, origin + item.get(field).getAsString());
            array.add(item);
        }
        return array;
    }

    private static JsonObject find(JsonArray items, String id) {
        for (JsonElement element : items) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        throw new Refusal(404, "Not found: " + id);
    }

    private static int id(String text, Map<Integer, ?> known) {
        try {
            int id = (int) Double.parseDouble(text);
            if (known.containsKey(id)) {
                return id;
            }
        } catch (NumberFormatException | NullPointerException e) {
            throw new Refusal(400, "Not an id: " + text);
        }
        throw new Refusal(404, "Not found: " + text);
    }

    private static String text(JsonObject json, String field) {
        return json.has(field) && !json.get(field).isJsonNull() ? json.get(field).getAsString().trim() : "";
    }

    /** A number sent as a number or as numeric text; absent is 0. */
    private static double number(JsonObject json, String field) {
        String text = text(json, field);
        try {
            return text.isEmpty() ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new Refusal(400, field + ": A number is required.");
        }
    }

    private static JsonObject message(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("detail", text);
        return json;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        return form(exchange.getRequestURI().getRawQuery());
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    /** The request's JSON or form body as one JSON object. */
    private static JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            return text.isEmpty() ? new JsonObject() : new Gson().fromJson(text, JsonObject.class);
        }
        JsonObject json = new JsonObject();
        form(text).forEach(json::addProperty);
        return json;
    }

    private static byte[] placeholder(int seed) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int colour = 0x3779BD + (seed & 0x3F3F3F);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
