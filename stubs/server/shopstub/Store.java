// Stand-in for the shop API server: own code, written from the app's calls.
package shopstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * The stand-in shop's state and rules: goods (SPUs with SKUs) seeded from seed.json, users with SMS
 * and WeChat sign-in, sessions, addresses, ID cards, carts, orders with stock, pay deadline and
 * logistics. Not thread-safe: ShopServer calls it under one lock.
 */
final class Store {
    /** A refused request: the ResponseCode and the Message the app shows. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }

        Fail(String message) {
            this(1, message);
        }
    }

    static final class Spu {
        int id, warehouse, freight, seq, sold;
        String name, category;
        boolean onShelf, recommend;
        List<String> natures;
        final List<Sku> skus = new ArrayList<>();
    }

    static final class Sku {
        int id, stock;
        Spu spu;
        List<String> options;
        double price, market;

        String property() {
            return String.join(";", options);
        }
    }

    /** A cart line, or an order line (then price is the price paid). */
    static final class Line {
        final int id;
        final Sku sku;
        int amount;
        double price;

        Line(int id, Sku sku, int amount) {
            this.id = id;
            this.sku = sku;
            this.amount = amount;
            this.price = sku.price;
        }
    }

    static final class User {
        int id;
        String phone, nick, openid;
        final List<JSONObject> addresses = new ArrayList<>(), cards = new ArrayList<>();
        final List<Line> cart = new ArrayList<>();
    }

    static final class Order {
        String id, code, memo;
        User user;
        int status = 100;
        List<Line> lines;
        boolean crossBorder;
        double goods, freight, tax, total;
        JSONObject address;
        long submitted, payBy, paid, signed;
        String carrier, waybill;
        /** Logistics track, newest first: {TrackTime, LogisticsMemo}. */
        final List<JSONObject> track = new ArrayList<>();
    }

    static final long PAY_MINUTES = 30;
    private static final String[] STATUS_NAMES = {"100", "待付款", "101", "待发货", "103", "待发货", "105", "待发货",
            "110", "待收货", "112", "已完成", "199", "已取消"};

    private final JSONObject seed;
    private final String img;
    private final Map<Integer, Spu> spus = new LinkedHashMap<>();
    private final Map<Integer, Sku> skus = new HashMap<>();
    private final Map<Integer, JSONObject> warehouses = new HashMap<>();
    private final Map<String, Integer> natureIds = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Map<String, Long> codeValidUntil = new HashMap<>();
    private final Map<String, String> wxTokens = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    final List<JSONObject> exceptions = new ArrayList<>();
    JSONObject version;
    private final Random random = new SecureRandom();
    private int nextId = 1, orderSeq;
    private KeyPair aliKey;

    Store(JSONObject seed) {
        this.seed = seed;
        img = seed.getString("imageBase");
        version = seed.getJSONObject("version");
        for (JSONObject w : objects(seed.getJSONArray("warehouses"))) {
            warehouses.put(w.getInteger("WarehouseID"), w);
        }
        for (JSONObject g : objects(seed.getJSONArray("goods"))) {
            Spu p = new Spu();
            p.id = g.getIntValue("id");
            p.name = g.getString("name");
            p.category = g.getString("cat");
            p.warehouse = g.getIntValue("wh");
            p.freight = g.getIntValue("freight");
            p.onShelf = g.getIntValue("shelf") != 0;
            p.recommend = g.getBooleanValue("recommend");
            p.natures = g.getJSONArray("natures").toJavaList(String.class);
            p.seq = spus.size();
            for (String n : p.natures) {
                natureIds.putIfAbsent(n, 101 + natureIds.size());
            }
            for (JSONObject s : objects(g.getJSONArray("skus"))) {
                Sku k = new Sku();
                k.id = s.getIntValue("id");
                k.spu = p;
                k.options = s.getJSONArray("opts").toJavaList(String.class);
                k.price = s.getDoubleValue("price");
                k.market = s.getDoubleValue("market");
                k.stock = s.getIntValue("stock");
                p.skus.add(k);
                skus.put(k.id, k);
            }
            spus.put(p.id, p);
        }
        // Existing customers: their saved addresses, cards and cart (which may hold expired goods).
        for (JSONObject s : objects(seed.getJSONArray("users"))) {
            User u = newUser(s.getString("phone"));
            u.nick = s.getString("NikeName");
            u.openid = s.getString("openid");
            for (JSONObject a : objects(s.getJSONArray("addresses"))) {
                addAddress(u, a);
            }
            for (JSONObject c : objects(s.getJSONArray("cards"))) {
                addCard(u, c.getString("CardName"), c.getString("IDCard"));
            }
            for (Object o : s.getJSONArray("cart")) {
                JSONArray l = (JSONArray) o;
                u.cart.add(new Line(nextId++, skus.get(l.getIntValue(0)), l.getIntValue(1)));
            }
        }
    }

    // ---- sign-in and sessions ----

    void sendCode(String phone) {
        checkPhone(phone);
        String code = String.format("%06d", random.nextInt(1000000));
        sentCodes.put(phone, code);
        codeValidUntil.put(phone, now() + 5 * 60_000L);
        // The code is only printed to standard output and kept for lastCode; no text message
        // reaches the phone.
        System.out.println("[shopstub] SMS to " + phone + ": 验证码 " + code + "，5分钟内有效");
    }

    String lastCode(String phone) {
        return sentCodes.get(phone);
    }

