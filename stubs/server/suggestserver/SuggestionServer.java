// Stand-in for the app's suggestion server (outside service, not available here): records each
// suggestion and answers in the app's reply format. JDK only.
//
// Run:   java stubs/server/suggestserver/SuggestionServer.java [port=8080] [records=suggestions.txt]
// Serves on the loopback address only.
//
// POST <any path ending in "/suggestion"> with an application/x-www-form-urlencoded UTF-8 body
// (name, tel, email, content and the device fields): the decoded fields are appended to the
// records file as one line, a JSON object whose members are the fields in body order, e.g.
//   {"name":"Li","tel":"","email":"","content":"more animals please","os":"android"}
// and the reply is HTTP 200, Content-Type application/json; charset=utf-8, body
//   {"status":"200","data":"ok"}
// Any other request gets HTTP 404.
package suggestserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class SuggestionServer {

    private static final String REPLY = "{\"status\":\"200\",\"data\":\"ok\"}";

    private final HttpServer server;
    private final File records;

    private SuggestionServer(HttpServer server, File records) {
        this.server = server;
        this.records = records;
    }

    /**
     * Starts the server on the loopback address.
     *
     * @param port    0 picks a free port
     * @param records file each suggestion is appended to (created if missing)
     */
    public static SuggestionServer start(int port, File records) throws IOException {
        HttpServer httpServer = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final SuggestionServer suggestionServer = new SuggestionServer(httpServer, records);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                suggestionServer.handle(exchange);
            }
        });
        httpServer.start();
        return suggestionServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())
                    || !exchange.getRequestURI().getPath().endsWith("/suggestion")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            record(toJsonLine(decodeForm(body)));
            byte[] reply = REPLY.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        } finally {
            exchange.close();
        }
    }

    private synchronized void record(String line) throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(records, true), StandardCharsets.UTF_8);
        try {
            writer.write(line);
            writer.write('\n');
        } finally {
            writer.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> decodeForm(String body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    private static String toJsonLine(Map<String, String> fields) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (json.length() > 1) {
                json.append(',');
            }
            quote(json, field.getKey());
            json.append(':');
            quote(json, field.getValue());
        }
        return json.append('}').toString();
    }

    private static void quote(StringBuilder json, String s) {
        json.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < 0x20) {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        json.append('"');
    }

    /**
     * Arguments: [port (default 8080)] [records file (default suggestions.txt)].
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File records = new File(args.length > 1 ? args[1] : "suggestions.txt");
        SuggestionServer server = start(port, records);
        System.out.println("SuggestionServer listening on http://"
                + server.server.getAddress().getAddress().getHostAddress() + ":" + server.getPort()
                + "/ (POST .../suggestion), recording to " + records.getAbsolutePath());
    }
}
