// Stand-in for the sign-in server (the real one can't be had here): a JDK HttpServer on 127.0.0.1 that keeps the
// users its starter adds, sends a fresh random code per request, and checks logins, password changes and bindings.
package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests under /auth/ go to one handler that parses the body as JSON, looks up the user by its
 * username field and branches on the path's ending, answering malformed JSON with 400. Login
 * checks password, then the last sent code, then device binding when that is required, and clears
 * the code on success so each code works once. Password reset finds its user through the token
 * header that login or issueToken issued.
 */
public class SignInServer {

    public static class User {
        public volatile String password;
        public volatile String secret = "";
        public volatile boolean needsBinding;
        public volatile boolean needResetPassword;
        public final Set<String> devices = ConcurrentHashMap.newKeySet();
        volatile String code;

        User(String password) {
            this.password = password;
        }
    }

    private final HttpServer server;
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<JSONObject> rules = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public SignInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/auth/", this::handle);
        server.start();
    }

    /** The login URL; the other calls go to its siblings. */
    public String loginUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/auth/login";
    }

    public User addUser(String username, String password) {
        User user = new User(password);
        users.put(username, user);
        return user;
    }

    /** The last code sent to the user, as the SMS would show it. */
    public String lastCode(String username) {
        return users.get(username).code;
    }

    /** Issues a token for the user, as a login does. */
    public String issueToken(String username) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, username);
        return token;
    }

    public void addRule(String regex, String clientName) throws JSONException {
        rules.add(new JSONObject().put("pwdRegularStr", regex).put("clientName", clientName));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            User user = users.get(body.optString("username"));
            if (path.endsWith("/verification/send")) {
                if (user == null) {
                    answer(exchange, 404, "unknown user");
                    return;
                }
                user.code = String.format("%06d", random.nextInt(1000000));
                System.out.println("SMS to " + body.optString("phone") + ": " + user.code);
                answer(exchange, 200, "sent");
            } else if (path.endsWith("/login")) {
                login(exchange, body, user);
            } else if (path.endsWith("/pwdrule")) {
                answer(exchange, 200, new JSONObject().put("ruleArr", new JSONArray(rules)).toString());
            } else if (path.endsWith("/resetpassword")) {
                String name = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-LW-AUTH-HEADER")));
                if (name == null) {
                    answer(exchange, 401, "invalid token, please log in again");
                } else if (!users.get(name).password.equals(body.optString("oldPassword"))) {
                    answer(exchange, 403, "the old password is wrong");
                } else {
                    users.get(name).password = body.getString("newPassword");
                    users.get(name).needResetPassword = false;
                    answer(exchange, 200, "password changed");
                }
            } else if (path.endsWith("/binddevice")) {
                if (user == null || user.secret.isEmpty() || !user.secret.equals(body.optString("secret"))) {
                    answer(exchange, 403, "the bind request was refused: unknown user or secret");
                } else {
                    user.devices.add(body.getString("deviceId"));
                    answer(exchange, 200, "bound");
                }
            } else {
                answer(exchange, 404, "not found");
            }
        } catch (JSONException e) {
            answer(exchange, 400, "bad request: " + e.getMessage());
        }
    }

    private void login(HttpExchange exchange, JSONObject body, User user) throws IOException, JSONException {
        if (user == null || !user.password.equals(body.optString("password"))) {
            answer(exchange, 401, "wrong user name or password");
        } else if (user.code == null || !user.code.equals(body.optString("smsCode"))) {
            answer(exchange, 401, "wrong verification code");
        } else if (user.needsBinding && !user.devices.contains(body.optString("deviceId"))) {
            answer(exchange, 401, "401: this device needs binding");
        } else {
            user.code = null;
            JSONObject json = new JSONObject().put("X-LW-AUTH-HEADER", issueToken(body.getString("username")))
                    .put("allowChangePass", true);
            if (user.needResetPassword) {
                json.put("needResetPassword", true)
                        .put("needResetPasswordReasonEn", "Your password has expired")
                        .put("needResetPasswordReasonCn", "密码已过期");
            }
            answer(exchange, 200, json.toString());
        }
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
