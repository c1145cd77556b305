// Stand-in for the shop API server: own code, written from the app's calls.
package shopstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The stand-in shop API server on 127.0.0.1: answers the app's paths (reached through the JVM's
 * http proxy setting, so request lines carry absolute URIs; only the path counts) and the WeChat
 * OAuth access_token call, with the envelope the app parses (Status, ResponseCode, Message, Data,
 * DataList). Tests also play billing and the SMS gateway through its public methods.
 */
public final class ShopServer {
    /** One API path: answers the response object for the request's parameters and session token. */
    private interface Route {
        Object answer(JSONObject params, String token);
    }

    private final HttpServer http;
    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();

    private ShopServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        route("User/SendCode", (p, t) -> {
            store.sendCode(p.getString("Mobile"));
            return ok(null);
        });
        route("User/MobileLogin", (p, t) -> ok(store.mobileLogin(p.getString("Mobile"), p.getString("Code"),
                p.getString("AccessToken"), p.getString("TokenOpenid"))));
        route("User/WechatLogin", (p, t) -> ok(store.wechatLogin(p.getString("AccessToken"), p.getString("TokenOpenid"))));
        route("sns/oauth2/access_token", (p, t) -> store.wxAccessToken(p.getString("code")));
        route("User/GetUserIndex", (p, t) -> ok(store.userIndex(store.user(t))));
        route("User/GetUserAddressList", (p, t) -> okList(store.user(t).addresses));
        route("User/EditUserAddress", (p, t) -> {
            store.editAddress(store.user(t), p);
            return ok(null);
        });
        route("User/GetAllThirdCity", (p, t) -> ok(store.regions()));
        route("User/GetUserIdCard", (p, t) -> okList(store.cards(store.user(t))));
        route("User/EditUserIdCard", (p, t) -> ok(store.editCard(store.user(t), p)));
        route("Commodity/GetCategoriesList", (p, t) -> okList(store.categories()));
        route("Commodity/GetAdvertisementInfo", (p, t) -> okList(store.banners(p.getString("categoryID"))));
        route("Commodity/GetAdvertisementThemes", (p, t) -> okList(store.themes(p.getString("AdvertisementInfoID"))));
        route("Commodity/SaleCommodity", (p, t) -> okList(store.goods(null, true, p)));
        route("Commodity/CommodityList", (p, t) -> okList(store.goods(p.getString("CategoryCode"), false, p)));
        route("Commodity/CommodityDetail", (p, t) -> ok(store.detail(p.getIntValue("commodityID"))));
        route("ShopCart/GetShopCartList", (p, t) -> ok(store.cartGroups(store.user(t))));
        route("ShopCart/GetCartCommodityAmount", (p, t) -> ok(store.cartCount(store.user(t))));
        route("ShopCart/ClearExpireCommodity", (p, t) -> {
            store.clearExpired(store.user(t));
            return ok(null);
        });
        route("ShopCart/OperationShopCart", (p, t) -> {
            Store.User u = store.user(t);
            try {
                store.cartOperation(u, p);
                return ok(null);
            } catch (Store.Fail f) {
                // The app reads a refused cart operation as Status true with a non-zero ResponseCode.
                return envelope(true, f.code, f.getMessage(), null, null);
            }
        });
        route("order/ConfirmOrder", (p, t) -> ok(store.confirm(store.user(t), p)));
        route("order/SubmitOrder", (p, t) -> ok(store.submit(store.user(t), p)));
        route("order/GetUserOrderList", (p, t) -> okList(store.orders(store.user(t), p)));
        route("order/GetOrderInfo", (p, t) -> ok(store.orderView(store.order(store.user(t), p.getString("OrderID")))));
        route("order/CancelOrder", (p, t) -> {
            store.cancel(store.user(t), p.getString("OrderID"));
            return ok(null);
        });
        route("order/OrderDelivery", (p, t) -> {
            store.confirmReceipt(store.user(t), p.getString("OrderID"));
            return ok(null);
        });
        route("order/GetLogisticsTrack", (p, t) -> ok(store.logistics(store.user(t), p.getString("orderID"))));
        route("order/WxPay", (p, t) -> ok(store.wxPay(store.user(t), p.getString("OrderID"))));
        route("order/AliPay", (p, t) -> ok(store.aliPay(store.user(t), p.getString("OrderID"))));
        route("System/SytemVersion", (p, t) -> ok(store.version));
        route("System/AddException", (p, t) -> {
            store.addException(p);
            return ok(null);
        });
    }

    /** Starts a server with the seed data on 127.0.0.1 (port 0 = any free port). */
    public static ShopServer start(int port) {
        try (InputStream in = ShopServer.class.getResourceAsStream("/shopstub/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("/shopstub/seed.json is not on the classpath");
            }
            Store store = new Store(JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8)));
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ShopServer server = new ShopServer(http, store);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- for tests: the SMS gateway, billing, the warehouse, and read-outs of the shop's state ----

    /** The SMS code last sent to a phone, or null. */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.lastCode(phone);
        }
    }

    /** Signs a phone in as a completed SMS login would (creating the user); answers the session token. */
    public String login(String phone) {
        synchronized (store) {
            return store.login(phone);
        }
    }

    /** Billing's notice that the order was paid: 100 -> 101. */
    public void markPaid(String orderId) {
        synchronized (store) {
            store.markPaid(orderId);
        }
    }

    /** The warehouse ships a paid order: -> 110, with a logistics track. */
    public void markShipped(String orderId) {
        synchronized (store) {
            store.markShipped(orderId);
        }
    }

    /** The cart lines of a session's user, in the form GetShopCartList lists them. */
    public List<Map<String, Object>> cart(String token) {
        synchronized (store) {
            return copy(store.lineViews(store.user(token).cart));
        }
    }

    /** The orders of a session's user, oldest first, in the form GetOrderInfo answers them. */
    public List<Map<String, Object>> orders(String token) {
        synchronized (store) {
            store.closeOverdue();
            List<Object> views = new ArrayList<>();
            for (Store.Order o : store.orders(store.user(token))) {
                views.add(store.orderView(o));
            }
            return copy(views);
        }
    }

    public List<Map<String, Object>> addresses(String token) {
        synchronized (store) {
            return copy(store.user(token).addresses);
        }
    }

    public List<Map<String, Object>> idCards(String token) {
        synchronized (store) {
            return copy(store.cards(store.user(token)));
        }
    }

    /** What System/AddException received last (with ReceiveTime), or null. */
    public Map<String, Object> lastException() {
        synchronized (store) {
            List<JSONObject> all = store.exceptions;
            return all.isEmpty() ? null : copy(all.subList(all.size() - 1, all.size())).get(0);
        }
    }

    /** The version System/SytemVersion answers from now on. */
    public void setVersion(String version, String url) {
        synchronized (store) {
            JSONObject v = new JSONObject(true);
            v.put("AppVersionCode", version);
            v.put("AppDownloadURL", url);
            v.put("AppVersionMemo", store.version.getString("AppVersionMemo"));
            store.version = v;
        }
    }

    /** Stock of a SKU (or of a single-SKU SPU). */
    public int stock(int commodityId) {
        synchronized (store) {
            return store.sku(commodityId).stock;
        }
    }

    public void setStock(int commodityId, int stock) {
        synchronized (store) {
            store.sku(commodityId).stock = stock;
        }
    }

    /** Puts the goods of a SKU (its whole SPU) on or off shelf. */
    public void setOnShelf(int commodityId, boolean onShelf) {
        synchronized (store) {
            store.sku(commodityId).spu.onShelf = onShelf;
        }
    }

    /** Starts the server on args[0] (default 8089) and prints its port. */
    public static void main(String[] args) {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("ShopServer listening on 127.0.0.1:" + server.port());
    }

    // ---- HTTP ----

    private void route(String path, Route route) {
        routes.put(path.toLowerCase(Locale.ROOT), route);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = String.valueOf(exchange.getRequestURI().getPath()).replaceAll("^/+|/+$", "");
        if (path.equalsIgnoreCase("helpCenter/index.html")) {
            // The help centre page that the "me" page's 帮助中心 opens (BuildConfig.HELP_URL).
            try (InputStream in = ShopServer.class.getResourceAsStream("/shopstub/help.html")) {
                send(exchange, 200, "text/html; charset=utf-8", readAll(in));
            }
            return;
        }
        Route route = routes.get(path.toLowerCase(Locale.ROOT));
        int code = 200;
        Object body;
        if (route == null) {
            code = 404;
            body = envelope(false, 1, "接口不存在：" + path, null, null);
        } else {
            try {
                JSONObject params = params(exchange);
                synchronized (store) {
                    store.closeOverdue();
                    body = route.answer(params, exchange.getRequestHeaders().getFirst("Agent-AppAuth"));
                }
            } catch (Store.Fail f) {
                body = envelope(false, f.code, f.getMessage(), null, null);
            } catch (NumberFormatException | JSONException e) {
                body = envelope(false, 1, "参数错误", null, null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = 500;
                body = envelope(false, 1, "服务器错误", null, null);
            }
        }
        byte[] bytes = JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(StandardCharsets.UTF_8);
        send(exchange, code, "application/json; charset=utf-8", bytes);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Query and body parameters, keys case-insensitive; the body is JSON or form-encoded by Content-Type. */
    private static JSONObject params(HttpExchange exchange) throws IOException {
        JSONObject params = new JSONObject(new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER));
        putForm(exchange.getRequestURI().getRawQuery(), params);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null ? type.contains("json") : body.startsWith("{")) {
            if (!body.isEmpty()) {
                params.putAll(JSON.parseObject(body));
            }
        } else {
            putForm(body, params);
        }
        return params;
    }

    private static void putForm(String form, JSONObject params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JSONObject ok(Object data) {
        return envelope(true, 0, "成功", data, null);
    }

    private static JSONObject okList(List<?> list) {
        return envelope(true, 0, "成功", null, list);
    }

    private static JSONObject envelope(boolean status, int code, String message, Object data, Object dataList) {
        JSONObject r = new JSONObject(true);
        r.put("Status", status);
        r.put("ResponseCode", code);
        r.put("Message", message);
        r.put("Data", data);
        r.put("DataList", dataList);
        return r;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> copy(List<?> list) {
        return (List<Map<String, Object>>) (List<?>) JSON.parseArray(
                JSON.toJSONString(list, SerializerFeature.DisableCircularReferenceDetect));
    }
}
