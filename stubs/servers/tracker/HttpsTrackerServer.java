package tracker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the tracker's web server (HTTPS on 127.0.0.1, certificate tracker.example from
 * tracker.p12). configTracker answers [1, domain, port, pin] for a device listed in devices.txt
 * ("IMEI PIN" lines, or "IMEI PIN PORT" where the port set for the device is given), [0] for any
 * other, and an HTML error page when no device is given; domain and port are those of the UDP
 * stand-in unless the line gives the port. androidError keeps each crash report as a file in the
 * reports folder and answers 202. main starts both stand-ins: HTTPS on 443, UDP on 5050 (or the
 * ports given).
 */
public class HttpsTrackerServer implements Closeable {
    public static final File HOME = new File(System.getProperty("stubs.home", "stubs/servers"));
    private final HttpsServer server;
    private final File reports;
    private final String udpHost;
    private final int udpPort;

    public HttpsTrackerServer(int port, File reports, String udpHost, int udpPort) throws Exception {
        this.reports = reports;
        this.udpHost = udpHost;
        this.udpPort = udpPort;
        char[] password = "trackerpass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(HOME, "tracker.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/cnt/mobile/configTracker", this::configTracker);
        server.createContext("/cnt/mobile/androidError", this::androidError);
        server.start();
    }

    private static String param(String form, String name) {
        for (String pair : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2 && nameValue[0].equals(name)) {
                return URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void configTracker(HttpExchange exchange) throws IOException {
        String imei = param(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "d");
        System.out.println("tracker HTTPS configTracker d=" + imei);
        if (imei == null || imei.isEmpty()) {
            reply(exchange, 200, "text/html", "<html><body>Missing device id</body></html>");
            return;
        }
        String answer = "[0]";
        List<String> devices = Files.readAllLines(new File(HOME, "devices.txt").toPath());
        for (String line : devices) {
            String[] device = line.trim().split("\\s+");
            if (device.length >= 2 && device[0].equals(imei)) {
                String port = device.length > 2 ? device[2] : String.valueOf(udpPort);
                answer = "[1,\"" + udpHost + "\",\"" + port + "\",\"" + device[1] + "\"]";
            }
        }
        reply(exchange, 200, "application/json", answer);
    }

    private void androidError(HttpExchange exchange) throws IOException {
        String report = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
            StandardCharsets.UTF_8);
        reports.mkdirs();
        File file = File.createTempFile("report-", ".txt", reports);
        Files.write(file.toPath(), report.getBytes(StandardCharsets.UTF_8));
        System.out.println("tracker HTTPS androidError kept " + file);
        reply(exchange, 202, "text/plain", "");
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int httpsPort = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        UdpTrackerServer udp = new UdpTrackerServer(args.length > 1 ? Integer.parseInt(args[1]) : 5050);
        new HttpsTrackerServer(httpsPort, new File(HOME, "reports"), "tracker.example", udp.getPort());
        System.out.println("tracker stand-ins: HTTPS on 127.0.0.1:" + httpsPort + ", UDP on 127.0.0.1:" + udp.getPort());
        Thread.currentThread().join();
    }
}
