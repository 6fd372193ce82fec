// Stand-in for the shop's backend API server (the real one can't be had): cart, coupons, VIP card discount, checkout
// and orders from the cart, card payment data, saved cards, customer orders, tracking and invoices.
package com.symerix.shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static com.symerix.shopserver.ShopServer.err;
import static com.symerix.shopserver.ShopServer.ok;

final class Orders {
    private Orders() {
    }

    static void register(ShopServer sv) {
        Store st = sv.store;
        JsonObject db = st.db;

        // ---- cart ----
        sv.on("GET", "/v1/wscart/cart", r -> {
            JsonObject bag = r.bag();
            List<JsonObject> lines = J.objs(J.arr(bag, "cart"));
            return ok(J.o("currency", J.s(db, "currency"), "cart", lines.stream().map(st::cartLine), "totalization", st.totals(bag).rows(),
                    "images", lines.stream().map(l -> J.s(st.product(J.s(l, "product_id")), "image")).distinct(),
                    "cart_items", st.cartItems(bag), "flash", J.a(), "coupons_available", J.s(bag, "coupon").isEmpty()));
        });
        sv.on("POST", "/v1/wscart/cart", r -> {
            JsonObject p = st.productOr404(r.b("product_id"));
            JsonObject a = Store.attr(p, r.b("attribute_id"));
            if (a == null) return err("La opción elegida no existe", "-1");
            int units = Math.max(1, J.i(r.body, "units"));
            boolean gift = J.b(r.body, "is_gift");
            if (gift && J.i(p, "points") <= 0) return err("Este producto no se puede canjear por puntos", "-1");
            if (gift && st.availablePoints(r.need()) < J.i(p, "points") * units) return err("No tienes puntos suficientes", "-5");
            JsonArray cart = J.arr(r.bag(), "cart");
            if (J.i(a, "stock") < inCart(cart, J.s(a, "aid")) + units) return err("No hay stock suficiente de " + J.s(p, "name"), "-1");
            JsonArray pack = new JsonArray(), gifts = new JsonArray();
            if (p.has("pack")) {
                List<JsonObject> chosen = J.objs(J.arr(r.body, "pack"));
                for (String m : J.strs(p.getAsJsonArray("pack"))) {
                    JsonObject c = chosen.stream().filter(x -> J.s(x, "product_id").equals(m)).findFirst().orElse(new JsonObject());
                    JsonObject ma = Store.attr(st.product(m), J.s(c, "attribute_id"));
                    pack.add(J.o("product_id", m, "attribute_id", J.s(ma == null ? Store.attr(st.product(m), "") : ma, "aid")));
                }
            }
            for (JsonObject g : J.objs(J.arr(r.body, "gifts")))
                if (st.product(J.s(g, "product_id")) != null) gifts.add(J.o("product_id", J.s(g, "product_id"), "attribute_id", J.s(g, "attribute_id"), "units", J.s(g, "units")));
            Store.addLine(cart, J.o("item_id", st.next(), "product_id", J.i(p, "id"), "aid", J.s(a, "aid"), "units", units,
                    "is_outlet", J.b(r.body, "is_outlet"), "is_gift", gift, "is_pack", p.has("pack"), "pack", pack, "gifts", gifts));
            return ok(st.cartItems(r.bag()));
        });
        sv.on("PUT", "/v1/wscart/cart/(\\d+)", r -> {
            JsonArray cart = J.arr(r.bag(), "cart");
            JsonObject l = J.find(cart, "item_id", r.p(1));
            if (l == null) return err("El producto ya no está en tu cesta", "-1");
            int q = J.i(r.body, "quantity");
            if (q <= 0) cart.remove(l);
            else {
                JsonObject p = st.product(J.s(l, "product_id"));
                if (J.i(Store.attr(p, J.s(l, "aid")), "stock") < inCart(cart, J.s(l, "aid")) - J.i(l, "units") + q)
                    return err("No hay stock suficiente de " + J.s(p, "name"), "-1");
                if (J.b(l, "is_gift") && st.availablePoints(r.need()) < J.i(p, "points") * (q - J.i(l, "units")))
                    return err("No tienes puntos suficientes", "-5");
                l.addProperty("units", q);
            }
            return ok();
        });
        sv.on("DELETE", "/v1/wscart/cart/(\\d+)", r -> {
            JsonObject l = J.find(J.arr(r.bag(), "cart"), "item_id", r.p(1));
            if (l == null) return err("El producto ya no está en tu cesta", "-1");
            J.arr(r.bag(), "cart").remove(l);
            return ok();
        });
        sv.on("POST", "/v1/wscart/enablecoupon", r -> {
            JsonObject c = Store.coupon(db, r.b("coupon").trim());
            if (c == null) return err("El cupón " + r.b("coupon") + " no es válido", "-1");
            if (st.totals(r.bag()).subtotal() < J.d(c, "min")) return err("Este cupón requiere un pedido mínimo de " + Store.price(J.d(c, "min")), "-1");
            r.bag().addProperty("coupon", J.s(c, "code"));
            return ok(J.o("text", J.s(c, "text")));
        });
        sv.on("GET", "/v1/wscart/cart/(consume|cancel)vipcarddiscount", r -> {
            JsonObject c = r.need();
            boolean on = r.p(1).equals("consume");
            if (on && J.d(J.obj(c, "vip"), "balance") <= 0) return err("Tu tarjeta VIP no tiene saldo", "-1");
            c.addProperty("vip_on", on);
            return ok();
        });

        // ---- checkout ----
        sv.on("GET", "/v2/wsorder/order", r -> ok(checkout(st, r.need())));
        sv.on("PUT", "/v2/wsorder/order", r -> {
            JsonObject c = r.need(), co = J.obj(c, "checkout");
            if (!r.b("address_book_id").isEmpty() && J.find(J.arr(c, "addresses"), "AddressBookId", r.b("address_book_id")) == null)
                return err("La dirección no existe", "-1");
            if (!r.b("shipping_method_id").isEmpty() && J.find(st.list("shipping_methods"), "shipping_method_id", r.b("shipping_method_id")) == null)
                return err("Forma de envío no válida", "-1");
            if (!r.b("payment_module_id").isEmpty() && paymentMethod(st, c, r.b("payment_module_id")) == null)
                return err("Forma de pago no válida", "-1");
            for (String k : new String[]{"address_book_id", "payment_module_id", "shipping_method_id", "mondial_relay_pup", "mondial_relay_pupinfo", "customer_note"})
                if (!r.b(k).isEmpty()) co.addProperty(k, r.b(k));
            JsonObject view = checkout(st, c);
            if (J.b(r.body, "confirm") && J.b(paymentMethod(st, c, J.s(co, "payment_module_id")), "is_braintree") && r.b("payment_braintree_nonce").isEmpty())
                return ok(J.o("complete", true, "is_braintree", true, "dform", J.s(paymentMethod(st, c, J.s(co, "payment_module_id")), "dform"),
                        "payment_methods", view.get("payment_methods")));
            return ok(J.b(r.body, "confirm") ? confirm(st, c, view) : view);
        });
        sv.on("GET", "/v1/wsorder/payment", r -> {
            JsonObject o = J.objs(J.arr(r.need(), "orders")).stream().filter(x -> J.b(x, "awaiting_card")).findFirst().orElse(null);
            if (o == null) return err("No hay ningún pedido pendiente de pago con tarjeta", "-1");
            JsonObject cp = db.getAsJsonObject("card_payment");
            String params = Base64.getEncoder().encodeToString(J.o("DS_MERCHANT_AMOUNT", String.valueOf(Math.round(J.d(o, "total") * 100)),
                    "DS_MERCHANT_ORDER", J.s(o, "order_id"), "DS_MERCHANT_MERCHANTCODE", J.s(cp, "merchant"), "DS_MERCHANT_CURRENCY", "978",
                    "DS_MERCHANT_TERMINAL", J.s(cp, "terminal"), "DS_MERCHANT_TRANSACTIONTYPE", "0",
                    "DS_MERCHANT_URLOK", J.s(db, "site") + "/pedido/OK", "DS_MERCHANT_URLKO", J.s(db, "site") + "/pedido/Error").toString().getBytes(StandardCharsets.UTF_8));
            return ok(J.o("payment_url", J.s(cp, "payment_url"), "payment_data", J.o("Ds_SignatureVersion", "HMAC_SHA256_V1",
                    "Ds_MerchantParameters", params, "Ds_Signature", sign(J.s(db, "jwt_secret"), params))));
        });
        sv.on("GET", ".*/sequra/return", r -> {
            JsonObject c = r.need(); // Sequra has accepted the payment of the latest order, when that order waits for one
            JsonObject o = J.objs(J.arr(c, "orders")).stream().findFirst().filter(x -> J.b(x, "awaiting_payment")).orElse(null);
            if (o != null) {
                o.addProperty("awaiting_payment", false);
                o.addProperty("status", "En preparación");
                emptyCart(c);
            }
            return J.o("order_created", String.valueOf(o != null), "msg", o == null ? "No se ha creado el pedido" : "Pedido " + J.s(o, "order_id") + " creado");
        });

        // ---- saved cards ----
        sv.on("POST", "/v1/wscctpv/ccadduserinfo", r -> {
            JsonObject c = r.need();
            JsonObject card = r.b("digest").isEmpty() ? null : J.find(J.arr(c, "cards"), "digest", r.b("digest"));
            if (card != null) return ok(J.o("id_user", J.s(card, "id_user"), "token_user", J.s(card, "token_user")));
            JsonObject t = db.getAsJsonObject("paytpv");
            return ok(J.o("url", J.s(t, "url"), "body", J.s(t, "body"), "headers", J.o("Content-Type", "text/xml; charset=utf-8", "SOAPAction", J.s(t, "soap_action")),
                    "merchant_code", J.s(t, "merchant_code"), "merchant_terminal", J.s(t, "merchant_terminal"), "merchant_password", J.s(t, "merchant_password")));
        });
        sv.on("POST", "/v1/wscctpv/ccaddtoken", r -> {
            JsonArray cards = J.arr(r.need(), "cards");
            JsonObject card = J.obj(db, "paytpv_users").getAsJsonObject(r.b("id_user")); // as the card registration (add_user) received it
            if (card == null || !J.s(card, "token_user").equals(r.b("token_user"))) return err("Tarjeta no válida", "-1");
            card.addProperty("digest", r.b("digest"));
            if (J.find(cards, "id_user", r.b("id_user")) == null) cards.add(card.deepCopy());
            return ok();
        });
        sv.on("POST", "/v1/wscctpv/ccremoveuser", r -> {
            JsonArray cards = J.arr(r.need(), "cards");
            JsonObject card = J.find(cards, "id_user", r.b("id_user"));
            if (card == null || !J.s(card, "token_user").equals(r.b("token_user"))) return err("La tarjeta no existe", "-1");
            cards.remove(card);
            return ok();
        });
        sv.on("POST", "/paytpv/xml_bankstore\\.php", r -> { // PayTPV's SOAP add_user: a card checked against the merchant signature
            String xml = new String(r.raw, StandardCharsets.UTF_8), pan = tag(xml, "PAN"), cvv = tag(xml, "CVV2");
            JsonObject t = db.getAsJsonObject("paytpv");
            java.security.MessageDigest sha = java.security.MessageDigest.getInstance("SHA-1");
            String sig = java.util.HexFormat.of().formatHex(sha.digest((J.s(t, "merchant_code") + pan + cvv + J.s(t, "merchant_terminal")
                    + J.s(t, "merchant_password")).getBytes(StandardCharsets.UTF_8)));
            boolean valid = sig.equals(tag(xml, "MERCHANTSIGNATURE")) && pan.matches("\\d{13,19}") && tag(xml, "EXPIRYDATE").matches("(0[1-9]|1[0-2])\\d\\d") && cvv.matches("\\d{3,4}");
            String id = st.next(), token = st.token(), exp = tag(xml, "EXPIRYDATE");
            if (valid) J.obj(db, "paytpv_users").add(id, J.o("id_user", id, "token_user", token,
                    "card_pan", pan.substring(0, 6) + "*".repeat(pan.length() - 10) + pan.substring(pan.length() - 4),
                    "card_brand", pan.startsWith("4") ? "VISA" : pan.matches("5[1-5].*") ? "MASTERCARD" : "",
                    "card_expirydate", YearMonth.of(2000 + Integer.parseInt(exp.substring(2)), Integer.parseInt(exp.substring(0, 2))).atEndOfMonth() + " 00:00:00"));
            String out = valid ? "<DS_IDUSER>" + id + "</DS_IDUSER><DS_TOKEN_USER>" + token + "</DS_TOKEN_USER><DS_ERROR_ID>0</DS_ERROR_ID>" : "<DS_ERROR_ID>102</DS_ERROR_ID>";
            return new ShopServer.Raw("text/xml; charset=utf-8", "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><add_userResponse>"
                    + out + "</add_userResponse></soapenv:Body></soapenv:Envelope>");
        });
        sv.on("GET", "/v1/wscctpv/cclisttokens", r -> ok(J.objs(J.arr(r.need(), "cards")).stream().map(x -> {
            JsonObject o = x.deepCopy();
            o.remove("digest");
            return o;
        })));

        // ---- customer orders, tracking, invoices ----
        sv.on("GET", "/v1/wscustomer/customer-orders", r -> ok(J.o("orders", J.objs(J.arr(r.need(), "orders")).stream().map(o -> J.o(
                "order_id", J.s(o, "order_id"), "date", J.s(o, "date"), "payment_method", J.s(o, "payment_method"), "status", J.s(o, "status"),
                "total_formatted", J.s(o, "total_formatted"), "currency", J.s(o, "currency"))))));
        sv.on("GET", "/v1/wscustomer/customer-orders/(\\w+)", r -> {
            JsonObject o = J.find(J.arr(r.need(), "orders"), "order_id", r.p(1));
            if (o == null) return err("Pedido no encontrado", "-1");
            JsonObject view = o.deepCopy();
            view.remove("tracking");
            return ok(J.o("order", view));
        });
        sv.on("GET", "/my/orders/(\\w+)/tracking\\.json", r -> {
            JsonObject o = r.cust() == null ? null : J.find(J.arr(r.cust(), "orders"), "order_internal_id", r.p(1));
            return o == null ? null : o.get("tracking");
        });
        sv.on("GET", "/v1/wscustomer/invoices", r -> ok(J.o("invoices", J.arr(r.need(), "invoices"))));
        sv.on("GET", "/v1/wscustomer/invoices/(\\w+)", r -> {
            JsonObject inv = r.cust() == null ? null : J.find(J.arr(r.cust(), "invoices"), "id", r.p(1));
            if (inv == null) return new ShopServer.Raw("application/json", err("Factura no encontrada", "-1").toString());
            JsonObject o = J.find(J.arr(r.cust(), "orders"), "order_id", J.s(inv, "order"));
            List<String> lines = new ArrayList<>(List.of("Factura " + J.s(inv, "num"), "Fecha: " + J.s(inv, "date"), "Cliente: " + J.s(inv, "name"),
                    "Pedido: " + J.s(inv, "order"), ""));
            for (JsonObject l : J.objs(o == null ? null : o.getAsJsonArray("products")))
                lines.add(J.s(l, "quantity") + " x " + J.s(l, "name") + "  " + J.s(l, "total") + " " + J.s(inv, "currency"));
            lines.add("Total: " + J.s(inv, "total_formatted") + " " + J.s(inv, "currency"));
            return new ShopServer.Raw("application/pdf", pdf(lines));
        });
        sv.on("POST", "/v1/wscustomer/send_invoice", r -> {
            JsonObject c = r.need();
            if (J.find(J.arr(c, "invoices"), "id", r.b("invoice")) == null) return err("Factura no encontrada", "-1");
            J.arr(c, "sent_invoices").add(r.b("invoice"));
            return ok(J.o("email_status", 1));
        });
    }

