/*
 * Stand-in for the maker's ad and recommendation service behind https://api.example/, which is not
 * served. It answers nothing of its own: it serves the records that its caller writes into a folder.
 *   POST /mobile/sync.php                 <folder>/mobile/sync-<Package>.json for a full sync (form
 *                                         field Package), <folder>/mobile/sync-<appid>.json for a
 *                                         recommended app (form field appid)
 *   POST /fa4u/mtime.php, /imgs/mtime.php {"mtime": last-modified ms of <folder>/fa4u|imgs/pic<AppId>}
 *   GET  /fa4u/pic<id>, /imgs/pic<id>     the bytes of <folder>/fa4u|imgs/pic<id>
 * A record that is not in the folder answers 404. It listens on 127.0.0.1:443 (https://api.example/
 * means port 443) with the JVM's default SSL context, so the JVM runs with the key that
 * build/test-server.sh makes (-Djavax.net.ssl.keyStore/-trustStore and their passwords) and with
 * -Djdk.net.hosts.file naming its hosts file, which maps api.example to 127.0.0.1.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class ApiServer implements HttpHandler {
    private final File folder;
    private final HttpsServer server;

    public ApiServer(File folder) throws Exception {
        this.folder = folder;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", this);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves the given folder until the process is stopped. */
    public static void main(String[] args) throws Exception {
        new ApiServer(new File(args[0])).start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File dir = new File(folder, path.substring(0, path.lastIndexOf('/') + 1));
        Map<String, String> form = readForm(exchange);
        byte[] answer = null;
        if (path.endsWith("/sync.php")) {
            File record = new File(dir, "sync-" + (form.containsKey("Package") ? form.get("Package") : form.get("appid")) + ".json");
            if (record.isFile())
                answer = Files.readAllBytes(record.toPath());
        } else if (path.endsWith("/mtime.php")) {
            File picture = new File(dir, "pic" + form.get("AppId"));
            if (picture.isFile())
                answer = ("{\"mtime\":" + picture.lastModified() + "}").getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(folder, path);
            if (file.isFile())
                answer = Files.readAllBytes(file.toPath());
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".php") ? "application/json" : "application/octet-stream");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        }
        exchange.close();
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
