// Stands in for the app's config server, which cannot be had: a small HTTP server on loopback that
// serves the files under a folder (stubs/config-server: the config XML that MainActivity.onConnect
// asks for at url_config_xml + version + url_config_xml_cgi, and plain pages) at their paths.
// Settings: -Dconfigserver.port (default 18080, the port that the url strings name) and
// -Dconfigserver.root (default stubs/config-server). Run alone: java configserver.ConfigServer
package configserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ConfigServer {

    public static HttpServer start() throws IOException {
        final File root = new File(System.getProperty("configserver.root", "stubs/config-server")).getCanonicalFile();
        int port = Integer.getInteger("configserver.port", 18080);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            boolean found = file.isFile() && file.getPath().startsWith(root.getPath());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes();
            String name = file.getName();
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".xml") ? "text/xml; charset=UTF-8"
                    : name.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start();
        System.out.println("config server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
