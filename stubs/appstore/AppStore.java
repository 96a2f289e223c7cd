// Stand-in for the company app store, which can't be had here. Answers POST <base>JFD/get_app_details
// with a form field cid from companies.txt beside this file, and serves by GET the APK and logo files
// that it names, from this folder. JDK only; start it from the project folder:
//   java stubs/appstore/AppStore.java [port]    (port 0 takes a free one; the first line printed is the base URL)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class AppStore {
    static final Path DIR = Path.of("stubs/appstore");
    static final Map<String, String[]> companies = new HashMap<>();
    static final Set<String> files = new HashSet<>();
    static String base;

    public static void main(String[] args) throws IOException {
        // companies.txt: cid|companyNameCode|companyFullName|apkVersion|apkBuild|lastUpdate|apkName|apkFile|logoFile|apkPackageName
        for (String line : Files.readAllLines(DIR.resolve("companies.txt"))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] c = line.split("\\|");
            companies.put(c[0], c);
            files.add(c[7]);
            files.add(c[8]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8088), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/JFD/get_app_details", AppStore::appDetails);
        server.createContext("/files/", AppStore::file);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println(base);
    }

    static void appDetails(HttpExchange exchange) throws IOException {
        String cid = "";
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals("cid"))
                cid = URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
        }
        String[] c = companies.get(cid);
        String json = c == null ? "{\"ack\":\"0\",\"msg\":" + quote("No company found with Id " + cid) + "}"
                : "{\"ack\":\"1\",\"companyCode\":" + quote(c[0]) + ",\"companyNameCode\":" + quote(c[1])
                + ",\"companyFullName\":" + quote(c[2]) + ",\"apkVersion\":" + quote(c[3])
                + ",\"apkBuild\":" + quote(c[4]) + ",\"lastUpdate\":" + quote(c[5])
                + ",\"apkUrl\":" + quote(base + "files/" + c[7]) + ",\"apkName\":" + quote(c[6])
                + ",\"logoUrl\":" + quote(base + "files/" + c[8]) + ",\"apkPackageName\":" + quote(c[9]) + "}";
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    static void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        Path path = DIR.resolve(name);
        if (!files.contains(name) || !Files.isRegularFile(path)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive", Files.readAllBytes(path));
    }

    /** Sends the body 8 KiB at a time, a tenth of a second apart, as a slow network would. */
    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int off = 0; off < body.length; off += 8192) {
                if (off > 0) pause();
                out.write(body, off, Math.min(8192, body.length - off));
                out.flush();
            }
        }
    }

    static void pause() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
