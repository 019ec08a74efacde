package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in's rules that the app's jobs rest on, over real HTTP. */
public class ApiServerRulesTest {

    private ApiServer server;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Holds the status of the most recent call only, so each test reads it straight after the call
     * it checks.
     */
    private int status;

    @Before
    public void start() throws Exception {
        server = new ApiServer(0);
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * A null token sends no Authorization header, and the server answers user calls without one
     * with 401.
     */
    private JsonElement call(String method, String path, String token, RequestBody body) throws Exception {
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path).method(method, body);
        if (token != null) {
            request.header("Authorization", "Token " + token);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            status = response.code();
            String text = response.body().string();
            // An empty body, as with a 204, gives null.
            return text.isEmpty() ? null : new JsonParser().parse(text);
        }
    }

    /**
     * Refusals are JSON objects holding a detail field, so this still returns an object on a 400,
     * and the caller then checks status.
     */
    private JsonObject json(String method, String path, String json) throws Exception {
        return call(method, path, null, RequestBody.create(MediaType.get("application/json"), json)).getAsJsonObject();
    }

    private static FormBody form(String... pairs) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        return form.build();
    }

    @Test
    public void registrationAndLoginRefusals() throws Exception {
        // Index 1 and 3 hold the two emails, 11 the phone and 13 the password. The seeded member's
        // email makes the first try a duplicate.
        String[] fields = {"email", "member@example.org", "confirm_email", "member@example.org", "first_name", "A", "last_name", "B",
                "country", "1", "phone", "123", "password", "password123", "confirm_password", "password123"};
        assertTrue(call("POST", "registration", null, form(fields)).toString().contains("Email already registered"));
        fields[1] = fields[3] = "new@example.org";
        // With an unused email, no user matches the email check, so the seeded phone shows up as
        // the duplicate.
        fields[11] = "96550000001";
        assertTrue(call("POST", "registration", null, form(fields)).toString().contains("Phone already registered"));
        fields[11] = "123";
        // Phone 123 must pass the duplicate checks so that checkNewPassword runs and refuses the
        // password for being under eight characters.
        fields[13] = "short";
        assertTrue(call("POST", "registration", null, form(fields)).toString().contains("Password"));
        assertEquals(400, status);
        call("POST", "login", null, form("email", "member@example.org", "password", "wrong"));
        assertEquals(400, status);
    }

    @Test
    public void userCallsNeedThatUsersToken() throws Exception {
        String token = call("POST", "login", null, form("email", "member@example.org", "password", "password123")).getAsJsonObject().get("token").getAsString();
        // reset sets basket_id to null for every seeded user, and no basket has been made yet.
        assertTrue(call("GET", "user/1", token, null).getAsJsonObject().get("basket_id").isJsonNull());
        call("GET", "user/1", null, null);
        assertEquals(401, status);
        call("GET", "orders?status=1&user=1", "not-a-token", null);
        assertEquals(401, status);
    }

    @Test
    public void linesAddUpAndValidationNamesClosedOnes() throws Exception {
        int basket = json("POST", "basket", "{}").get("id").getAsInt();
        // Ids and amounts sent as text are read through getAsString, so total_amount is 20 plus 5.
        JsonObject line = json("POST", "basket-lines", "{\"basket\":" + basket + ",\"project\":\"3\",\"amount\":\"20\",\"project_zakat_amount\":5}");
        assertEquals(25.0, line.get("total_amount").getAsDouble(), 0);
        int closed = json("POST", "basket-lines", "{\"basket\":" + basket + ",\"project\":6,\"amount\":10}").get("id").getAsInt();
        // A missing amount and a missing zakat amount both count as 0, so the line is refused
        // before it is stored.
        json("POST", "basket-lines", "{\"basket\":" + basket + ",\"project\":3}");
        assertEquals(400, status);

        JsonObject validation = json("POST", "validate-basket", "{\"pk\":" + basket + "}");
        // The refused line was never kept, so only the closed project's line fails the status
        // check.
        assertEquals(1, validation.get("errors").getAsInt());
        assertEquals(closed, validation.getAsJsonArray("validation").get(0).getAsJsonObject().get("line").getAsInt());
    }

    @Test
    public void checkoutMakesAnUnpaidOrderAndOnlyMarkPaidPaysIt() throws Exception {
        String token = call("POST", "login", null, form("email", "member@example.org", "password", "password123")).getAsJsonObject().get("token").getAsString();
        int basket = json("POST", "basket", "{\"owner\":1}").get("id").getAsInt();
        // The empty-basket check comes before the gateway is read.
        assertEquals("Your basket is empty", json("POST", "checkout", "{\"basket\":" + basket + ",\"gateway\":\"0\"}").get("detail").getAsString());
        json("POST", "basket-lines", "{\"basket\":" + basket + ",\"zakat\":1,\"amount\":40}");

        JsonObject payment = json("POST", "checkout", "{\"basket\":" + basket + ",\"gateway\":\"1\"}");
        assertTrue(payment.get("html").getAsString().contains("<form"));
        // Checkout gives the owner of an owned basket a new basket, whose id replaces basket_id.
        int fresh = call("GET", "user/1", token, null).getAsJsonObject().get("basket_id").getAsInt();
        assertTrue(fresh != basket);
        // The new order has status 0, so the status=1 filter leaves nothing.
        assertEquals(0, ((JsonArray) call("GET", "orders?status=1&user=1", token, null)).size());

        server.markPaid(server.orders().get(0).get("id").getAsInt());
        JsonArray paid = (JsonArray) call("GET", "orders?status=1&user=1", token, null);
        assertEquals(40.0, paid.get(0).getAsJsonObject().get("total").getAsDouble(), 0);
    }
}
