// Stand-in for the app's server: a small HTTP server on loopback (127.0.0.1, PORT, which the app's setting
// app_server_url points at) for the paths the app posts to. Users are its own small table keyed by phone; a phone it
// has not seen gets a new row. An SMS code is "sent" by printing it and keeping it for sentCode().
package com.duanjup.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalAppServer {
    public static final int PORT = 18765;
    private static final Map<String, JSONObject> USERS = new ConcurrentHashMap<>();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static HttpServer sServer;

    static {
        addUser("13800138000", "小明");
        addUser("13900139000", "小红");
    }

    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", LocalAppServer::handle);
        server.start();
        sServer = server;
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    /** The last code "sent" to the phone and not used yet, or null. */
    public static String sentCode(String phone) {
        return CODES.get(phone);
    }

    private static JSONObject addUser(String phone, String nickname) {
        JSONObject user = new JSONObject();
        user.put("userId", 1001 + USERS.size());
        user.put("phone", phone);
        user.put("nickname", nickname);
        USERS.put(phone, user);
        return user;
    }

    private static synchronized JSONObject user(String phone) {
        JSONObject user = USERS.get(phone);
        return user != null ? user : addUser(phone, "用户" + phone.substring(phone.length() - 4));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject body = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            answer = answer(exchange.getRequestURI().getPath(), body == null ? new JSONObject() : body);
        } catch (RuntimeException e) {
            answer = error(400, "请求格式错误");
        }
        if (answer == null) {
            status = 404;
            answer = error(404, "no such path");
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject answer(String path, JSONObject body) {
        switch (path) {
            case "/web/user/oneClickLogin": {
                String phone = phoneOfToken(body.getString("token"));
                return phone == null ? error(40101, "登录凭证无效") : ok(user(phone));
            }
            case "/web/user/sendSmsCode": {
                String phone = body.getString("phone");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return error(40001, "手机号格式不正确");
                }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                CODES.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                return ok(null);
            }
            case "/web/user/smsLogin": {
                String phone = body.getString("phone");
                String code = body.getString("code");
                if (phone == null || code == null || !CODES.remove(phone, code)) {
                    return error(40002, "验证码错误");
                }
                return ok(user(phone));
            }
            default:
                return null;
        }
    }

    /** The sign-in stand-in's tokens carry the device's number. */
    private static String phoneOfToken(String token) {
        if (token == null || !token.startsWith("gw-")) {
            return null;
        }
        try {
            String phone = new String(Base64.getUrlDecoder().decode(token.substring(3)), StandardCharsets.UTF_8);
            return phone.matches("1\\d{10}") ? phone : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static JSONObject ok(JSONObject data) {
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("msg", "success");
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private static JSONObject error(int code, String msg) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }
}