    private static String tag(String xml, String name) {
        return xml.replaceAll("(?s).*<DS_MERCHANT_" + name + ">([^<]*)<.*|(?s).*", "$1");
    }

    private static int inCart(JsonArray cart, String aid) {
        int n = 0;
        for (JsonObject l : J.objs(cart)) if (J.s(l, "aid").equals(aid)) n += J.i(l, "units");
        return n;
    }

    /** Payment methods of the customer (saved cards as main entries "parent-id_user-token_user"), the selected one flagged. */
    private static JsonArray paymentMethods(Store st, JsonObject c, String selected) {
        JsonArray out = new JsonArray();
        for (JsonObject pm : st.all("payment_methods")) out.add(pm.deepCopy());
        String parent = J.s(st.db, "paytpv_parent");
        for (JsonObject card : J.objs(J.arr(c, "cards")))
            out.add(J.o("payment_module_id", parent + "-" + J.s(card, "id_user") + "-" + J.s(card, "token_user"),
                    "payment_method_name", J.s(card, "card_brand") + " " + J.s(card, "card_pan"), "payment_module_brand", J.s(card, "card_brand"),
                    "img", J.s(J.find(st.list("payment_methods"), "payment_module_id", parent), "img"), "main_payment_module", true, "child_payment_module", true, "is_paytpv", true));
        for (JsonObject pm : J.objs(out)) pm.addProperty("selected", J.s(pm, "payment_module_id").equals(selected));
        return out;
    }

