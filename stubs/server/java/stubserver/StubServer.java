/*
 * Stand-in for the servers the app calls and cannot reach here: the map's reverse-geocode service
 * (POST /v3/geocode/regeo, answered from districts.csv beside this file) and the app's upload server
 * (POST /rssiwatcher/upload, answered with a BaseResult computed from the parts it got). It listens
 * on 127.0.0.1 as the JVM's HTTP and HTTPS proxy, so the app's and the SDK's own host names stay as
 * they are. HTTPS requests are tunnelled (CONNECT) to a TLS side whose certificate, for *.amap.com, is
 * stub.p12 beside this file, which the build's test JVM trusts (javax.net.ssl.trustStore in pom.xml).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final String PASSWORD = "stubserver";
    /** The service's success answer, without its closing brace. */
    private static final String OK = "{\"status\":\"1\",\"info\":\"OK\",\"infocode\":\"10000\"";
    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final ServerSocket tunnel;
    private final List<String[]> districts = new ArrayList<>();
    /** The parts of the last upload, by name: the text of data and linux, "name,size" of file. */
    public final Map<String, String> lastUpload = new LinkedHashMap<>();

    /** Starts the server on free ports and makes it the JVM's HTTP and HTTPS proxy. */
    public static StubServer startAsProxy() throws IOException {
        StubServer stub = new StubServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(stub.tunnel.getLocalPort()));
        return stub;
    }

    StubServer() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("districts.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#")) districts.add(line.split(","));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        tlsServer.createContext("/", this::handle);
        tlsServer.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptTunnels);
        accept.setDaemon(true);
        accept.start();
    }

    private static SSLContext tlsContext() throws IOException {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(StubServer.class.getResourceAsStream("stub.p12"), PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Answers each CONNECT with 200, then pipes the connection to the TLS side, whatever the host. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                for (int last = 0, c; (c = in.read()) >= 0; ) {
                    last = (last << 8 | c) & 0xFFFFFFFF;
                    if (last == 0x0D0A0D0A) break;
                }
                Socket side = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort());
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                pipe(in, side.getOutputStream());
                pipe(side.getInputStream(), client.getOutputStream());
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private static void pipe(InputStream from, OutputStream to) {
        Thread t = new Thread(() -> {
            try {
                from.transferTo(to);
                to.close();
            } catch (IOException e) {
                // the other side closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
        for (String key : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(key);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        String reply = OK + "}";
        if (path.endsWith("/geocode/regeo")) {
            String query = exchange.getRequestURI().getRawQuery() + "&" + new String(body, StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("location=([^&]+)").matcher(query);
            reply = m.find() ? regeo(URLDecoder.decode(m.group(1), "UTF-8")) : reply;
        } else if (path.endsWith("/rssiwatcher/upload")) {
            reply = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** location is "lng,lat"; the first district whose box holds it answers, none gives empty fields. */
    String regeo(String location) {
        String[] xy = location.split(",");
        double lng = Double.parseDouble(xy[0]), lat = Double.parseDouble(xy[1]);
        for (String[] d : districts) {
            if (lat >= Double.parseDouble(d[3]) && lng >= Double.parseDouble(d[4])
                    && lat <= Double.parseDouble(d[5]) && lng <= Double.parseDouble(d[6])) {
                return OK + ",\"regeocode\":{\"formatted_address\":\""
                        + d[2] + d[1] + d[0] + "\",\"addressComponent\":{\"country\":\"中国\",\"province\":\""
                        + d[2] + "\",\"city\":\"" + d[1] + "\",\"district\":\"" + d[0] + "\",\"township\":[]}}}";
            }
        }
        return OK + ",\"regeocode\":{\"formatted_address\":[],"
                + "\"addressComponent\":{\"country\":[],\"province\":[],\"city\":[],\"district\":[],\"township\":[]}}}";
    }

    /** Reads each part of a multipart body and answers what arrived. */
    String upload(String contentType, byte[] body) {
        lastUpload.clear();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = new String(part.substring(0, headerEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            lastUpload.put(name.group(1), file.find() ? file.group(1) + "," + content.length()
                    : new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        String received = lastUpload.toString().replace("\\", "\\\\").replace("\"", "\\\"");
        return "{\"code\":0,\"msg\":\"received " + lastUpload.size() + " parts\",\"data\":\"" + received + "\"}";
    }
}
