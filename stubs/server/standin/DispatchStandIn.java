// Stand-in for the taxi dispatch service the client talks to (not the real service): SOAP on
// http://<host>:8086/Service1.asmx, vehicle images on http://<host>:8086/images/, the verification
// socket on <host>:1101, and (GoogleWebServices) Google's Directions, Places and geocoding web
// services on https://<host>:8443/maps/api/. Every answer is computed from the request and the
// data in data.json (read afresh on each start, never written back).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DispatchStandIn {
    private static final List<String> STATUSES = Arrays.asList("Waiting", "OnRoute", "Arrived", "POB", "Completed");

    private final String host;
    private final JsonObject data;
    final Places places;
    private JsonArray vehicles;
    private final JsonArray users, accounts, bookings, promotions, drivers;
    private final JsonArray reviews = new JsonArray(), lostProperty = new JsonArray();
    private final Map<String, Map<String, String>> lastRequests = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String failMessage;

    private final ExecutorService pool;
    private HttpServer http;
    private ServerSocket verification;
    private GoogleWebServices google;

    private DispatchStandIn(String host, JsonObject data) {
        this.host = host;
        this.data = data;
        places = new Places(data.getAsJsonArray("addresses"));
        vehicles = data.getAsJsonArray("vehicles");
        users = data.getAsJsonArray("users");
        accounts = data.getAsJsonArray("accounts");
        bookings = data.getAsJsonArray("bookings");
        promotions = data.getAsJsonArray("promotions");
        drivers = data.getAsJsonArray("drivers");
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-" + host);
            t.setDaemon(true);
            return t;
        });
    }

    // ---------------------------------------------------------------- start, stop, controls

    /** Binds the servers on system property standin.host (default 127.0.0.1) and points the client's settings at them. */
    public static DispatchStandIn start() {
        System.setProperty("java.awt.headless", "true");
        String host = System.getProperty("standin.host", "127.0.0.1");
        String file = System.getProperty("standin.data", "stubs/server/standin/data.json");
        DispatchStandIn s;
        try {
            s = new DispatchStandIn(host, JsonParser.parseString(Files.readString(Paths.get(file), StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data " + file + ": " + e, e);
        }
        try {
            for (int tries = 0; s.http == null; tries++) {
                try {
                    s.http = HttpServer.create(new InetSocketAddress(host, 8086), 0);
                } catch (java.net.BindException e) {
                    // the last stand-in's listener is closed by its dispatcher thread, which may
                    // still be finishing after stop() returned
                    if (tries == 50) throw e;
                    Thread.sleep(20);
                }
            }
            s.http.createContext("/Service1.asmx", s::soap);
            s.http.createContext("/images/", s::image);
            s.http.setExecutor(s.pool);
            s.http.start();
            s.verification = new ServerSocket();
            s.verification.setReuseAddress(true);
            s.verification.bind(new InetSocketAddress(host, 1101));
            Thread t = new Thread(s::acceptVerification, "standin-1101-" + host);
            t.setDaemon(true);
            t.start();
            s.google = new GoogleWebServices(s, host, 8443, s.pool);
        } catch (Exception e) {
            s.stop();
            throw new IllegalStateException("stand-in on " + host + ": " + e, e);
        }
        System.setProperty("dispatch.url", "http://" + host + ":8086/Service1.asmx");
        System.setProperty("google.url", "https://" + host + ":8443/maps/api/");
        System.setProperty("images.url", "http://" + host + ":8086/images/");
        return s;
    }

    public void stop() {
        if (http != null) http.stop(0);
        try {
            if (verification != null) verification.close();
            if (google != null) google.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        pool.shutdownNow();
    }

    public String host() { return host; }

    /** The verification code last sent (logged) to the user with this mobile number or e-mail; null if none. */
    public synchronized String lastCode(String mobileOrEmail) {
        JsonObject u = findUser(mobileOrEmail, mobileOrEmail);
        return u == null || str(u, "Code").isEmpty() ? null : str(u, "Code");
    }

    /** Operator side: moves a booking to its next status (Waiting, OnRoute, Arrived, POB, Completed). */
    public synchronized void advanceStatus(String ref) {
        JsonObject b = booking(ref);
        if (b == null) throw new IllegalArgumentException("no booking " + ref);
        int i = STATUSES.indexOf(str(b, "StatusName"));
        if (i < 0 || i == STATUSES.size() - 1) return;
        String next = STATUSES.get(i + 1);
        b.addProperty("StatusName", next);
        if (next.equals("OnRoute") && drivers.size() > 0) {
            JsonObject d = drivers.get((int) (Math.abs((long) ref.hashCode()) % drivers.size())).getAsJsonObject();
            b.addProperty("Driver", str(d, "Name") + "," + str(d, "Vehicle") + "," + str(d, "Reg"));
        }
        if (next.equals("Completed")) {
            // The metered fare: the booked miles at the vehicle's rates, plus the charge for the
            // driver's wait at the pickup (Arrived to POB).
            JsonObject v = vehicle(str(b, "VehicleType"));
            double miles = number(str(b, "Miles"));
            if (v != null && miles > 0) b.addProperty("FareRate", money(fare(v, miles) + data.getAsJsonObject("routing").get("waitingCharge").getAsDouble()));
        }
    }

    /** Makes GetInitialDetailsFromDispatch answer HasError with this message (null: answer normally again). */
    public synchronized void failInitialDetails(String message) { failMessage = message; }

    /** Changes one start-up setting (e.g. "Gateway", "PaymentTypes") that later syncs answer. */
    public synchronized void setSetting(String key, String value) { data.getAsJsonObject("settings").addProperty(key, value); }

    /** Empties the vehicle list, so the start-up sync finds no vehicles. */
    public synchronized void clearVehicles() { vehicles = new JsonArray(); }

    /** The properties of the last SOAP call of this method; null if it was never called. */
    public synchronized Map<String, String> lastRequest(String method) {
        Map<String, String> m = lastRequests.get(method);
        return m == null ? null : new LinkedHashMap<>(m);
    }

    public static void main(String[] args) throws InterruptedException {
        DispatchStandIn s = start();
        System.out.println("[stand-in] dispatch " + System.getProperty("dispatch.url") + ", google "
                + System.getProperty("google.url") + ", images " + System.getProperty("images.url")
                + ", verification " + s.host + ":1101");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- SOAP

    private void soap(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element envelope = f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
            Element call = null;
            for (Element e = firstChild(envelope); e != null; e = nextSibling(e))
                if ("Body".equals(e.getLocalName())) call = firstChild(e);
            if (call == null) throw new IllegalArgumentException("no SOAP Body");
            String method = call.getLocalName();
            Map<String, String> props = new LinkedHashMap<>();
            for (Element e = firstChild(call); e != null; e = nextSibling(e)) props.put(e.getLocalName(), e.getTextContent());
            String result;
            synchronized (this) {
                lastRequests.put(method, props);
                result = call(method, props);
            }
            if (result == null) {
                code = 500;
                body = fault("Server did not recognize the value of HTTP Header SOAPAction: http://tempuri.org/" + method + ".");
            } else {
                body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                        + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                        + "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + xml(result) + "</" + method
                        + "Result></" + method + "Response></soap:Body></soap:Envelope>";
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = fault(String.valueOf(e));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static Element firstChild(Node n) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) return (Element) c;
        return null;
    }

    private static Element nextSibling(Node n) {
        for (Node c = n.getNextSibling(); c != null; c = c.getNextSibling()) if (c instanceof Element) return (Element) c;
        return null;
    }

    private static String fault(String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + xml(message) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    /** Escapes element text the way .NET services do (quotes stay as they are). */
    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The method's result text; null for a method the service does not have. */
    private String call(String method, Map<String, String> p) {
        switch (method) {
            case "GetInitialDetailsFromDispatch": return initialDetails();
            case "SigninAppUser": return signIn(json(p.get("jsonString")));
            case "SignupAppUser": return signUp(json(p.get("jsonString")));
            case "ValidateAppUser": return validate(json(p.get("jsonString")));
            case "ForgetPasswordAppUser": return forgotPassword(json(p.get("jsonString")));
            case "ChangePasswordAppUser": return changePassword(p.get("values"));
            case "UpdateAppUser": return updateUser(json(p.get("jsonString")));
            case "GetWebAccountDetails": return webAccount(p);
            case "VerifyAccount": {
                JsonObject a = account(p);
                return a == null ? "Invalid account number or login details" : "Account," + str(a, "WebId");
            }
            case "GetInfo": {
                JsonObject c = data.getAsJsonObject("company");
                return envelope(false, "", str(c, "Phone") + ">>" + str(c, "Email") + ">>" + str(c, "Website") + ">>" + str(c, "PoweredBy"));
            }
            case "GetPromotion": return envelope(false, "", activePromotions().toString());
            case "GetLocationData":
            case "GetLocationByDispatch":
            case "GetAddressByPAF":
            case "GetNearByPlaces":
                return envelope(false, "", locations(places.search(p.get("keyword"), method.equals("GetAddressByPAF"),
                        method.equals("GetNearByPlaces") ? "place" : p.get("locationType"),
                        coordinate(p.get("lat")), coordinate(p.get("lng")), number(p.get("radiusInMiles")))).toString());
            case "GetAirports":
                return envelope(false, "", locations(places.search("", false, "Airport", baseLat(), baseLng(), 0)).toString());
            case "GetPlacesData": {
                String type = "train_stations".equals(p.get("placeType")) ? "Station" : "supermarket".equals(p.get("placeType")) ? "Supermarket" : null;
                if (type == null) return envelope(true, "Unknown place type " + p.get("placeType"), "");
                return envelope(false, "", locations(places.search(p.get("keyword"), false, type,
                        coordinate(p.get("lat")), coordinate(p.get("lng")), number(p.get("radiusInMiles")))).toString());
            }
            case "GetRouteDetailsWithCoordinates": return route(json(p.get("bookingInformation")));
            case "GetAllFaresFromDispatch": return allFares(p);
            case "SaveBookingDetails": return saveBooking(json(p.get("jsonString")));
            case "GetBookingsData": return bookingsOf(json(p.get("jsonString")));
            case "GetJobStatusWithPrice": return jobStatus(p.get("refNo"));
            case "SaveCustomerReviews": {
                reviews.add(json(p.get("jsonString")));
                return envelope(false, "Thank you for your feedback", "true");
            }
            case "LostProperty": {
                JsonObject j = json(p.get("jsonString"));
                if (booking(str(j, "JobId")) == null) return envelope(true, "No booking found with reference " + str(j, "JobId"), "");
                lostProperty.add(j);
                return envelope(false, "Thank you, your report for booking " + str(j, "JobId") + " has been passed to our lost property office.", "");
            }
            default: return null;
        }
    }

    // ---------------------------------------------------------------- start-up, users, accounts

    private String initialDetails() {
        if (failMessage != null) return envelope(true, failMessage, "");
        JsonArray list = new JsonArray();
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement e : vehicles) sorted.add(e.getAsJsonObject());
        sorted.sort(Comparator.comparingInt(v -> v.get("SortOrderNo").getAsInt()));
        for (JsonObject v : sorted) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"Id", "Name", "TotalPassengers", "TotalHandLuggages", "TotalLuggages", "SortOrderNo"}) o.add(k, v.get(k));
            o.addProperty("VehicleImage", "http://" + host + ":8086/images/vehicles/" + imageName(str(v, "Name")) + ".jpg");
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("VehicleList", list);
        JsonObject settings = JsonParser.parseString(data.getAsJsonObject("settings").toString().replace("{host}", host)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : settings.entrySet()) d.add(e.getKey(), e.getValue());
        d.addProperty("Clientip", host);
        JsonObject coordinate = new JsonObject();
        coordinate.addProperty("Lat", baseLat());
        coordinate.addProperty("Lng", baseLng());
        JsonObject base = new JsonObject();
        base.add("Coordinate", coordinate);
        base.addProperty("BaseAddress", str(data.getAsJsonObject("base"), "Address"));
        d.add("BaseAddress", base);
        return envelope(false, "", d.toString());
    }

    private String signIn(JsonObject j) {
        String email = str(j, "Email").isEmpty() ? str(j, "UserName") : str(j, "Email");
        JsonObject u = findUser(email, email.isEmpty() ? str(j, "PhoneNo") : "");
        if (u == null || !str(u, "Password").equals(str(j, "Passwrd"))) return envelope(true, "Invalid email or password", "");
        if (!u.get("Verified").getAsBoolean())
            return envelope(true, "Your account is not verified yet. Please enter the code sent to " + str(u, "PhoneNo") + ".", "");
        JsonObject a = new JsonObject();
        for (String k : new String[]{"UserName", "Email", "PhoneNo", "Address", "Telephone", "CustomerId"}) a.addProperty(k, str(u, k));
        for (JsonElement e : promotions)
            if (str(e.getAsJsonObject(), "PromotionId").equals(str(u, "JobPromotionId"))) a.addProperty("JobPromotion", e.toString());
        if ("yes".equalsIgnoreCase(str(j, "PickDetails")) && !str(u, "TokenDetails").isEmpty()) a.addProperty("PickDetails", str(u, "TokenDetails"));
        return envelope(false, "", "true:" + a);
    }

    private String signUp(JsonObject j) {
        String email = str(j, "Email").trim(), phone = str(j, "PhoneNo").trim();
        if (email.isEmpty() || phone.isEmpty()) return envelope(true, "Email and mobile number are required", "");
        JsonObject u = findUser(email, phone);
        if (u != null && u.get("Verified").getAsBoolean()) return envelope(true, "This email or mobile number is already Registered", "");
        if (u == null) {
            u = new JsonObject();
            int max = 0;
            for (JsonElement e : users) max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), "CustomerId")));
            u.addProperty("CustomerId", String.valueOf(max + 1));
            users.add(u);
        }
        u.addProperty("UserName", str(j, "UserName"));
        u.addProperty("Email", email);
        u.addProperty("PhoneNo", phone);
        u.addProperty("Password", str(j, "Passwrd"));
        u.addProperty("Address", str(j, "Address"));
        u.addProperty("Telephone", str(j, "Telephone"));
        u.addProperty("Verified", false);
        u.addProperty("TokenDetails", "");
        sendCode(u);
        return envelope(false, "", "true");
    }

    private String validate(JsonObject j) {
        JsonObject u = findUser(str(j, "Email"), "");
        return envelope(false, "", u != null && u.get("Verified").getAsBoolean() ? "false: this email is already registered" : "true");
    }

    private String forgotPassword(JsonObject j) {
        JsonObject u = findUser(str(j, "Email"), "");
        if (u == null) return envelope(true, "Invalid email address", "");
        StringBuilder pw = new StringBuilder();
        for (int i = 0; i < 8; i++) pw.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        u.addProperty("Password", pw.toString());
        System.out.println("[stand-in] E-mail to " + str(u, "Email") + ": your new password is " + pw);
        return envelope(false, "", "A new password has been sent to " + str(u, "Email"));
    }

    private String changePassword(String values) {
        JsonObject j;
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest("SoapHelper".getBytes(StandardCharsets.UTF_8)), 16);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            j = json(new String(c.doFinal(Base64.getMimeDecoder().decode(values == null ? "" : values)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return envelope(true, "Invalid request", "");
        }
        JsonObject u = null;
        for (JsonElement e : users) if (str(e.getAsJsonObject(), "CustomerId").equals(str(j, "CustomerId"))) u = e.getAsJsonObject();
        if (u == null) u = findUser(str(j, "Email"), str(j, "PhoneNo"));
        if (u == null) return envelope(true, "User not found", "");
        if (!str(u, "Password").equals(str(j, "Passwrd"))) return envelope(true, "Your old password is incorrect", "");
        if (str(j, "NewPassword").isEmpty()) return envelope(true, "The new password is empty", "");
        u.addProperty("Password", str(j, "NewPassword"));
        return envelope(false, "", "Password Changed Successfully");
    }

    private String updateUser(JsonObject j) {
        JsonObject u = findUser(str(j, "Email").trim(), str(j, "PhoneNo"));
        if (u == null) return envelope(true, "User not found", "");
        String token = str(j, "TokenDetails");
        u.addProperty("TokenDetails", token);
        return envelope(false, token.isEmpty() ? "Card removed successfully" : "Card saved successfully", "true");
    }

    private String webAccount(Map<String, String> p) {
        JsonObject a = account(p), o = new JsonObject();
        if (a == null) {
            o.addProperty("ResponseMessage", "Invalid Account Number, Login Id or Password");
            o.addProperty("CompanyName", "null");
            return o.toString();
        }
        o.addProperty("ResponseMessage", "");
        for (String k : new String[]{"CompanyName", "CompanyID", "AccountNo", "CompanyAddress", "LoginID"}) o.addProperty(k, str(a, k));
        return o.toString();
    }

    private JsonObject account(Map<String, String> p) {
        for (JsonElement e : accounts) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "AccountNo").equalsIgnoreCase(p.getOrDefault("accountNumber", "").trim())
                    && str(a, "LoginID").equals(p.getOrDefault("loginId", "").trim()) && str(a, "Password").equals(p.get("password")))
                return a;
        }
        return null;
    }

    /** A user by e-mail (any case) or else by mobile number (digits, 44 or 0 prefix alike). */
    private JsonObject findUser(String email, String phone) {
        for (JsonElement e : users)
            if (email != null && !email.trim().isEmpty() && str(e.getAsJsonObject(), "Email").equalsIgnoreCase(email.trim())) return e.getAsJsonObject();
        String digits = phoneDigits(phone);
        for (JsonElement e : users)
            if (!digits.isEmpty() && digits.equals(phoneDigits(str(e.getAsJsonObject(), "PhoneNo")))) return e.getAsJsonObject();
        return null;
    }

    private static String phoneDigits(String phone) {
        if (phone == null || phone.contains("@")) return "";
        String d = phone.replaceAll("[^0-9]", "");
        if (d.startsWith("0044")) d = "0" + d.substring(4);
        else if (d.startsWith("44")) d = "0" + d.substring(2);
        return d;
    }

    /** Makes a 4-digit code and "sends" it: the SMS (verificationCodeType 1) or e-mail is logged. */
    private void sendCode(JsonObject u) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        u.addProperty("Code", code);
        if ("1".equals(str(data.getAsJsonObject("settings"), "verificationCodeType")) && !str(u, "PhoneNo").isEmpty())
            System.out.println("[stand-in] SMS to " + str(u, "PhoneNo") + ": your code is " + code);
        else
            System.out.println("[stand-in] E-mail to " + str(u, "Email") + ": your code is " + code);
    }

    // ---------------------------------------------------------------- verification socket

    private void acceptVerification() {
        while (!verification.isClosed()) {
            try {
                Socket s = verification.accept();
                pool.execute(() -> serveVerification(s));
            } catch (IOException e) {
                if (!verification.isClosed()) e.printStackTrace();
            }
        }
    }

    /** Reads what the client wrote (it sends no line end: stop at a short pause) and answers one line. */
    private void serveVerification(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(20000);
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n = in.read(b);
            if (n > 0) {
                buf.write(b, 0, n);
                socket.setSoTimeout(300);
                try {
                    while ((n = in.read(b)) > 0) buf.write(b, 0, n);
                } catch (SocketTimeoutException pause) {
                    // the whole request has arrived
                }
            }
            String answer;
            synchronized (this) {
                answer = verify(buf.toString(StandardCharsets.UTF_8).trim());
            }
            socket.getOutputStream().write((answer + "\n").getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private String verify(String request) {
        String[] f = request.split("=", -1);
        if (request.startsWith("request app verification code=") && f.length >= 2) {
            JsonObject u = findUser(f[1], f[1]);
            if (u == null) return "false";
            sendCode(u);
            return "true";
        }
        if (request.startsWith("request authorize user app code=") && f.length >= 3) {
            JsonObject u = findUser(f.length > 4 ? f[4] : "", f[2]);
            if (u == null || str(u, "Code").isEmpty() || !str(u, "Code").equals(f[1].trim())) return "false";
            u.addProperty("Verified", true);
            return "true";
        }
        return "false";
    }

    // ---------------------------------------------------------------- places, routes, fares

    private JsonArray locations(List<Places.Place> found) {
        JsonArray a = new JsonArray();
        for (Places.Place p : found) {
            JsonObject o = new JsonObject();
            o.addProperty("FullLocationName", p.full());
            o.addProperty("LocationName", p.full());
            o.addProperty("PostCode", p.postcode);
            o.addProperty("LocationType", p.type);
            o.addProperty("Latitude", String.valueOf(p.lat));
            o.addProperty("Longitude", String.valueOf(p.lng));
            a.add(o);
        }
        return a;
    }

    double routing(String key) { return data.getAsJsonObject("routing").get(key).getAsDouble(); }

    private double baseLat() { return data.getAsJsonObject("base").get("Lat").getAsDouble(); }

    private double baseLng() { return data.getAsJsonObject("base").get("Lng").getAsDouble(); }

    /** The places of these names, or the first name that could not be found. */
    private Object resolveAll(List<String> names) {
        List<Places.Place> points = new ArrayList<>();
        for (String n : names) {
            Places.Place p = places.resolve(n);
            if (p == null) return n;
            points.add(p);
        }
        return points;
    }

    private String route(JsonObject j) {
        List<String> names = new ArrayList<>();
        names.add(str(j, "FromAddress"));
        if (j.has("Via") && j.get("Via").isJsonArray())
            for (JsonElement v : j.getAsJsonArray("Via")) names.add(str(v.getAsJsonObject(), "Viaaddress"));
        names.add(str(j, "ToAddress"));
        Object r = resolveAll(names);
        if (r instanceof String) return envelope(true, "Unable to find the address: " + r, "");
        @SuppressWarnings("unchecked") List<Places.Place> points = (List<Places.Place>) r;
        JsonObject settings = data.getAsJsonObject("settings");
        double limit = number(str(settings, "maxMilesLimit"));
        for (Places.Place p : points)
            if (limit > 0 && Places.miles(baseLat(), baseLng(), p.lat, p.lng) > limit) return envelope(true, str(settings, "restrictMessage"), "");
        JsonObject d = new JsonObject();
        d.addProperty("GoogleResponse", Places.directions(points, routing("roadFactor"), routing("averageSpeedMph")).toString());
        d.addProperty("Mileage", String.format(Locale.UK, "%.2f", Places.roadMiles(points, routing("roadFactor"))));
        return envelope(false, "", d.toString());
    }

    private String allFares(Map<String, String> p) {
        double miles = number(p.get("miles"));
        if (miles <= 0) {
            List<String> names = new ArrayList<>();
            names.add(p.getOrDefault("fromAddresss", ""));
            for (String v : p.getOrDefault("viaPoints", "").split(">>")) if (!v.trim().isEmpty()) names.add(v);
            names.add(p.getOrDefault("toAddresss", ""));
            Object r = resolveAll(names);
            if (r instanceof String) return envelope(true, "Unable to find the address: " + r, "");
            @SuppressWarnings("unchecked") List<Places.Place> points = (List<Places.Place>) r;
            miles = Places.roadMiles(points, routing("roadFactor"));
        }
        String only = p.getOrDefault("vehicleName", "").trim();
        JsonArray a = new JsonArray();
        for (JsonElement e : vehicles) {
            JsonObject v = e.getAsJsonObject();
            if (!only.isEmpty() && !str(v, "Name").equalsIgnoreCase(only)) continue;
            double single = fare(v, miles);
            JsonObject o = new JsonObject();
            for (String k : new String[]{"Name", "TotalPassengers", "TotalLuggages", "TotalHandLuggages"}) o.addProperty(k, str(v, k));
            o.addProperty("SingleFare", money(single));
            o.addProperty("ReturnFare", money(2 * single * (1 - routing("returnDiscount"))));
            a.add(o);
        }
        if (a.size() == 0) return envelope(true, only.isEmpty() ? "No vehicles available" : "Unknown vehicle " + only, "");
        return envelope(false, "", a.toString());
    }

    private static double fare(JsonObject v, double miles) {
        return v.get("baseFare").getAsDouble() + v.get("perMile").getAsDouble() * miles;
    }

    private static String money(double d) { return String.format(Locale.UK, "%.2f", d); }

    private JsonObject vehicle(String name) {
        for (JsonElement e : data.getAsJsonArray("vehicles")) if (str(e.getAsJsonObject(), "Name").equalsIgnoreCase(name)) return e.getAsJsonObject();
        return null;
    }

    private static String imageName(String vehicleName) { return vehicleName.replace('/', '_').replace(' ', '_'); }

    // ---------------------------------------------------------------- bookings, promotions

    private String saveBooking(JsonObject j) {
        if (str(j, "FromAddress").trim().isEmpty() || str(j, "ToAddress").trim().isEmpty())
            return envelope(true, "Pickup and destination addresses are required", "");
        long max = 0;
        for (JsonElement e : bookings) max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), "Id")));
        JsonObject b = j.deepCopy();
        b.addProperty("Id", String.valueOf(max + 1));
        b.addProperty("StatusName", "Waiting");
        bookings.add(b);
        return envelope(false, "Waiting", str(b, "Id"));
    }

    private String bookingsOf(JsonObject j) {
        String id = str(j, "CustomerId").trim(), email = str(j, "Email").trim();
        JsonArray a = new JsonArray();
        for (JsonElement e : bookings) {
            JsonObject b = e.getAsJsonObject();
            if (!(!id.isEmpty() && id.equals(str(b, "CustomerId")) || !email.isEmpty() && email.equalsIgnoreCase(str(b, "CustomerEmail")))) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"Id", "PickupDateTime", "FromAddress", "ToAddress", "FromDoorNo", "ToDoorNo", "VehicleType", "FareRate",
                    "ReturnFare", "JourneyType", "CustomerName", "CustomerMobileNo", "CustomerEmail", "StatusName", "PaymentType"})
                o.addProperty(k, str(b, k));
            StringBuilder via = new StringBuilder();
            String[] parts = str(b, "ViaString").split(">>");
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].trim().isEmpty()) continue;
                if (via.length() > 0) via.append(">>");
                via.append(parts[i].startsWith((i + 1) + " :") ? parts[i] : (i + 1) + " :" + parts[i]);
            }
            o.addProperty("ViaString", via.toString());
            a.add(o);
        }
        return a.toString();
    }

    private String jobStatus(String ref) {
        JsonObject b = booking(ref);
        if (b == null) return "Booking not found";
        String status = str(b, "StatusName");
        JsonObject o = new JsonObject();
        o.addProperty("BookingStatus", status);
        double fare = number(str(b, "FareRate"));
        o.addProperty("Fares", money(Math.max(fare, 0)));
        o.addProperty("DriverStatus", status.equals("Waiting") || !STATUSES.contains(status) ? ""
                : status.toLowerCase(Locale.UK) + "," + str(b, "Driver"));
        o.addProperty("Listener", "");
        return o.toString();
    }

    private JsonObject booking(String ref) {
        for (JsonElement e : bookings) if (str(e.getAsJsonObject(), "Id").equals(ref == null ? "" : ref.trim())) return e.getAsJsonObject();
        return null;
    }

    /** The promotions running now (start and end "dd/MM/yyyy HH:mm"). */
    private JsonArray activePromotions() {
        JsonArray a = new JsonArray();
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.UK);
        Date now = new Date();
        for (JsonElement e : promotions) {
            try {
                JsonObject p = e.getAsJsonObject();
                if (!f.parse(str(p, "PromotionStartDateTime")).after(now) && f.parse(str(p, "PromotionEndDateTime")).after(now)) a.add(p);
            } catch (Exception ignored) {
                // a promotion with a bad date is not offered
            }
        }
        return a;
    }

    // ---------------------------------------------------------------- images

    /** /images/vehicles/<name>.jpg: a plain coloured placeholder with the vehicle's name; 404 for anything else. */
    private void image(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), prefix = "/images/vehicles/";
        JsonObject v = null;
        if (path.startsWith(prefix) && path.endsWith(".jpg")) {
            String file = path.substring(prefix.length(), path.length() - 4);
            synchronized (this) {
                for (JsonElement e : vehicles) if (imageName(str(e.getAsJsonObject(), "Name")).equalsIgnoreCase(file)) v = e.getAsJsonObject();
            }
        }
        if (v == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = Color.decode(str(v, "Colour"));
        g.setColor(c);
        g.fillRect(0, 0, 320, 200);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114 > 150000 ? Color.BLACK : Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        FontMetrics m = g.getFontMetrics();
        g.drawString(str(v, "Name"), (320 - m.stringWidth(str(v, "Name"))) / 2, 100 + m.getAscent() / 2 - 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, out.size());
        try (OutputStream o = ex.getResponseBody()) { out.writeTo(o); }
    }

    // ---------------------------------------------------------------- JSON helpers

    /** The client's request "JSON" is often hand-built with unquoted keys: parsed leniently. */
    private static JsonObject json(String s) {
        try {
            JsonElement e = JsonParser.parseString(s == null ? "" : s);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (Exception ignored) {
            // answered as an empty request
        }
        return new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static Double coordinate(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    private static String envelope(boolean hasError, String message, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("HasError", hasError);
        o.addProperty("Message", message);
        o.addProperty("Data", data);
        return o.toString();
    }
}
