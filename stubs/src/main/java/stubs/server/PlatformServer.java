// Stand-in for the platform's servers, which cannot be had here: orders and their status, the
// heartbeat, the statistics, the token upload, the pay notify, the error reports and the pages. It
// runs on this machine; with the system property yhsdk.server set to url(), every request of the
// SDK comes here. It keeps each request it receives, and the test's calls pay an order, refuse
// orders or notifies, or kick a user off.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class PlatformServer {
    private final HttpServer server;
    private final List<Received> received = new CopyOnWriteArrayList<>();
    /** Order id to status: 1 created, 2 paid. */
    private final Map<String, Integer> orders = new ConcurrentHashMap<>();
    private final Set<String> kicked = ConcurrentHashMap.newKeySet();
    private volatile boolean refuseOrders = false;
    private volatile boolean refuseNotifies = false;

    /** One request: its method, path, raw query and form fields. */
    public static class Received {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> form;

        Received(String method, String path, String query, Map<String, String> form) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
        }

        /** The Base64 payload of a statistics request, decoded. */
        public byte[] payload() {
            return Base64.getMimeDecoder().decode(decode(query));
        }
    }

    public PlatformServer() throws IOException {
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

    /** The requests received on this path so far. */
    public List<Received> received(String path) {
        List<Received> list = new ArrayList<>();
        for (Received request : received) {
            if (request.path.equals(path)) {
                list.add(request);
            }
        }
        return list;
    }

    /** Forgets the requests received so far. */
    public void clear() {
        received.clear();
    }

    public void pay(String orderId) {
        orders.put(orderId, 2);
    }

    public void refuseOrders(boolean refuse) {
        refuseOrders = refuse;
    }

    public void refuseNotifies(boolean refuse) {
        refuseNotifies = refuse;
    }

    public void kick(String uid) {
        kicked.add(uid);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = fields(body.isEmpty() ? query : body);
        received.add(new Received(exchange.getRequestMethod(), path, query, form));
        System.out.println("[PlatformServer] " + exchange.getRequestMethod() + " " + path);
        int status = 200;
        String reply;
        if (path.equals("/pay/order")) {
            reply = order(form);
        } else if (path.equals("/pay/status")) {
            reply = "{\"ret\":0,\"content\":{\"status\":" + orders.getOrDefault(form.get("orderId"), 0) + "}}";
        } else if (path.equals("/pay/notify")) {
            String orderId = form.containsKey("orderId") ? form.get("orderId") : form.get("order_id");
            if (refuseNotifies || orderId == null) {
                reply = "{\"ret\":1,\"code\":0,\"msg\":\"notify refused\"}";
            } else {
                orders.put(decode(orderId), 2);
                reply = "{\"ret\":0,\"code\":1,\"msg\":\"ok\"}";
            }
        } else if (path.equals("/heartbeat")) {
            status = kicked.contains(form.get("uid")) ? 403 : 200;
            reply = status == 403 ? "{\"ret\":1,\"msg\":\"kicked\"}" : "{\"ret\":0}";
        } else if (path.startsWith("/stat/") || path.startsWith("/sdk/") || path.endsWith("/uptoken") || path.equals("/err")) {
            reply = "{\"ret\":0,\"code\":1,\"msg\":\"ok\"}";
        } else if (path.startsWith("/pay/") || path.startsWith("/page/")) {
            reply = "<html><body><h3>" + path + "</h3></body></html>";
        } else {
            status = 404;
            reply = "{\"ret\":1,\"msg\":\"not found\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * A new order. The cashier (it sends payType) gets a pay page, or a pay-app link when the pay
     * app is installed (aliAppPay); a channel order gets the notify address.
     */
    private String order(Map<String, String> form) {
        if (refuseOrders || !form.containsKey("sign")) {
            return "{\"ret\":1,\"msg\":\"order refused\"}";
        }
        String orderId = "BN" + System.nanoTime();
        orders.put(orderId, 1);
        String url = url() + "/pay/notify";
        if ("Y".equals(form.get("aliAppPay"))) {
            url = "alipays://platformapi/startapp?order=" + orderId;
        } else if (form.containsKey("payType")) {
            url = url() + "/pay/page?order=" + orderId;
        }
        Map<String, Object> content = new HashMap<>();
        content.put("bnOrderId", orderId);
        content.put("url", url);
        return "{\"ret\":0,\"content\":" + new JSONObject(content) + "}";
    }

    private static Map<String, String> fields(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text == null) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** Percent-decoding that keeps '+', as in Base64 and in values percent-encoded twice. */
    private static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
