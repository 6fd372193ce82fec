// Stand-in for the shop's backend API server (the real one can't be had): app start (version, keepalive, geozones,
// main screen, push, invite info), catalog, CMS, routing, product lists and search, product pages, reviews,
// comparator, legacy filters, static pages and generated images.
package com.symerix.shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import static com.symerix.shopserver.ShopServer.err;
import static com.symerix.shopserver.ShopServer.ok;

/**
 * Registers the shop's HTTP routes on the given ShopServer, each one a method plus a path regex
 * whose groups the handler reads through r.p. The handlers share the JSON database held by Store
 * and a per-session bag, which keeps the search history (newest first, up to ten entries), the
 * last-seen products (capped at twenty), and the comparator list (a third product is refused when
 * it is added on its own). A handler returns an ok or err envelope, a plain JsonObject, a
 * ShopServer.Raw body for HTML and PNG, or null when a CMS page, wiki entry or static page is not
 * found. Product lists go through the listing method, which narrows by search text, catalog item
 * and filter form, then sorts, pages by the database's page_size and counts the aggregations. PNG
 * images are drawn from the image name and cached in a map that the route keeps for as long as the
 * server runs.
 */
final class Catalog {
    private Catalog() {
    }

    static void register(ShopServer sv) {
        Store st = sv.store;
        JsonObject db = st.db;

        // ---- app start ----
        sv.on("GET", "/v1/wsapps/version", r -> {
            JsonObject v = db.getAsJsonObject("version");
            boolean available = J.b(v, "api_available");
            boolean mandatory = compare(r.q("v"), J.s(v, "minimum")) < 0;
            boolean upgrade = !mandatory && compare(r.q("v"), J.s(v, "current")) < 0;
            String msg = J.s(v, !available ? "msg_unavailable" : mandatory ? "msg_mandatory" : upgrade ? "msg_upgrade" : "-");
            return ok(J.o("api_available", available, "upgrade_available", upgrade, "upgrade_mandatory", mandatory, "msg", msg));
        });
        sv.on("GET", "/v1/wsapps/keepalive", r -> J.o("to", J.i(db, "session_ttl")));
        sv.on("GET", "/v1/wsgeozone/geozones", r -> st.list("countries").size() == 0 ? err("No hay países disponibles", "-1") : ok(st.list("countries")));
        sv.on("POST", "/v1/wscustomer/changegeozone", r -> {
            JsonObject[] gz = geozone(st, r.b("geo_zone"));
            if (gz == null) return err("Zona geográfica no válida", "-1");
            if (r.cust() != null) r.cust().addProperty("geozone", r.b("geo_zone"));
            r.bag().remove("cart");
            return ok();
        });
        sv.on("GET", "/v1/wsmainscreen/mainscreen", r -> {
            List<JsonObject> ps = st.inSection(r.section());
            List<JsonObject> news = new ArrayList<>(ps);
            news.sort(Comparator.comparingInt(p -> -J.i(p, "id")));
            return ok(J.o("sliders", st.list("main_sliders"),
                    "list_campaign_products", ps.stream().filter(p -> p.getAsJsonArray("campaigns").size() > 0).map(st::simple),
                    "list_new_products", news.stream().limit(6).map(st::simple), "social_networks", db.get("social_networks")));
        });
        sv.on("POST", "/v1/wsreferral/inviteinfo", r -> {
            JsonObject c = st.customer("invite_token", r.b("token"));
            if (c == null || r.b("token").isEmpty()) return err("La invitación no es válida", "-1");
            JsonObject[] gz = geozone(st, J.s(c, "geozone"));
            JsonObject ref = db.getAsJsonObject("referral");
            return ok(J.o("section_id", J.s(c, "section"), "section_name", J.s(J.find(st.list("sections"), "section_id", J.s(c, "section")), "section_name"),
                    "geozone_id", J.s(gz[1], "geo_zone_id"), "geozone_name", J.s(gz[1], "geo_zone_name"), "country_id", J.s(gz[0], "country_id"),
                    "referer_name", J.s(c, "firstname"), "first_order_referer_rebate", J.s(ref, "first_order_referer_rebate"),
                    "preferrer_rebate", J.s(ref, "preferrer_rebate"), "referer_rebate", J.s(ref, "referer_rebate"), "video_id", J.s(ref, "video_id")));
        });
        sv.on("POST", "/v1/wspush/register", r -> {
            if (r.b("push_token").isEmpty() || r.b("device_uuid").isEmpty()) return err("Faltan datos del dispositivo", "-1");
            J.obj(db, "push").add(r.b("device_uuid"), J.o("push_token", r.b("push_token"), "status", r.b("status"),
                    "customer_id", r.cust() == null ? null : J.i(r.cust(), "id")));
            return ok();
        });
        sv.on("GET", "/i18n/apps_gprd_disclaimer.json", r -> {
            JsonObject t = db.getAsJsonObject("gdpr");
            return J.o("txt", J.s(t, t.has(r.q("lang")) ? r.q("lang") : "es"));
        });
        sv.on("GET", "/countries/countries.json", r -> {
            JsonObject out = new JsonObject();
            for (JsonObject c : st.all("countries")) {
                JsonObject zones = new JsonObject();
                String def = "";
                for (JsonObject z : J.objs(c.getAsJsonArray("geo_zones"))) {
                    zones.addProperty(J.s(z, "geo_zone_id"), J.s(z, "geo_zone_name"));
                    if (def.isEmpty() || J.b(z, "is_default")) def = J.s(z, "geo_zone_id");
                }
                out.add(J.s(c, "country_id"), J.o("name", J.s(c, "country_name"), "iso2", J.s(c, "iso2"), "geozones", zones,
                        "is_visible", true, "default_geozone", Integer.parseInt(def)));
            }
            return out;
        });

        // ---- catalog ----
        sv.on("GET", "/v1/wscatalog/sections", r -> ok(st.all("sections").stream().map(s -> r.q("cats").equals("1")
                ? J.o("section_id", J.s(s, "section_id"), "section_name", J.s(s, "section_name"), "categories", tree(st, J.s(s, "section_id"), ""))
                : s)));
        sv.on("GET", "/v1/wscatalog/manufacturers", r -> ok(st.all("manufacturers").stream()
                .filter(m -> st.inSection(r.section()).stream().anyMatch(p -> J.s(p, "manufacturer").equals(J.s(m, "id"))))
                .map(m -> J.o("manufacturer_id", J.s(m, "id"), "manufacturer_name", J.s(m, "name"), "image", J.s(m, "image"), "seotag", J.s(m, "slug")))));
        sv.on("GET", "/v1/wscatalog/categories(?:/(\\w+))?", r -> {
            String parent = r.p(1);
            List<JsonObject> cs = st.all("categories").stream().filter(c -> J.s(c, "parent").equals(parent)
                    && (!parent.isEmpty() || r.section().isEmpty() || J.s(c, "section").equals(r.section()))).toList();
            JsonArray items = J.a();
            for (JsonObject c : cs)
                items.add(J.o("category_id", J.s(c, "id"), "category_name", J.s(c, "name"),
                        "num_children", (int) st.all("categories").stream().filter(x -> J.s(x, "parent").equals(J.s(c, "id"))).count()));
            return ok(parent.isEmpty() ? items : J.o("children", items));
        });
        sv.on("GET", "/v1/wscatalog/ingredients", r -> ok(st.all("ingredients").stream().sorted(Comparator.comparing(i -> norm(J.s(i, "name"))))
                .map(i -> J.o("ingredient_id", J.s(i, "id"), "ingredient_name", J.s(i, "name")))));

        // ---- CMS ----
        sv.on("GET", "/cms/home.json", r -> blocks(st, r, db.getAsJsonObject("cms").getAsJsonArray("home")));
        sv.on("GET", "/cms/sections/(\\w+)\\.json", r -> {
            JsonObject s = J.find(st.list("sections"), "section_id", r.p(1));
            if (s == null) return null;
            return blocks(st, r, J.a(J.o("type", "slider", "title", "", "collection", J.a(J.o("image", J.s(s, "image_url"), "action", "", "width", 1080, "height", 400))),
                    J.o("type", "grid", "title", J.s(s, "section_name"), "products", st.inSection(r.p(1)).stream().map(p -> p.get("id")))));
        });
        sv.on("GET", "/cms/pages/(\\w+)\\.json", r -> {
            JsonObject page = db.getAsJsonObject("cms").getAsJsonObject("pages").getAsJsonObject(r.p(1));
            return page == null ? null : blocks(st, r, page.getAsJsonArray("blocks"));
        });
        sv.on("GET", "/v1/wscms/(recommendedproducts|newproducts)", r -> {
            List<JsonObject> ps = inCategory(st, st.inSection(r.section()), r.q("category"));
            if (r.p(1).equals("newproducts")) ps.sort(Comparator.comparingInt(p -> -J.i(p, "id")));
            else ps.removeIf(p -> J.d(p, "old_price") <= J.d(p, "price") && p.getAsJsonArray("campaigns").size() == 0);
            return ok(ps.stream().map(st::simple));
        });
        sv.on("GET", "/v1/wstop/top", r -> {
            List<JsonObject> ps = inCategory(st, st.inSection(r.section()), r.q("category"));
            ps.sort(Comparator.comparingDouble(p -> -(st.reviews(J.s(p, "id")).size() * 100 + Store.mean(st.reviews(J.s(p, "id"))))));
            return ok(ps.stream().map(st::simple));
        });
        sv.on("GET", "/v1/wsfilter/campaigns", r -> ok(J.o("products", inCategory(st, st.inSection(r.section()), r.q("category")).stream()
                .filter(p -> J.strs(p.getAsJsonArray("campaigns")).contains(r.q("campaign_tag"))
                        || J.strs(p.getAsJsonArray("campaigns")).stream().anyMatch(c -> J.s(J.find(st.list("campaigns"), "id", c), "code").equalsIgnoreCase(r.q("campaign_tag"))))
                .map(st::simple))));
        sv.on("POST", "/routing/routes.json", r -> ok(route(st, r.b("route"))));

        // ---- product lists, search ----
        sv.on("POST", "/products.json", r -> listing(st, r, r.body, "", ""));
        sv.on("GET", "/(categories|manufacturers|campaigns|ingredients)/(\\w+)/products\\.json", r -> {
            JsonObject form = J.o("sort", r.q("sort"), "order", r.q("order"), "page", r.q("page"), "q", r.q("q"), "sug", r.q("sug"));
            return listing(st, r, form, r.p(1), r.p(2));
        });
        sv.on("GET", "/v1/wssearch/search", r -> {
            String q = r.q("q").trim();
            List<JsonObject> hits = st.all("products").stream().filter(p -> matches(st, p, q)
                    || J.objs(p.getAsJsonArray("attributes")).stream().anyMatch(a -> J.s(a, "upc").equals(q))).toList();
            JsonObject resp = J.o("qry", q, "product_pages", J.a(J.o("products", hits.stream().map(st::simple))));
            if (hits.isEmpty() && q.length() >= 2) {
                JsonObject terms = new JsonObject();
                for (String k : new String[]{"categories", "manufacturers"})
                    for (JsonObject c : st.all(k)) if (norm(J.s(c, "name")).contains(norm(q).substring(0, 2))) terms.add(String.valueOf(terms.size()), J.o("text", J.s(c, "name")));
                if (terms.size() > 0) resp.add("suggestions", J.o("terms", terms));
            }
            return ok(resp);
        });
        sv.on("GET", "/v1/wssearch/history", r -> ok(J.o("history", J.arr(r.bag(), "history"))));
        sv.on("POST", "/v1/wssearch/history", r -> {
            String text = r.b("user_search").trim();
            if (text.isEmpty()) return err("Búsqueda vacía", "-1");
            JsonArray h = J.arr(r.bag(), "history");
            J.remove(h, text);
            JsonArray n = J.a(text);
            n.addAll(h);
            while (n.size() > 10) n.remove(n.size() - 1);
            r.bag().add("history", n);
            return ok();
        });
        sv.on("GET", "/v1/wssearch/lastseen", r -> {
            List<String> seen = new ArrayList<>(J.strs(J.arr(r.bag(), "lastseen")));
            java.util.Collections.reverse(seen);
            return ok(J.o("products", seen.stream().map(st::product).map(p -> st.listItem(p, st.favourites(r.cust())))));
        });

        // ---- product page ----
        sv.on("GET", "/v1/wsproduct/product/(\\d+)", r -> {
            JsonObject p = st.productOr404(r.p(1));
            String id = r.p(1);
            JsonArray seen = J.arr(r.bag(), "lastseen");
            J.remove(seen, id);
            seen.add(id);
            if (seen.size() > 20) seen.remove(0);
            JsonObject first = Store.attr(p, "");
            boolean available = Store.stock(p) > 0;
            JsonObject c = st.campaign(p), s = J.find(st.list("sections"), "section_id", J.s(p, "section"));
            JsonObject out = st.simple(p);
            J.o("product_title", J.s(p, "name"), "product_description", J.s(p, "description"), "product_short_description", J.s(p, "short"),
                    "is_nutritional", p.has("nutrition"), "has_pnf", p.has("nutrition"), "is_outlet", false, "is_pack", p.has("pack"),
                    "free_delivery", J.d(p, "price") >= J.d(st.all("shipping_methods").get(0), "free_from"),
                    "pack_items", J.strs(J.items(p, "pack")).stream().map(st::product).map(st::simple),
                    "campaigns", c == null ? J.a() : J.a(J.o("cmp_title", J.s(c, "title"), "cmp_image", J.s(c, "image"), "cmp_name", J.s(c, "name"), "cmp_code", J.s(c, "code"))),
                    "display_info", J.o("available", available, "batch", J.s(first, "batch"), "expiry", J.s(first, "expiry"),
                            "eta", available ? "---" : J.s(first, "eta"), "has_attributes", p.getAsJsonArray("attributes").size() > 1,
                            "has_gifts", false, "gift_image", ""),
                    "is_favourite", st.favourites(r.cust()).contains(id), "section_id", J.s(p, "section"), "section_name", J.s(s, "section_name"),
                    "reviews_mean_values", reviewMeans(st, st.reviews(id)), "customer_review_data", toReview(st, r.cust(), p))
                    .entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
            return ok(out);
        });
        sv.on("GET", "/products/(\\d+)/info\\.json", r -> {
            JsonObject p = st.productOr404(r.p(1));
            String text = J.s(geozone(st, r.gz()) == null ? null : geozone(st, r.gz())[1], "delivery");
            JsonObject out = new JsonObject();
            List<JsonObject> ps = new ArrayList<>(List.of(p));
            for (String m : J.strs(J.items(p, "pack"))) ps.add(st.product(m));
            for (JsonObject x : ps)
                for (JsonObject a : J.objs(x.getAsJsonArray("attributes")))
                    out.add(J.s(a, "aid"), J.o("regular", J.i(a, "stock") > 0 ? text : "Disponible en " + J.s(a, "eta"), "outlet", ""));
            return out;
        });
        sv.on("GET", "/v1/wsproduct/product-availability/(\\d+)", r -> {
            JsonObject p = st.productOr404(r.p(1));
            List<JsonObject> members = p.has("pack") ? J.strs(p.getAsJsonArray("pack")).stream().map(st::product).toList() : List.of(p);
            return ok(J.o("is_pack", p.has("pack"), "has_gifts", false, "outlet", J.a(), "att_opt_name", J.s(p, "att_name"),
                    "availability", members.stream().map(m -> availability(st, r, m)),
                    "pack_items", p.has("pack") ? members.stream().map(st::simple) : J.a()));
        });
        sv.on("GET", "/v1/wsproduct/nutritionfacts", r -> {
            JsonObject p = st.productOr404(r.q("product_id"));
            StringBuilder html = new StringBuilder("<html><body><h3>" + J.s(p, "name") + "</h3><table>");
            JsonObject n = (p.has("nutrition") ? p.getAsJsonObject("nutrition") : new JsonObject());
            for (String k : n.keySet()) html.append("<tr><td>").append(k.replace('_', ' ')).append("</td><td>").append(J.s(n, k)).append("</td></tr>");
            return new ShopServer.Raw("text/html; charset=utf-8", html + "</table></body></html>");
        });
        sv.on("GET", "/v1/wsproduct/productreviews/(\\d+)", r -> {
            JsonObject p = st.productOr404(r.p(1));
            List<JsonObject> all = st.reviews(r.p(1));
            List<JsonObject> rs = all.stream().filter(x -> r.q("attr").isEmpty() || J.s(x, "aid").equals(r.q("attr"))).toList();
            int page = Math.max(1, num(r.q("page"))), size = J.i(db, "review_page_size"), pages = (rs.size() + size - 1) / size;
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JsonObject x : all) counts.merge(J.s(x, "aid"), 1, Integer::sum);
            return ok(J.o("total_pages", pages, "total_reviews", rs.size(), "attr_mean", String.valueOf(Store.mean(rs)),
                    "customer_reviews", rs.stream().skip((long) (page - 1) * size).limit(size).map(x -> review(st, p, x)),
                    "attributes", counts.entrySet().stream().map(e -> J.o("attr_name", J.s(Store.attr(p, e.getKey()), "name"), "attr_id", e.getKey(), "attr_count", e.getValue()))));
        });
        sv.on("POST", "/v1/wsproduct/stockalert", r -> {
            String id = r.b("aid").isEmpty() ? r.b("pid") : r.b("aid");
            if (id.isEmpty()) return err("Producto no encontrado", "-2");
            JsonObject p = st.all("products").stream().filter(x -> Store.attr(x, id) != null).findFirst().orElse(st.product(id));
            if (p == null) return err("Producto no encontrado", "-2");
            String email = r.cust() != null ? J.s(r.cust(), "email") : r.b("email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err("Introduce un email válido", "-1");
            String aid = J.s(Store.attr(p, Store.attr(p, id) != null ? id : ""), "aid");
            st.list("stock_alerts").add(J.o("aid", aid, "email", email, "name", r.b("name"), "push_token", r.b("push_token"), "session", r.s.token));
            return ok(J.o("msg", "Te avisaremos en " + email + " cuando " + J.s(p, "name") + " vuelva a estar disponible."));
        });
        sv.on("POST", "/v1/wsproduct/bestprice", r -> {
            JsonObject p = st.productOr404(r.b("pid"));
            if (!r.b("email").contains("@") || J.d(r.body, "best_price_found") <= 0) return err("Revisa el email y el precio encontrado", "-1");
            st.list("best_price_requests").add(r.body.deepCopy());
            return ok("Hemos recibido tu solicitud sobre " + J.s(p, "name") + ". Te responderemos en 48 h.");
        });

        // ---- comparator (two slots per session) ----
        Function<Req, JsonObject> cmp = r -> ok(J.o("items", J.strs(J.arr(r.bag(), "comparator")).stream().map(st::product)
                .map(p -> J.o("product_id", J.s(p, "id"), "product_name", J.s(p, "name"), "product_image", J.s(p, "image")))));
        sv.on("GET", "/v1/wscomparator/comparator", cmp::apply);
        sv.on("POST", "/v1/wscomparator/comparator/(\\d+)", r -> {
            st.productOr404(r.p(1));
            JsonArray c = J.arr(r.bag(), "comparator");
            if (!J.strs(c).contains(r.p(1))) {
                if (c.size() >= 2) return J.o("result", J.o("error", true, "error_code", -1, "description", "El comparador está lleno", "code", "-1"));
                c.add(r.p(1));
            }
            return cmp.apply(r);
        });
        sv.on("POST", "/v1/wscomparator/comparator/(\\d+)/(\\d+)", r -> {
            st.productOr404(r.p(2));
            JsonArray c = J.arr(r.bag(), "comparator");
            J.remove(c, r.p(1));
            if (!J.strs(c).contains(r.p(2))) c.add(r.p(2));
            return cmp.apply(r);
        });
        sv.on("DELETE", "/v1/wscomparator/comparator/(\\d+)", r -> {
            J.remove(J.arr(r.bag(), "comparator"), r.p(1));
            return cmp.apply(r);
        });
        sv.on("DELETE", "/v1/wscomparator/comparator", r -> {
            r.bag().add("comparator", J.a());
            return cmp.apply(r);
        });
        sv.on("PUT", "/v1/wscomparator/comparator", r -> {
            JsonObject p = st.productOr404(r.b("pid"));
            JsonObject a = Store.attr(p, r.b("aid"));
            if (a == null) a = Store.attr(p, "");
            JsonObject pnf = J.o("image", J.s(p, "image"), "product_name", J.s(p, "name"), "product_rating", String.valueOf(Store.mean(st.reviews(J.s(p, "id")))),
                    "main_ingredients", J.strs(J.items(p, "ingredients")).stream().map(i -> J.o("name", J.s(J.find(st.list("ingredients"), "id", i), "name"), "value", "")),
                    "secondary_ingredients", Store.presentation(p), "other_ingredients", p.has("att_name") ? J.s(a, "name") : "");
            JsonObject n = (p.has("nutrition") ? p.getAsJsonObject("nutrition") : new JsonObject());
            for (String k : n.keySet()) pnf.add("product_nutrition_fact_" + k, n.get(k));
            return ok(J.o("pnf", pnf, "prc", J.o("price", J.money(J.d(p, "price")), "currency", J.s(db, "currency"), "old_price", J.money(J.d(p, "old_price"))),
                    "aid", J.s(a, "aid"),
                    "att", J.objs(p.getAsJsonArray("attributes")).stream().map(x -> J.o("id", J.s(x, "aid"), "value", J.s(x, "name")))));
        });

        // ---- legacy filters ----
        sv.on("POST", "/v1/wsfilter/filter", r -> ok(filter(st, J.obj(r.body, "basic_values"), J.obj(r.body, "advanced_values"))));
        sv.on("GET", "/v1/wsfilter/(cat|man|ing)products/(\\w+)", r -> {
            String kind = r.p(1), key = kind.equals("cat") ? "category_id" : kind.equals("man") ? "manufacturer_id" : "ingredient_id";
            JsonObject out = filter(st, J.o(key, r.p(2)), new JsonObject());
            List<JsonObject> ps = J.strs(out.getAsJsonArray("products_pages").get(0).getAsJsonObject().getAsJsonArray("products_ids")).stream().map(st::product).toList();
            out.add("selected_filters", J.o(key, r.p(2), "current_order", 0, "advanced_values", J.o("price_max", 0)));
            out.add("filter_items", kind.equals("man") ? facetTree(st, ps, "") : J.el(st.all("manufacturers").stream()
                    .map(m -> J.o("id", J.s(m, "id"), "name", J.s(m, "name"), "product_count", ps.stream().filter(p -> J.s(p, "manufacturer").equals(J.s(m, "id"))).count()))
                    .filter(m -> J.i(m, "product_count") > 0)));
            return ok(out);
        });
        sv.on("POST", "/v1/wsfilter/ingtypeahead", r -> ok(J.o("items", st.all("ingredients").stream()
                .filter(i -> norm(J.s(i, "name")).contains(norm(r.q("q")))).map(i -> J.o("id", J.s(i, "id"), "name", J.s(i, "name"))))));

        // ---- wiki, static pages, images ----
        sv.on("GET", "/v2/wswiki/ingredients", r -> {
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (JsonObject w : st.all("wiki")) groups.computeIfAbsent(J.s(w, "title").substring(0, 1), k -> J.a()).add(w);
            return ok(groups.values().stream().map(g -> J.o("ingredients", g)));
        });
        sv.on("GET", "/wiki/([\\w-]+)", r -> {
            JsonObject w = J.find(st.list("wiki"), "url", "/wiki/" + r.p(1));
            return w == null ? null : new ShopServer.Raw("text/html; charset=utf-8", "<html><head><title>" + J.s(w, "title") + "</title></head><body><h2>"
                    + J.s(w, "title") + "</h2><p>" + J.s(w, "text") + "</p></body></html>");
        });
        sv.on("GET", "/v1/wsnews/news", r -> new ShopServer.Raw("text/html; charset=utf-8", "<html><body>" + String.join("",
                st.all("news").stream().map(n -> "<h3>" + J.s(n, "title") + "</h3><p><i>" + J.s(n, "date") + "</i></p><p>" + J.s(n, "text") + "</p>").toList()) + "</body></html>"));
        sv.on("GET", "/(es|pt|fr)/([\\w-]+)", r -> {
            String title = J.s(db.getAsJsonObject("pages"), r.p(2));
            return title.isEmpty() ? null : new ShopServer.Raw("text/html; charset=utf-8", "<html><body><h2>" + title + "</h2></body></html>");
        });
        Map<String, byte[]> images = new HashMap<>();
        sv.on("GET", "/img/(.+)\\.png", r -> new ShopServer.Raw("image/png", images.computeIfAbsent(r.p(1), Catalog::png)));
    }

