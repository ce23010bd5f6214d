/*
 * Local rates server, written for this app: a stand-in for the currency-rates service that the
 * currency screen (shoppinglist.com.currencyconverter.MainActivityCurrency) asks, which is not here.
 * It serves the daily rates of stubs/server/rates.csv (units of a currency per EUR) and works out
 * the pair asked for as a cross rate over EUR.
 *
 *   GET /rates?from=USD&to=GBP
 *   -> {"from":"USD","to":"GBP","updated":"2026-12-15",
 *       "rates":[{"date":"2026-12-09","rate":0.789088},...]}   (oldest day first)
 *   400 without from/to, 404 for a currency the file does not hold: {"error":"..."}
 *
 * Command line (from the project folder): java stubs/server/shoppinglist/tools/server/RatesServer.java 8089 [rates.csv]
 */
package shoppinglist.tools.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class RatesServer {
    static final String BASE = "EUR";

    /** date (yyyy-MM-dd, sorted) -> currency -> units per EUR */
    private final TreeMap<String, Map<String, Double>> ratesByDate = new TreeMap<>();
    private final HttpServer server;

    /** Starts serving at once; port 0 picks a free one. */
    public RatesServer(int port, Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",");
            Map<String, Double> day = ratesByDate.computeIfAbsent(f[0].trim(), d -> new HashMap<>());
            day.put(BASE, 1.0);
            day.put(f[1].trim().toUpperCase(Locale.ROOT), Double.parseDouble(f[2].trim()));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/rates", this::handleRates);
        server.start();
    }

    /** With the data file found from the project folder (or from stubs/server). */
    public RatesServer(int port) throws IOException {
        this(port, defaultDataFile());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the app's rates_service_url setting. */
    public String getUrl() {
        return "http://localhost:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    static Path defaultDataFile() throws FileNotFoundException {
        for (String candidate : new String[] {"stubs/server/rates.csv", "rates.csv"}) {
            Path p = Paths.get(candidate);
            if (Files.isRegularFile(p)) {
                return p;
            }
        }
        throw new FileNotFoundException("rates.csv: run from the project folder or pass the file");
    }

    private void handleRates(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8").toUpperCase(Locale.ROOT));
                }
            }
        }
        String from = query.get("from");
        String to = query.get("to");
        if (from == null || to == null) {
            send(exchange, 400, "{\"error\":\"from and to are required\"}");
            return;
        }
        StringBuilder rates = new StringBuilder();
        String updated = null;
        for (Map.Entry<String, Map<String, Double>> day : ratesByDate.entrySet()) {
            Double fromRate = day.getValue().get(from);
            Double toRate = day.getValue().get(to);
            if (fromRate == null || toRate == null) {
                continue;
            }
            BigDecimal cross = BigDecimal.valueOf(toRate / fromRate).round(new MathContext(6));
            if (rates.length() > 0) {
                rates.append(',');
            }
            rates.append("{\"date\":\"").append(day.getKey()).append("\",\"rate\":")
                    .append(cross.toPlainString()).append('}');
            updated = day.getKey();
        }
        if (updated == null) {
            send(exchange, 404, "{\"error\":\"no rates for " + from + "/" + to + "\"}");
            return;
        }
        send(exchange, 200, "{\"from\":\"" + from + "\",\"to\":\"" + to + "\",\"updated\":\"" + updated
                + "\",\"rates\":[" + rates + "]}");
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** args: port [data file] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = args.length > 1 ? Paths.get(args[1]) : defaultDataFile();
        RatesServer rates = new RatesServer(port, data);
        System.out.println("Rates server on " + rates.getUrl() + " (data: " + data.toAbsolutePath() + ")");
    }
}
