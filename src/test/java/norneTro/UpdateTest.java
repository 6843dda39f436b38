/*
 * Points the plugin's update check at a local HTTP server and starts the plugin three times. A
 * newer remote version must be logged at INFO with both versions, and an equal one must log
 * nothing. An unreachable port must give a WARNING while the plugin keeps serving commands.
 */
package norneTro;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateTest {
    @TempDir
    static Path dir;

    /**
     * The handler reads this value on each request, and the test lowers it to the plugin's own
     * version between starts.
     */
    private static String latest = "2.0";

    private static void startWith(Host host, String url) throws Exception {
        // Creates the data folder so config.yml can be written before start.
        host.data("").mkdirs();
        Files.writeString(host.data("config.yml").toPath(), "update: true\nupdateUrl: '" + url + "'\n");
        host.start();
    }

    private static boolean logged(Host host, Level level, String start) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            // Polls for about a second, 50 tries 20 ms apart, because the line may arrive after
            // start returns. A false answer therefore costs the full second.
            if (host.log.stream().anyMatch(r -> r.getLevel() == level && r.getMessage().startsWith(start))) return true;
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    void theVersionAtUpdateUrlIsComparedWithThePlugins() throws Exception {
        Semaphore served = new Semaphore(0);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/version", exchange -> {
            byte[] body = latest.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            served.release();
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/version";
        try {
            Host host = new Host(dir.toFile());
            startWith(host, url);
            assertTrue(logged(host, Level.INFO, "A new version is out: 2.0 (this one is 1.0)."));

            host.server.stop();
            host.log.clear();
            latest = "1.0";
            startWith(host, url);
            // Waits for both requests, so the second check has been answered before the log is
            // searched.
            assertTrue(served.tryAcquire(2, 5, TimeUnit.SECONDS));
            assertFalse(logged(host, Level.INFO, "A new version is out"));

            host.server.stop();
            int closed;
            // Binding port 0 gets a free port, and closing the socket leaves nothing listening
            // there.
            try (ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
                closed = free.getLocalPort();
            }
            startWith(host, "http://127.0.0.1:" + closed + "/version");
            assertTrue(logged(host, Level.WARNING, "Could not check for updates:"));
            host.command("/cooking item desk/поднос");
            assertEquals("You got: Поднос", host.chat().get(host.chat().size() - 1));
        } finally {
            http.stop(0);
        }
    }
}