    /** Legacy filter (wsfilter/filter): the basic values choose the products, the advanced ones narrow them. */
    private static JsonObject filter(Store st, JsonObject basic, JsonObject adv) {
        List<JsonObject> ps = new ArrayList<>(inCategory(st, st.inSection(J.s(basic, "section_id")), J.s(basic, "category_id")));
        ps.removeIf(p -> !J.s(basic, "manufacturer_id").isEmpty() && !J.s(p, "manufacturer").equals(J.s(basic, "manufacturer_id"))
                || !J.s(basic, "ingredient_id").isEmpty() && !J.strs(p.getAsJsonArray("ingredients")).contains(J.s(basic, "ingredient_id"))
                || !J.s(basic, "campaign_id").isEmpty() && !J.strs(p.getAsJsonArray("campaigns")).contains(J.s(basic, "campaign_id")));
        List<JsonObject> facets = new ArrayList<>(ps);
        ps.removeIf(p -> J.d(adv, "price_max") > 0 && J.d(p, "price") > J.d(adv, "price_max")
                || !J.strs(J.arr(adv, "ing_included")).stream().allMatch(i -> J.strs(p.getAsJsonArray("ingredients")).contains(i))
                || J.strs(J.arr(adv, "ing_excluded")).stream().anyMatch(i -> J.strs(p.getAsJsonArray("ingredients")).contains(i))
                || J.arr(adv, "formats").size() > 0 && !J.strs(adv.getAsJsonArray("formats")).contains(Store.presentation(p))
                || J.arr(adv, "flavors").size() > 0 && J.objs(p.getAsJsonArray("attributes")).stream().noneMatch(a -> J.strs(adv.getAsJsonArray("flavors")).contains(J.s(a, "name")))
                || J.arr(adv, "campaigns").size() > 0 && J.strs(p.getAsJsonArray("campaigns")).stream().noneMatch(J.strs(adv.getAsJsonArray("campaigns"))::contains));
        if (J.i(basic, "order") == 1) ps.sort(Comparator.comparingDouble(p -> J.d(p, "price")));
        Function<Function<JsonObject, List<String>>, JsonArray> keys = f -> J.el(facets.stream().flatMap(p -> f.apply(p).stream()).distinct()
                .map(k -> J.o("key", k, "value", k))).getAsJsonArray();
        int max = (int) Math.ceil(facets.stream().mapToDouble(p -> J.d(p, "price")).max().orElse(0));
        return J.o("products_pages", J.a(J.o("products", ps.stream().map(st::simple), "products_ids", ps.stream().map(p -> J.i(p, "id")))),
                "products_filters", J.o("price_max", max, "price_max_min", (int) facets.stream().mapToDouble(p -> J.d(p, "price")).min().orElse(0),
                        "formats", keys.apply(p -> List.of(Store.presentation(p))), "servings", J.a(),
                        "flavors", keys.apply(p -> J.objs(p.getAsJsonArray("attributes")).stream().map(a -> J.s(a, "name")).toList()),
                        "applications", J.a(), "claims", J.a(),
                        "campaigns", J.el(facets.stream().flatMap(p -> J.strs(p.getAsJsonArray("campaigns")).stream()).distinct()
                                .map(c -> J.o("key", c, "value", J.s(J.find(st.list("campaigns"), "id", c), "name"))))));
    }