    /** The payment method with this id; "parent-id_user-token_user" of a new card counts as the card parent. */
    private static JsonObject paymentMethod(Store st, JsonObject c, String id) {
        JsonObject pm = J.find(paymentMethods(st, c, id), "payment_module_id", id);
        String parent = J.s(st.db, "paytpv_parent");
        if (pm == null && id.startsWith(parent + "-") && id.split("-").length == 3)
            pm = J.o("payment_module_id", id, "payment_method_name", "Tarjeta", "is_paytpv", true);
        return pm;
    }

    /** The checkout view of the customer's cart (v2/wsorder/order); checks cart, address (-3) and phone (-4). */
    static JsonObject checkout(Store st, JsonObject c) {
        JsonObject co = J.obj(c, "checkout");
        List<JsonObject> lines = J.objs(J.arr(c, "cart"));
        if (lines.isEmpty()) throw new ShopServer.Fail("Tu cesta está vacía", "-1");
        List<JsonObject> addresses = J.objs(J.arr(c, "addresses"));
        if (addresses.isEmpty()) throw new ShopServer.Fail("Añade una dirección de envío para continuar", "-3");
        if (J.s(c, "telephone").isEmpty()) throw new ShopServer.Fail("Añade un teléfono de contacto para continuar", "-4");
        JsonObject address = J.find(J.arr(c, "addresses"), "AddressBookId", J.s(co, "address_book_id"));
        if (address == null) address = addresses.stream().filter(a -> J.b(a, "isDefaultAddressBook")).findFirst().orElse(addresses.get(0));
        co.addProperty("address_book_id", J.s(address, "AddressBookId"));
        if (paymentMethod(st, c, J.s(co, "payment_module_id")) == null) co.addProperty("payment_module_id", J.s(st.all("payment_methods").get(0), "payment_module_id"));
        if (J.find(st.list("shipping_methods"), "shipping_method_id", J.s(co, "shipping_method_id")) == null)
            co.addProperty("shipping_method_id", J.s(st.all("shipping_methods").get(0), "shipping_method_id"));
        JsonObject pm = paymentMethod(st, c, J.s(co, "payment_module_id"));
        Store.Totals t = st.totals(c);
        JsonArray sms = new JsonArray();
        for (JsonObject sm : st.all("shipping_methods"))
            sms.add(J.o("shipping_method_id", J.s(sm, "shipping_method_id"), "shipping_method_name", J.s(sm, "shipping_method_name"), "img", J.s(sm, "img"),
                    "msg", J.s(sm, "msg"), "extra", Store.price(t.subtotal() >= J.d(sm, "free_from") && J.d(sm, "free_from") > 0 ? 0 : J.d(sm, "cost")),
                    "pup", J.b(sm, "pup"), "extra_fields", J.b(sm, "pup") ? pup(sm, J.s(co, "mondial_relay_pupinfo")) : null,
                    "selected", J.s(sm, "shipping_method_id").equals(J.s(co, "shipping_method_id"))));
        int points = st.availablePoints(c);
        double vda = J.d(J.obj(c, "vip"), "balance");
        return J.o("cart", lines.stream().map(st::cartLine), "totalization", t.rows(), "available_gift_points", String.valueOf(points),
                "gifts", J.a(J.o("category", "Canjea tus puntos", "items", st.all("products").stream().filter(p -> J.i(p, "points") > 0).map(p -> {
                    JsonObject g = st.simple(p);
                    J.o("product_points", J.s(p, "points"), "product_gift_description", J.s(p, "gift_description"),
                            "available_with_points", points >= J.i(p, "points") && Store.stock(p) > 0,
                            "has_attributes", p.getAsJsonArray("attributes").size() > 1).entrySet().forEach(e -> g.add(e.getKey(), e.getValue()));
                    return g;
                }))),
                "address", address, "payment_methods", paymentMethods(st, c, J.s(pm, "payment_module_id")), "shipping_methods", sms,
                "shipping_cost_title", "Forma de envío", "is_paytpv", J.b(pm, "is_paytpv") && !J.b(pm, "child_payment_module"), "is_cc", J.b(pm, "is_cc"), "is_paypal", J.b(pm, "is_paypal"),
                "is_dynamic_form", J.b(pm, "is_dynamic_form"), "vda", vda > 0 ? Store.price(vda) : "", "vda_consumed", J.b(c, "vip_on"), "flash", J.a(), "flash_warning", J.a());
    }