    String mobileLogin(String phone, String code, String accessToken, String openid) {
        checkPhone(phone);
        if (empty(code)) {
            throw new Fail("请输入验证码");
        }
        Long validUntil = codeValidUntil.get(phone);
        if (validUntil == null || !code.trim().equals(sentCodes.get(phone))) {
            throw new Fail("验证码错误");
        }
        if (validUntil < now()) {
            throw new Fail("验证码已过期，请重新获取");
        }
        boolean bind = !empty(accessToken) && !empty(openid);
        if (bind) {
            checkWxToken(accessToken, openid);
            User other = byOpenid(openid);
            if (other != null && !other.phone.equals(phone)) {
                throw new Fail("该微信已绑定其他手机号");
            }
        }
        codeValidUntil.remove(phone);
        User u = byPhone(phone);
        if (u == null) {
            u = newUser(phone);
        }
        if (bind) {
            u.openid = openid;
        }
        return session(u);
    }

    /** WeChat sign-in: ResponseCode 3 asks the app to bind a phone first. */
    String wechatLogin(String accessToken, String openid) {
        if (empty(accessToken) || empty(openid)) {
            throw new Fail(0, "微信授权信息不完整");
        }
        checkWxToken(accessToken, openid);
        User u = byOpenid(openid);
        if (u == null) {
            throw new Fail(3, "请先绑定手机号");
        }
        return session(u);
    }

    /** The WeChat OAuth service: turns an authorisation code into an access token and openid. */
    JSONObject wxAccessToken(String code) {
        JSONObject r = new JSONObject(true);
        if (empty(code)) {
            r.put("errcode", 40029);
            r.put("errmsg", "invalid code");
            return r;
        }
        // Any non-empty code is accepted, and the openid is built from the code itself, so the
        // same code can be exchanged again and gives the same openid. WeChat's OAuth service takes
        // each code only once, lets it lapse after five minutes, and answers an openid tied to the
        // user rather than to the code.
        String token = "wxat-" + hex(16);
        wxTokens.put(token, "openid-" + code);
        r.put("access_token", token);
        r.put("expires_in", 7200);
        r.put("refresh_token", "wxrt-" + hex(16));
        r.put("openid", "openid-" + code);
        r.put("scope", "snsapi_userinfo");
        r.put("unionid", "unionid-" + code);
        return r;
    }

    private void checkWxToken(String accessToken, String openid) {
        // Only the token's pairing with its openid is checked. The expires_in of 7200 seconds
        // given out in wxAccessToken is never enforced, so a token stays good for the life of the
        // Store, whereas WeChat access tokens lapse after that time.
        if (!openid.equals(wxTokens.get(accessToken))) {
            throw new Fail(0, "微信授权已失效，请重新授权");
        }
    }

    /** The user of a session token; refuses a missing or unknown one. */
    User user(String token) {
        User u = token == null ? null : sessions.get(token);
        if (u == null) {
            throw new Fail("请先登录");
        }
        return u;
    }

    /** Signs a user in without the SMS step (for tests), creating it on first use. */
    String login(String phone) {
        User u = byPhone(phone);
        return session(u != null ? u : newUser(phone));
    }

    private String session(User u) {
        String token = hex(32);
        sessions.put(token, u);
        return token;
    }

    private User newUser(String phone) {
        User u = new User();
        u.id = nextId++;
        u.phone = phone;
        u.nick = "用户" + phone.substring(phone.length() - 4);
        users.add(u);
        return u;
    }

