/*
 * Stand-in for the hosts the project talks to: the iXpress broker (IMS/RACF login, OGH05), the
 * Oblix single sign-on (login form, pageRedirect.jsp, status page, WSSO token check), the DSS
 * permissions servlet, and the LDAP directory (UnboundID's in-memory directory server). It reads
 * the web app's properties file and listens on this machine where those settings point; its users
 * come from stubs/standin-data.properties and stubs/directory.ldif. One token table serves all.
 */
package com.peldavan.stubs;

import com.peldavan.lhsd.mss.security.data.AccessControl;
import com.peldavan.lhsd.mss.security.data.TranPermissions;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.UUID;

public class StandInServer {

    private final Properties settings;
    private final Properties data;
    private final Map<String, String> tokens = new HashMap<>(); // token -> user id
    private final List<HttpServer> servers = new ArrayList<>();
    private InMemoryDirectoryServer directory;

    /** args: the web app's properties file [, the data file] */
    public static void main(String[] args) throws Exception {
        start(args[0], args.length > 1 ? args[1] : "stubs/standin-data.properties");
        System.out.println("Stand-in server started for " + args[0]);
    }

    public static StandInServer start(String settingsFile, String dataFile) throws Exception {
        StandInServer server = new StandInServer(load(settingsFile), load(dataFile));
        server.listen();
        return server;
    }

    StandInServer(Properties settings, Properties data) {
        this.settings = settings;
        this.data = data;
    }

    private static Properties load(String file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }

