/*
 * Stub wallet server: a stand-in for the wallet's web server, for tests and tries on this machine.
 * It keeps the accounts of stubs/wallet-data.txt in memory and answers the app's POST calls to
 * /web/NAME.php with JSON arrays computed from that state, at its own prices, fees and limits.
 *
 * By hand: java stubs/walletstub/WalletServer.java [PORT] [DATA_FILE]   (default 8080)
 */
package walletstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WalletServer {
    static final String[] COINS = {"coe", "btc", "eth", "xrp"};
    static final BigDecimal POINT_SEND_FEE = new BigDecimal("1000");

    /** price, send fee, swap fee and limit of coe, btc, eth, xrp and point. */
    static class Coin {
        BigDecimal price, sendFee, swapFee, limit;
    }

    static class Account {
        String id, pin, phone, deId, sponsor;
        final Map<String, BigDecimal> balance = new HashMap<>();
        final Map<String, String> address = new HashMap<>();
        final List<Map<String, String>> recv = new ArrayList<>(), send = new ArrayList<>(), swap = new ArrayList<>();
        final List<Map<String, String>> pointSwap = new ArrayList<>(), buy = new ArrayList<>(), bonus = new ArrayList<>();
    }

    private final Map<String, Coin> coins = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private BigDecimal bonusRate = BigDecimal.ZERO;
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String data = args.length > 1 ? args[1] : "stubs/wallet-data.txt";
        WalletServer server = start(port, data);
        System.out.println("stub wallet server on http://127.0.0.1:" + server.port());
    }

    /** Loads the data file and serves on 127.0.0.1; port 0 takes a free one. */
    public static WalletServer start(int port, String dataFile) throws IOException {
        WalletServer server = new WalletServer();
        server.load(dataFile);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/web/", server::handle);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void load(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("coin")) {
                Coin c = new Coin();
                c.price = new BigDecimal(f[2]);
                c.sendFee = new BigDecimal(f[3]);
                c.swapFee = new BigDecimal(f[4]);
                c.limit = new BigDecimal(f[5]);
                coins.put(f[1], c);
            } else if (f[0].equals("bonus")) {
                bonusRate = new BigDecimal(f[1]);
            } else if (f[0].equals("account")) {
                Account a = new Account();
                a.id = f[1];
                a.pin = f[2];
                a.phone = f[3];
                a.deId = f[4];
                a.sponsor = f[5].equals("-") ? null : f[5];
                for (int i = 0; i < COINS.length; i++) {
                    a.balance.put(COINS[i], new BigDecimal(f[6 + i]));
                    a.address.put(COINS[i], COINS[i] + Integer.toHexString((a.id + "/" + COINS[i]).hashCode()));
                }
                a.balance.put("point", new BigDecimal(f[10]));
                accounts.put(a.id, a);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String reply;
        synchronized (this) {
            reply = answer(call, form);
        }
        byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The JSON reply to one call, or null for a call that the server does not know. */
    String answer(String call, Map<String, String> f) {
        if (call.equals("login_ok.php")) {
            Account a = accounts.get(f.get("id"));
            if (a == null) return result("102");
            if (!a.pin.equals(f.get("pin"))) return result("104");
            return rows("200", List.of(row("id", a.id, "phone", a.phone, "deId", a.deId)));
        }
        Account a = accounts.get(call.equals("sponsorbuy_check.php") ? f.get("sponsor") : f.get("id"));
        if (a == null || !a.deId.equals(f.get("deId"))) return result("102");
        switch (call) {
            case "get_balance.php": return balance(a);
            case "charge.php":
                for (Map<String, String> r : a.recv) {
                    if (r.get("state").equals("pending")) {
                        r.put("state", "done");
                        add(a, r.get("type"), new BigDecimal(r.get("qty")));
                    }
                }
                return result("800");
            case "withdraw_ok.php": return withdraw(a, f);
            case "swapcoin_ok.php": return swap(a, f, false);
            case "swappoint_ok.php": return swap(a, f, true);
            case "coin_history.php":
                switch (String.valueOf(f.get("type"))) {
                    case "recv": return a.recv.isEmpty() ? result("301") : rows("300", a.recv);
                    case "send": return rows("400", a.send);
                    case "swap": return rows("500", a.swap);
                    default: return result("301");
                }
            case "point_history.php": {
                String type = String.valueOf(f.get("type"));
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> r : a.pointSwap) {
                    if (r.get("mtype").equals(type)) list.add(r);
                }
                return list.isEmpty() ? result("301") : rows(type.equals("coe") ? "400" : "300", list);
            }
            case "sponsorbuy_check.php": return result(a.sponsor != null ? "600" : "601");
            case "purchase_ok.php": return purchase(a, f);
            case "buy_total.php":
                return rows("300", List.of(row("ptotal", plain(sum(a.buy)), "atotal", plain(sum(a.bonus)))));
            case "buy_history.php": return a.buy.isEmpty() ? result("401") : rows("400", a.buy);
            case "bonus_history.php": return a.bonus.isEmpty() ? result("501") : rows("500", a.bonus);
            case "pin_change_ok.php":
                if (!a.pin.equals(f.get("oldpin"))) return result("201");
                a.pin = f.get("newpin");
                return result("200");
            default: return null;
        }
    }

    private String balance(Account a) {
        Map<String, String> r = new LinkedHashMap<>();
        for (String type : COINS) {
            Coin c = coins.get(type);
            r.put(type + "_balance", plain(a.balance.get(type)));
            r.put(type + "_send_fee", plain(c.sendFee));
            r.put(type + "_swap_fee", plain(c.swapFee));
            r.put(type + "_price", plain(c.price));
            r.put(type + "_addr", a.address.get(type));
            r.put(type + "_limit", plain(c.limit));
        }
        Coin point = coins.get("point");
        r.put("point_balance", plain(a.balance.get("point")));
        r.put("point_price", plain(point.price));
        r.put("point_limit", plain(point.limit));
        return rows("700", List.of(r));
    }

    /** A coin send (type, address) or a point send (send_id). */
    private String withdraw(Account a, Map<String, String> f) {
        if (!a.pin.equals(f.get("pin"))) return result("104");
        boolean points = f.containsKey("send_id");
        String type = points ? "point" : String.valueOf(f.get("type"));
        Account to = points ? accounts.get(f.get("send_id")) : holder(type, f.get("address"));
        if (points && to == null) return result("107");
        BigDecimal qty = number(f.get("qty"));
        if (qty == null || !coins.containsKey(type) || qty.compareTo(coins.get(type).limit) < 0) return result("106");
        if (qty.compareTo(a.balance.get(type)) > 0) return result("103");

        add(a, type, qty.negate());
        BigDecimal net = qty.subtract(points ? POINT_SEND_FEE : coins.get(type).sendFee);
        String addr = points ? to.id : f.get("address");
        a.send.add(0, row("type", type, "sdate", now(), "qty", plain(qty), "addr", addr, "state", "done"));
        if (points) {
            add(to, type, net);
        } else if (to != null) {
            to.recv.add(0, row("type", type, "rdate", now(), "qty", plain(net), "state", "pending"));
        }
        return result("200");
    }

    /** swapcoin_ok.php and swappoint_ok.php: mtype loses qty, stype gains its worth. */
    private String swap(Account a, Map<String, String> f, boolean points) {
        if (!a.pin.equals(f.get("pin"))) return result("104");
        String mtype = String.valueOf(f.get("mtype")), stype = String.valueOf(f.get("stype"));
        Coin m = coins.get(mtype), s = coins.get(stype);
        BigDecimal qty = number(f.get("qty"));
        if (m == null || s == null || qty == null || qty.compareTo(m.limit) < 0) return result("105");
        if (qty.compareTo(a.balance.get(mtype)) > 0) return result("103");

        BigDecimal worth = points ? qty : qty.subtract(m.swapFee);
        BigDecimal gain = worth.multiply(m.price).divide(s.price, 8, RoundingMode.HALF_UP);
        add(a, mtype, qty.negate());
        add(a, stype, gain);
        if (points) {
            a.pointSwap.add(0, row("date", now(), "mtype", mtype, "mqty", plain(qty), "stype", stype, "sqty", plain(gain)));
        } else {
            a.swap.add(0, row("type", "swap", "pdate", now(), "mtype", mtype, "mqty", plain(qty), "stype", stype, "sqty", plain(gain)));
        }
        return result("200");
    }

    private String purchase(Account a, Map<String, String> f) {
        if (!a.pin.equals(f.get("pin"))) return result("104");
        Account sponsor = accounts.get(a.sponsor != null ? a.sponsor : f.get("sponsor"));
        if (sponsor == null) return result("105");
        BigDecimal amount = number(f.get("amount"));
        if (amount == null || amount.compareTo(a.balance.get("point")) > 0) return result("103");

        add(a, "point", amount.negate());
        String days = String.valueOf(f.get("days"));
        a.buy.add(0, row("title", "staking", "date", now(), "qty", plain(amount), "day", days));
        a.sponsor = sponsor.id;
        sponsor.bonus.add(0, row("title", a.id, "date", now(), "qty", plain(amount.multiply(bonusRate)), "day", days));
        return result("200");
    }

    private Account holder(String type, String address) {
        for (Account other : accounts.values()) {
            if (address != null && address.equals(other.address.get(type))) return other;
        }
        return null;
    }

    private static void add(Account a, String type, BigDecimal qty) {
        a.balance.put(type, a.balance.get(type).add(qty));
    }

    private static BigDecimal sum(List<Map<String, String>> list) {
        BigDecimal total = BigDecimal.ZERO;
        for (Map<String, String> r : list) total = total.add(new BigDecimal(r.get("qty")));
        return total;
    }

    private static BigDecimal number(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String plain(BigDecimal value) {
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, String> row(String... keysAndValues) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) r.put(keysAndValues[i], keysAndValues[i + 1]);
        return r;
    }

    private static String result(String code) {
        return rows(code, List.of());
    }

    /** Puts the result code in every row; no rows gives a single {"result": code}. */
    private static String rows(String code, List<Map<String, String>> list) {
        StringBuilder json = new StringBuilder("[");
        if (list.isEmpty()) json.append("{\"result\":\"").append(code).append("\"}");
        for (Map<String, String> r : list) {
            if (json.length() > 1) json.append(',');
            json.append("{\"result\":\"").append(code).append('"');
            for (Map.Entry<String, String> e : r.entrySet()) {
                json.append(",\"").append(e.getKey()).append("\":\"").append(escape(e.getValue())).append('"');
            }
            json.append('}');
        }
        return json.append(']').toString();
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