    /** Categories holding any of the products, as a tree under the parent, with product counts. */
    private static JsonArray facetTree(Store st, List<JsonObject> ps, String parent) {
        JsonArray out = new JsonArray();
        for (JsonObject c : st.all("categories")) {
            long n = ps.stream().filter(p -> st.inCategory(p, J.s(c, "id"))).count();
            if (J.s(c, "parent").equals(parent) && n > 0)
                out.add(J.o("id", J.s(c, "id"), "name", J.s(c, "name"), "product_count", n, "children", facetTree(st, ps, J.s(c, "id"))));
        }
        return out;
    }

    // ---- helpers ----

    /** Compares dotted versions; a missing or odd version counts as 0, so it is below any minimum. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(num(i < x.length ? x[i] : "0"), num(i < y.length ? y[i] : "0"));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** [country, geozone] of a geozone id, or null. */
    static JsonObject[] geozone(Store st, String id) {
        for (JsonObject c : st.all("countries"))
            for (JsonObject z : J.objs(c.getAsJsonArray("geo_zones"))) if (J.s(z, "geo_zone_id").equals(id)) return new JsonObject[]{c, z};
        return null;
    }

    private static JsonObject tree(Store st, String section, String parent) {
        JsonObject o = new JsonObject();
        for (JsonObject c : st.all("categories"))
            if (J.s(c, "section").equals(section) && J.s(c, "parent").equals(parent))
                o.add(J.s(c, "name"), J.o("category_id", J.s(c, "id"), "children", tree(st, section, J.s(c, "id"))));
        return o;
    }