    private User byPhone(String phone) {
        for (User u : users) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private User byOpenid(String openid) {
        for (User u : users) {
            if (openid.equals(u.openid)) {
                return u;
            }
        }
        return null;
    }

    JSONObject userIndex(User u) {
        JSONObject r = new JSONObject(true);
        r.put("NikeName", u.nick);
        r.put("PhoneNO", u.phone);
        r.put("HeadImgUrl", img + "avatar/default.png");
        r.put("IsBindWeChat", u.openid != null);
        r.put("IsBindAli", false);
        r.put("DfkCount", countOrders(u, 100));
        r.put("DfhCount", countOrders(u, 101, 103, 105));
        r.put("DshCount", countOrders(u, 110));
        r.put("ShCount", 0);
        return r;
    }

    private int countOrders(User u, int... statuses) {
        int n = 0;
        for (Order o : orders) {
            for (int s : statuses) {
                n += o.user == u && o.status == s ? 1 : 0;
            }
        }
        return n;
    }

    // ---- addresses and ID cards ----

    /** OperateType 0 add, 1 edit, 2 delete, 3 set default. */
    void editAddress(User u, JSONObject p) {
        int op = p.getIntValue("OperateType");
        if (op == 0) {
            addAddress(u, p);
            return;
        }
        JSONObject a = find(u.addresses, "AddressID", p.getIntValue("AddressID"), "收货地址不存在");
        if (op == 1) {
            fillAddress(a, p);
            if (p.getBooleanValue("IsDefault")) {
                makeDefault(u.addresses, a);
            } else {
                a.put("IsDefault", false);
            }
        } else if (op == 2) {
            removeKeepingDefault(u.addresses, a);
        } else if (op == 3) {
            makeDefault(u.addresses, a);
        } else {
            throw new Fail("参数错误");
        }
    }

    private void addAddress(User u, JSONObject p) {
        JSONObject a = new JSONObject(true);
        a.put("AddressID", nextId++);
        a.put("UserID", u.id);
        a.put("Status", true);
        a.put("CreateTime", time(now()));
        a.put("IsDefault", false);
        fillAddress(a, p);
        u.addresses.add(a);
        if (u.addresses.size() == 1 || p.getBooleanValue("IsDefault")) {
            makeDefault(u.addresses, a);
        }
    }

    private void fillAddress(JSONObject a, JSONObject p) {
        for (String k : new String[]{"ReceiveName", "Mobile", "Province", "City", "Address"}) {
            if (empty(p.getString(k))) {
                throw new Fail("请填写完整的收货信息");
            }
        }
        checkPhone(p.getString("Mobile"));
        for (String k : new String[]{"ReceiveName", "Mobile", "Province", "City", "Distrinct", "Street", "Address"}) {
            a.put(k, p.getString(k) == null ? "" : p.getString(k).trim());
        }
        a.put("Sex", p.getBooleanValue("Sex"));
        a.put("LastUpdateTime", time(now()));
    }

    List<JSONObject> cards(User u) {
        return u.cards;
    }

    /** operaType 0 add (CardID -1), 1 edit, 2 delete, 3 set default; answers the card's id. */
    int editCard(User u, JSONObject p) {
        int op = p.getIntValue("operaType");
        if (op == 0) {
            return addCard(u, p.getString("CardName"), p.getString("IDCard"));
        }
        JSONObject c = find(u.cards, "CardID", p.getIntValue("CardID"), "身份证信息不存在");
        if (op == 1) {
            fillCard(u, c, p.getString("CardName"), p.getString("IDCard"));
        } else if (op == 2) {
            removeKeepingDefault(u.cards, c);
        } else if (op == 3) {
            makeDefault(u.cards, c);
        } else {
            throw new Fail("参数错误");
        }
        return c.getIntValue("CardID");
    }

    private int addCard(User u, String name, String number) {
        JSONObject c = new JSONObject(true);
        c.put("CardID", nextId++);
        c.put("UserID", u.id);
        c.put("Status", true);
        c.put("IsDefault", false);
        fillCard(u, c, name, number);
        u.cards.add(c);
        if (u.cards.size() == 1) {
            makeDefault(u.cards, c);
        }
        return c.getIntValue("CardID");
    }

    private void fillCard(User u, JSONObject c, String name, String number) {
        if (empty(name)) {
            throw new Fail("请输入身份证姓名");
        }
        if (number == null || !number.trim().matches("\\d{17}[\\dXx]")) {
            throw new Fail("身份证号码格式不正确");
        }
        number = number.trim().toUpperCase(Locale.ROOT);
        for (JSONObject x : u.cards) {
            if (x != c && number.equals(x.getString("IDCard"))) {
                throw new Fail("该身份证已添加");
            }
        }
        c.put("CardName", name.trim());
        c.put("IDCard", number);
        c.put("EncrypIDCard", number.substring(0, 4) + "**********" + number.substring(14));
    }

    private static void makeDefault(List<JSONObject> list, JSONObject chosen) {
        for (JSONObject x : list) {
            x.put("IsDefault", x == chosen);
        }
    }

    /** Removes an entry; when it was the default, the first one left becomes the default. */
    private static void removeKeepingDefault(List<JSONObject> list, JSONObject x) {
        list.remove(x);
        if (x.getBooleanValue("IsDefault") && !list.isEmpty()) {
            makeDefault(list, list.get(0));
        }
    }

    private static JSONObject defaultOf(List<JSONObject> list) {
        for (JSONObject x : list) {
            if (x.getBooleanValue("IsDefault")) {
                return x;
            }
        }
        return null;
    }

    private static JSONObject find(List<JSONObject> list, String key, int id, String missing) {
        for (JSONObject x : list) {
            if (x.getIntValue(key) == id) {
                return x;
            }
        }
        throw new Fail(missing);
    }

    JSONArray regions() {
        return seed.getJSONArray("regions");
    }

    // ---- goods ----

    JSONArray categories() {
        return seed.getJSONArray("categories");
    }

    /** Goods on shelf of a category (all if none) or the recommended ones, sorted and paged. */
    List<JSONObject> goods(String category, boolean recommended, JSONObject p) {
        List<Spu> list = new ArrayList<>();
        for (Spu s : spus.values()) {
            if (s.onShelf && (!recommended || s.recommend) && (empty(category) || category.equals(s.category))) {
                list.add(s);
            }
        }
        Comparator<Spu> order;
        switch (p.getIntValue("SortOrder")) {
            case 1:
            case 2:
                order = (a, b) -> b.id - a.id;
                break;
            case 3:
                order = (a, b) -> b.sold - a.sold;
                break;
            case 4:
                order = Comparator.comparingDouble(s -> shown(s).price);
                break;
            case 5:
                order = (a, b) -> Double.compare(shown(b).price, shown(a).price);
                break;
            default:
                order = Comparator.comparingInt(s -> s.seq);
        }
        list.sort(order);
        List<JSONObject> r = new ArrayList<>();
        for (Spu s : page(list, p)) {
            Sku k = shown(s);
            JSONObject g = new JSONObject(true);
            g.put("CommodityID", k.id);
            g.put("SpuCode", "SPU" + s.id);
            g.put("SpuName", s.name);
            g.put("Thumb", thumb(s));
            g.put("Property", k.property());
            g.put("RecommendSalePrice", k.price);
            g.put("MarketPrice", k.market);
            g.put("WarehouseNatureID", nature(s));
            r.add(g);
        }
        return r;
    }

    /** The SKU a list shows for a SPU: the first one in stock, else the first. */
    private static Sku shown(Spu s) {
        for (Sku k : s.skus) {
            if (k.stock > 0) {
                return k;
            }
        }
        return s.skus.get(0);
    }

    /** The SPU of a SKU or SPU id, with every SKU; the SPU-level fields describe the preselected SKU. */
    JSONObject detail(int id) {
        Sku chosen = skus.get(id);
        Spu s = chosen != null ? chosen.spu : spus.get(id);
        if (s == null) {
            throw new Fail("商品不存在");
        }
        if (chosen == null) {
            chosen = shown(s);
        }
        JSONObject r = new JSONObject(true);
        r.put("SPUID", s.id);
        r.put("CommodityID", chosen.id);
        r.put("CommodityName", s.name);
        r.put("Property", chosen.property());
        r.put("Thumb", thumb(s));
        r.put("RollingPhotos", photos(s));
        r.put("Context", context(s));
        r.put("StockAmount", chosen.stock);
        r.put("IsUpShelf", s.onShelf ? 1 : 0);
        r.put("MarketPrice", chosen.market);
        r.put("PurchasingPriceApp", chosen.price);
        r.put("Freight", s.freight);
        r.put("MinBuyAmont", 1);
        r.put("WarehouseID", s.warehouse);
        r.put("WareHouseName", warehouse(s).getString("WarehouseName"));
        JSONArray natures = new JSONArray();
        for (int i = 0; i < s.natures.size(); i++) {
            JSONObject n = new JSONObject(true);
            n.put("NatureID", natureIds.get(s.natures.get(i)));
            n.put("NatureName", s.natures.get(i));
            n.put("ShowSort", i + 1);
            JSONArray options = new JSONArray();
            for (String v : optionValues(s, i)) {
                JSONObject o = natureOption(s, i, v);
                o.put("CommodityID", s.id);
                o.put("status", 0);
                options.add(o);
            }
            n.put("NatureOptions", options);
            natures.add(n);
        }
        r.put("SpuNature", natures);
        JSONArray list = new JSONArray();
        for (Sku k : s.skus) {
            JSONObject g = new JSONObject(true);
            g.put("SPUID", s.id);
            g.put("CommodityID", k.id);
            g.put("ShopkeeperCommodityID", k.id);
            g.put("CommodityName", s.name);
            g.put("Property", k.property());
            g.put("NatureDetails", k.property());
            g.put("RecommendSalePrice", k.price);
            g.put("MarketPrice", k.market);
            g.put("IsShop", true);
            g.put("IsUpShelf", s.onShelf);
            g.put("StockAmount", k.stock);
            g.put("MinBuyAmont", 1);
            g.put("Freight", s.freight);
            g.put("Thumb", thumb(s));
            g.put("RollingPhotos", photos(s));
            g.put("Context", context(s));
            g.put("WareHouseName", warehouse(s).getString("WarehouseName"));
            JSONArray detail = new JSONArray();
            for (int i = 0; i < s.natures.size(); i++) {
                JSONObject d = natureOption(s, i, k.options.get(i));
                d.put("CommodityID", k.id);
                detail.add(d);
            }
            g.put("NatureDetail", detail);
            list.add(g);
        }
        r.put("RespGoodsNature", list);
        return r;
    }

    private JSONObject natureOption(Spu s, int nature, String value) {
        List<String> values = optionValues(s, nature);
        JSONObject o = new JSONObject(true);
        o.put("NatureOptionID", s.id * 100 + nature * 10 + values.indexOf(value));
        o.put("ShowSort", values.indexOf(value) + 1);
        o.put("NatureID", natureIds.get(s.natures.get(nature)));
        o.put("NatureName", s.natures.get(nature));
        o.put("OptionValue", value);
        return o;
    }

    private static List<String> optionValues(Spu s, int nature) {
        LinkedHashSet<String> values = new LinkedHashSet<>();
        for (Sku k : s.skus) {
            values.add(k.options.get(nature));
        }
        return new ArrayList<>(values);
    }

    /** Banners of a category running today. */
    List<JSONObject> banners(String categoryId) {
        JSONArray all = seed.getJSONObject("banners").getJSONArray(categoryId == null ? "" : categoryId.trim());
        List<JSONObject> r = new ArrayList<>();
        String today = time(now()).substring(0, 10);
        for (JSONObject b : objects(all)) {
            if (b.getString("BeginTime").compareTo(today) <= 0 && today.compareTo(b.getString("EndTime")) <= 0) {
                JSONObject v = b.clone();
                v.put("ActiveImg", img + b.getString("ActiveImg"));
                v.put("InfoPlace", 1);
                v.put("InfoPlaceName", "首页Banner");
                v.put("Status", true);
                v.put("Sort", r.size() + 1);
                r.add(v);
            }
        }
        return r;
    }

    /** The goods of a theme pavilion (a type-4 banner). */
    List<JSONObject> themes(String advertisementId) {
        JSONArray items = advertisementId == null ? null : seed.getJSONObject("themes").getJSONArray(advertisementId);
        if (items == null) {
            throw new Fail("活动不存在");
        }
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject t : objects(items)) {
            Sku k = skus.get(t.getIntValue("CommodityID"));
            JSONObject v = new JSONObject(true);
            v.put("AdvertisementThemeID", advertisementId);
            v.put("ThemePublicID", String.valueOf(k.id));
            v.put("SpuName", k.spu.name);
            v.put("CommodityName", k.spu.name);
            v.put("SkuKey", k.property());
            v.put("SpuCode", "SPU" + k.spu.id);
            v.put("ArrayType", t.getIntValue("ArrayType"));
            v.put("ThemeImg", img + t.getString("ThemeImg"));
            v.put("AvctivePrice", k.price);
            v.put("DefaultRecommendSalePrice", k.market);
            v.put("AvctiveCount", k.stock);
            v.put("Sort", r.size() + 1);
            r.add(v);
        }
        return r;
    }