    /** Extra fields of a pick-up point method: its map page and the chosen point (JSON of the page). */
    private static JsonObject pup(JsonObject sm, String info) {
        JsonObject p = info.isEmpty() ? new JsonObject() : com.google.gson.JsonParser.parseString(info).getAsJsonObject();
        return J.o("html", J.s(sm, "html"), "MondialRelay_PP_Info_Name", J.s(p, "name"), "MondialRelay_PP_Info_Address", J.s(p, "address"));
    }

    /** Turns the cart into an order: stock, points, VIP balance, invoice; empties the cart unless a payment page or form is still to come. */
    private static JsonObject confirm(Store st, JsonObject c, JsonObject view) {
        JsonObject co = J.obj(c, "checkout"), pm = paymentMethod(st, c, J.s(co, "payment_module_id")), address = view.getAsJsonObject("address");
        List<JsonObject> lines = J.objs(J.arr(c, "cart"));
        for (JsonObject l : lines) {
            JsonObject p = st.product(J.s(l, "product_id"));
            if (J.i(Store.attr(p, J.s(l, "aid")), "stock") < inCart(c.getAsJsonArray("cart"), J.s(l, "aid")))
                throw new ShopServer.Fail("No hay stock suficiente de " + J.s(p, "name"), "-1");
        }
        if (st.availablePoints(c) < 0) throw new ShopServer.Fail("No tienes puntos suficientes", "-5");
        Store.Totals t = st.totals(c);
        String cur = J.s(st.db, "currency"), id = st.next(), date = Store.today();
        JsonArray products = new JsonArray(), tracked = new JsonArray(), totals = new JsonArray();
        int spent = 0;
        for (JsonObject l : lines) {
            JsonObject p = st.product(J.s(l, "product_id")), a = Store.attr(p, J.s(l, "aid"));
            int units = J.i(l, "units");
            a.addProperty("stock", J.i(a, "stock") - units);
            spent += st.giftPoints(l);
            products.add(J.o("pId", J.s(p, "id"), "aid", J.s(a, "aid"), "quantity", String.valueOf(units), "name", J.s(p, "name"), "image", J.s(p, "image"),
                    "options", J.s(a, "name"), "price", J.money(st.unitPrice(l)), "total", J.money(st.unitPrice(l) * units)));
            tracked.add(J.o("units", units, "name", J.s(p, "name")));
        }
        for (JsonObject row : J.objs(t.rows()))
            totals.add(J.o("description", J.s(row, row.has("discount") ? "discount" : "name"), "value", (J.b(row, "is_discount") ? "-" : "") + J.s(row, "value")));
        JsonObject a = address.getAsJsonObject("Address");
        boolean step = J.b(pm, "is_cc") || J.b(pm, "is_dynamic_form") || J.b(pm, "is_paypal");
        String status = J.b(pm, "is_paytpv") ? "Pagado" : step || J.s(pm, "payment_module_id").equals("1") ? "Pendiente de pago" : "En preparación";
        JsonObject sm = J.find(st.list("shipping_methods"), "shipping_method_id", J.s(co, "shipping_method_id"));
        JsonObject point = J.b(sm, "pup") && !J.s(co, "mondial_relay_pupinfo").isEmpty() ? pup(sm, J.s(co, "mondial_relay_pupinfo")) : null;
        String invoice = st.next(), name = J.s(address, "FirstName") + " " + J.s(address, "LastName");
        JsonObject order = J.o("order_id", id, "order_internal_id", st.next(), "date", date, "status", status,
                "payment_method", J.s(pm, "payment_method_name"), "currency", cur, "total", t.total(), "total_formatted", J.money(t.total()),
                "order_invoice_id", invoice, "awaiting_card", J.b(pm, "is_cc"), "awaiting_payment", step,
                "delivery_name", point != null ? J.s(point, "MondialRelay_PP_Info_Name") : name, "delivery_street_address", point != null
                        ? J.s(point, "MondialRelay_PP_Info_Address") : (J.s(a, "AddressStreet") + " " + J.s(a, "AddressComplement")).trim(), "delivery_city", J.s(a, "AddressCity"),
                "delivery_postcode", J.s(a, "AddressPostCode"), "delivery_state", J.s(a, "AddressRegion"), "delivery_country", J.s(a, "AddressCountry"),
                "customer_note", J.s(co, "customer_note"), "products", products, "totals", totals,
                "tracking", J.o("delivered", J.a(), "in_transit", J.a(), "pending", J.a(J.o("tracking_url", "", "sent_at", "", "delivered_at", "", "products", tracked)),
                        "delivery_error", J.a()));
        prepend(J.arr(c, "orders"), order);
        prepend(J.arr(c, "invoices"), J.o("id", invoice, "date", date, "num", "F" + LocalDate.now().getYear() + "-" + invoice, "order", id, "name", name,
                "total_formatted", J.money(t.total()), "currency", cur));
        int earned = (int) Math.floor(t.total() - t.shipping() - t.extra()) * J.i(st.db, "points_per_euro");
        c.addProperty("points", J.i(c, "points") - spent + earned);
        prepend(J.arr(c, "points_entries"), J.o("order_id", id, "balance", J.s(c, "points"), "date", date, "description", "Puntos por tu pedido",
                "value", String.valueOf(earned - spent)));
        if (t.vip() > 0) {
            JsonObject vip = J.obj(c, "vip");
            vip.addProperty("balance", J.d(vip, "balance") - t.vip());
            prepend(J.arr(vip, "entries"), J.o("order_id", id, "balance", J.money(J.d(vip, "balance")), "date", date, "description", "Saldo usado en tu pedido",
                    "value", "-" + J.money(t.vip())));
        }
        if (!step) emptyCart(c);
        JsonArray fields = J.items(pm.getAsJsonObject("pending_payment_details"), "fields");
        JsonObject ref = J.find(fields, "label", "Referência");
        if (ref != null) ref.addProperty("value", multibanco(J.s(J.find(fields, "label", "Entidade"), "value"), J.s(pm, "sub_entity"), id, t.total()));
        return J.o("complete", true, "order_number", id, "is_cc", J.b(pm, "is_cc"), "is_paypal", J.b(pm, "is_paypal"),
                "is_dynamic_form", J.b(pm, "is_dynamic_form"), "dform", J.s(pm, "dform"), "pending_payment_details", pm.get("pending_payment_details"),
                "is_paytpv", J.b(pm, "is_paytpv"), "payment_methods", view.get("payment_methods"), "alerts", J.a());
    }