    private static List<JsonObject> inCategory(Store st, List<JsonObject> ps, String cat) {
        return new ArrayList<>(ps.stream().filter(p -> cat.isEmpty() || st.inCategory(p, cat)).toList());
    }

    private static JsonArray blocks(Store st, Req r, JsonArray blocks) {
        Set<String> favs = st.favourites(r.cust());
        JsonArray out = new JsonArray();
        for (JsonObject b : J.objs(blocks)) {
            JsonObject o = b.deepCopy();
            if (o.has("products"))
                o.add("collection", J.el(J.strs(o.remove("products").getAsJsonArray()).stream().map(st::product).map(p -> st.cmsItem(p, favs))));
            out.add(o);
        }
        return out;
    }

    /** Resolves a site URL to the resource the app opens (category, brand, product, campaign, CMS page, shops, referrals). */
    static JsonObject route(Store st, String url) {
        String path;
        try {
            path = URI.create(url.trim()).getPath();
        } catch (IllegalArgumentException e) {
            path = url;
        }
        String[] parts = (path == null ? "" : path).split("/");
        String slug = parts.length == 0 ? "" : parts[parts.length - 1];
        JsonObject c = J.find(st.list("categories"), "slug", slug), m = J.find(st.list("manufacturers"), "slug", slug),
                p = J.find(st.list("products"), "slug", slug), k = J.find(st.list("campaigns"), "slug", slug);
        if (c != null) return J.o("id_resource", J.i(c, "id"), "type", 1, "payload", J.o("category_name", J.s(c, "name")));
        if (m != null) return J.o("id_resource", J.i(m, "id"), "type", 2, "payload", J.o("manufacturer_name", J.s(m, "name")));
        if (p != null) return J.o("id_resource", J.i(p, "id"), "type", 3, "payload", J.o("product_name", J.s(p, "name")));
        if (k != null) return J.o("id_resource", J.s(k, "id"), "type", 1008, "payload", J.o("promo_name", J.s(k, "name"), "campaign_id", J.i(k, "id")));
        JsonObject pages = st.db.getAsJsonObject("cms").getAsJsonObject("pages");
        for (String id : pages.keySet())
            if (J.s(pages.getAsJsonObject(id), "slug").equals(slug))
                return J.o("id_resource", Integer.parseInt(id), "type", 11, "payload", J.o("title", J.s(pages.getAsJsonObject(id), "title")));
        if (slug.equals("tiendas") || slug.equals("shops")) return J.o("id_resource", 0, "type", 1009, "payload", J.o());
        if (slug.equals("referidos") || slug.equals("referral")) return J.o("id_resource", 0, "type", 1010, "payload", J.o());
        return J.o("id_resource", 0, "type", 0, "payload", J.o());
    }