    /** A SKU by its id, or the only SKU of a single-SKU SPU id. */
    private Sku findSku(int id) {
        Sku k = skus.get(id);
        Spu s = spus.get(id);
        return k != null ? k : s != null && s.skus.size() == 1 ? s.skus.get(0) : null;
    }

    Sku sku(int id) {
        Sku k = findSku(id);
        if (k == null) {
            throw new IllegalArgumentException("no commodity " + id);
        }
        return k;
    }

    // ---- cart ----

    private static boolean valid(Sku k) {
        return k.spu.onShelf && k.stock > 0;
    }

    /** Valid lines grouped by warehouse (IsExpire 1), then one group of expired lines (IsExpire 0). */
    List<JSONObject> cartGroups(User u) {
        Map<Integer, JSONObject> groups = new LinkedHashMap<>();
        JSONArray expired = new JSONArray();
        for (Line l : u.cart) {
            if (!valid(l.sku)) {
                expired.add(lineView(l));
                continue;
            }
            JSONObject g = groups.computeIfAbsent(l.sku.spu.warehouse, w -> {
                JSONObject x = new JSONObject(true);
                x.put("id", String.valueOf(w));
                x.put("WarehouseID", w);
                x.put("WarehouseName", warehouses.get(w).getString("WarehouseName"));
                x.put("WarehouseNatureID", warehouses.get(w).getIntValue("WarehouseNatureID"));
                x.put("IsExpire", 1);
                x.put("CommodityList", new JSONArray());
                return x;
            });
            g.getJSONArray("CommodityList").add(lineView(l));
        }
        List<JSONObject> r = new ArrayList<>(groups.values());
        if (!expired.isEmpty()) {
            JSONObject x = new JSONObject(true);
            x.put("id", "expired");
            x.put("WarehouseID", 0);
            x.put("WarehouseName", "失效商品");
            x.put("WarehouseNatureID", 0);
            x.put("IsExpire", 0);
            x.put("CommodityList", expired);
            r.add(x);
        }
        return r;
    }

