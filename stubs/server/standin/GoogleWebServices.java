// Part of the dispatch stand-in (see DispatchStandIn): stands in for Google's web services
// (Directions, Places nearby search, reverse geocoding) over HTTPS on <host>:8443, computed from
// the stand-in's address data. The certificate is made with the JDK's keytool and trusted by this
// JVM. A plain socket server is used because the client sends '|' unencoded, which the JDK's
// HttpServer rejects.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

final class GoogleWebServices {
    private static final char[] PASSWORD = "standin".toCharArray();
    private static final Map<String, SSLContext> CONTEXTS = new HashMap<>();

    private final DispatchStandIn standIn;
    private final ServerSocket server;

    GoogleWebServices(DispatchStandIn standIn, String host, int port, ExecutorService pool) throws Exception {
        this.standIn = standIn;
        SSLContext ssl = sslContext(host);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        server = ssl.getServerSocketFactory().createServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, port));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    pool.execute(() -> serve(s));
                } catch (Exception e) {
                    if (!server.isClosed()) e.printStackTrace();
                }
            }
        }, "standin-https-" + host);
        t.setDaemon(true);
        t.start();
    }

    void close() throws Exception { server.close(); }

    /** Keystore target/standin-<host>.p12 (made with keytool if missing), used as key and trust store; kept per host for later starts. */
    static synchronized SSLContext sslContext(String host) throws Exception {
        if (CONTEXTS.containsKey(host)) return CONTEXTS.get(host);
        File store = new File("target/standin-" + host + ".p12");
        if (!store.exists()) {
            store.getAbsoluteFile().getParentFile().mkdirs();
            File tmp = new File(store.getPath() + ".tmp" + ProcessHandle.current().pid());
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + host + ", O=Dispatch stand-in", "-ext", "san=ip:" + host,
                    "-storetype", "PKCS12", "-keystore", tmp.getPath(),
                    "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD), "-noprompt")
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + out);
            Files.move(tmp.toPath(), store.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) { ks.load(in, PASSWORD); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        CONTEXTS.put(host, ctx);
        return ctx;
    }

    /** One GET per connection: request line and headers, then the answer and close. */
    private void serve(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String requestLine = in.readLine();
            if (requestLine == null) return;
            for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) { /* headers are not needed */ }
            String[] parts = requestLine.split(" ");
            String target = parts.length > 1 ? parts[1] : "/";
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            // No API key is checked here, unlike Google's services, which answer REQUEST_DENIED
            // without a valid key.
            Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
            int code = 200;
            String body;
            if (path.endsWith("/maps/api/directions/json")) body = directions(query).toString();
            else if (path.endsWith("/maps/api/place/nearbysearch/json")) body = nearby(query).toString();
            else if (path.endsWith("/maps/api/geocode/json")) body = geocode(query).toString();
            else { code = 404; body = "{\"status\":\"NOT_FOUND\"}"; }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: application/json; charset=UTF-8\r\n"
                    + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            // a client that gave up or failed the handshake
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                v = v.replace('+', ' ');
            }
            m.put(k, v);
        }
        return m;
    }

    private static JsonObject status(String listKey, String status) {
        JsonObject o = new JsonObject();
        o.add(listKey, new JsonArray());
        o.addProperty("status", status);
        return o;
    }

    private JsonObject directions(Map<String, String> q) {
        List<String> names = new ArrayList<>();
        names.add(q.getOrDefault("origin", ""));
        String waypoints = q.getOrDefault("waypoints", "");
        // Unlike Google, where a via: waypoint adds no leg and optimize:true may reorder
        // stopovers, here every waypoint becomes a stop with its own leg in the given order.
        if (!waypoints.isEmpty())
            for (String w : waypoints.split("\\|"))
                if (!w.startsWith("optimize:")) names.add(w.replaceFirst("^via:", ""));
        names.add(q.getOrDefault("destination", ""));
        List<Places.Place> points = new ArrayList<>();
        synchronized (standIn) {
            for (String n : names) {
                Places.Place p = standIn.places.resolve(n);
                if (p == null) return status("routes", "NOT_FOUND");
                points.add(p);
            }
            return Places.directions(points, standIn.routing("roadFactor"), standIn.routing("averageSpeedMph"));
        }
    }

    private JsonObject nearby(Map<String, String> q) {
        String[] ll = q.getOrDefault("location", "").split(",");
        double lat, lng, radiusMetres;
        try {
            lat = Double.parseDouble(ll[0].trim());
            lng = Double.parseDouble(ll[1].trim());
            // Google's nearby search caps radius at 50000 metres and ranks by prominence by
            // default; here any radius is accepted, 1000 when missing, and results are ordered by
            // distance alone.
            radiusMetres = Double.parseDouble(q.getOrDefault("radius", "1000"));
        } catch (Exception e) {
            return status("results", "INVALID_REQUEST");
        }
        JsonArray results = new JsonArray();
        synchronized (standIn) {
            for (Places.Place p : standIn.places.nearest(lat, lng, radiusMetres / 1609.344)) {
                JsonObject r = new JsonObject();
                r.add("geometry", geometry(p));
                r.addProperty("name", p.name());
                r.addProperty("vicinity", p.vicinity());
                JsonArray types = new JsonArray();
                types.add(p.type.toLowerCase());
                r.add("types", types);
                results.add(r);
            }
        }
        if (results.size() == 0) return status("results", "ZERO_RESULTS");
        JsonObject o = new JsonObject();
        o.add("results", results);
        o.addProperty("status", "OK");
        return o;
    }

    /** Reverse geocoding: the nearest addresses of the data, nearest first. */
    private JsonObject geocode(Map<String, String> q) {
        String[] ll = q.getOrDefault("latlng", "").split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(ll[0].trim());
            lng = Double.parseDouble(ll[1].trim());
        } catch (Exception e) {
            return status("results", "INVALID_REQUEST");
        }
        JsonArray results = new JsonArray();
        synchronized (standIn) {
            // A radius of 0 takes every stored place, so up to five results come back however far
            // the latlng is from them.
            List<Places.Place> near = standIn.places.nearest(lat, lng, 0);
            for (Places.Place p : near.subList(0, Math.min(5, near.size()))) {
                JsonArray components = new JsonArray();
                components.add(component(p.line, p.line, "premise"));
                components.add(component(p.town, p.town, "postal_town"));
                components.add(component(p.postcode, p.postcode, "postal_code"));
                components.add(p.country.isEmpty() ? component("United Kingdom", "GB", "country") : component(p.country, p.countryCode, "country"));
                JsonObject r = new JsonObject();
                r.add("address_components", components);
                r.addProperty("formatted_address", p.full());
                r.add("geometry", geometry(p));
                results.add(r);
            }
        }
        if (results.size() == 0) return status("results", "ZERO_RESULTS");
        JsonObject o = new JsonObject();
        o.add("results", results);
        o.addProperty("status", "OK");
        return o;
    }

    private static JsonObject geometry(Places.Place p) {
        JsonObject loc = new JsonObject();
        loc.addProperty("lat", p.lat);
        loc.addProperty("lng", p.lng);
        JsonObject g = new JsonObject();
        g.add("location", loc);
        return g;
    }

    private static JsonObject component(String longName, String shortName, String type) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", longName);
        c.addProperty("short_name", shortName);
        JsonArray types = new JsonArray();
        types.add(type);
        c.add("types", types);
        return c;
    }
}
