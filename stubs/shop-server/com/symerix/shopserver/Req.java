// Stand-in for the shop's backend API server (the real one can't be had): one request, its query, body and session.
package com.symerix.shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

final class Req {
    final String method, path;
    private final HttpExchange ex;
    private final Map<String, String> query = new HashMap<>();
    /** JSON body, or form fields as strings; empty when there is none. */
    JsonObject body = new JsonObject();
    /** Whole JSON body (also when it is an array). */
    JsonElement json;
    final byte[] raw;
    Matcher m;
    Store.Session s;

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getRawPath();
        String rq = ex.getRequestURI().getRawQuery();
        if (rq != null) for (String kv : rq.split("&")) {
            int i = kv.indexOf('=');
            query.putIfAbsent(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        raw = ex.getRequestBody().readAllBytes();
        String type = header("Content-Type").toLowerCase();
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (type.contains("json") && !text.isEmpty()) {
            json = JsonParser.parseString(text);
            if (json.isJsonObject()) body = json.getAsJsonObject();
        } else if (type.contains("x-www-form-urlencoded")) {
            for (String kv : text.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) body.addProperty(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    String q(String k) {
        return query.getOrDefault(k, "");
    }

    String b(String k) {
        return J.s(body, k);
    }

    /** Path group i of the matched route, decoded. */
    String p(int i) {
        String g = m.group(i);
        return g == null ? "" : dec(g);
    }

    String header(String k) {
        String v = ex.getRequestHeaders().getFirst(k);
        return v == null ? "" : v.trim();
    }

    /** Session value from the header, else from a cookie of the same name (invoice downloads). */
    String auth(String k) {
        String v = header(k);
        if (!v.isEmpty()) return v;
        for (String c : header("Cookie").split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(k)) return kv[1];
        }
        return "";
    }

    String gz() {
        for (String v : new String[]{q("gz"), q("g"), header("GeoZone-Id")}) if (!v.isEmpty()) return v;
        return s.cust != null ? J.s(s.cust, "geozone") : "2";
    }

    String section() {
        for (String v : new String[]{q("section"), q("s")}) if (!v.isEmpty()) return v;
        return "";
    }

    JsonObject cust() {
        return s.cust;
    }

    /** The logged customer, or an error envelope. */
    JsonObject need() {
        if (s.cust == null) throw new ShopServer.Fail("Inicia sesión para continuar", "-1");
        return s.cust;
    }

    /** Where the session's cart and lists live: the customer when logged, else the guest session. */
    JsonObject bag() {
        return s.cust != null ? s.cust : s.guest;
    }

    /** Content of the multipart part with this name, or null. */
    byte[] part(String name) {
        byte[] mark = ("name=\"" + name + "\"").getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(raw, mark, 0);
        if (at < 0) return null;
        int start = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at) + 4;
        String boundary = header("Content-Type").replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        int end = indexOf(raw, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
        return start < 4 || end < 0 ? null : Arrays.copyOfRange(raw, start, end);
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