    static String norm(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    /** Every word of the text is in the product's name, brand or category. */
    private static boolean matches(Store st, JsonObject p, String text) {
        StringBuilder hay = new StringBuilder(norm(J.s(p, "name") + " " + J.s(st.manufacturer(p), "name")));
        for (JsonObject c : st.all("categories")) if (st.inCategory(p, J.s(c, "id"))) hay.append(' ').append(norm(J.s(c, "name")));
        for (String i : J.strs(p.getAsJsonArray("ingredients"))) hay.append(' ').append(norm(J.s(J.find(st.list("ingredients"), "id", i), "name")));
        for (String w : norm(text).split("\\s+")) if (!w.isEmpty() && hay.indexOf(w) < 0) return false;
        return !text.isBlank();
    }

    /** The product meets every filter of the list form; values are ids (catalog items) or names (aggregations). */
    private static boolean passes(Store st, JsonObject p, JsonObject filter) {
        for (String k : filter.keySet()) {
            JsonElement v = filter.get(k);
            List<String> vs = v.isJsonObject() ? v.getAsJsonObject().entrySet().stream().map(e -> e.getValue().getAsString()).toList()
                    : v.isJsonArray() ? J.strs(v.getAsJsonArray()) : List.of(v.getAsString());
            boolean pass = vs.isEmpty() || switch (k) {
                case "categories" -> st.all("categories").stream().anyMatch(c -> hit(vs, c) && st.inCategory(p, J.s(c, "id")));
                case "manufacturers" -> hit(vs, st.manufacturer(p));
                case "campaigns" -> J.strs(p.getAsJsonArray("campaigns")).stream().anyMatch(c -> hit(vs, J.find(st.list("campaigns"), "id", c)));
                case "ingredients", "ingredients_inc" -> J.strs(p.getAsJsonArray("ingredients")).stream().anyMatch(i -> hit(vs, J.find(st.list("ingredients"), "id", i)));
                case "stars" -> vs.contains(String.valueOf(stars(st, p)));
                default -> true;
            };
            if (!pass) return false;
        }
        return true;
    }

    private static boolean hit(List<String> values, JsonObject item) {
        return item != null && values.stream().anyMatch(v -> v.equals(J.s(item, "id")) || v.equalsIgnoreCase(J.s(item, "name")));
    }

    /** Product list (POST products.json and the GET lists by catalog item): filter, sort, page, aggregations. */
    private static JsonObject listing(Store st, Req r, JsonObject form, String kind, String id) {
        List<JsonObject> ps = new ArrayList<>(st.all("products"));
        String text = !J.s(form, "q").isEmpty() ? J.s(form, "q") : J.s(form, "sug");
        ps.removeIf(p -> !text.isEmpty() && !matches(st, p, text));
        ps.removeIf(p -> switch (kind) {
            case "categories" -> !st.inCategory(p, id);
            case "manufacturers" -> !J.s(p, "manufacturer").equals(id);
            case "campaigns" -> !J.strs(p.getAsJsonArray("campaigns")).contains(id);
            case "ingredients" -> !J.strs(p.getAsJsonArray("ingredients")).contains(id);
            default -> false;
        });
        JsonObject filter = form.has("filter") && form.get("filter").isJsonObject() ? form.getAsJsonObject("filter") : new JsonObject();
        ps.removeIf(p -> !passes(st, p, filter));
        String sort = J.s(form, "sort");
        Comparator<JsonObject> by = switch (sort) {
            case "price" -> Comparator.comparingDouble(p -> J.d(p, "price"));
            case "alpha" -> Comparator.comparing(p -> norm(J.s(p, "name")));
            case "stars" -> Comparator.comparingDouble(p -> Store.mean(st.reviews(J.s(p, "id"))));
            case "score" -> Comparator.comparingInt(p -> st.reviews(J.s(p, "id")).size());
            default -> Comparator.comparingInt(p -> J.i(p, "id"));
        };
        ps.sort(J.s(form, "order").equals("desc") && !sort.equals("default") && !sort.isEmpty() ? by.reversed() : by);
        int page = Math.max(1, J.i(form, "page")), size = J.i(st.db, "page_size");
        Set<String> favs = st.favourites(r.cust());
        Map<String, JsonObject> cats = new LinkedHashMap<>(), mans = new LinkedHashMap<>(), ings = new LinkedHashMap<>(), stars = new LinkedHashMap<>();
        for (JsonObject p : ps) {
            for (String c : J.strs(p.getAsJsonArray("categories"))) count(cats, J.find(st.list("categories"), "id", c));
            count(mans, st.manufacturer(p));
            for (String i : J.strs(p.getAsJsonArray("ingredients"))) count(ings, J.find(st.list("ingredients"), "id", i));
            if (stars(st, p) > 0) count(stars, J.o("id", stars(st, p), "name", String.valueOf(stars(st, p))));
        }
        return J.o("total", ps.size(), "page_size", size, "ids", ps.stream().skip((long) (page - 1) * size).limit(size).map(p -> J.i(p, "id")),
                "products", ps.stream().skip((long) (page - 1) * size).limit(size).map(p -> st.catalogItem(p, favs)),
                "aggregations", J.a(agg("categories", "Categorías", cats), agg("manufacturers", "Marcas", mans),
                        agg("ingredients", "Ingredientes", ings), agg("stars", "Valoración", stars)));
    }

    private static int stars(Store st, JsonObject p) {
        return (int) Math.round(Store.mean(st.reviews(J.s(p, "id"))) / 2);
    }

    private static void count(Map<String, JsonObject> m, JsonObject item) {
        JsonObject o = m.computeIfAbsent(J.s(item, "name"), k -> J.o("id", J.i(item, "id"), "cnt", 0));
        o.addProperty("cnt", J.i(o, "cnt") + 1);
    }

    private static JsonObject agg(String name, String label, Map<String, JsonObject> values) {
        JsonObject v = new JsonObject();
        values.forEach(v::add);
        return J.o("type", "list", "name", name, "label", label, "values", v);
    }

    private static JsonObject availability(Store st, Req r, JsonObject p) {
        JsonArray list = new JsonArray();
        boolean first = true;
        for (JsonObject a : J.objs(p.getAsJsonArray("attributes"))) {
            boolean available = J.i(a, "stock") > 0, alert = J.objs(st.list("stock_alerts")).stream().anyMatch(x -> J.s(x, "aid").equals(J.s(a, "aid"))
                    && (J.s(x, "session").equals(r.s.token) || r.cust() != null && J.s(x, "email").equals(J.s(r.cust(), "email"))));
            list.add(J.o("attribute", J.s(a, "name"), "aid", J.s(a, "aid"), "upc", J.s(a, "upc"), "available", available, "alert_registered", alert,
                    "batch", J.s(a, "batch"), "expiry", J.s(a, "expiry"), "batch_outlet", "", "expiry_outlet", "",
                    "eta", available ? "---" : J.s(a, "eta"), "is_outlet", false, "is_default", available && first));
            first &= !available;
        }
        return J.o("product_id", J.s(p, "id"), "attribute_list", list);
    }

    private static JsonObject reviewMeans(Store st, List<JsonObject> rs) {
        if (rs.isEmpty()) return null;
        JsonArray means = new JsonArray();
        for (JsonObject c : st.all("review_criteria")) {
            List<Double> vs = rs.stream().filter(x -> x.getAsJsonObject("criteria").has(J.s(c, "criteria_id")))
                    .map(x -> x.getAsJsonObject("criteria").get(J.s(c, "criteria_id")).getAsDouble()).toList();
            if (!vs.isEmpty())
                means.add(J.o("criteria_name", J.s(c, "criteria_name"), "criteria_value", String.valueOf(Math.round(vs.stream().mapToDouble(d -> d).average().orElse(0) * 10) / 10.0)));
        }
        return J.o("product_mean", String.valueOf(Store.mean(rs)), "reviews_count", rs.size(), "criteria_means", means);
    }

    static JsonObject review(Store st, JsonObject p, JsonObject x) {
        JsonObject a = Store.attr(p, J.s(x, "aid"));
        JsonObject crit = x.getAsJsonObject("criteria");
        return J.o("customer_name", J.s(x, "customer_name"), "review_date", J.s(x, "date"), "comment", J.s(x, "comment"),
                "attribute_name", J.s(p, "att_name"), "option_name", J.s(a, "name"), "option_value", J.s(a, "name"),
                "mean_review_value", String.valueOf(Math.round(Store.value(x) * 10) / 10.0),
                "criteria_review_values", crit.keySet().stream().map(k -> J.o("criteria_name",
                        J.s(J.find(st.list("review_criteria"), "criteria_id", k), "criteria_name"), "criteria_value", J.s(crit, k))));
    }

    /** What the customer bought of the product and has not reviewed yet, or null. */
    static JsonObject toReview(Store st, JsonObject cust, JsonObject p) {
        if (cust == null) return null;
        JsonArray attrs = new JsonArray();
        String date = "";
        for (JsonObject o : J.objs(J.arr(cust, "orders")))
            for (JsonObject l : J.objs(o.getAsJsonArray("products")))
                if (J.s(l, "pId").equals(J.s(p, "id")) && st.reviews(J.s(p, "id")).stream().noneMatch(x -> J.s(x, "customer_id").equals(J.s(cust, "id"))
                        && J.s(x, "aid").equals(J.s(l, "aid"))) && J.find(attrs, "attribute_id", J.s(l, "aid")) == null) {
                    attrs.add(J.o("option_name", J.s(p, "att_name"), "option_value", J.s(Store.attr(p, J.s(l, "aid")), "name"), "attribute_id", J.s(l, "aid")));
                    date = J.s(o, "date");
                }
        return attrs.size() == 0 ? null : J.o("attrs_to_review", attrs, "criteria_template", st.list("review_criteria"), "order_date", date);
    }

    /** A plain square PNG coloured from the image name. */
    private static byte[] png(String name) {
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        for (int y = 0; y < 240; y++) for (int x = 0; x < 240; x++) img.setRGB(x, y, x > 30 && x < 210 && y > 30 && y < 210 ? rgb : 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
