/*
 * Stand-in for the podcast server, which can't be had here: a small HTTP server on this machine
 * that serves the files in stubs/files (the RSS feed, the episodes' audio and the contact JSON) at
 * the addresses that feed_url, contactSourceUrl and the feed's enclosures name.
 */
package podcast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class PodcastServer {
    public static final int PORT = 18089;

    private final HttpServer server;

    /** Serves the files under root until stop(). */
    public PodcastServer(Path root) throws IOException {
        Path top = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", exchange -> {
            Path file = top.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(top) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", type(file.toString()));
                exchange.sendResponseHeaders(200, Files.size(file));
                try (OutputStream body = exchange.getResponseBody()) {
                    Files.copy(file, body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    private static String type(String name) {
        if (name.endsWith(".xml")) return "application/rss+xml";
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    public void stop() {
        server.stop(0);
    }
}
