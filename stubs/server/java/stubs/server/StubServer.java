/*
 * Runs a loopback HTTP proxy that answers every request itself instead of forwarding it: start()
 * binds the socket, builds a TLS context from a keytool-made key pair, and hands each accepted
 * socket to serve(). serve() reads one request, unwraps a CONNECT tunnel with its own certificate
 * when there is one, and passes the inner request to respond(). route() tries Epg, Catalog,
 * Services and Images in that order and falls back to a 404. The socket, pool and TLS contexts are
 * static and shared, so useAsJvmProxy() must follow start(), or the proxy port becomes -1.
 */
package stubs.server;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for every server the app talks to, run on a loopback port as an HTTP proxy: the JVM's
 * proxy settings send it plain requests with absolute URLs and CONNECT tunnels for https, which it
 * ends itself with its own certificate. It answers by path, whatever host the app names.
 * <p>
 * Start: {@code java stubs.server.StubServer [port] [dataDir]} or {@link #start(int, File)} from a
 * test. Content is computed from the data folder (stubs/data, or -Dstubs.data=DIR); the
 * certificate is made with keytool on first start into target/stub-tls (or -Dstubs.tls=DIR).
 */
public class StubServer {

    public static final String TLS_PASSWORD = "changeit";

    /**
     * Hosts the certificate is valid for; a wildcard covers one label (some clients refuse "*.example",
     * so the code's hosts directly under .example are named too).
     */
    static final String[] CERT_NAMES = { "*.example", "api.example", "stbc-api.example", "stbc-proxy.example",
            "epg-debug.example", "partner-api.example", "keyserver.example", "*.media-hub.example", "*.streamco.example",
            "*.tvservice.example", "*.tvstream.example", "*.streaming.example", "*.helpdesk.example",
            "*.debug-host.example", "*.now.com", "*.nowtv.now.com", "*.now-tv.com", "localhost" };

    private static ServerSocket serverSocket;
    private static ExecutorService pool;
    private static SSLContext tls, conscryptTls;
    private static boolean verbose = Boolean.getBoolean("stubs.server.verbose");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = args.length > 1 ? new File(args[1]) : null;
        if (System.getProperty("stubs.server.verbose") == null)
            verbose = true;
        port = start(port, data);
        System.out.println("stub server: proxy on 127.0.0.1:" + port + ", data " + Data.dir()
                + ", truststore " + trustStore());
        System.out.println("JVM flags: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + port
                + " -Djavax.net.ssl.trustStore=" + trustStore() + " -Djavax.net.ssl.trustStorePassword=" + TLS_PASSWORD);
        Thread.currentThread().join();
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 = a free port) and returns its port.
     *
     * @param dataDir folder of the data files, or null for -Dstubs.data / stubs/data
     */
    public static synchronized int start(int port, File dataDir) throws IOException {
        if (serverSocket != null)
            return serverSocket.getLocalPort();
        if (dataDir != null)
            Data.setDir(dataDir);
        if (!Data.dir().isDirectory())
            throw new IOException("no data folder " + Data.dir().getAbsolutePath() + " (set -Dstubs.data)");
        tls = sslContext(tlsDir(), null);
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        final ServerSocket ss = serverSocket;
        final ExecutorService p = pool;
        Thread acceptor = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    p.execute(() -> serve(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "stub-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public static synchronized void stop() {
        if (serverSocket == null)
            return;
        try {
            serverSocket.close();
        } catch (IOException e) {
            // ignore
        }
        pool.shutdownNow();
        serverSocket = null;
        conscryptTls = null;
    }

    public static synchronized int port() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    /**
     * Points this JVM's proxy and trust settings at the running server. Call it before the first
     * https use: the JVM reads the trust store once.
     */
    public static void useAsJvmProxy() {
        String p = String.valueOf(port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", p);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", p);
        System.setProperty("javax.net.ssl.trustStore", trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", TLS_PASSWORD);
    }

    // ---------------------------------------------------------------- state for tests

    /** The last command a set-top box received (the request's fields), or null. */
    public static Map<String, String> lastStbCommand(String stbID) {
        return Services.lastCommands.get(stbID);
    }

    /** The pair code the box shows now; a successful pairing makes a new one. */
    public static String stbPairCode(String stbID) {
        return Services.pairCode(stbID);
    }

    /** Signs in as the login page would and returns the NOWSESSIONID value (fsa null: the data's). */
    public static String signIn(String loginId, String fsa) {
        return Services.signIn(Data.get(), loginId, fsa).id;
    }

    /** What the user-setting server keeps for a device token (fields as sent), or null. */
    public static Map<String, String> userSetting(String deviceToken) {
        Map<String, String> m = Services.userSettings.get(deviceToken);
        return m == null ? null : new LinkedHashMap<>(m);
    }

    /** Opens or closes live chat: closed, getLiveChatUrl refuses (as during maintenance). */
    public static void setLiveChatOpen(boolean open) {
        Services.liveChatOpen = open;
    }

    /** Forgets sessions, record orders, box pairings and commands, favourite teams and settings. */
    public static void reset() {
        Services.sessions.clear();
        Services.orders.clear();
        Services.stbBindings.clear();
        Services.pairCodes.clear();
        Services.lastCommands.clear();
        Services.favouriteTeams.clear();
        Services.userSettings.clear();
        Services.impressions.clear();
        Services.liveChatOpen = true;
    }

    public static File trustStore() {
        return new File(tlsDir(), "stub-trust.jks");
    }

    static File tlsDir() {
        return new File(System.getProperty("stubs.tls", "target/stub-tls"));
    }

    // ---------------------------------------------------------------- certificate

    /**
     * Makes the server key pair with keytool (dir/stub-server.p12) and a trust store holding its
     * certificate (dir/stub-trust.jks), unless both exist.
     */
    public static synchronized void ensureCertificates(File dir) throws IOException {
        File key = new File(dir, "stub-server.p12");
        File trust = new File(dir, "stub-trust.jks");
        if (key.isFile() && trust.isFile())
            return;
        dir.mkdirs();
        key.delete();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        StringBuilder san = new StringBuilder("SAN=");
        for (int i = 0; i < CERT_NAMES.length; i++)
            san.append(i == 0 ? "" : ",").append("dns:").append(CERT_NAMES[i]);
        ProcessBuilder pb = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=stub-server", "-ext", san.toString(),
                "-keystore", key.getPath(), "-storetype", "PKCS12", "-storepass", TLS_PASSWORD,
                "-keypass", TLS_PASSWORD);
        pb.redirectErrorStream(true);
        Process proc = pb.start();
        String out = new String(proc.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (proc.waitFor() != 0)
                throw new IOException("keytool failed: " + out);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(key)) {
                ks.load(in, TLS_PASSWORD.toCharArray());
            }
            Certificate cert = ks.getCertificate("stub");
            KeyStore ts = KeyStore.getInstance("JKS");
            ts.load(null, null);
            ts.setCertificateEntry("stub", cert);
            try (OutputStream o = new FileOutputStream(trust)) {
                ts.store(o, TLS_PASSWORD.toCharArray());
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * The TLS context for a new tunnel. Once Robolectric has put Conscrypt first among the security
     * providers, the JDK's own TLS can no longer start (its EC set-up gets Conscrypt's parameters),
     * so from then on the tunnels use Conscrypt too.
     */
    private static synchronized SSLContext tlsNow() throws IOException {
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt == null)
            return tls;
        if (conscryptTls == null)
            conscryptTls = sslContext(tlsDir(), conscrypt);
        return conscryptTls;
    }

    private static SSLContext sslContext(File dir, Provider provider) throws IOException {
        ensureCertificates(dir);
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(dir, "stub-server.p12"))) {
                ks.load(in, TLS_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, TLS_PASSWORD.toCharArray());
            SSLContext ctx = provider == null ? SSLContext.getInstance("TLS") : SSLContext.getInstance("TLS", provider);
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    /** One request as the handlers see it. */
    static class Req {
        String method, host, path, query = "";
        boolean https;
        final Map<String, String> headers = new LinkedHashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();
        byte[] body = new byte[0];

        String param(String name) {
            return params.get(name);
        }

        String param(String name, String dflt) {
            String v = params.get(name);
            return v == null ? dflt : v;
        }

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        String cookie(String name) {
            String c = header("cookie");
            if (c == null)
                return null;
            for (String part : c.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(name))
                    return part.substring(eq + 1).trim();
            }
            return null;
        }

        /** Last path segment, e.g. "getRootCategory". */
        String last() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    static class Resp {
        int status = 200;
        String type;
        byte[] body;
        final List<String> headers = new ArrayList<>();

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Resp json(Object json) {
            return new Resp(200, "application/json; charset=utf-8", Data.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Resp text(int status, String type, String text) {
            return new Resp(status, type, text.getBytes(StandardCharsets.UTF_8));
        }

        static Resp html(String title, String bodyHtml) {
            return text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + title + "</title></head><body>" + bodyHtml + "</body></html>");
        }

        static Resp notFound(Req req) {
            return text(404, "text/plain; charset=utf-8", "stub server: nothing at " + req.path + "\n");
        }

        Resp header(String h) {
            headers.add(h);
            return this;
        }

        Resp status(int code) {
            status = code;
            return this;
        }
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = s.getInputStream();
            Req req = readRequest(in, s.getOutputStream(), false);
            if (req == null)
                return;
            if ("CONNECT".equals(req.method)) {
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String host = req.path.contains(":") ? req.path.substring(0, req.path.indexOf(':')) : req.path;
                // Unlike a real proxy, the CONNECT target is never contacted: its host only names
                // the TLS session, the handshake uses this server's certificate, and the tunnel
                // carries just one request before it closes.
                try (SSLSocket ssl = (SSLSocket) tlsNow().getSocketFactory().createSocket(s, host, s.getPort(), true)) {
                    ssl.setUseClientMode(false);
                    ssl.startHandshake();
                    Req inner = readRequest(ssl.getInputStream(), ssl.getOutputStream(), true);
                    if (inner != null)
                        respond(inner, ssl.getOutputStream());
                }
            } else {
                // Plain-HTTP requests are answered directly from the absolute URL's path rather
                // than fetched from the named host, so every host gets the same content for the
                // same path.
                respond(req, s.getOutputStream());
            }
        } catch (IOException e) {
            if (verbose)
                System.err.println("stub server: " + e);
        }
    }

    private static void respond(Req req, OutputStream rawOut) throws IOException {
        Resp resp;
        try {
            resp = route(req);
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = Resp.text(500, "text/plain; charset=utf-8", "stub server error: " + e + "\n");
        }
        if (verbose)
            System.err.println("stub server: " + req.method + " " + (req.https ? "https://" : "http://") + req.host
                    + req.path + (req.query.isEmpty() ? "" : "?" + req.query) + " -> " + resp.status);
        OutputStream out = new BufferedOutputStream(rawOut);
        // Only 200, 302 and 404 get their standard reason phrases; any other status, such as 500
        // or 400, is sent with "Error".
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(resp.status).append(' ')
                .append(resp.status == 200 ? "OK" : resp.status == 302 ? "Found" : resp.status == 404 ? "Not Found" : "Error")
                .append("\r\n");
        if (resp.type != null)
            head.append("Content-Type: ").append(resp.type).append("\r\n");
        head.append("Content-Length: ").append(resp.body.length).append("\r\n");
        // Keep-alive is never offered: serve() closes the socket after one response, so clients
        // must open a new connection for each request.
        head.append("Connection: close\r\n");
        for (String h : resp.headers)
            head.append(h).append("\r\n");
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (!"HEAD".equals(req.method))
            out.write(resp.body);
        out.flush();
    }

    static Resp route(Req req) {
        Resp r = Epg.route(req);
        if (r == null)
            r = Catalog.route(req);
        if (r == null)
            r = Services.route(req);
        if (r == null)
            r = Images.route(req);
        return r != null ? r : Resp.notFound(req);
    }

    private static Req readRequest(InputStream in, OutputStream out, boolean https) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty())
            line = readLine(in);
        if (line == null)
            return null;
        String[] parts = line.split(" ");
        if (parts.length < 2)
            return null;
        Req req = new Req();
        req.method = parts[0].toUpperCase(Locale.ROOT);
        req.https = https;
        for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
            int c = h.indexOf(':');
            if (c <= 0)
                continue;
            String name = h.substring(0, c).trim().toLowerCase(Locale.ROOT);
            String value = h.substring(c + 1).trim();
            req.headers.merge(name, value, (a, b) -> name.equals("cookie") ? a + "; " + b : b);
        }
        String target = parts[1];
        if (req.method.equals("CONNECT")) {
            req.path = target;
            return req;
        }
        if (target.startsWith("http://") || target.startsWith("https://")) {
            String rest = target.substring(target.indexOf("//") + 2);
            int slash = rest.indexOf('/');
            req.host = (slash < 0 ? rest : rest.substring(0, slash)).replaceAll(":\\d+$", "");
            target = slash < 0 ? "/" : rest.substring(slash);
        } else {
            String host = req.header("host");
            req.host = host == null ? "" : host.replaceAll(":\\d+$", "");
        }
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        req.query = q < 0 ? "" : target.substring(q + 1);
        // A real server keeps the path as sent, but here repeated slashes are collapsed and one
        // trailing slash is dropped, so "//a//b/" routes as "/a/b".
        req.path = path.replaceAll("/{2,}", "/").replaceAll("(.)/$", "$1");
        if (req.path.isEmpty())
            req.path = "/";
        parseForm(req.query, req.params);
        if ("100-continue".equalsIgnoreCase(req.header("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        req.body = readBody(in, req);
        String type = req.header("content-type");
        String text = req.bodyText().trim();
        // Form parsing here is looser than HTTP form handling: a body with no Content-Type is also
        // read as form fields unless it starts with "{" or "<", and its fields overwrite query
        // parameters of the same name.
        if (req.body.length > 0 && !text.startsWith("{") && !text.startsWith("<")
                && (type == null || type.contains("form")))
            parseForm(text, req.params);
        return req;
    }

    private static byte[] readBody(InputStream in, Req req) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(req.header("transfer-encoding"))) {
            for (String size = readLine(in); size != null; size = readLine(in)) {
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while (true) {
                        String trailer = readLine(in);
                        if (trailer == null || trailer.isEmpty())
                            break;
                    }
                    break;
                }
                buf.write(in.readNBytes(n));
                readLine(in);
            }
            return buf.toByteArray();
        }
        String len = req.header("content-length");
        if (len == null)
            return new byte[0];
        return in.readNBytes(Integer.parseInt(len.trim()));
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty())
            return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    /**
     * Where a real server would reject a malformed percent-escape, this returns the raw text
     * undecoded.
     */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n')
                return new String(line.toByteArray(), StandardCharsets.UTF_8).replaceAll("\r$", "");
            line.write(b);
        }
        return line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.UTF_8);
    }
}