    private void listen() throws Exception {
        TreeSet<Integer> ports = new TreeSet<>();
        ports.add(Integer.valueOf(settings.getProperty("ixpress.port")));
        ports.add(Integer.valueOf(settings.getProperty("wsso.port")));
        ports.add(Integer.valueOf(settings.getProperty("wsso.port.unsecure")));
        for (String key : new String[] {"wsso.status.url", "dss.servlet.LDAP", "dss.servlet.RACF"}) {
            ports.add(URI.create(settings.getProperty(key)).getPort());
        }
        for (int port : ports) {
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            server.createContext("/", exchange -> {
                try {
                    handle(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                }
            });
            server.start();
            servers.add(server);
        }
        String ldif = "stubs/directory.ldif";
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(new LDIFReader(ldif).readEntry().getDN());
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
            URI.create(settings.getProperty("ldap.url")).getPort()));
        directory = new InMemoryDirectoryServer(config);
        directory.importFromLDIF(true, ldif);
        directory.startListening();
    }

    public void stop() {
        servers.forEach(server -> server.stop(0));
        directory.shutDown(true);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String wssoPath = "/" + settings.getProperty("wsso.path");
        Map<String, String> fields = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (path.endsWith("OGLGNS00.DML")) {
            answer(exchange, ixpressLogin(fields));
        } else if (path.endsWith("OGH05S00.DML")) {
            answer(exchange, ogh05(fields));
        } else if (path.equals(URI.create(settings.getProperty("wsso.status.url")).getPath())) {
            send(exchange, 200, "text/plain", (data.getProperty("oblix.status") + "\n").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals(wssoPath) && fields.containsKey("USSO_TOKEN")) {
            answer(exchange, wssoCheck(fields.get("USSO_TOKEN")));
        } else if (path.equals(wssoPath)) {
            oblixLogin(exchange, fields);
        } else if (path.equals(wssoPath.substring(0, wssoPath.lastIndexOf('/') + 1) + "pageRedirect.jsp")) {
            redirect(exchange, parse(exchange.getRequestURI().getRawQuery()).get("path"));
        } else if (path.equals(URI.create(settings.getProperty("dss.servlet.LDAP")).getPath())
            || path.equals(URI.create(settings.getProperty("dss.servlet.RACF")).getPath())) {
            send(exchange, 200, "application/octet-stream", dss(fields));
        } else {
            send(exchange, 404, "text/plain", ("No stand-in at " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** @return password, IMS state, station, department of the user, or null */
    private String[] user(String id) {
        String entry = id == null ? null : data.getProperty("user." + id);
        return entry == null ? null : entry.split("\\|", -1);
    }

    private String issueToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    private Properties ixpressLogin(Map<String, String> fields) {
        String id = fields.get("userId");
        String[] user = user(id);
        String newPassword = fields.get("newPassword");
        Properties answer = new Properties();
        if (user == null || !user[0].equals(fields.get("password"))) {
            return status(answer, 2, "PASSWORD", "Invalid user id or password.");
        }
        if ("3".equals(user[1])) {
            return status(answer, 3, "USER_ID", "Your user id has been revoked.");
        }
        if ("1".equals(user[1])) {
            if (newPassword == null || newPassword.isEmpty() || newPassword.equals(user[0])) {
                return status(answer, 1, "NEW_PASSWORD", "Your password has expired. Please enter a new password.");
            }
            data.setProperty("user." + id, newPassword + "|0|" + user[2] + "|" + user[3]);
        }
        answer.setProperty("token", issueToken(id));
        answer.setProperty("status", "0");
        return answer;
    }

    private static Properties status(Properties answer, int status, String errorField, String errorMessage) {
        answer.setProperty("status", String.valueOf(status));
        answer.setProperty("error", String.valueOf(status));
        answer.setProperty("errorField", errorField);
        answer.setProperty("errorMessage", errorMessage);
        return answer;
    }

    private Properties ogh05(Map<String, String> fields) {
        Properties answer = new Properties();
        if (!tokens.containsKey(fields.get("token"))) {
            answer.setProperty("error", "E100");
            answer.setProperty("errorMessage", "Security token not valid for " + fields.get("userID"));
            return answer;
        }
        answer.setProperty("result.0", "N");
        for (String key : data.stringPropertyNames()) {
            String id = key.substring(key.indexOf('.') + 1);
            String[] user = key.startsWith("user.") ? user(id) : null;
            if (user != null && !user[2].isEmpty()
                && String.format("%10s", id).replace(' ', '0').equals(fields.get("Emp10"))) {
                answer.setProperty("result.0", "L");
                answer.setProperty("result.1", String.format("%-38.38s%-3.3s%-4.4s%-10s%-5s%10s",
                    "E" + id, user[2], user[3], "", "", fields.get("Emp10")));
            }
        }
        return answer;
    }

    private Properties wssoCheck(String token) {
        Properties answer = new Properties();
        if (tokens.containsKey(token)) {
            answer.setProperty("returnCode", " ");
            answer.setProperty("USSO_USER_ID", tokens.get(token));
        } else {
            answer.setProperty("returnCode", "E");
            answer.setProperty("error", "1");
            answer.setProperty("errorText", "Token not valid");
        }
        return answer;
    }

    private void oblixLogin(HttpExchange exchange, Map<String, String> fields) throws IOException {
        String id = fields.get("USER_ID");
        String[] user = user(id);
        List<String> cookies = exchange.getResponseHeaders().computeIfAbsent("Set-Cookie", k -> new ArrayList<>());
        if (user != null && user[0].equals(fields.get("PASSWORD")) && "0".equals(user[1])) {
            cookies.add("ObSSOCookie=" + issueToken(id) + "; Path=/");
            cookies.add("ObUserAttributes=" + URLEncoder.encode("uid=" + id, "UTF-8") + "; Path=/");
            cookies.add("ObErrorMessage=; Max-Age=0; Path=/");
        } else {
            cookies.add("ObErrorMessage=" + URLEncoder.encode("Oblix login failed: invalid user id or password.", "UTF-8") + "; Path=/");
        }
        String target = fields.get("formOblixRedirectURL");
        if (!target.startsWith("http")) {
            String formUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
            target = formUrl.substring(0, formUrl.lastIndexOf('/') + 1) + target;
        }
        redirect(exchange, target);
    }

    private byte[] dss(Map<String, String> fields) throws IOException {
        HashMap<String, Object> answer = new HashMap<>();
        String userId = fields.get("userId");
        if (userId == null || !userId.equals(tokens.get(fields.get("token")))) {
            answer.put("Status", 8);
            answer.put("ErrorMessage", "Token not valid for user [" + userId + "]");
        } else {
            TranPermissions permissions = new TranPermissions();
            String granted = data.getProperty("dss." + fields.get("app") + "." + userId, "");
            for (String transaction : granted.split(";")) {
                if (transaction.isEmpty()) {
                    continue;
                }
                String[] parts = transaction.split(":");
                Character[] codes = parts[1].chars().mapToObj(c -> (char) c).toArray(Character[]::new);
                int[] flags = parts[2].isEmpty() ? new int[0]
                    : java.util.Arrays.stream(parts[2].split(",")).mapToInt(Integer::parseInt).toArray();
                permissions.put(parts[0], new AccessControl(parts[0], codes, flags));
            }
            answer.put("Status", 0);
            answer.put("Permissions", permissions);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(answer);
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private void answer(HttpExchange exchange, Properties answer) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        answer.store(bytes, null);
        send(exchange, 200, "text/plain; charset=ISO-8859-1", bytes.toByteArray());
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location.replace("|", "%7C"));
        send(exchange, 302, "text/plain", new byte[0]);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
