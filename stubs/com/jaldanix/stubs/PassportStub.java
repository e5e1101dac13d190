/*
 * Stand-in for the account server ("passport") that PassportClient calls under PassportUrls.baseUrl:
 * sign-in, registration, guests, password reset and the user's own data. Accounts, tokens and
 * verification codes live in memory; codes go to an outbox instead of SMS or mail.
 */
package com.jaldanix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Routes each request by its path below the context. Avatar images, the logo and the strategy page
 * need no credentials, /acc/ calls need the Basic credentials of a client added with
 * registerClient, and /user/ calls need a Bearer token from an earlier answer. All state sits in
 * this instance's maps, and handle is synchronized, so requests are served one at a time. A token
 * stays valid until revokeToken removes it, whatever expires_in says.
 */
public class PassportStub implements HttpHandler {

    /** A stored account. Tests may read the fields. */
    public static class UserRecord {
        public final long id;
        public String username;
        public String password;
        public String email;
        public String mobile;
        public String nickname;
        public String avatar;
        public boolean guest;
        public String ip;
        /** clientId → time of the last sign-in through that client (my_apps). */
        public final Map<String, Long> apps = new LinkedHashMap<String, Long>();

        UserRecord(long id) {
            this.id = id;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** What registration and a guest's upgrade take as an e-mail address. */
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    /** A 1×1 PNG, served as the apps' logo. */
    private static final byte[] LOGO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final StubServer server;
    private final Map<String, String> clients = new HashMap<String, String>();
    private final List<UserRecord> users = new ArrayList<UserRecord>();
    private final Map<String, UserRecord> tokens = new HashMap<String, UserRecord>();
    private final Map<String, UserRecord> guestsByDevice = new HashMap<String, UserRecord>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, List<String>> outbox = new HashMap<String, List<String>>();
    private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
    private long nextId = 10001;

    PassportStub(StubServer server) {
        this.server = server;
    }

    // ---- for tests

    /** Accepts Basic credentials clientId:clientSecret (the appId/appKey given to initAppInfo). */
    public synchronized void registerClient(String clientId, String clientSecret) {
        clients.put(clientId, clientSecret);
    }

    /** Stores a full account with this e-mail (also its user name) and password. */
    public synchronized UserRecord addAccount(String email, String password) {
        UserRecord user = newUser();
        user.username = email;
        user.email = email;
        user.password = password;
        return user;
    }

    /** The account whose user name, e-mail or mobile is login, or null. */
    public synchronized UserRecord findAccount(String login) {
        for (UserRecord user : users) {
            if (login != null && (login.equals(user.username) || login.equals(user.email) || login.equals(user.mobile))) {
                return user;
            }
        }
        return null;
    }

    /** The account a token was issued to, or null if the token is unknown or revoked. */
    public synchronized UserRecord findByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Makes a token invalid, so the next call with it gets "tokenError". */
    public synchronized void revokeToken(String token) {
        tokens.remove(token);
    }

    /** The messages sent to an e-mail address or mobile number, oldest first. */
    public synchronized List<String> getOutbox(String dest) {
        List<String> messages = outbox.get(dest);
        return messages == null ? new ArrayList<String>() : new ArrayList<String>(messages);
    }

    /** The verification code last sent to dest and not yet used, or null. */
    public synchronized String getCode(String dest) {
        return codes.get(dest);
    }

    // ---- HTTP

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = StubServer.subPath(exchange);
        if (path.startsWith("/avatar/") && avatars.containsKey(path)) {
            StubServer.send(exchange, 200, "image/jpeg", avatars.get(path));
            return;
        }
        if (path.equals("/logo.png")) {
            StubServer.send(exchange, 200, "image/png", LOGO);
            return;
        }
        if (path.equals("/strategy.html")) {
            StubServer.sendHtml(exchange, "攻略", "<h1>游戏攻略</h1><p>channel_id: "
                    + StubServer.escape(StubServer.params(exchange).get("channel_id")) + "</p>");
            return;
        }
        if (path.startsWith("/acc/")) {
            handleAcc(exchange, path);
        } else if (path.startsWith("/user/")) {
            handleUser(exchange, path);
        } else {
            StubServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handleAcc(HttpExchange exchange, String path) throws IOException {
        String clientId = checkClient(exchange);
        Map<String, String> p = StubServer.params(exchange);
        if (clientId == null) {
            StubServer.sendJson(exchange, 1, "客户端认证失败", null);
            return;
        }
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        if (path.equals("/acc/login")) {
            UserRecord user = findAccount(p.get("login"));
            if (user == null || user.password == null || !user.password.equals(p.get("password"))) {
                StubServer.sendJson(exchange, 1, "帐号或密码错误", null);
            } else {
                StubServer.sendJson(exchange, 0, "ok", issueToken(user, clientId, ip));
            }
        } else if (path.equals("/acc/register")) {
            String email = p.get("email");
            String password = p.get("password");
            if (email == null || !email.matches(EMAIL)) {
                StubServer.sendJson(exchange, 1, "邮箱格式错误", null);
            } else if (password == null || password.isEmpty()) {
                StubServer.sendJson(exchange, 1, "密码不能为空", null);
            } else if (findAccount(email) != null) {
                StubServer.sendJson(exchange, 1, "该邮箱已注册", null);
            } else {
                StubServer.sendJson(exchange, 0, "ok", issueToken(addAccount(email, password), clientId, ip));
            }
        } else if (path.equals("/acc/guest")) {
            // A request without device_id looks up the null key, which HashMap allows, so all such
            // requests share one guest account.
            String deviceId = p.get("device_id");
            UserRecord user = guestsByDevice.get(deviceId);
            if (user != null && !user.guest) {
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("email", user.email);
                StubServer.sendJson(exchange, 3005, "该设备的游客帐号已升级为正式帐号", data);
                return;
            }
            if (user == null) {
                user = newUser();
                user.username = "guest" + user.id;
                user.guest = true;
                guestsByDevice.put(deviceId, user);
            }
            StubServer.sendJson(exchange, 0, "ok", issueToken(user, clientId, ip));
        } else if (path.equals("/acc/find_pwd")) {
            String dest = p.get("dest");
            if (findAccount(dest) == null) {
                StubServer.sendJson(exchange, 1, "帐号不存在", null);
            } else {
                sendCode(dest);
                StubServer.sendJson(exchange, 0, "验证码已发送", null);
            }
        } else if (path.equals("/acc/check_code")) {
            if (!codeMatches(p.get("dest"), p.get("code"))) {
                StubServer.sendJson(exchange, 1, "验证码错误", null);
            } else {
                StubServer.sendJson(exchange, 0, "ok", null);
            }
        } else if (path.equals("/acc/reset_pwd")) {
            String dest = p.get("dest");
            UserRecord user = findAccount(dest);
            String password = p.get("password");
            if (user == null || !codeMatches(dest, p.get("code"))) {
                StubServer.sendJson(exchange, 1, "验证码错误", null);
            } else if (password == null || password.isEmpty()) {
                StubServer.sendJson(exchange, 1, "密码不能为空", null);
            } else {
                codes.remove(dest);
                user.password = password;
                StubServer.sendJson(exchange, 0, "ok", issueToken(user, clientId, ip));
            }
        } else if (path.equals("/acc/strategy_url")) {
            String channel = p.get("channel_id");
            StubServer.sendJson(exchange, 0, "ok", server.getPassportUrl() + "/strategy.html"
                    + (channel == null ? "" : "?channel_id=" + java.net.URLEncoder.encode(channel, StandardCharsets.UTF_8)));
        } else {
            StubServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handleUser(HttpExchange exchange, String path) throws IOException {
        UserRecord user = null;
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            user = tokens.get(auth.substring(7));
        }
        if (user == null) {
            StubServer.send(exchange, 401, "text/plain", "tokenError".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals("/user/upd_avatar")) {
            byte[] image = multipartFile(exchange, "file");
            if (image == null || image.length == 0) {
                StubServer.sendJson(exchange, 1, "上传失败", null);
            } else {
                String name = "/avatar/" + user.id + "-" + UUID.randomUUID() + ".jpg";
                avatars.put(name, image);
                user.avatar = server.getPassportUrl() + name;
                StubServer.sendJson(exchange, 0, "ok", user.avatar);
            }
            return;
        }
        Map<String, String> p = StubServer.params(exchange);
        if (path.equals("/user/me")) {
            StubServer.sendJson(exchange, 0, "ok", accountJson(user));
        } else if (path.equals("/user/guest2user")) {
            String email = p.get("email");
            if (!user.guest) {
                StubServer.sendJson(exchange, 1, "该帐号不是游客帐号", null);
            } else if (email == null || !email.matches(EMAIL)) {
                StubServer.sendJson(exchange, 1, "邮箱格式错误", null);
            } else if (p.get("password") == null) {
                StubServer.sendJson(exchange, 1, "密码不能为空", null);
            } else if (findAccount(email) != null) {
                StubServer.sendJson(exchange, 1, "该邮箱已注册", null);
            } else {
                user.guest = false;
                user.username = email;
                user.email = email;
                user.password = p.get("password");
                StubServer.sendJson(exchange, 0, "ok", null);
            }
        } else if (path.equals("/user/my_apps")) {
            List<Object> games = new ArrayList<Object>();
            for (Map.Entry<String, Long> app : user.apps.entrySet()) {
                Map<String, Object> client = new LinkedHashMap<String, Object>();
                client.put("clientId", app.getKey());
                client.put("clientName", app.getKey());
                client.put("url", server.getPassportUrl() + "/strategy.html");
                client.put("clientLogo", server.getPassportUrl() + "/logo.png");
                Map<String, Object> game = new LinkedHashMap<String, Object>();
                game.put("client", client);
                game.put("time", app.getValue());
                games.add(game);
            }
            StubServer.sendJson(exchange, 0, "ok", games);
        } else if (path.equals("/user/upd_nickname")) {
            String nickname = p.get("nickname");
            if (nickname == null || nickname.trim().isEmpty()) {
                StubServer.sendJson(exchange, 1, "昵称不能为空", null);
            } else {
                user.nickname = nickname;
                StubServer.sendJson(exchange, 0, "ok", null);
            }
        } else if (path.equals("/user/change_pwd")) {
            String password = p.get("password");
            if (user.password == null || !user.password.equals(p.get("old_password"))) {
                StubServer.sendJson(exchange, 1, "原密码错误", null);
            } else if (password == null) {
                StubServer.sendJson(exchange, 1, "密码不能为空", null);
            } else {
                user.password = password;
                // No client id is passed, so my_apps is not touched, and the tokens issued before
                // the change keep working.
                StubServer.sendJson(exchange, 0, "ok", issueToken(user, null, user.ip));
            }
        } else if (path.equals("/user/send_bind_sms")) {
            String mobile = p.get("mobile");
            UserRecord owner = findAccount(mobile);
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                StubServer.sendJson(exchange, 1, "手机号格式错误", null);
            } else if (owner != null && owner != user) {
                StubServer.sendJson(exchange, 1, "该手机号已被绑定", null);
            } else {
                sendCode(mobile);
                StubServer.sendJson(exchange, 0, "验证码已发送", null);
            }
        } else if (path.equals("/user/bind_mobile")) {
            String mobile = p.get("mobile");
            if (!codeMatches(mobile, p.get("code"))) {
                StubServer.sendJson(exchange, 1, "验证码错误", null);
            } else {
                codes.remove(mobile);
                user.mobile = mobile;
                StubServer.sendJson(exchange, 0, "ok", null);
            }
        } else if (path.equals("/user/send_check_user_mobile_sms")) {
            if (user.mobile == null) {
                StubServer.sendJson(exchange, 1, "未绑定手机号", null);
            } else {
                sendCode(user.mobile);
                StubServer.sendJson(exchange, 0, "验证码已发送", null);
            }
        } else if (path.equals("/user/check_user_mobile_code")) {
            if (user.mobile == null || !codeMatches(user.mobile, p.get("code"))) {
                StubServer.sendJson(exchange, 1, "验证码错误", null);
            } else {
                codes.remove(user.mobile);
                StubServer.sendJson(exchange, 0, "ok", null);
            }
        } else {
            StubServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The client id of valid Basic credentials, or null. */
    private String checkClient(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = pair.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String clientId = pair.substring(0, colon);
        String secret = clients.get(clientId);
        return secret != null && secret.equals(pair.substring(colon + 1)) ? clientId : null;
    }

    private UserRecord newUser() {
        UserRecord user = new UserRecord(nextId++);
        users.add(user);
        return user;
    }

    /** Issues a new token; the AccessToken data (for a guest it also carries email). */
    private Map<String, Object> issueToken(UserRecord user, String clientId, String ip) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        user.ip = ip;
        if (clientId != null) {
            user.apps.put(clientId, System.currentTimeMillis());
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("access_token", token);
        data.put("token_type", "bearer");
        data.put("expires_in", 2592000);
        if (user.email != null) {
            data.put("email", user.email);
        }
        return data;
    }

    private Map<String, Object> accountJson(UserRecord user) {
        Map<String, Object> account = new LinkedHashMap<String, Object>();
        account.put("id", user.id);
        account.put("username", user.username);
        account.put("isGuest", user.guest);
        account.put("nickname", user.nickname != null ? user.nickname : user.username);
        account.put("avatar", user.avatar);
        account.put("email", user.email);
        account.put("emailVerified", "false");
        account.put("mobile", user.mobile);
        account.put("ip", user.ip);
        return account;
    }

    /** Puts a fresh 6-digit code in dest's outbox, in the SMS form the SDK's SMS reader knows. */
    private void sendCode(String dest) {
        // Each new code for dest replaces the earlier one. Only reset_pwd, bind_mobile and
        // check_user_mobile_code remove a code; check_code leaves it usable.
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(dest, code);
        List<String> messages = outbox.get(dest);
        if (messages == null) {
            messages = new ArrayList<String>();
            outbox.put(dest, messages);
        }
        messages.add("Stargame " + code + " 验证码");
    }

    private boolean codeMatches(String dest, String code) {
        return dest != null && code != null && code.equals(codes.get(dest));
    }

    /** The bytes of the multipart/form-data part named name, or null. */
    private static byte[] multipartFile(HttpExchange exchange, String name) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        // For example, "multipart/form-data; boundary=\"abc\"" gives abc. Each part is then read
        // from just after its delimiter and CRLF up to the next CRLF--abc.
        String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] body = StubServer.readBody(exchange);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"" + name + "\"")) {
                byte[] part = new byte[next - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, part, 0, part.length);
                return part;
            }
            start = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
