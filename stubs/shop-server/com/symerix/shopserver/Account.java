// Stand-in for the shop's backend API server (the real one can't be had): log-in, registration, the customer's
// account (data, alerts, favourites, picture, preferences, addresses, inbox, tickets, referrals, points, VIP card,
// newsletters, linked networks, reviews), address fields, shops and click-to-call.
package com.symerix.shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static com.symerix.shopserver.ShopServer.err;
import static com.symerix.shopserver.ShopServer.ok;

/**
 * Serves the customer side of an in-memory shop backend: sign-in and sign-up, social linking,
 * profile, addresses, inbox and support tickets, referral bonds, newsletters, reviews, shop search
 * and call-back requests. register wires each path pattern to a handler on the ShopServer, and
 * every handler reads and changes the JSON records held in the shared Store. The handlers hand
 * their answers back through ok or err, apart from the token and preferences routes, which answer
 * with bare JSON. The helpers below build the sign-in answer, validate and save address books,
 * pick an address's geozone, walk the per-country address-field trees, build the referral view and
 * measure shop distances. Social sign-up takes two calls in order: a social login for an unknown
 * identity stores it on the session, and a later register with is_social_login creates the account
 * from it.
 */
final class Account {
    private Account() {
    }

    /**
     * Every route closes over the same Store and its db object, so a change made by one handler is
     * seen by the next request. The pictures and networks maps are local to this call and live as
     * long as the handlers that capture them.
     */
    static void register(ShopServer sv) {
        Store st = sv.store;
        JsonObject db = st.db;

        // ---- auth ----
        sv.on("POST", "/v1/wsauth/login", r -> {
            // Login looks the customer up by the trimmed user field, but compares the password
            // exactly as sent.
            JsonObject ui = J.obj(r.body, "user_info");
            JsonObject c = st.customer("email", J.s(ui, "user").trim());
            // A stored password that is empty never matches, so an account created through social
            // sign-up (which may store an empty password) cannot sign in with a password. The
            // blank check keeps an empty user field from matching a record whose email is empty.
            if (c == null || J.s(ui, "user").isBlank() || J.s(c, "password").isEmpty() || !J.s(c, "password").equals(J.s(ui, "pass")))
                return err("El email o la contraseña no son correctos", "-1");
            return signedIn(st, r, c);
        });
        sv.on("POST", "/v1/wsauth/register", r -> {
            // dob is read as day/month/year numbers, and day 0 (or a missing object) leaves the
            // date empty.
            JsonObject ui = J.obj(r.body, "user_info"), dob = J.obj(ui, "customer_dob");
            String email = J.s(ui, "customer_email_address").trim(), pass = J.s(ui, "customer_password");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err("Introduce un email válido", "-1");
            if (J.s(ui, "customer_firstname").isBlank() || J.s(ui, "customer_lastname").isBlank()) return err("Introduce tu nombre y apellidos", "-1");
            // Social sign-up only works after /v1/wssociallogin found no account for the identity
            // and left it in r.s.social; without that session value there is no network id to
            // store.
            if (J.b(r.body, "is_social_login") && r.s.social == null) return err("Inicia sesión con tu red social para continuar", "-1");
            // The password length and repeat checks apply only to normal sign-up, so a social
            // account may be stored with an empty password.
            if (!J.b(r.body, "is_social_login") && pass.length() < 6) return err("La contraseña debe tener al menos 6 caracteres", "-1");
            if (!J.b(r.body, "is_social_login") && !pass.equals(J.s(ui, "repeat_password"))) return err("Las contraseñas no coinciden", "-1");
            if (st.customer("email", email) != null) return err("Ya existe una cuenta con el email " + email, "-1");
            // New ids are one above the largest existing id, so ids 3 and 7 give 8 and an empty
            // customer list gives 1.
            int id = st.all("customers").stream().mapToInt(x -> J.i(x, "id")).max().orElse(0) + 1;
            // The inviter is found by the invite token sent in the body, and it gets the new id
            // added to its referrals further down.
            JsonObject inviter = st.customer("invite_token", r.b("app_invite_token"));
            // The date of birth is stored as dd/mm/yyyy, so day 5, month 3, year 1990 gives
            // "05/03/1990". The geozone falls back to "2" when the request's zone is unknown to
            // the catalog, and the section falls back to "1". The customer's own invite token is
            // the first 8 characters of a fresh store token in upper case. referrer stays null
            // when no inviter matches or the sent token is empty.
            JsonObject c = J.o("id", id, "email", email, "password", pass, "firstname", J.s(ui, "customer_firstname").trim(),
                    "lastname", J.s(ui, "customer_lastname").trim(), "telephone", "", "gender", J.s(ui, "customer_gender"),
                    "dob", J.i(dob, "day") == 0 ? "" : String.format("%02d/%02d/%04d", J.i(dob, "day"), J.i(dob, "month"), J.i(dob, "year")),
                    "mail_validated", false, "newsletter", J.b(ui, "customer_newsletter_enabled"), "newsletter_ids", J.a(),
                    "geozone", Catalog.geozone(st, r.gz()) == null ? "2" : r.gz(), "section", J.s(ui, "section_id").isEmpty() ? "1" : J.s(ui, "section_id"),
                    "invite_token", st.token().substring(0, 8).toUpperCase(), "profile_image", "", "points", 0, "points_entries", J.a(),
                    "referrer", inviter == null || r.b("app_invite_token").isEmpty() ? null : J.i(inviter, "id"));
            // The identity saved on the session at social login is copied into social_ids and
            // marked as linked, so later social logins with the same id find this account.
            if (J.b(r.body, "is_social_login")) {
                c.add("social_ids", J.o(J.s(r.s.social, "network"), J.s(r.s.social, "id")));
                c.add("linked", J.o(J.s(r.s.social, "network"), true));
            }
            // Recording the new id on the inviter is what makes the newcomer appear in the
            // inviter's referral list.
            if (c.has("referrer")) J.arr(inviter, "referrals").add(id);
            // The customer is stored before signedIn opens the session, so the session refers to a
            // record that already exists.
            st.list("customers").add(c);
            return signedIn(st, r, c);
        });
        sv.on("POST", "/v1/wsauth/resetPassword", r -> {
            // Lookup is by trimmed email; a blank email is rejected after the lookup, so it can
            // never reach a record with an empty email.
            JsonObject c = st.customer("email", r.b("email").trim());
            if (c == null || r.b("email").isBlank()) return err("No hay ninguna cuenta con el email " + r.b("email"), "-1");
            // Only the request date is recorded on the customer; the password itself is left
            // unchanged.
            c.addProperty("reset_requested", Store.today());
            return ok();
        });
        sv.on("POST", "/v1/wsauth/logoutPush", r -> {
            // Removes this device's entry from the shared push table, whether the caller is signed
            // in or not.
            J.obj(db, "push").remove(r.b("device_uuid"));
            return ok();
        });
        sv.on("GET", "/my/token.json", r -> {
            // Builds a JWT by hand from three base64url parts. The payload carries the email
            // signed with jwt_secret, iat in Unix seconds, and exp equal to iat plus
            // db.session_ttl.
            JsonObject c = r.need();
            String head = b64(J.o("alg", "HS256", "typ", "JWT").toString()), body = b64(J.o("username", J.s(c, "email"),
                    "signature", Orders.sign(J.s(db, "jwt_secret"), J.s(c, "email")), "name", J.s(c, "firstname") + " " + J.s(c, "lastname"),
                    "iat", System.currentTimeMillis() / 1000, "exp", System.currentTimeMillis() / 1000 + J.i(db, "session_ttl")).toString());
            // The replacements turn standard Base64 output into the base64url alphabet without
            // padding that JWT segments use, matching what b64 produces for the header and body.
            String sig = Orders.sign(J.s(db, "jwt_secret"), head + "." + body).replace('+', '-').replace('/', '_').replace("=", "");
            // Returned bare, not wrapped by ok, so this answer has only the token field.
            return J.o("token", head + "." + body + "." + sig);
        });

        // ---- linked networks ----
        Map<String, String> networks = Map.of("fb", "facebook", "google", "googleplus", "gp", "googleplus", "twitter", "twitter", "tw", "twitter");
        sv.on("POST", "/v1/wssociallogin/(fb|google|twitter)", r -> {
            // The token may be a plain string id or an object carrying user_id. A missing, JSON
            // null or blank-string token is refused.
            JsonElement t = r.body.get("token");
            if (t == null || t.isJsonNull() || t.isJsonPrimitive() && t.getAsString().isBlank()) return err("No se ha podido vincular la cuenta", "-1");
            // The path word is mapped to the stored network name, so "google" becomes "googleplus"
            // and "fb" stays out of this route, which only takes fb|google|twitter.
            String net = networks.get(r.p(1)), id = t.isJsonObject() ? J.s(t.getAsJsonObject(), "user_id") : t.getAsString();
            // Signed out, the identity either signs in an account that already holds it, or is
            // parked on the session with an empty sign-up form for /v1/wsauth/register. The parked
            // identity is cleared when an account is found.
            if (r.cust() == null) {
                JsonObject c = st.all("customers").stream().filter(x -> J.s(J.obj(x, "social_ids"), net).equals(id)).findFirst().orElse(null);
                r.s.social = c != null ? null : J.o("network", net, "id", id);
                return c != null ? signedIn(st, r, c) : ok(J.o("token", "", "msg", "Completa tus datos para crear tu cuenta",
                        "customer_firstname", "", "customer_lastname", "", "customer_email_address", "", "customer_gender", "0"));
            }
            // Signed in, the network is linked to the current customer, replacing any id stored
            // earlier for that network.
            J.obj(r.cust(), "linked").addProperty(net, true);
            J.obj(r.cust(), "social_ids").addProperty(net, id);
            return ok();
        });
        sv.on("GET", "/v1/wssociallogin/linkednetworks", r -> {
            JsonObject l = J.obj(r.need(), "linked");
            // A network never linked reads as false.
            return ok(J.o("facebook", J.b(l, "facebook"), "twitter", J.b(l, "twitter"), "googleplus", J.b(l, "googleplus")));
        });
        sv.on("GET", "/v1/wssociallogin/unlink", r -> {
            // The query value may be a long or short name ("fb", "gp", "tw" and so on); anything
            // else is refused before the customer is looked up.
            if (!networks.containsKey(r.q("s"))) return err("Red social no válida", "-1");
            J.obj(r.need(), "linked").addProperty(networks.get(r.q("s")), false);
            J.obj(r.cust(), "social_ids").remove(networks.get(r.q("s")));
            return ok();
        });

        // ---- customer data, alerts, favourites, picture, preferences ----
        sv.on("GET", "/v1/wscustomer/data", r -> {
            JsonObject c = r.need();
            return ok(J.o("firstname", J.s(c, "firstname"), "lastname", J.s(c, "lastname"), "telephone", J.s(c, "telephone"),
                    "email_address", J.s(c, "email"), "dob", J.s(c, "dob")));
        });
        sv.on("PUT", "/v1/wscustomer/customer", r -> {
            // The other account holding the new email is fetched before validation, so the
            // duplicate check below can compare record references.
            JsonObject c = r.need(), dob = J.obj(r.body, "dob"), other = st.customer("email", r.b("email_address").trim());
            if (!r.b("email_address").trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err("Introduce un email válido", "-1");
            // Finding the customer's own record is allowed, so keeping the same email is not a
            // conflict.
            if (other != null && other != c) return err("Ya existe una cuenta con el email " + r.b("email_address"), "-1");
            // Password rules apply only when a password is sent; otherwise the stored one is kept.
            if (r.body.has("password") && r.b("password").length() < 6) return err("La contraseña debe tener al menos 6 caracteres", "-1");
            if (r.body.has("password") && !r.b("password").equals(r.b("repeat_password"))) return err("Las contraseñas no coinciden", "-1");
            // Each pair maps a body field to the stored key. Only fields present in the body are
            // copied, all trimmed, the password included.
            for (String[] kv : new String[][]{{"firstname", "firstname"}, {"lastname", "lastname"}, {"telephone", "telephone"}, {"email", "email_address"}, {"password", "password"}})
                if (r.body.has(kv[1])) c.addProperty(kv[0], r.b(kv[1]).trim());
            // A day of 0 or a missing dob leaves the stored date as it was.
            if (J.i(dob, "day") > 0) c.addProperty("dob", String.format("%02d/%02d/%04d", J.i(dob, "day"), J.i(dob, "month"), J.i(dob, "year")));
            return ok();
        });
        sv.on("GET", "/v1/wscustomer/mainalerts", r -> {
            JsonObject c = r.need();
            // The alert flags are derived, not stored: an address counts as valid if any delivery
            // book exists, and num_cc_tokens is the number of saved cards.
            return ok(J.o("status", J.o("is_mail_valid", J.b(c, "mail_validated"), "is_address_valid", J.arr(c, "addresses").size() > 0,
                    "is_phone_valid", !J.s(c, "telephone").isEmpty(), "is_dob_valid", !J.s(c, "dob").isEmpty(), "num_cc_tokens", J.arr(c, "cards").size())));
        });
        sv.on("GET", "/v1/wscustomer/sendactivation", r -> {
            JsonObject c = r.need();
            // An already validated email is refused; otherwise only the sending date is recorded.
            if (J.b(c, "mail_validated")) return err("Tu email ya está validado", "-1");
            c.addProperty("activation_sent", Store.today());
            return ok(J.o("msg", "Te hemos enviado un email de activación a " + J.s(c, "email")));
        });
        sv.on("GET", "/v1/wscustomer/favourites", r -> {
            JsonObject c = r.need();
            // Favourites are stored as product ids and expanded into list items, with the
            // customer's favourites passed along for each item.
            return ok(J.o("favourites", J.strs(J.arr(c, "favourites")).stream().map(st::product).map(p -> st.listItem(p, st.favourites(c)))));
        });
        sv.on("POST", "/v1/wscustomer/favourites", r -> {
            JsonArray f = J.arr(r.need(), "favourites");
            // Checks that the product exists before it is stored.
            st.productOr404(r.b("product_id"));
            // The duplicate check compares ids as strings while ids are stored as numbers, so a
            // second add of the same product leaves the count unchanged.
            if (!J.strs(f).contains(r.b("product_id"))) f.add(Integer.parseInt(r.b("product_id")));
            return ok(J.o("num_fav", f.size()));
        });
        sv.on("DELETE", "/v1/wscustomer/favourites", r -> {
            JsonArray f = J.arr(r.need(), "favourites");
            // Removing an id that is not present still answers with the current count.
            J.remove(f, r.q("product_id"));
            return ok(J.o("num_fav", f.size()));
        });
        Map<String, byte[]> pictures = new HashMap<>();
        sv.on("POST", "/v1/wscustomer/uploadimage", r -> {
            JsonObject c = r.need();
            // The picture comes from the multipart part named profileImg, and an empty or missing
            // part is refused.
            byte[] img = r.part("profileImg");
            if (img == null || img.length == 0) return err("No se ha recibido ninguna imagen", "-1");
            pictures.put(J.s(c, "id"), img);
            // The URL gets a fresh st.next() value as v, so each upload yields a different address
            // even though the stored picture is keyed by customer id alone.
            c.addProperty("profile_image", st.origin + "/v1/wscustomer/customerimage/" + J.s(c, "id") + "?v=" + st.next());
            return ok(J.o("profile_img", J.s(c, "profile_image")));
        });
        sv.on("GET", "/v1/wscustomer/customerimage/(\\d+)", r -> {
            byte[] img = pictures.get(r.p(1));
            // PNG files begin with 0x89 followed by 'P', so a 'P' as the second byte is served as
            // PNG and everything else as JPEG. With no stored picture the handler returns null.
            return img == null ? null : new ShopServer.Raw(img.length > 1 && img[1] == 'P' ? "image/png" : "image/jpeg", img);
        });
        sv.on("GET", "/my/preferences.json", r -> {
            // Signed-out callers get every option with isSelected false.
            JsonObject mine = r.cust() == null ? new JsonObject() : J.obj(r.cust(), "preferences");
            // isSelected is true when the option id is listed under the preference's id in the
            // customer's own preferences object.
            return J.el(st.all("preferences").stream().map(p -> J.o("id", J.s(p, "id"), "title", J.s(p, "title"), "text", J.s(p, "text"),
                    "options", J.objs(p.getAsJsonArray("options")).stream().map(o -> J.o("id", J.s(o, "id"), "text", J.s(o, "text"),
                            "isSelected", J.strs(J.arr(mine, J.s(p, "id"))).contains(J.s(o, "id")))))));
        });
        sv.on("POST", "/my/preferences.json", r -> {
            JsonObject mine = J.obj(r.need(), "preferences");
            // The body must be a JSON array of preferences.
            if (r.json == null || !r.json.isJsonArray()) return err("Datos no válidos", "-1");
            for (JsonObject p : J.objs(r.json.getAsJsonArray())) {
                // Unknown preference ids are skipped. For a known id, the selected option ids
                // replace what was stored for it.
                if (J.find(st.list("preferences"), "id", J.s(p, "id")) == null) continue;
                mine.add(J.s(p, "id"), J.el(J.objs(J.arr(p, "options")).stream().filter(o -> J.b(o, "isSelected")).map(o -> J.s(o, "id"))));
            }
            // Answers with bare {"success":true} and no ok wrapper, matching the web editor's
            // shape.
            return J.o("success", true);
        });

        // ---- addresses ----
        sv.on("GET", "/v1/wscustomer/(addresses|invoiceaddresses)", r -> ok(J.o("address_books", J.arr(r.need(), key(r.p(1))))));
        sv.on("DELETE", "/v1/wscustomer/(addresses|invoiceaddresses)/(\\w+)", r -> {
            // The path word picks the delivery or the invoice list through key.
            JsonArray books = J.arr(r.need(), key(r.p(1)));
            JsonObject b = J.find(books, "AddressBookId", r.p(2));
            if (b == null) return err("La dirección no existe", "-1");
            books.remove(b);
            // When the default book is deleted, the first remaining book becomes the default, so a
            // non-empty list keeps one.
            if (J.b(b, "isDefaultAddressBook") && books.size() > 0) books.get(0).getAsJsonObject().addProperty("isDefaultAddressBook", true);
            // The checkout's chosen book is cleared on every delete, whichever book was removed.
            J.obj(r.cust(), "checkout").remove("address_book_id");
            return ok();
        });
        // The web editor routes pass "0" as id to create a book and the path id to update one.
        // Their answers come from saved.
        sv.on("POST", "/my/addresses\\.json", r -> saved(st, r, "addresses", "0"));
        sv.on("PUT", "/my/addresses/(\\w+)\\.json", r -> saved(st, r, "addresses", r.p(1)));
        sv.on("POST", "/my/billings/addresses\\.json", r -> saved(st, r, "invoice_addresses", "0"));
        sv.on("PUT", "/my/billings/(\\w+)/address\\.json", r -> saved(st, r, "invoice_addresses", r.p(1)));
        sv.on("POST|PUT", "/v1/wscustomer/(addresses|invoiceaddresses)", r -> {
            // Turns the app's address_data into the editor's form, so both entry points share save
            // and its checks.
            JsonObject data = J.obj(r.body, "address_data"), a = J.obj(data, "address");
            JsonObject country = J.find(st.list("countries"), "country_id", J.s(a, "country_id"));
            JsonObject fields = fields(db, J.s(a, "country_id"));
            List<String> path = new ArrayList<>();
            // Builds a key/value path in the country's field order. Fields province and town
            // answered "M" and "12" give [province, M, town, 12], and walk follows the values.
            for (JsonObject f : J.objs(J.items(fields, "fields"))) path.addAll(List.of(J.s(f, "key"), J.s(a, J.s(f, "key"))));
            List<JsonObject> nodes = walk(fields, path);
            JsonObject form = J.o("address_book_id", J.s(data, "address_book_id"), "is_default", J.b(r.body, "default_address"),
                    "firstname", J.s(data, "firstname"), "lastname", J.s(data, "lastname"), "name", J.s(data, "company_name"),
                    "vatnumber", J.s(data, "vat_number"), "postcode", J.s(a, "postcode"), "address", J.s(a, "address_street"),
                    "country", J.s(country, "country_name"), "country_iso", J.s(country, "iso2"),
                    "region", nodes.isEmpty() ? "" : J.s(nodes.get(0), "text"), "city", nodes.size() < 2 ? J.s(a, "address_city") : J.s(nodes.get(1), "text"));
            JsonObject res = save(st, r.need(), key(r.p(1)), J.s(data, "address_book_id"), form);
            if (!J.b(res, "success")) return err(J.s(res, "error"), "-1");
            // The geozone comes from the resolved country and the postcode, so the answer tells
            // the app which zone the new address falls in.
            String gz = zone(J.s(country, "country_id"), J.s(a, "postcode"), st);
            // Catalog.geozone gives a pair whose second entry is the zone record, as in signedIn.
            return ok(J.o("address_info", J.o("geozone_id", gz, "geozone_name", J.s(Catalog.geozone(st, gz)[1], "geo_zone_name"), "country_id", J.s(country, "country_id"))));
        });
        sv.on("GET", "/v1/wsaddress/addressfields/country_id(?:/(.*))?", r -> {
            // Splits everything after country_id into segments. Empty pieces from leading, doubled
            // or trailing slashes are dropped.
            List<String> segs = new ArrayList<>(List.of(r.p(1).split("/")));
            segs.removeIf(String::isEmpty);
            // No segments lists the countries, and one segment lists that country's fields with
            // empty values.
            if (segs.isEmpty())
                return ok(J.o("countries", st.all("countries").stream().map(c -> J.o("country_id", J.s(c, "country_id"), "country", J.s(c, "country_name")))));
            JsonObject fields = fields(db, segs.get(0));
            if (segs.size() == 1) return ok(J.o("fields", J.objs(J.items(fields, "fields")).stream().map(f -> J.o("key", J.s(f, "key"), "label", J.s(f, "label"), "value", ""))));
            List<String> rest = segs.subList(1, segs.size());
            // An odd count of segments after the country ends with a key (key/id/…/key), so the
            // answer is the options under the nodes walked so far. ["prov","28","city"] lists the
            // children of node 28 as city values, and ["prov"] lists the tree's top level.
            if (rest.size() % 2 == 1) {
                List<JsonObject> nodes = walk(fields, rest.subList(0, rest.size() - 1));
                JsonArray level = nodes.isEmpty() ? J.items(fields, "tree") : J.items(nodes.get(nodes.size() - 1), "children");
                return ok(J.o("key", rest.get(rest.size() - 1), "values", J.objs(level).stream().map(n -> J.o("value", J.s(n, "value"), "text", J.s(n, "text")))));
            }
            // An even count ends with an id, so the answer is that deepest node's zip.
            // ["prov","28"] gives node 28's zip, or an empty zip object when the walk finds
            // nothing.
            List<JsonObject> nodes = walk(fields, rest);
            return ok(J.o("zip", nodes.isEmpty() ? J.o() : J.o("zip", J.s(nodes.get(nodes.size() - 1), "zip"))));
        });
        sv.on("GET", "/v1/wsaddress/typeahead/country_id/([^/]+)/(.*)/street/([^/]*)", r -> {
            // The middle path is walked like the field routes, and the deepest node found is taken
            // as the town.
            List<JsonObject> nodes = walk(fields(db, r.p(1)), List.of(r.p(2).split("/")));
            JsonObject town = nodes.isEmpty() ? new JsonObject() : nodes.get(nodes.size() - 1);
            // Streets match when the normalised name contains the normalised query, and each
            // candidate carries the town's zip.
            return ok(J.o("candidates", J.strs(J.items(town, "streets")).stream().filter(s -> Catalog.norm(s).contains(Catalog.norm(r.p(3))))
                    .map(s -> J.o("text", s, "zip", J.s(town, "zip")))));
        });

        // ---- inbox, tickets ----
        sv.on("GET", "/v1/wscustomer/inbox", r -> ok(J.o("messages", J.objs(J.arr(r.need(), "inbox")).stream()
                .map(m -> J.o("id", J.s(m, "id"), "subject", J.s(m, "subject"), "date", J.s(m, "date"), "is_read", J.b(m, "is_read"))))));
        sv.on("GET|DELETE", "/v1/wscustomer/inbox/(\\w+)", r -> {
            JsonArray inbox = J.arr(r.need(), "inbox");
            JsonObject m = J.find(inbox, "id", r.p(1));
            if (m == null) return err("El mensaje no existe", "-1");
            // DELETE answers whether the message was removed. A GET marks it read, then returns
            // its subject and text.
            if (r.method.equals("DELETE")) return ok(J.o("deleted", inbox.remove(m)));
            m.addProperty("is_read", true);
            return ok(J.o("message", J.o("customer_inbox_message_subject", J.s(m, "subject"), "customer_inbox_message_text", J.s(m, "text"))));
        });
        sv.on("GET", "/v1/wscustomer/topics", r -> ok(st.list("topics")));
        sv.on("GET", "/v1/wscustomer/tickets", r -> ok(J.o("tickets", J.arr(r.need(), "tickets"))));
        sv.on("POST", "/v1/wscustomer/tickets", r -> {
            JsonObject c = r.need(), info = J.obj(r.body, "ticket_info");
            JsonObject topic = J.find(st.list("topics"), "topic_id", J.s(info, "topic_id"));
            String text = J.s(J.obj(info, "Message"), "message");
            // A ticket needs a known topic, a subject and a message text.
            if (topic == null || J.s(info, "subject").isBlank() || text.isBlank()) return err("Elige un tema y escribe el asunto y el mensaje", "-1");
            // One st.next() value serves as both the ticket id and, with the "T-" prefix, its
            // number.
            String id = st.next();
            JsonObject t = J.o("ticketid", id, "ticketnumber", "T-" + id, "status", "Abierto", "dept_name", "Atención al cliente",
                    "topic_name", J.s(topic, "topic_name"), "subject", J.s(info, "subject"), "date", Store.today(),
                    "name", J.s(c, "firstname") + " " + J.s(c, "lastname"), "messages", J.a(J.o("text", text, "date", Store.today(), "responses", J.a())));
            J.arr(c, "tickets").add(t);
            return ok(J.o("ticket", t));
        });
        sv.on("GET|PUT", "/v1/wscustomer/tickets/(\\w+)", r -> {
            JsonObject c = r.need(), t = J.find(J.arr(c, "tickets"), "ticketid", r.p(1));
            if (t == null) return err("La consulta no existe", "-1");
            if (r.method.equals("GET")) return ok(J.o("ticket", t));
            // A reply must not be blank. It is appended as a new message, and the ticket is set
            // back to open.
            if (r.b("message").isBlank()) return err("Escribe un mensaje", "-1");
            J.arr(t, "messages").add(J.o("text", r.b("message"), "date", Store.today(), "responses", J.a()));
            t.addProperty("status", "Abierto");
            return ok(J.o("ticket_info", J.o("name", J.s(c, "firstname") + " " + J.s(c, "lastname"), "text", r.b("message"), "date", Store.today())));
        });

        // ---- referrals ----
        sv.on("GET", "/v1/wscustomer/referrals", r -> ok(referrals(st, r.need())));
        sv.on("POST", "/v1/wscustomer/newreferral", r -> {
            JsonObject c = r.need(), ref = db.getAsJsonObject("referral");
            // Only ref_type 1 to 4 is accepted.
            if (J.i(r.body, "ref_type") < 1 || J.i(r.body, "ref_type") > 4) return err("Tipo de invitación no válido", "-1");
            // Counts invites per type under the type's own key, so two invites of type 2 leave
            // {"2":2}.
            J.obj(c, "invites_sent").addProperty(r.b("ref_type"), J.i(J.obj(c, "invites_sent"), r.b("ref_type")) + 1);
            // The share link is the configured invite link with the customer's invite token
            // appended, and the invite text ends with that link.
            String link = J.s(ref, "invite_link") + J.s(c, "invite_token");
            return ok(J.o("app_invite_link", link, "invite_img_url", J.s(ref, "invite_img_url"), "invite_text", J.s(ref, "invite_text") + link));
        });
        sv.on("POST", "/v1/wscustomer/(newpreferral|acceptpreferral|cancelpreferral|unbindpreferral)", r -> {
            JsonObject c = r.need();
            String action = r.p(1), msg;
            // The other person comes from referrer_id when the body has it, else from referral_id.
            JsonObject other = st.customer("id", r.b(r.body.has("referrer_id") ? "referrer_id" : "referral_id"));
            switch (action) {
                case "newpreferral" -> {
                    // A request may only go to one of the caller's own referrals. It is refused
                    // while either side is already bonded or waiting.
                    if (other == null || !J.strs(J.arr(c, "referrals")).contains(J.s(other, "id"))) return err("Esa persona no es tu referido", "-1");
                    if (c.has("bind") || c.has("pending_request") || other.has("bind") || other.has("pending_accept")) return err("Ya tienes una solicitud en curso", "-1");
                    // The two pending fields point at each other, and acceptpreferral checks
                    // exactly this pairing.
                    c.addProperty("pending_request", J.i(other, "id"));
                    other.addProperty("pending_accept", J.i(c, "id"));
                    msg = "Solicitud enviada a " + J.s(other, "firstname");
                }
                case "acceptpreferral" -> {
                    // Only the person the request was sent to can accept it: their pending_accept
                    // must hold the requester's id.
                    if (other == null || !J.s(c, "pending_accept").equals(J.s(other, "id"))) return err("No tienes ninguna solicitud de esa persona", "-1");
                    // Both sides get one shared bind id and the date with slashes turned into
                    // dashes, so either of them can later unbind with that id.
                    String bind = st.next(), date = Store.today().replace('/', '-');
                    c.remove("pending_accept");
                    other.remove("pending_request");
                    c.add("bind", J.o("with", J.i(other, "id"), "bind_id", bind, "bind_date", date));
                    other.add("bind", J.o("with", J.i(c, "id"), "bind_id", bind, "bind_date", date));
                    msg = "Ahora " + J.s(other, "firstname") + " es tu favorito";
                }
                case "cancelpreferral" -> {
                    if (other == null) return err("No tienes ninguna solicitud de esa persona", "-1");
                    // Both pending fields are cleared on both customers.
                    for (JsonObject x : new JsonObject[]{c, other}) for (String k : new String[]{"pending_request", "pending_accept"}) x.remove(k);
                    msg = "Solicitud cancelada";
                }
                default -> {
                    // Unbinding needs the caller's current bind id. The partner's bind is removed
                    // too, if that customer still exists.
                    JsonObject bind = c.has("bind") ? c.getAsJsonObject("bind") : null;
                    if (bind == null || !J.s(bind, "bind_id").equals(r.b("bind_id"))) return err("No tienes ese vínculo", "-1");
                    JsonObject with = st.customer("id", J.s(bind, "with"));
                    c.remove("bind");
                    if (with != null) with.remove("bind");
                    msg = "Vínculo eliminado";
                }
            }
            // Every action answers with the refreshed referral view plus a message.
            JsonObject view = referrals(st, c);
            view.addProperty("message", msg);
            return ok(view);
        });

        // ---- points, VIP card, newsletters ----
        sv.on("GET", "/v1/wscustomer/giftpoints", r -> ok(J.o("entries", J.arr(r.need(), "points_entries"))));
        sv.on("GET", "/v1/wscustomer/vipcard", r -> {
            JsonObject vip = J.obj(r.need(), "vip");
            // A missing vip object gives an empty card number and entries.
            return ok(J.o("card_number", J.s(vip, "card_number"), "entries", J.arr(vip, "entries")));
        });
        sv.on("GET|PUT", "/v1/wscustomer/newsletters/available", r -> {
            JsonObject c = r.need();
            if (r.method.equals("GET"))
                return ok(J.o("newsletter", st.list("newsletters"), "ids", J.arr(c, "newsletter_ids"), "enabled", J.b(c, "newsletter")));
            List<String> known = new ArrayList<>();
            // Collects every option id from all newsletters' values lists.
            for (JsonObject n : st.all("newsletters")) for (JsonObject v : J.objs(n.getAsJsonArray("values"))) known.add(J.s(v, "id"));
            List<String> ids = J.strs(J.arr(r.body, "ids"));
            // Any unknown id refuses the whole update. An empty list passes and clears the
            // subscriptions.
            if (!known.containsAll(ids)) return err("Boletín no válido", "-1");
            c.add("newsletter_ids", J.el(ids));
            return ok();
        });
        sv.on("PUT", "/v1/wscustomer/newslettersubscriptions", r -> {
            JsonObject c = r.need();
            // Stores the flag and echoes what was stored.
            c.addProperty("newsletter", J.b(r.body, "enable_subscription"));
            return ok(J.o("customer_subscription", J.b(c, "newsletter")));
        });

        // ---- reviews ----
        sv.on("POST", "/v1/wsreviews/addreview", r -> {
            JsonObject c = r.need();
            // Finds the first product that has the given attribute. An empty attribute_id matches
            // none.
            JsonObject p = st.all("products").stream().filter(x -> !r.b("attribute_id").isEmpty() && Store.attr(x, r.b("attribute_id")) != null).findFirst().orElse(null);
            // Catalog.toReview yields what this customer may still review for the product, or
            // null. The attribute must be among its attrs_to_review.
            JsonObject due = p == null ? null : Catalog.toReview(st, c, p);
            if (due == null || J.find(due.getAsJsonArray("attrs_to_review"), "attribute_id", r.b("attribute_id")) == null)
                return err("Solo puedes valorar productos que hayas comprado y aún no hayas valorado", "-1");
            JsonObject criteria = new JsonObject();
            // Only known criteria are kept, with values clamped to 0–10, so 14 becomes 10 and -3
            // becomes 0.
            for (JsonObject x : J.objs(J.arr(r.body, "criteria")))
                if (J.find(st.list("review_criteria"), "criteria_id", J.s(x, "criteria_id")) != null)
                    criteria.addProperty(J.s(x, "criteria_id"), Math.max(0, Math.min(10, J.i(x, "value"))));
            // At least one valid criterion and a non-blank comment are needed.
            if (criteria.size() == 0 || r.b("comment").isBlank()) return err("Puntúa el producto y escribe un comentario", "-1");
            st.list("reviews").add(J.o("product_id", J.i(p, "id"), "aid", r.b("attribute_id"), "customer_id", J.i(c, "id"),
                    "customer_name", J.s(c, "firstname"), "date", Store.today(), "comment", r.b("comment").trim(), "criteria", criteria));
            return ok();
        });
        sv.on("GET", "/v1/wsreviews/(reviews|published_reviews|pending_reviews)", r -> {
            JsonObject c = r.need();
            JsonArray published = new JsonArray(), pending = new JsonArray();
            // Published items are this customer's reviews, each with the product's simple fields
            // and the review's fields layered on top.
            for (JsonObject x : st.all("reviews"))
                if (J.s(x, "customer_id").equals(J.s(c, "id"))) {
                    JsonObject p = st.product(J.s(x, "product_id")), item = st.simple(p);
                    Catalog.review(st, p, x).entrySet().forEach(e -> item.add(e.getKey(), e.getValue()));
                    published.add(item);
                }
            // Pending items are the products where toReview still finds attributes to review.
            for (JsonObject p : st.all("products")) {
                JsonObject due = Catalog.toReview(st, c, p);
                if (due != null) {
                    JsonObject item = st.simple(p);
                    due.entrySet().forEach(e -> item.add(e.getKey(), e.getValue()));
                    item.addProperty("attribute_name", J.s(p, "att_name"));
                    pending.add(item);
                }
            }
            // The page number is parsed through a temporary object, and anything below 1 counts as
            // page 1. Pages hold 10 items, so page 3 skips 20.
            int from = (Math.max(1, J.i(J.o("p", r.q("page")), "p")) - 1) * 10;
            Function<JsonArray, JsonElement> page = all -> J.el(J.objs(all).stream().skip(from).limit(10));
            // "reviews" returns a page of both lists. The other two paths return one list under
            // "reviews".
            return ok(r.p(1).equals("reviews") ? J.o("published", page.apply(published), "pending", page.apply(pending))
                    : J.o("reviews", page.apply(r.p(1).equals("pending_reviews") ? pending : published)));
        });

        // ---- shops, contact ----
        sv.on("GET", "/v1/wsshops/shopregions", r -> ok(J.o("countries", st.all("countries").stream()
                .filter(c -> db.getAsJsonObject("shop_regions").has(J.s(c, "country_id")))
                .map(c -> J.o("country_id", J.s(c, "country_id"), "country_name", J.s(c, "country_name"),
                        "regions", db.getAsJsonObject("shop_regions").get(J.s(c, "country_id")))))));
        sv.on("GET", "/v1/wsshops/shops", r -> {
            // position is "lat,lng". A missing value splits to one piece, so no distances are
            // added and shops keep store order.
            String[] pos = r.q("position").split(",");
            List<JsonObject> shops = new ArrayList<>();
            for (JsonObject s : st.all("shops")) {
                // Empty country or region filters let every shop through.
                if (!r.q("country").isEmpty() && !J.s(s, "country_id").equals(r.q("country"))
                        || !r.q("region").isEmpty() && !J.s(s, "region_id").equals(r.q("region"))) continue;
                // A copy is changed, so the added coordinates and distance never reach the stored
                // shop.
                JsonObject o = s.deepCopy();
                o.addProperty("coordinates", J.s(s, "latitude") + "," + J.s(s, "longitude"));
                if (pos.length == 2) {
                    // ROOT locale keeps a dot as the decimal mark, which the sort below needs when
                    // it reads the distance back as a number.
                    o.addProperty("distance", String.format(java.util.Locale.ROOT, "%.1f", km(Double.parseDouble(pos[0]), Double.parseDouble(pos[1]), J.d(s, "latitude"), J.d(s, "longitude"))));
                    o.addProperty("distance_units", "km");
                }
                shops.add(o);
            }
            // Nearest shops come first, and all results go in a single page.
            if (pos.length == 2) shops.sort((a, b) -> Double.compare(J.d(a, "distance"), J.d(b, "distance")));
            return ok(J.o("shops_pages", J.a(J.o("shops_page", shops))));
        });
        sv.on("GET", "/v1/wsproduct/shop-availability/(\\w+)", r -> {
            JsonObject shop = J.find(st.list("shops"), "shop_id", r.p(1));
            return shop == null ? err("Tienda no encontrada", "-1") : ok(J.o("products_pages", J.a(J.o("products", st.all("products").stream()
                    .filter(p -> J.i(J.obj(shop, "stock"), J.s(p, "id")) > 0).map(st::simple)))));
        });
        sv.on("POST", "/v1/wscontact/clicktocall", r -> {
            // Spaces and plus signs are removed before the check, so "+1 234 567 890" becomes 10
            // digits and passes, while fewer than 9 or more than 15 digits fail.
            if (r.b("name").isBlank() || !r.b("phone").replaceAll("[\\s+]", "").matches("\\d{9,15}")) return err("Introduce tu nombre y un teléfono válido", "-1");
            if (!J.b(r.body, "disclaimer")) return err("Acepta la política de privacidad", "-1");
            st.list("call_requests").add(J.o("name", r.b("name"), "phone", r.b("phone"), "schedule", J.i(r.body, "schedule"), "date", Store.today()));
            return ok();
        });
    }

    private static JsonObject signedIn(Store st, Req r, JsonObject c) {
        // One-element array that login fills with the remember-me token.
        String[] remember = new String[1];
        // The new session replaces the request's session, so the rest of the request sees the
        // signed-in customer.
        r.s = st.login(r.s, c, remember);
        JsonObject[] gz = Catalog.geozone(st, J.s(c, "geozone"));
        // keep_logged_token is empty unless the body asked to stay signed in. The zone pair gives
        // the country id from its first entry and the zone from its second.
        return ok(J.o("token", r.s.token, "keep_logged_token", J.b(r.body, "keep_me_logged_in") ? remember[0] : "",
                "num_fav", J.arr(c, "favourites").size(), "geo_zone_id", J.s(gz[1], "geo_zone_id"), "geo_zone_name", J.s(gz[1], "geo_zone_name"),
                "country_id", J.s(gz[0], "country_id"), "customer_email_address", J.s(c, "email")));
    }

    private static String b64(String s) {
        // URL-safe Base64 without padding, as the JWT header and payload need.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String key(String path) {
        // Any path word other than "addresses" maps to the invoice list.
        return path.equals("addresses") ? "addresses" : "invoice_addresses";
    }

    /** Answer of the address editor endpoints: {"success":true} or {"success":false,"error":…}. */
    private static JsonObject saved(Store st, Req r, String key, String id) {
        // Signed-out callers get a failure in the editor's success/error shape, not an err answer.
        return r.cust() == null ? J.o("success", false, "error", "Inicia sesión para continuar") : save(st, r.cust(), key, id, J.obj(r.body, "address"));
    }

    private static JsonObject save(Store st, JsonObject c, String key, String id, JsonObject f) {
        // Invoice books need a company name and VAT number, and delivery books need a first name.
        // Both need street, postcode and city.
        boolean invoice = key.equals("invoice_addresses");
        if ((invoice ? J.s(f, "name").isBlank() || J.s(f, "vatnumber").isBlank() : J.s(f, "firstname").isBlank())
                || J.s(f, "address").isBlank() || J.s(f, "postcode").isBlank() || J.s(f, "city").isBlank())
            return J.o("success", false, "error", (invoice ? "Completa empresa, NIF" : "Completa nombre") + ", dirección, código postal y población");
        // The country matches by ISO code ignoring case, or by normalised name. No match means the
        // address is refused.
        JsonObject country = st.all("countries").stream().filter(x -> J.s(x, "iso2").equalsIgnoreCase(J.s(f, "country_iso"))
                || Catalog.norm(J.s(x, "country_name")).equals(Catalog.norm(J.s(f, "country")))).findFirst().orElse(null);
        if (country == null) return J.o("success", false, "error", "No hacemos envíos a " + J.s(f, "country"));
        JsonArray books = J.arr(c, key);
        // An empty id or "0" creates a new book. Any other id must name an existing book.
        JsonObject b = id.isEmpty() || id.equals("0") ? null : J.find(books, "AddressBookId", id);
        if (b == null && !(id.isEmpty() || id.equals("0"))) return J.o("success", false, "error", "La dirección no existe");
        // New books get a st.next() id.
        if (b == null) books.add(b = J.o("AddressBookId", st.next()));
        // A book becomes default when asked or when it is the only one. The first saved address,
        // for example, is always default.
        boolean def = J.b(f, "is_default") || books.size() == 1;
        // All flags are cleared first, so at most one book stays default.
        if (def) for (JsonObject x : J.objs(books)) x.addProperty("isDefaultAddressBook", false);
        // A book that is not made default keeps the flag it had.
        b.addProperty("isDefaultAddressBook", def || J.b(b, "isDefaultAddressBook"));
        for (String[] kv : new String[][]{{"FirstName", "firstname"}, {"LastName", "lastname"}, {"VatNumber", "vatnumber"}, {"CompanyName", "name"}})
            b.addProperty(kv[0], J.s(f, kv[1]).trim());
        // The stored Address mirrors the app's address format, with the matched country's name and
        // id.
        b.add("Address", J.o("AddressCountry", J.s(country, "country_name"), "AddressRegion", J.s(f, "region"), "AddressCity", J.s(f, "city"),
                "AddressPostCode", J.s(f, "postcode").trim(), "AddressStreet", J.s(f, "address").trim(), "AddressComplement", J.s(f, "complement"),
                "AddressLatitude", J.s(f, "latitude"), "AddressLongitude", J.s(f, "longitude"), "is_manual", true, "idCountry", J.s(country, "country_id"),
                "AddressData", J.o("country_id", J.s(country, "country_id"), "CountryData", J.a())));
        return J.o("success", true);
    }

    /** Geozone of a delivery address: Balearic (07…) and Canary (35…, 38…) post codes in Spain, else the country's first zone. */
    private static String zone(String countryId, String postcode, Store st) {
        // Country "240" with postcode "07001" gives zone "3", and "38001" gives "4". Any other
        // country or postcode falls through.
        if (countryId.equals("240") && postcode.startsWith("07")) return "3";
        if (countryId.equals("240") && (postcode.startsWith("35") || postcode.startsWith("38"))) return "4";
        JsonObject c = J.find(st.list("countries"), "country_id", countryId);
        // An unknown country id falls back to the first country's first zone.
        return J.s(J.objs(c == null ? st.all("countries").get(0).getAsJsonArray("geo_zones") : c.getAsJsonArray("geo_zones")).get(0), "geo_zone_id");
    }

    /** The address-field nodes picked by a key/id/key/id… path. */
    private static List<JsonObject> walk(JsonObject fields, List<String> path) {
        List<JsonObject> nodes = new ArrayList<>();
        JsonArray level = J.items(fields, "tree");
        // Only the odd positions (the ids) are read, and the keys between them are ignored.
        for (int i = 1; i < path.size(); i += 2) {
            JsonObject n = J.find(level, "value", path.get(i));
            // Stops at the first id not found, so [k,"28",k,"999"] with 999 unknown yields just
            // node 28.
            if (n == null) break;
            nodes.add(n);
            level = J.items(n, "children");
        }
        return nodes;
    }

    private static JsonObject person(Store st, String id, JsonObject bind) {
        JsonObject o = st.customer("id", id);
        // A missing customer gives null, which the referral view shows as false.
        if (o == null) return null;
        return J.o("customer_id", J.s(o, "id"), "name", J.s(o, "firstname"), "lastname", J.s(o, "lastname"), "profile_image", J.s(o, "profile_image"),
                "unbind_lock", false, "bind_id", J.s(bind, "bind_id"), "bind_date", J.s(bind, "bind_date"), "unbind_date", "");
    }

    private static JsonObject referrals(Store st, JsonObject c) {
        JsonObject ref = st.db.getAsJsonObject("referral");
        JsonObject bind = c.has("bind") ? c.getAsJsonObject("bind") : null;
        // Bond partner, outgoing request and incoming request each become a person entry when
        // their ids resolve.
        JsonObject fav = bind == null ? null : person(st, J.s(bind, "with"), bind), req = person(st, J.s(c, "pending_request"), null),
                acc = person(st, J.s(c, "pending_accept"), null);
        // Invitations are allowed once the customer has at least one order. A referral is
        // available when it has no bond and no pending request either way.
        return J.o("video_id", J.s(ref, "video_id"), "can_invite", J.items(c, "orders").size() > 0, "first_order_referer_rebate", J.s(ref, "first_order_referer_rebate"),
                "referer_rebate", J.s(ref, "referer_rebate"), "preferrer_rebate", J.s(ref, "preferrer_rebate"),
                "referrals", J.strs(J.arr(c, "referrals")).stream().map(id -> st.customer("id", id)).filter(x -> x != null).map(x -> J.o(
                        "customer_id", J.s(x, "id"), "name", J.s(x, "firstname"), "lastname", J.s(x, "lastname"), "profile_image", J.s(x, "profile_image"),
                        "available", !x.has("bind") && !x.has("pending_accept") && !x.has("pending_request"), "hasOrders", J.arr(x, "orders").size() > 0)),
                "favourite", fav == null ? (Object) false : fav, "pending_request", req == null ? (Object) false : req,
                "pending_accept", acc == null ? (Object) false : acc);
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        // Haversine great-circle distance: 12742 is twice the 6371 km mean Earth radius, as the
        // formula is 2R·asin(√a).
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    private static JsonObject fields(JsonObject db, String countryId) {
        JsonObject all = db.getAsJsonObject("address_fields");
        // A country without address fields gets an empty object, so its field lists, walks and
        // typeahead come back empty.
        return all.has(countryId) ? all.getAsJsonObject(countryId) : new JsonObject();
    }
}
