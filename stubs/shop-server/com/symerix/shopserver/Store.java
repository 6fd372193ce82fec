// Stand-in for the shop's backend API server (the real one can't be had): the in-memory store seeded from
// shop-data.json, sessions, and the shared views and sums (products, cart lines, totals) of the endpoints.
package com.symerix.shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final class Session {
        final String token;
        JsonObject cust;
        final JsonObject guest = new JsonObject();
        /** Network and id of a social login with no customer yet ({"network":…,"id":…}), for the registration that follows. */
        JsonObject social;

        Session(String token) {
            this.token = token;
        }
    }

    final JsonObject db;
    final String origin;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, JsonObject> remembered = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int seq = 10000;

    Store(String origin) throws IOException {
        this.origin = origin;
        db = seed();
    }

    private JsonObject seed() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("shop-data.json")) {
            if (in == null) throw new IOException("shop-data.json not on the class path");
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{origin}", origin))
                    .getAsJsonObject();
        }
    }

    /** Back to the seeded data, with no sessions. */
    void reset() throws IOException {
        db.keySet().clear();
        seed().entrySet().forEach(e -> db.add(e.getKey(), e.getValue()));
        sessions.clear();
        remembered.clear();
        seq = 10000;
    }

    String next() {
        return String.valueOf(++seq);
    }

    String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String today() {
        return LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    /** The session of the token; an unknown or empty token opens one, bound to the remembered customer if any. */
    Session session(String token, String remember) {
        Session s = token.isEmpty() ? null : sessions.get(token);
        return s != null ? s : open(remembered.get(remember));
    }

    private Session open(JsonObject cust) {
        Session s = new Session(token());
        s.cust = cust;
        sessions.put(s.token, s);
        return s;
    }

    /** A new session for the customer; the guest's cart lines join the customer's cart. Returns it and its remember-me token. */
    Session login(Session guest, JsonObject c, String[] remember) {
        JsonArray cart = J.arr(c, "cart");
        for (JsonObject l : J.objs(J.arr(guest.guest, "cart"))) addLine(cart, l);
        sessions.remove(guest.token);
        remember[0] = token();
        remembered.put(remember[0], c);
        return open(c);
    }

    JsonArray list(String k) {
        return J.arr(db, k);
    }

    List<JsonObject> all(String k) {
        return J.objs(list(k));
    }

    JsonObject customer(String k, String v) {
        for (JsonObject c : all("customers")) if (J.s(c, k).equalsIgnoreCase(v)) return c;
        return null;
    }

    // ---- catalog ----

    JsonObject product(String id) {
        return J.find(list("products"), "id", id);
    }

    JsonObject productOr404(String id) {
        JsonObject p = product(id);
        if (p == null) throw new ShopServer.Fail("Producto no encontrado", "-2");
        return p;
    }

    /** The attribute aid of the product; an empty aid means its first one. */
    static JsonObject attr(JsonObject p, String aid) {
        List<JsonObject> as = J.objs(p.getAsJsonArray("attributes"));
        return aid.isEmpty() ? as.get(0) : J.find(p.getAsJsonArray("attributes"), "aid", aid);
    }

    static int stock(JsonObject p) {
        int n = 0;
        for (JsonObject a : J.objs(p.getAsJsonArray("attributes"))) n += J.i(a, "stock");
        return n;
    }

    /** The category and all its descendants. */
    Set<String> subtree(String catId) {
        Set<String> ids = new HashSet<>(List.of(catId));
        for (int size = 0; size != ids.size(); ) {
            size = ids.size();
            for (JsonObject c : all("categories")) if (ids.contains(J.s(c, "parent"))) ids.add(J.s(c, "id"));
        }
        return ids;
    }

    boolean inCategory(JsonObject p, String catId) {
        Set<String> ids = subtree(catId);
        for (String c : J.strs(p.getAsJsonArray("categories"))) if (ids.contains(c)) return true;
        return false;
    }

    List<JsonObject> inSection(String section) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : all("products")) if (section.isEmpty() || J.s(p, "section").equals(section)) l.add(p);
        return l;
    }

    JsonObject manufacturer(JsonObject p) {
        return J.find(list("manufacturers"), "id", J.s(p, "manufacturer"));
    }

    JsonObject campaign(JsonObject p) {
        List<String> cs = J.strs(p.getAsJsonArray("campaigns"));
        return cs.isEmpty() ? null : J.find(list("campaigns"), "id", cs.get(0));
    }

    String categoryName(JsonObject p) {
        return J.s(J.find(list("categories"), "id", J.strs(p.getAsJsonArray("categories")).get(0)), "name");
    }

    List<JsonObject> reviews(String pid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : all("reviews")) if (J.s(r, "product_id").equals(pid)) l.add(r);
        return l;
    }

    /** Mean of the review's criteria, 0..10. */
    static double value(JsonObject review) {
        double sum = 0;
        JsonObject c = review.getAsJsonObject("criteria");
        for (String k : c.keySet()) sum += c.get(k).getAsDouble();
        return c.size() == 0 ? 0 : sum / c.size();
    }

    static double mean(List<JsonObject> reviews) {
        double sum = 0;
        for (JsonObject r : reviews) sum += value(r);
        return reviews.isEmpty() ? 0 : Math.round(sum / reviews.size() * 10) / 10.0;
    }

    static String presentation(JsonObject p) {
        return J.s(p, "presentation") + " " + J.s(p, "unit");
    }

    static String price(double v) {
        return J.money(v) + "€";
    }

    Set<String> favourites(JsonObject cust) {
        return cust == null ? Set.of() : new HashSet<>(J.strs(J.arr(cust, "favourites")));
    }

    /** SimpleProduct of the Volley screens. */
    JsonObject simple(JsonObject p) {
        JsonObject m = manufacturer(p), c = campaign(p);
        String id = J.s(p, "id");
        return J.o("product_id", id, "product_name", J.s(p, "name"), "product_image", J.s(p, "image"),
                "product_presentation", presentation(p), "manufacturer_image", J.s(m, "image"), "manufacturer_name", J.s(m, "name"),
                "cmp_img_list", c == null ? "zzz" : J.s(c, "image"), "cmp_img_grid", c == null ? "zzz" : J.s(c, "image"),
                "product_url", J.s(db, "site") + "/" + J.s(p, "slug"), "review_mean", String.valueOf(mean(reviews(id))),
                "product_category", categoryName(p), "product_price", price(J.d(p, "price")), "product_old_price", price(J.d(p, "old_price")));
    }

    /** ProductCVCatalog of the product lists. */
    JsonObject catalogItem(JsonObject p, Set<String> favs) {
        List<JsonObject> rs = reviews(J.s(p, "id"));
        JsonObject m = manufacturer(p);
        return J.o("id", J.i(p, "id"), "translations", J.a(J.o("shortName", J.s(p, "name"))),
                "price", J.o("price", J.d(p, "price"), "old_price", J.d(p, "old_price")), "meanReviewsValue", mean(rs),
                "avg_review", (int) Math.round(mean(rs) / 2), "num_reviews", rs.size(), "imageUrl", J.s(p, "image"), "badge", J.s(p, "badge"),
                "productPresentationQuantity", J.s(p, "presentation"), "productPresentationUnit", J.s(p, "unit"),
                "fav", favs.contains(J.s(p, "id")), "manufacturer", J.o("id", J.i(m, "id"), "name", J.s(m, "name")));
    }

    /** ProductCV of the CMS blocks. */
    JsonObject cmsItem(JsonObject p, Set<String> favs) {
        List<JsonObject> rs = reviews(J.s(p, "id"));
        return J.o("productId", J.i(p, "id"), "title", J.s(p, "name"), "price", J.d(p, "price"), "oldPrice", J.d(p, "old_price"),
                "reviewsValue", mean(rs), "stars", (int) Math.round(mean(rs) / 2), "num_reviews", rs.size(), "productImage", J.s(p, "image"),
                "offer", J.s(p, "badge"), "productPresentationQuantity", J.s(p, "presentation"), "productPresentationUnit", J.s(p, "unit"),
                "favourite", favs.contains(J.s(p, "id")), "manufacturer", J.s(manufacturer(p), "name"));
    }

    /** Favourites / last-seen item (both key sets). */
    JsonObject listItem(JsonObject p, Set<String> favs) {
        List<JsonObject> rs = reviews(J.s(p, "id"));
        int stars = (int) Math.round(mean(rs) / 2);
        return J.o("product_id", J.i(p, "id"), "id", J.i(p, "id"), "product_name", J.s(p, "name"),
                "product_price", price(J.d(p, "price")), "product_price_old", price(J.d(p, "old_price")),
                "product_old_price", price(J.d(p, "old_price")), "price", J.d(p, "price"), "price_old", J.d(p, "old_price"),
                "meanReviewsValue", mean(rs), "review_stars", stars, "avg_review", stars, "review_count", rs.size(), "num_reviews", rs.size(),
                "product_image", J.s(p, "image"), "badge", J.s(p, "badge"), "product_presentation", presentation(p),
                "presentation", J.s(p, "presentation"), "productPresentationUnit", J.s(p, "unit"), "fav", favs.contains(J.s(p, "id")),
                "manufacturer_name", J.s(manufacturer(p), "name"));
    }

    // ---- cart ----

    /** Adds a stored line to a cart, merging with an equal line. */
    static void addLine(JsonArray cart, JsonObject l) {
        for (JsonObject o : J.objs(cart)) {
            if (J.s(o, "product_id").equals(J.s(l, "product_id")) && J.s(o, "aid").equals(J.s(l, "aid"))
                    && J.b(o, "is_gift") == J.b(l, "is_gift") && J.b(o, "is_outlet") == J.b(l, "is_outlet")) {
                o.addProperty("units", J.i(o, "units") + J.i(l, "units"));
                return;
            }
        }
        cart.add(l);
    }

    double unitPrice(JsonObject line) {
        if (J.b(line, "is_gift")) return 0;
        JsonObject p = product(J.s(line, "product_id"));
        return J.b(line, "is_outlet") && p.has("outlet_price") ? J.d(p, "outlet_price") : J.d(p, "price");
    }

    int giftPoints(JsonObject line) {
        return J.b(line, "is_gift") ? J.i(product(J.s(line, "product_id")), "points") * J.i(line, "units") : 0;
    }

    int cartItems(JsonObject bag) {
        int n = 0;
        for (JsonObject l : J.objs(J.arr(bag, "cart"))) n += J.i(l, "units");
        return n;
    }

    /** CartLine of the cart and order screens; numbers as strings (the gifts screen re-serialises them). */
    JsonObject cartLine(JsonObject l) {
        JsonObject p = product(J.s(l, "product_id"));
        JsonObject a = attr(p, J.s(l, "aid"));
        int units = J.i(l, "units");
        JsonArray children = new JsonArray(), gifts = new JsonArray();
        for (JsonObject c : J.objs(J.arr(l, "pack"))) children.add(subLine(c, "1", false));
        for (JsonObject g : J.objs(J.arr(l, "gifts"))) gifts.add(subLine(g, J.s(g, "units"), true));
        return J.o("item_id", J.s(l, "item_id"), "product_attribute_id", J.s(a, "aid"), "product", J.s(p, "name"),
                "description", J.s(a, "name"), "image", J.s(p, "image"), "units", String.valueOf(units),
                "price", J.money(unitPrice(l) * units), "original_price", J.money(J.d(p, "price") * units),
                "is_outlet", J.b(l, "is_outlet"), "is_pack", J.b(l, "is_pack"), "is_gift", J.b(l, "is_gift"),
                "gift_points", String.valueOf(giftPoints(l)), "Children", children, "ChildrenGifts", gifts);
    }

    private JsonObject subLine(JsonObject c, String units, boolean gift) {
        JsonObject p = product(J.s(c, "product_id"));
        JsonObject a = attr(p, J.s(c, "attribute_id"));
        return J.o("item_id", "", "product_attribute_id", J.s(a, "aid"), "product", J.s(p, "name"), "description", J.s(a, "name"),
                "image", J.s(p, "image"), "units", units.isEmpty() ? "1" : units, "price", "0.00", "is_gift", gift);
    }

    static JsonObject coupon(JsonObject db, String code) {
        for (JsonObject c : J.objs(db.getAsJsonArray("coupons"))) if (J.s(c, "code").equalsIgnoreCase(code)) return c;
        return null;
    }

    JsonObject selected(String listKey, String idKey, String id) {
        JsonObject o = J.find(list(listKey), idKey, id);
        return o != null ? o : all(listKey).get(0);
    }

    /** Totals rows and the amounts they sum up to. */
    record Totals(JsonArray rows, double subtotal, double vip, double shipping, double extra, double total) {
    }

    Totals totals(JsonObject bag) {
        String cur = J.s(db, "currency");
        JsonObject co = J.obj(bag, "checkout");
        double sub = 0;
        for (JsonObject l : J.objs(J.arr(bag, "cart"))) sub += unitPrice(l) * J.i(l, "units");
        JsonObject c = coupon(db, J.s(bag, "coupon"));
        double disc = c == null ? 0 : Math.min(sub, c.has("percent") ? sub * J.d(c, "percent") / 100 : J.d(c, "amount"));
        double vip = J.b(bag, "vip_on") ? Math.min(J.d(J.obj(bag, "vip"), "balance"), sub - disc) : 0;
        JsonObject sm = selected("shipping_methods", "shipping_method_id", J.s(co, "shipping_method_id"));
        double ship = sub == 0 || (J.d(sm, "free_from") > 0 && sub >= J.d(sm, "free_from")) ? 0 : J.d(sm, "cost");
        String pmId = J.s(co, "payment_module_id");
        double extra = pmId.isEmpty() ? 0 : J.d(J.find(list("payment_methods"), "payment_module_id", pmId), "extra");
        double total = Math.round((sub - disc - vip + ship + extra) * 100) / 100.0;
        JsonArray rows = J.a(J.o("name", "Subtotal", "value", J.money(sub), "currency", cur, "is_total", false));
        if (disc > 0) rows.add(J.o("discount", "Cupón " + J.s(c, "code"), "value", J.money(disc), "currency", cur, "is_discount", true, "is_total", false));
        if (vip > 0) rows.add(J.o("discount", "Tarjeta VIP", "value", J.money(vip), "currency", cur, "is_discount", true, "is_total", false));
        rows.add(J.o("name", J.s(sm, "shipping_method_name"), "value", J.money(ship), "currency", cur, "is_delivery", true, "is_total", false));
        if (extra > 0) rows.add(J.o("name", "Recargo forma de pago", "value", J.money(extra), "currency", cur, "is_total", false));
        rows.add(J.o("name", "Total", "value", J.money(total), "currency", cur, "is_total", true));
        return new Totals(rows, sub, vip, ship, extra, total);
    }

    /** Points the customer can still spend (cart gift lines already count). */
    int availablePoints(JsonObject cust) {
        int spent = 0;
        for (JsonObject l : J.objs(J.arr(cust, "cart"))) spent += giftPoints(l);
        return J.i(cust, "points") - spent;
    }
}