    JSONObject lineView(Line l) {
        Spu s = l.sku.spu;
        JSONObject v = new JSONObject(true);
        v.put("CartID", l.id);
        v.put("CommodityID", l.sku.id);
        v.put("GoodsName", s.name);
        v.put("Property", l.sku.property());
        v.put("Amount", l.amount);
        v.put("RecommendSalePrice", l.sku.price);
        v.put("GoodsThumb", thumb(s));
        v.put("IsUpShelf", s.onShelf);
        v.put("StockAmount", l.sku.stock);
        v.put("Status", valid(l.sku));
        v.put("Type", 1);
        v.put("WarehouseID", s.warehouse);
        v.put("WarehouseName", warehouse(s).getString("WarehouseName"));
        v.put("WarehouseNatureID", nature(s));
        return v;
    }

    /** Pieces in the cart (the badge). */
    int cartCount(User u) {
        int n = 0;
        for (Line l : u.cart) {
            n += l.amount;
        }
        return n;
    }

    void clearExpired(User u) {
        u.cart.removeIf(l -> !valid(l.sku));
    }

    /**
     * Without CartID: Type 1 adds Amount of CommodityID (merging into its line). With CartID: Type 1
     * adds Amount, -1 takes Amount off, 0 deletes the line. Fail codes: 1 refused, 2 goods invalid,
     * 3 stock insufficient.
     */
    void cartOperation(User u, JSONObject p) {
        int type = p.getIntValue("Type"), amount = p.getIntValue("Amount"), cartId = p.getIntValue("CartID");
        Line line = null;
        if (cartId == 0) {
            if (type != 1 || amount < 1) {
                throw new Fail("参数错误");
            }
            Sku k = findSku(p.getIntValue("CommodityID"));
            if (k == null || !k.spu.onShelf) {
                throw new Fail(2, "商品已经失效");
            }
            for (Line l : u.cart) {
                line = l.sku == k ? l : line;
            }
            if ((line == null ? 0 : line.amount) + amount > k.stock) {
                throw new Fail(3, "商品库存不足");
            }
            if (line == null) {
                u.cart.add(new Line(nextId++, k, amount));
            } else {
                line.amount += amount;
            }
            return;
        }
        for (Line l : u.cart) {
            line = l.id == cartId ? l : line;
        }
        if (line == null) {
            throw new Fail("购物车中没有该商品");
        }
        if (type == 0) {
            u.cart.remove(line);
            return;
        }
        if (type != 1 && type != -1 || amount < 0) {
            throw new Fail("参数错误");
        }
        int n = line.amount + type * amount;
        if (n < 1) {
            throw new Fail("商品数量不能少于1件");
        }
        if (type == 1 && amount > 0) {
            if (!line.sku.spu.onShelf) {
                throw new Fail(2, "商品已经失效");
            }
            if (n > line.sku.stock) {
                throw new Fail(3, "商品库存不足");
            }
        }
        line.amount = n;
    }

    // ---- orders ----

