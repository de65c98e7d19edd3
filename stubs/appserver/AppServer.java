/*
 * Stand-in for the app's own server (the addresses in Config): a small HTTP server on 127.0.0.1
 * whose port and answers come from a settings file (server.properties beside this file) or from
 * the Properties handed to start(). The server-ID check needs the server's private key, which is
 * not had here, so that address always refuses (HTTP 403).
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.json.JSONObject;

public class AppServer {

    public static Properties load(String path) throws IOException {
        Properties settings = new Properties();
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        return settings;
    }

    /** Starts the server; port 0 in the settings takes a free port (see getAddress()). */
    public static HttpServer start(final Properties settings) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(settings.getProperty("port"))), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String query = exchange.getRequestURI().getRawQuery();
                String value = query == null ? "" : URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
                String base = "http://127.0.0.1:" + server.getAddress().getPort();
                System.out.println("app server: " + exchange.getRequestURI());
                switch (path) {
                    case "/api/app_switch.php":
                        send(exchange, 200, ("{\"open\":" + Boolean.parseBoolean(settings.getProperty("switch.open"))
                                + ",\"reason\":" + JSONObject.quote(settings.getProperty("switch.reason")) + "}").getBytes(StandardCharsets.UTF_8));
                        break;
                    case "/api/app_gray_theme.php":
                        send(exchange, 200, settings.getProperty("gray").getBytes(StandardCharsets.UTF_8));
                        break;
                    case "/BCAP_2_0/version.jsp":
                        send(exchange, 200, ("{\"version\":" + JSONObject.quote(settings.getProperty("version"))
                                + ",\"releaseDate\":" + JSONObject.quote(settings.getProperty("version.releaseDate"))
                                + ",\"content\":" + JSONObject.quote(settings.getProperty("version.content"))
                                + ",\"downloadAddress\":" + JSONObject.quote(base + "/download/" + new File(settings.getProperty("download.file")).getName())
                                + "}").getBytes(StandardCharsets.UTF_8));
                        break;
                    case "/api/getSellerName.php":
                        send(exchange, 200, settings.getProperty("seller." + value, "none").getBytes(StandardCharsets.UTF_8));
                        break;
                    case "/abi_report.php":
                        System.out.println("app server: reported ABI " + value);
                        send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
                        break;
                    default:
                        File download = new File(settings.getProperty("download.file"));
                        if (path.equals("/download/" + download.getName())) {
                            send(exchange, 200, Files.readAllBytes(download.toPath()));
                        } else {
                            // serverID.jsp among them: answering it needs the private key
                            send(exchange, path.equals("/BCAP_2_0/api/serverID.jsp") ? 403 : 404, new byte[0]);
                        }
                }
            }
        });
        server.start();
        System.out.println("app server: listening on http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream output = exchange.getResponseBody();
        output.write(body);
        output.close();
    }
}
