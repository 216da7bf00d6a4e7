package treasury;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the treasury web service, which cannot be had here. A small HTTP server on
 * 127.0.0.1 at the port that the string listPaidBillData names, answering GET
 * /listPaidBillData?paymentMonth=&paymentYear=Y&bankAccNo=N from payments.csv beside this file.
 * Financial year Y runs from 1 April Y to 31 March Y+1; paymentMonth (two digits) narrows to one
 * month when given. Start it alone, from the project folder: java stubs/treasury/TreasuryService.java
 */
public final class TreasuryService {

    public static final int PORT = 18089;
    private static final String DATA = "stubs/treasury/payments.csv";
    private static final String[] FIELDS = {"BillID", "BillType", "DDOCode", "GrossAmount",
            "NetAmount", "PaidOn", "PayeeCode", "Remarks", "Treasury"};

    private static HttpServer server;

    private TreasuryService() {
    }

    /** Starts the service once; later calls find it running. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        List<String> rows = Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/listPaidBillData", exchange -> answer(exchange, rows));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void answer(HttpExchange exchange, List<String> rows) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String year = query.get("paymentYear");
        String account = query.get("bankAccNo");
        if (year == null || account == null || !year.matches("\\d{4}")) {
            send(exchange, 400, "{\"message\":{\"message\":\"paymentYear and bankAccNo are required\",\"status\":\"0\"}}");
            return;
        }
        String month = query.getOrDefault("paymentMonth", "");
        int finYear = Integer.parseInt(year);
        StringBuilder payments = new StringBuilder();
        for (String row : rows.subList(1, rows.size())) {
            String[] cells = row.split(",", -1);
            if (cells.length != FIELDS.length + 1 || !cells[0].equals(account)) {
                continue;
            }
            String[] date = cells[6].split("/");
            int paidMonth = Integer.parseInt(date[1]);
            int paidFinYear = Integer.parseInt(date[2]) - (paidMonth < 4 ? 1 : 0);
            if (paidFinYear != finYear || (!month.isEmpty() && !month.equals(date[1]))) {
                continue;
            }
            payments.append(payments.length() == 0 ? "{" : ",{");
            for (int i = 0; i < FIELDS.length; i++) {
                payments.append(i == 0 ? "" : ",").append(quote(FIELDS[i])).append(':').append(quote(cells[i + 1]));
            }
            payments.append('}');
        }
        if (payments.length() == 0) {
            send(exchange, 200, "{\"message\":{\"message\":\"No Record Found\",\"status\":\"0\"},\"otherPayments\":[]}");
        } else {
            send(exchange, 200, "{\"message\":{\"message\":\"Success\",\"status\":\"1\"},\"otherPayments\":[" + payments + "]}");
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Treasury service stand-in on http://127.0.0.1:" + PORT + "/listPaidBillData (Ctrl-C stops it)");
    }
}
