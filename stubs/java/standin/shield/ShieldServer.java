// Stand-in for the mobile shield's two servers that the SDK (quatetix.saas.mobileshield.*) talks to:
// - the co-signing server (raw TCP at business_ip:business_port, one JSON line in and one out:
//   Register, Sign/SignWithToken, checkPin, changePin, DataDec), holding the server's SM2 key share d2
//   and the PIN hash per user, doing its half of two-party SM2 (see SM2PartitionNatives);
// - the management HTTP server (POST post_url {"command":..,"data":{..}}: verifyUser, register, getCert,
//   certinfo, updateCert, getInfo), holding users and the certificates the app imports.
// Both listen on 127.0.0.1 and check the company id and secret the backend hands out in DunInitResponse.
package standin.shield;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.math.ec.ECPoint;

import static standin.shield.SM2PartitionNatives.N;
import static standin.shield.SM2PartitionNatives.X9;
import static standin.shield.SM2PartitionNatives.b32;
import static standin.shield.SM2PartitionNatives.point;
import static standin.shield.SM2PartitionNatives.scalar;
import static standin.shield.SM2PartitionNatives.xy;

public class ShieldServer {
    static final String OK = "0x00000000";
    static final String BAD_MESSAGE = "0x00000010";
    static final String REGISTER_FAILED = "0x00000022";
    static final String SIGN_FAILED = "0x00000030";
    static final String NO_KEY = "0x00000045";
    static final String WRONG_PIN = "0x00000050";
    static final String NOT_A_USER = "0x00000070";
    static final String BAD_SECRET = "0x00000073";
    static final String M_OK = "0X01000000";
    static final String M_NO_USER = "0X02000000";
    static final String M_BAD_CERT = "0X04000000";
    static final String M_NO_CERT = "0X05000000";
    static final String M_EXISTS = "0X08000000";
    static final String M_NO_KEY = "0X09000000";
    static final String M_EMPTY = "0X15000000";

    /** One user of the shield: management record, co-signing key share and PIN, imported certificates. */
    static final class User {
        String phone, email, comname;
        String pin;
        BigInteger d2;
        ECPoint p;
        String signCert = "", encCert = "", encPrivate = "";
    }

    private final String companyId;
    private final String secret;
    private final Map<String, User> users = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private ServerSocket socket;
    private HttpServer http;
    private ExecutorService pool;

    public ShieldServer(String companyId, String secret) {
        this.companyId = companyId;
        this.secret = secret;
    }