    /** Order preview: lines, totals and the default address and ID card. */
    JSONObject confirm(User u, JSONObject p) {
        Order o = draft(u, p, "ShopCartIds");
        JSONObject r = new JSONObject(true);
        r.put("ShoppingCarts", lineViews(o.lines));
        r.put("ItemTotalPrice", o.goods);
        r.put("FreightFee", o.freight);
        r.put("TaxTotalPrice", o.tax);
        r.put("TotalPrice", o.total);
        r.put("WarehouseNatureID", nature(o.lines.get(0).sku.spu));
        r.put("UserAddress", defaultOf(u.addresses));
        r.put("UserIdCard", defaultOf(u.cards));
        return r;
    }

    /** Creates an unpaid order, takes the stock and the cart lines; answers the OrderID. */
    String submit(User u, JSONObject p) {
        Order o = draft(u, p, "CartIDs");
        JSONObject a = find(u.addresses, "AddressID", p.getIntValue("AddressID"), "请选择收货地址");
        if (o.crossBorder) {
            find(u.cards, "CardID", p.getIntValue("CardID"), "跨境商品需要填写身份证信息");
        }
        o.address = new JSONObject(true);
        o.address.put("Consignee", a.getString("ReceiveName"));
        o.address.put("ConsigneePhone", a.getString("Mobile"));
        o.address.put("Province", a.getString("Province"));
        o.address.put("City", a.getString("City"));
        o.address.put("District", a.getString("Distrinct"));
        o.address.put("Street", a.getString("Street"));
        o.address.put("ConsigneeAddress", a.getString("Address"));
        o.memo = p.getString("Memo") == null ? "" : p.getString("Memo").trim();
        o.submitted = now();
        o.payBy = o.submitted + PAY_MINUTES * 60_000L;
        o.id = "B" + (100000000 + ++orderSeq);
        o.code = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.submitted)) + String.format("%04d", orderSeq);
        List<Line> taken = new ArrayList<>();
        for (Line l : o.lines) {
            l.sku.stock -= l.amount;
            l.sku.spu.sold += l.amount;
            taken.add(new Line(l.id, l.sku, l.amount));
        }
        u.cart.removeAll(o.lines);
        o.lines = taken;
        orders.add(o);
        return o.id;
    }

    /** The lines (cart ids under cartKey, or CommodityID + Amout) checked, with totals. */
    private Order draft(User u, JSONObject p, String cartKey) {
        Order o = new Order();
        o.user = u;
        o.lines = new ArrayList<>();
        if (p.containsKey(cartKey)) {
            for (String id : p.getString(cartKey).split(",")) {
                if (id.trim().isEmpty()) {
                    continue;
                }
                Line found = null;
                for (Line l : u.cart) {
                    found = l.id == Integer.parseInt(id.trim()) ? l : found;
                }
                if (found == null) {
                    throw new Fail("购物车中没有该商品");
                }
                if (!o.lines.contains(found)) {
                    o.lines.add(found);
                }
            }
        } else if (p.getIntValue("CommodityID") != 0) {
            Sku k = findSku(p.getIntValue("CommodityID"));
            if (k == null) {
                throw new Fail(2, "商品已经失效");
            }
            o.lines.add(new Line(0, k, p.getIntValue("Amout")));
        }
        if (o.lines.isEmpty()) {
            throw new Fail("请选择要结算的商品");
        }
        for (Line l : o.lines) {
            if (!l.sku.spu.onShelf) {
                throw new Fail(2, l.sku.spu.name + " 已下架");
            }
            if (l.amount < 1) {
                throw new Fail("商品数量不正确");
            }
            if (l.amount > l.sku.stock) {
                throw new Fail(3, l.sku.spu.name + " 库存不足");
            }
            boolean cross = nature(l.sku.spu) == 1;
            if (l != o.lines.get(0) && cross != o.crossBorder) {
                throw new Fail("跨境商品需与其他商品分开结算");
            }
            o.crossBorder = cross;
            o.goods += l.sku.price * l.amount;
            o.freight = Math.max(o.freight, l.sku.spu.freight);
        }
        o.goods = round(o.goods);
        o.tax = o.crossBorder ? round(o.goods * seed.getDoubleValue("taxRate")) : 0;
        o.total = round(o.goods + o.freight + o.tax);
        return o;
    }

    /** Closes unpaid orders past their pay deadline and puts their stock back. */
    void closeOverdue() {
        for (Order o : orders) {
            if (o.status == 100 && now() > o.payBy) {
                close(o);
            }
        }
    }

    private static void close(Order o) {
        o.status = 199;
        for (Line l : o.lines) {
            l.sku.stock += l.amount;
            l.sku.spu.sold -= l.amount;
        }
    }

    /** operaType 0 awaiting payment, 1 all, 2 awaiting shipment, 3 in transit, 4 completed; newest first. */
    List<JSONObject> orders(User u, JSONObject p) {
        int type = p.getIntValue("operaType");
        if (type < 0 || type > 4) {
            throw new Fail("参数错误");
        }
        String keyword = p.getString("KeyWord") == null ? "" : p.getString("KeyWord").trim();
        List<Order> list = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            int s = o.status;
            boolean inTab = type == 1 || type == 0 && s == 100 || type == 2 && (s == 101 || s == 103 || s == 105)
                    || type == 3 && s == 110 || type == 4 && s == 112;
            boolean matches = keyword.isEmpty() || o.id.contains(keyword) || o.code.contains(keyword);
            for (Line l : o.lines) {
                matches |= l.sku.spu.name.contains(keyword);
            }
            if (o.user == u && inTab && matches) {
                list.add(o);
            }
        }
        List<JSONObject> r = new ArrayList<>();
        for (Order o : page(list, p)) {
            r.add(orderView(o));
        }
        return r;
    }

    Order order(User u, String id) {
        for (Order o : orders) {
            if (o.id.equals(id) && (u == null || o.user == u)) {
                return o;
            }
        }
        if (u == null) {
            throw new IllegalArgumentException("no order " + id);
        }
        throw new Fail("订单不存在");
    }

    List<Order> orders(User u) {
        List<Order> r = new ArrayList<>();
        for (Order o : orders) {
            if (o.user == u) {
                r.add(o);
            }
        }
        return r;
    }

    JSONObject orderView(Order o) {
        JSONObject r = new JSONObject(true);
        r.put("OrderID", o.id);
        r.put("SaleOrderCode", o.code);
        r.put("UserID", o.user.id);
        r.put("OrderStatus", o.status);
        r.put("OrderStatusName", statusName(o.status));
        r.put("IsRefund", 0);
        r.put("IsRefundName", "");
        r.put("IsPayment", o.paid != 0);
        r.put("CreateTime", time(o.submitted));
        r.put("SubmitTime", time(o.submitted));
        r.put("EndPayTime", time(o.payBy));
        r.put("NowTime", time(now()));
        r.put("PayTime", time(o.paid));
        r.put("ConfirmSignTime", time(o.signed));
        int pieces = 0;
        LinkedHashSet<String> houses = new LinkedHashSet<>();
        JSONArray goods = new JSONArray();
        for (Line l : o.lines) {
            pieces += l.amount;
            houses.add(warehouse(l.sku.spu).getString("WarehouseName"));
            JSONObject g = new JSONObject(true);
            g.put("OrderID", o.id);
            g.put("CommodityID", l.sku.id);
            g.put("CommodityName", l.sku.spu.name);
            g.put("Property", l.sku.property());
            g.put("Amount", l.amount);
            g.put("SingleSalePrice", l.price);
            g.put("SingleTotalSalesPrice", round(l.price * l.amount));
            g.put("Thumb", thumb(l.sku.spu));
            goods.add(g);
        }
        r.put("TotalAmount", pieces);
        r.put("TotalSalePrice", o.goods);
        r.put("Freight", o.freight);
        r.put("TaxRateFee", o.tax);
        r.put("TotalPayPrice", o.total);
        r.putAll(o.address);
        r.put("CustomMemo", o.memo);
        r.put("WareHouseName", String.join("、", houses));
        r.put("orderCommdity", goods);
        return r;
    }

    private static String statusName(int status) {
        for (int i = 0; i < STATUS_NAMES.length; i += 2) {
            if (STATUS_NAMES[i].equals(String.valueOf(status))) {
                return STATUS_NAMES[i + 1];
            }
        }
        return "";
    }

    /** Cancels an order not shipped yet (100/101/103/105 -> 199); the stock goes back. */
    void cancel(User u, String id) {
        Order o = order(u, id);
        if (o.status != 100 && o.status != 101 && o.status != 103 && o.status != 105) {
            throw new Fail("当前订单状态不能取消");
        }
        close(o);
    }

    /** Confirms receipt of a shipped order (110 -> 112). */
    void confirmReceipt(User u, String id) {
        Order o = order(u, id);
        if (o.status != 110) {
            throw new Fail("订单尚未发货，不能确认收货");
        }
        o.status = 112;
        o.signed = now();
        track(o, "您已确认收货，感谢您的购买");
    }

    JSONObject logistics(User u, String id) {
        Order o = order(u, id);
        if (o.carrier == null) {
            throw new Fail("订单尚未发货，暂无物流信息");
        }
        JSONObject r = new JSONObject(true);
        r.put("TransCompanyID", 1);
        r.put("TransCompanyName", o.carrier);
        r.put("CarryCode", o.waybill);
        r.put("SelfLifting", "");
        r.put("Thumb", thumb(o.lines.get(0).sku.spu));
        JSONArray list = new JSONArray();
        for (int i = 0; i < o.track.size(); i++) {
            JSONObject t = o.track.get(i).clone();
            t.put("TransCompanyCode", "SF");
            t.put("CarryCode", o.waybill);
            t.put("status", i == 0 ? 0 : i == o.track.size() - 1 ? 2 : 1);
            list.add(t);
        }
        r.put("LogisticsTrackList", list);
        return r;
    }

    /** Billing's notice that an awaiting order was paid (100 -> 101). */
    void markPaid(String id) {
        closeOverdue();
        Order o = order(null, id);
        if (o.status != 100) {
            throw new IllegalStateException("order " + id + " is not awaiting payment: " + o.status);
        }
        o.status = 101;
        o.paid = now();
    }

    /** The warehouse ships a paid order (-> 110) with a carrier's track. */
    void markShipped(String id) {
        Order o = order(null, id);
        if (o.status != 101 && o.status != 103 && o.status != 105) {
            throw new IllegalStateException("order " + id + " is not awaiting shipment: " + o.status);
        }
        o.status = 110;
        o.carrier = "顺丰速运";
        o.waybill = "SF" + (1000000000L + random.nextInt(900000000));
        track(o, "【" + warehouse(o.lines.get(0).sku.spu).getString("WarehouseName") + "】您的订单已出库");
        track(o, "【顺丰速运】快递员已揽件，运单号 " + o.waybill);
    }

    private static void track(Order o, String memo) {
        JSONObject t = new JSONObject(true);
        t.put("TrackTime", time(now()));
        t.put("LogisticsMemo", memo);
        o.track.add(0, t);
    }

    // ---- pay (billing: the order stays unpaid until markPaid) ----

    private Order payable(User u, String id) {
        Order o = order(u, id);
        if (o.status != 100) {
            throw new Fail(o.status == 199 ? "订单已取消" : "订单已支付");
        }
        return o;
    }

    /** WeChat app-pay parameters for an unpaid order, signed (MD5) for package Sign=WXPay. */
    JSONObject wxPay(User u, String id) {
        Order o = payable(u, id);
        JSONObject pay = seed.getJSONObject("pay");
        Map<String, String> f = new TreeMap<>();
        f.put("appid", pay.getString("wxAppId"));
        f.put("partnerid", pay.getString("wxMchId"));
        // The prepayid is put together locally from the time, random hex and the order id. In
        // WeChat Pay a prepay id is issued by WeChat in answer to the unified order request, not
        // made by the merchant.
        f.put("prepayid", "wx" + new SimpleDateFormat("ddHHmmss").format(new Date()) + hex(10) + o.id);
        f.put("package", "Sign=WXPay");
        f.put("noncestr", hex(16));
        f.put("timestamp", String.valueOf(now() / 1000));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        text.append("key=").append(pay.getString("wxKey"));
        JSONObject r = new JSONObject(true);
        r.put("appid", f.get("appid"));
        r.put("partnerId", f.get("partnerid"));
        r.put("prepayId", f.get("prepayid"));
        r.put("package", "Sign=WXPay");
        r.put("nonceStr", f.get("noncestr"));
        r.put("timeStamp", f.get("timestamp"));
        r.put("sign", md5(text.toString()).toUpperCase(Locale.ROOT));
        return r;
    }

    /** The Alipay app-pay order string for an unpaid order, signed RSA2. */
    String aliPay(User u, String id) {
        Order o = payable(u, id);
        JSONObject biz = new JSONObject(true);
        biz.put("out_trade_no", o.id);
        biz.put("total_amount", String.format("%.2f", o.total));
        biz.put("subject", o.lines.get(0).sku.spu.name + (o.lines.size() > 1 ? "等" + o.lines.size() + "件商品" : ""));
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        biz.put("timeout_express", Math.max(1, (o.payBy - now()) / 60_000L) + "m");
        Map<String, String> f = new TreeMap<>();
        f.put("app_id", seed.getJSONObject("pay").getString("aliAppId"));
        f.put("biz_content", biz.toJSONString());
        f.put("charset", "utf-8");
        f.put("method", "alipay.trade.app.pay");
        f.put("notify_url", "http://api.mall.example/order/AliPayNotify");
        f.put("sign_type", "RSA2");
        f.put("timestamp", time(now()));
        f.put("version", "1.0");
        StringBuilder text = new StringBuilder(), query = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : f.entrySet()) {
                text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
                query.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
            }
            // The RSA key pair is generated on the first call and held only in memory. Alipay's
            // gateway checks the sign against the public key registered for the app, which this
            // fresh key does not match.
            if (aliKey == null) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048);
                aliKey = g.generateKeyPair();
            }
            Signature rsa = Signature.getInstance("SHA256withRSA");
            rsa.initSign(aliKey.getPrivate());
            rsa.update(text.toString().getBytes(StandardCharsets.UTF_8));
            String sign = Base64.getEncoder().encodeToString(rsa.sign());
            return query.append("sign=").append(URLEncoder.encode(sign, "UTF-8")).toString();
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- system ----

    void addException(JSONObject p) {
        if (empty(p.getString("ExceptionTxt"))) {
            throw new Fail("参数错误");
        }
        JSONObject e = new JSONObject(true);
        e.putAll(p);
        e.put("ReceiveTime", time(now()));
        exceptions.add(e);
    }

    // ---- helpers ----

    private JSONObject warehouse(Spu s) {
        return warehouses.get(s.warehouse);
    }

    private int nature(Spu s) {
        return warehouse(s).getIntValue("WarehouseNatureID");
    }

    private String thumb(Spu s) {
        return img + "goods/" + s.id + ".jpg";
    }

    private String photos(Spu s) {
        return img + "goods/" + s.id + "_1.jpg," + img + "goods/" + s.id + "_2.jpg," + img + "goods/" + s.id + "_3.jpg";
    }

    private String context(Spu s) {
        return "<p>" + s.name + "</p><img src=\"" + img + "goods/" + s.id + "_detail.jpg\"/>";
    }

    /** PageIndex from 1, PageSize (default 10) slice of a list. */
    private static <T> List<T> page(List<T> list, JSONObject p) {
        int size = p.getIntValue("PageSize") > 0 ? p.getIntValue("PageSize") : 10;
        int from = (Math.max(1, p.getIntValue("PageIndex")) - 1) * size;
        return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + size));
    }

    private static List<JSONObject> objects(JSONArray array) {
        return array == null ? new ArrayList<JSONObject>() : array.toJavaList(JSONObject.class);
    }

    List<JSONObject> lineViews(List<Line> lines) {
        List<JSONObject> r = new ArrayList<>();
        for (Line l : lines) {
            r.add(lineView(l));
        }
        return r;
    }

    private static void checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Fail("请输入正确的手机号");
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static double round(double x) {
        return Math.round(x * 100) / 100.0;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String time(long millis) {
        return millis == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                s.append(String.format("%02x", x));
            }
            return s.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
