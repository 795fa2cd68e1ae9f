// Replacement of the giftpay server for development and tests: loopback HTTP, bearer tokens, forms, JSON replies, placeholder images.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class GiftPayServer {
    interface Handler { Object handle(Call c) throws Exception; }

    /** A refusal: answered as {"status":"Failure","message":...}. */
    static class Fail extends RuntimeException { Fail(String m) { super(m); } }

    static class Call {
        State.User user;
        String token = "", body = "";
        final Map<String, String> form = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String s(String k) { String v = form.get(k); return v == null ? "" : v.trim(); }

        String need(String k, String label) {
            if (s(k).isEmpty()) throw new Fail(label + " is required");
            return s(k);
        }

        BigDecimal amount(String k) {
            try {
                BigDecimal a = new BigDecimal(s(k).replace(",", ""));
                if (a.signum() > 0) return a.setScale(2, RoundingMode.HALF_UP);
            } catch (NumberFormatException e) { }
            throw new Fail("Enter a valid amount");
        }

        int i(String k, int d) {
            try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return d; }
        }
    }

    static final List<String> IMAGE_DIRS = Arrays.asList("/interlandpay/", "/cardpay/", "/pay/", "/giftstore/");
    static final List<String> OPEN = Arrays.asList("/giftpay/user/loginMobile", "/giftpay/consumer/registerConsumer");
    static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)"), NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    final State st;
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    final Map<String, Handler> routes = new HashMap<>();
    final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    GiftPayServer(State st) { this.st = st; }

    void route(String path, Handler h) { routes.put("/giftpay/" + path, h); }

    public static GiftPayServer start(int port, Path seedFile) {
        try { return open(port, seedFile); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private static GiftPayServer open(int port, Path seedFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        GiftPayServer s = new GiftPayServer(new Gson().fromJson(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8), State.class));
        Users.routes(s);
        Wallet.routes(s);
        Cards.routes(s);
        Merchants.routes(s);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "giftpay-stub"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        GiftPayServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089, Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json"));
        System.out.println("giftpay stub server on http://127.0.0.1:" + s.port());
    }

    private void serve(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            byte[] in = x.getRequestBody().readAllBytes();
            for (String dir : IMAGE_DIRS)
                if (path.startsWith(dir)) {
                    String name = path.substring(dir.length());
                    boolean known;
                    synchronized (st) { known = st.images().contains(name); }
                    send(x, known ? 200 : 404, known ? png(name) : new byte[0], "image/png");
                    return;
                }
            Handler h = routes.get(path);
            if (h == null) { send(x, 404, json(fail("Not found")), "application/json"); return; }
            Call c = new Call();
            c.body = new String(in, StandardCharsets.UTF_8);
            String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                Matcher b = BOUNDARY.matcher(type);
                if (b.find()) multipart(in, b.group(1), c);
            } else if (!type.contains("json")) {
                for (String kv : new String(in, StandardCharsets.ISO_8859_1).split("&"))
                    if (!kv.isEmpty()) {
                        int e = kv.indexOf('=');
                        c.form.put(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
                    }
            }
            String auth = String.valueOf(x.getRequestHeaders().getFirst("Authorization"));
            c.token = auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
            Object r;
            synchronized (st) {
                String uid = sessions.get(c.token);
                c.user = uid == null ? null : st.user(uid);
                if (c.user == null && !OPEN.contains(path)) {
                    send(x, 401, json(fail("Authorization has been denied for this request.")), "application/json");
                    return;
                }
                try { r = h.handle(c); } catch (Fail f) { r = fail(f.getMessage()); }
            }
            send(x, 200, json(r), "application/json; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, json(fail("Server error: " + e)), "application/json");
        } finally {
            x.close();
        }
    }

    private static byte[] json(Object r) { return r.toString().getBytes(StandardCharsets.UTF_8); }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static void send(HttpExchange x, int code, byte[] body, String type) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) x.getResponseBody().write(body);
    }

    static void multipart(byte[] b, String boundary, Call c) {
        byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(b, d, 0);
        while (i >= 0) {
            int start = i + d.length + 2, next = indexOf(b, d, start), head = indexOf(b, "\r\n\r\n".getBytes(), start);
            if (next < 0 || head < 0 || head > next) break;
            String h = new String(b, start, head - start, StandardCharsets.UTF_8);
            byte[] body = Arrays.copyOfRange(b, head + 4, next - 2);
            Matcher n = NAME.matcher(h);
            if (n.find()) {
                if (h.contains("filename=")) c.files.put(n.group(1), body);
                else c.form.put(n.group(1), new String(body, StandardCharsets.UTF_8));
            }
            i = next;
        }
    }

    private static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    private byte[] png(String name) {
        return pngs.computeIfAbsent(name, n -> {
            BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(n.hashCode() | 0x404040));
            g.fillRect(0, 0, 160, 100);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
            return out.toByteArray();
        });
    }

    static JsonElement j(Object v) {
        if (v == null) return new JsonPrimitive("");
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], j(kv[i + 1]));
        return o;
    }

    static JsonObject ok(String message, Object... kv) {
        JsonObject o = obj("status", "Success", "message", message);
        for (Map.Entry<String, JsonElement> e : obj(kv).entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    static JsonObject fail(String message) { return obj("status", "Failure", "message", message); }

    static JsonArray arr(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    /** The rows from startCount, at most nextCount of them, as {"status","message","Data"}. */
    static JsonObject page(List<JsonObject> rows, Call c) {
        int from = Math.min(Math.max(c.i("startCount", 0), 0), rows.size());
        int n = Math.max(c.i("nextCount", 10), 0);
        return ok("", "Data", arr(rows.subList(from, Math.min(rows.size(), from + n))));
    }

    static final Map<String, String[]> LABELS = Map.of(
            "PAY", new String[]{"Merchant payment", "دفع للتاجر"},
            "TRANSFER", new String[]{"Wallet transfer", "تحويل من المحفظة"},
            "RECHARGE", new String[]{"Wallet recharge", "شحن المحفظة"},
            "CARD", new String[]{"Gift card purchase", "شراء بطاقة هدية"},
            "GIFT", new String[]{"Gift card received", "بطاقة هدية مستلمة"},
            "LOAD", new String[]{"Gift card loaded", "تحميل بطاقة هدية"});

    /** A transaction as seen by viewer: mode "1" credit to them, "2" debit; the other party in receiver/sender/consumerName. */
    static JsonObject row(State.Txn t, String viewer) {
        boolean in = viewer.equals(t.to);
        String other = in ? t.from : t.to, name = in ? t.fromName : t.toName;
        String[] l = LABELS.get(t.kind);
        return obj("transDate", t.date, "purchaseAmt", State.p(t.amount), "transDetailsEng", t.desc.isEmpty() ? l[0] : t.desc,
                "transDetailsArb", t.desc.isEmpty() ? l[1] : t.desc, "transactionMode", in ? "1" : "2", "receiver", other,
                "sender", other, "consumerName", name, "transRef", t.ref, "commission", "0", "terminalId", t.terminalId, "referenceNo", t.posRef);
    }
}