    /** Starts both servers on free ports of 127.0.0.1. */
    public synchronized void start() throws IOException {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shield-standin");
            t.setDaemon(true);
            return t;
        });
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(this::accept);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(pool);
        http.createContext("/MobileShield/mobileshield.do", this::manage);
        http.start();
        log("co-signing server on 127.0.0.1:" + businessPort() + ", management on " + postUrl());
    }

    public synchronized void stop() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        if (http != null) {
            http.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    public String businessIp() {
        return "127.0.0.1";
    }

    public int businessPort() {
        return socket.getLocalPort();
    }

    public String postUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/MobileShield/mobileshield.do";
    }

    /** The joint public key (X||Y) of a user, or null when the user has no key. */
    public synchronized byte[] publicKey(String username) {
        User u = users.get(username);
        return u == null || u.p == null ? null : xy(u.p);
    }

    static void log(String msg) {
        System.out.println("[shield-standin] " + msg);
        System.out.flush();
    }

    // ================= co-signing (TCP) =================

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket c = s) {
            c.setSoTimeout(15000);
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            JsonObject reply;
            try {
                reply = cosign(JsonParser.parseString(line).getAsJsonObject().getAsJsonObject("Data"));
            } catch (RuntimeException e) {
                reply = result(BAD_MESSAGE, e.toString());
            }
            JsonObject out = new JsonObject();
            out.add("Data", reply);
            PrintStream ps = new PrintStream(c.getOutputStream(), true, "UTF-8");
            ps.println(gson.toJson(out));
            ps.flush();
        } catch (IOException e) {
            log("co-signing connection: " + e);
        }
    }

    private static JsonObject result(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static byte[] b64(String s) {
        return Base64.getDecoder().decode(s.trim());
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    synchronized JsonObject cosign(JsonObject d) {
        String command = str(d, "command");
        // every command carries userId; checkPin carries no username
        String username = str(d, "userId").isEmpty() ? str(d, "username") : str(d, "userId");
        if (!companyId.equals(str(d, "companyId")) || !secret.equals(str(d, "secretKey"))) {
            return result(BAD_SECRET, "company id or secret key not valid");
        }
        User u = users.get(username);
        if (u == null) {
            return result(NOT_A_USER, "user not registered: " + username);
        }
        String pin = str(d, "pin");
        if (pin.isEmpty()) {
            return result(BAD_MESSAGE, "pin missing");
        }
        JsonObject info = new JsonObject();
        switch (command) {
            case "Register": {
                byte[] p1 = b64(str(d, "p1"));
                if (p1.length != 64) {
                    return result(REGISTER_FAILED, "p1 must be 64 bytes");
                }
                BigInteger d2 = scalar();
                // P = d2^-1·P1 - G
                ECPoint p = point(p1, 0).multiply(d2.modInverse(N)).subtract(X9.getG()).normalize();
                if (p.isInfinity()) {
                    return result(REGISTER_FAILED, "joint key at infinity");
                }
                u.d2 = d2;
                u.p = p;
                u.pin = pin;
                info.addProperty("p", b64(xy(p)));
                log("registered the co-signing key of " + username);
                break;
            }
            case "Sign":
            case "SignWithToken": {
                String check = checkPin(u, pin);
                if (check != null) {
                    return result(check, "PIN check failed");
                }
                byte[] e = b64(str(d, "e"));
                byte[] q1 = b64(str(d, "q1"));
                if (e.length != 32 || q1.length != 64) {
                    return result(SIGN_FAILED, "e must be 32 bytes and q1 64 bytes");
                }
                ECPoint q1p = point(q1, 0);
                BigInteger r, k2, k3;
                do {
                    k2 = scalar();
                    k3 = scalar();
                    ECPoint xy1 = q1p.multiply(k3).add(X9.getG().multiply(k2)).normalize();
                    r = xy1.getAffineXCoord().toBigInteger().add(new BigInteger(1, e)).mod(N);
                } while (r.signum() == 0);
                info.addProperty("r", b64(b32(r)));
                info.addProperty("s2", b64(b32(u.d2.multiply(k3).mod(N))));
                info.addProperty("s3", b64(b32(u.d2.multiply(r.add(k2)).mod(N))));
                break;
            }
            case "checkPin": {
                String check = checkPin(u, pin);
                if (check != null) {
                    return result(check, "PIN check failed");
                }
                break;
            }
            case "changePin": {
                String check = checkPin(u, pin);
                if (check != null) {
                    return result(check, "PIN check failed");
                }
                if (str(d, "newPin").isEmpty()) {
                    return result(BAD_MESSAGE, "newPin missing");
                }
                u.pin = str(d, "newPin");
                break;
            }
            case "DataDec": {
                String check = checkPin(u, pin);
                if (check != null) {
                    return result(check, "PIN check failed");
                }
                byte[] t1 = b64(str(d, "firstCipher"));
                if (t1.length != 64) {
                    return result(BAD_MESSAGE, "firstCipher must be 64 bytes");
                }
                info.addProperty("secondCipher", b64(xy(point(t1, 0).multiply(u.d2.modInverse(N)))));
                break;
            }
            default:
                return result(BAD_MESSAGE, "command not served: " + command);
        }
        JsonObject reply = result(OK, "success");
        reply.add("responseInfo", info);
        return reply;
    }

    private static String checkPin(User u, String pin) {
        if (u.d2 == null) {
            return NO_KEY;
        }
        return pin.equals(u.pin) ? null : WRONG_PIN;
    }

    // ================= management (HTTP) =================

    private void manage(HttpExchange ex) throws IOException {
        JsonObject reply;
        try (InputStream in = ex.getRequestBody()) {
            JsonObject req = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            reply = manage(str(req, "command"), req.getAsJsonObject("data"));
        } catch (RuntimeException e) {
            reply = merr(M_EMPTY, e.toString());
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject merr(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errCode", code);
        o.addProperty("msg", msg);
        return o;
    }

    public synchronized JsonObject manage(String command, JsonObject d) {
        if (!companyId.equals(str(d, "companyId")) || !secret.equals(str(d, "secretKey"))) {
            return merr(BAD_SECRET, "company id or secret key not valid");
        }
        String loginid = str(d, "loginid");
        if (loginid.isEmpty()) {
            return merr(M_EMPTY, "loginid missing");
        }
        User u = users.get(loginid);
        JsonObject reply = merr(M_OK, "success");
        switch (command) {
            case "verifyUser":
                return u == null ? reply : merr(M_EXISTS, "user exists");
            case "register":
                if (u != null) {
                    return merr(M_EXISTS, "user exists");
                }
                u = new User();
                u.phone = str(d, "phone");
                u.email = str(d, "email");
                u.comname = str(d, "comname");
                users.put(loginid, u);
                log("registered user " + loginid);
                return reply;
            default:
                break;
        }
        if (u == null) {
            return merr(M_NO_USER, "no such user");
        }
        JsonObject info = new JsonObject();
        switch (command) {
            case "getInfo":
                if (u.p == null) {
                    return merr(M_NO_KEY, "no key");
                }
                info.addProperty("comname", u.comname);
                info.addProperty("phone", u.phone);
                info.addProperty("email", u.email);
                info.addProperty("publicKey", b64(xy(u.p)));
                info.addProperty("isOut", "0");
                reply.add("info", info);
                return reply;
            case "getCert":
                if (u.signCert.isEmpty()) {
                    return merr(M_NO_CERT, "no certificate");
                }
                info.addProperty("signCert", u.signCert);
                info.addProperty("encCert", u.encCert);
                info.addProperty("encPrivate", u.encPrivate);
                reply.add("info", info);
                return reply;
            case "certinfo":
                if (u.signCert.isEmpty()) {
                    return merr(M_NO_CERT, "no certificate");
                }
                reply.add("cert", certInfo(Certificate.getInstance(b64(u.signCert))));
                return reply;
            case "updateCert": {
                String signCert = str(d, "signCert");
                Certificate c;
                try {
                    c = Certificate.getInstance(b64(signCert));
                } catch (RuntimeException e) {
                    return merr(M_BAD_CERT, "signCert is not a certificate");
                }
                // the certificate must carry this user's co-signing key
                byte[] key = c.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
                if (u.p == null || key.length != 65 || !Arrays.equals(Arrays.copyOfRange(key, 1, 65), xy(u.p))) {
                    return merr(M_BAD_CERT, "certificate key is not the user's key");
                }
                u.signCert = signCert;
                u.encCert = str(d, "encCert");
                u.encPrivate = str(d, "encPrivate");
                log("imported certificate " + c.getSerialNumber().getValue().toString(16).toUpperCase() + " of " + loginid
                        + " (operType " + str(d, "operType") + ")");
                return reply;
            }
            default:
                return merr(M_EMPTY, "command not served: " + command);
        }
    }

    private static JsonObject certInfo(Certificate c) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonObject o = new JsonObject();
        RDN[] country = c.getSubject().getRDNs(BCStyle.C);
        o.addProperty("country", country.length == 0 ? "" : country[0].getFirst().getValue().toString());
        o.addProperty("from", f.format(c.getStartDate().getDate()));
        o.addProperty("to", f.format(c.getEndDate().getDate()));
        o.addProperty("hashAlg", "SM3");
        o.addProperty("issuer", c.getIssuer().toString());
        o.addProperty("pubKey", b64(c.getSubjectPublicKeyInfo().getPublicKeyData().getBytes()));
        o.addProperty("signAlg", "SM3withSM2");
        String sn = c.getSerialNumber().getValue().toString(16).toUpperCase();
        o.addProperty("seriealNum", sn);
        o.addProperty("version", String.valueOf(c.getVersionNumber()));
        o.addProperty("user", c.getSubject().toString());
        o.addProperty("trust", "1");
        o.addProperty("certId", sn);
        return o;
    }
}