    /** Multibanco reference "123 456 789": sub-entity, the order number's last 4 digits, and 2 check digits over entity, those and the amount in cents. */
    static String multibanco(String entity, String subEntity, String order, double amount) {
        String ref = subEntity + String.format("%04d", Integer.parseInt(order) % 10000), all = entity + ref + String.format("%08d", Math.round(amount * 100));
        int[] weights = {51, 73, 17, 89, 38, 62, 45, 53, 15, 50, 5, 49, 34, 81, 76, 27, 90, 9, 30, 3};
        int sum = 0;
        for (int i = 0; i < weights.length; i++) sum += (all.charAt(i) - '0') * weights[i];
        ref += String.format("%02d", 98 - sum % 97);
        return ref.substring(0, 3) + " " + ref.substring(3, 6) + " " + ref.substring(6);
    }

    /** The cart and what was chosen for it, once its order is paid or needs no payment step. */
    private static void emptyCart(JsonObject c) {
        for (String k : new String[]{"cart", "coupon", "vip_on", "checkout"}) c.remove(k);
    }

    private static void prepend(JsonArray a, JsonObject o) {
        JsonArray copy = a.deepCopy();
        while (a.size() > 0) a.remove(0);
        a.add(o);
        a.addAll(copy);
    }

    static String sign(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    /** A one-page PDF with the given text lines. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL");
        for (String l : lines) text.append(" (").append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        text.append(" ET");
        byte[] stream = text.toString().getBytes(java.nio.charset.Charset.forName("windows-1252")); // the font's WinAnsiEncoding, which has €
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length + " >>\nstream\n" + new String(stream, StandardCharsets.ISO_8859_1) + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) out.append(String.format("%010d 00000 n \n", o));
        out.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
