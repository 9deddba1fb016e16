package it.zentavia.clienti;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Il server del ristorante qui non si raggiunge: il test lo sostituisce su loopback. */
@RunWith(RobolectricTestRunner.class)
public class TokenRegistrationTest {

    private static volatile int port;

    @BeforeClass
    public static void pointHttpsAtLoopback() {
        // Solo per questa JVM di test: le richieste https vanno in http su 127.0.0.1:port
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), port, url.getFile())
                        .openConnection();
            }
        });
    }

    @Test
    public void newTokenIsPostedToTheServer() throws Exception {
        BlockingQueue<String> requests = new ArrayBlockingQueue<>(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        port = server.getAddress().getPort();
        try {
            Robolectric.setupService(ZentaviaMessagingService.class).onNewToken("tok\"en");
            assertEquals("POST /pos/cassa_pos/api/fcm/register application/json {\"token\":\"tok\\\"en\",\"app\":\"clienti\"}",
                    requests.poll(20, SECONDS));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unreachableServerIsOnlyLogged() throws Exception {
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        Robolectric.setupService(ZentaviaMessagingService.class).onNewToken("token");

        boolean logged = false;
        for (int i = 0; i < 400 && !logged; i++) {
            Thread.sleep(50);
            logged = ShadowLog.getLogsForTag("ZentaviaClientiMessaging").stream()
                    .anyMatch(log -> log.type == Log.ERROR && log.msg.equals("Failed to register token"));
        }
        assertTrue(logged);
    }
}
