/*
 * Stand-in for Cisco UCS Manager's XML API, not the real server: a small UCS system that UCSone
 * reads and changes, for running and testing the app where no UCS Manager can be had.
 *
 * Start:  java stubs/ucsm/UcsManager.java PORT DATAFILE
 * It listens on 127.0.0.1:PORT at /nuova over HTTPS; the app's address setting is then 127.0.0.1:PORT.
 * Its key and self-signed certificate for 127.0.0.1 are made by keytool on the first start, in
 * target/ucsm-standin.p12, which the tests and the launch (see pom.xml) take as their trust store.
 *
 * DATAFILE (e.g. stubs/ucsm/ucs-system.xml) holds the user and password it accepts and one element
 * per managed object: the element name is its class, its attributes are the object's, dn included.
 * It answers aaaLogin, aaaLogout, configResolveDn, configResolveChildren, configResolveClass,
 * configConfMo (lsPower state up/down of a service profile) and configConfMos (equipmentLocatorLed
 * adminState on/off), each reply on a single line.
 */
package ucsm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import org.w3c.dom.Element;

public class UcsManager {

    /** One managed object: its class and its attributes in the order of the data file. */
    static class Mo {
        final String cls;
        final Map<String, String> attrs = new LinkedHashMap<>();

        Mo(String cls) {
            this.cls = cls;
        }

        String dn() {
            return attrs.get("dn");
        }
    }

    static final String KEYSTORE = "target/ucsm-standin.p12";
    static final String KEYSTORE_PASSWORD = "ucsm-standin";

    private final List<Mo> mos = new ArrayList<>();
    /**
     * Cookies stay valid until aaaLogout: outRefreshPeriod is sent but never enforced and
     * aaaRefresh is not answered, whereas UCS Manager ends a session whose cookie is not refreshed
     * in time.
     */
    private final Set<String> cookies = new HashSet<>();
    private String user;
    private String password;

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("UCS Manager stand-in on https://127.0.0.1:" + server.getAddress().getPort() + "/nuova");
    }

    /** Starts the stand-in on 127.0.0.1:port (0 takes a free port) with the system in dataFile. */
    public static HttpServer start(int port, String dataFile) throws Exception {
        UcsManager ucs = new UcsManager();
        ucs.load(dataFile);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/nuova", ucs::handle);
        server.start();
        return server;
    }

    /** The TLS context with the stand-in's key, which keytool makes first if it isn't there yet. */
    private static SSLContext tls() throws Exception {
        File file = new File(KEYSTORE);
        if (!file.exists()) {
            file.getAbsoluteFile().getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", KEYSTORE, "-storetype", "PKCS12", "-storepass", KEYSTORE_PASSWORD, "-alias", "ucsm",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
                    "-ext", "SAN=ip:127.0.0.1,dns:localhost").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool could not make " + KEYSTORE);
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, KEYSTORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    private void load(String dataFile) throws Exception {
        try (InputStream in = new FileInputStream(dataFile)) {
            XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(in);
            int depth = 0;
            while (r.hasNext()) {
                if (r.next() == XMLStreamConstants.START_ELEMENT) {
                    depth++;
                    if (depth == 1) {
                        user = r.getAttributeValue(null, "user");
                        password = r.getAttributeValue(null, "password");
                    } else {
                        Mo mo = new Mo(r.getLocalName());
                        for (int i = 0; i < r.getAttributeCount(); i++) {
                            mo.attrs.put(r.getAttributeLocalName(i), r.getAttributeValue(i));
                        }
                        mos.add(mo);
                    }
                } else if (r.getEventType() == XMLStreamConstants.END_ELEMENT) {
                    depth--;
                }
            }
        }
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        String reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Element req = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body)).getDocumentElement();
            synchronized (this) {
                reply = answer(req);
            }
        } catch (Exception e) {
            reply = error("error", "", "400", "malformed request");
        }
        byte[] out = (reply + "\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(Element req) {
        String method = req.getTagName();
        if (method.equals("aaaLogin")) {
            if (user.equals(req.getAttribute("inName")) && password.equals(req.getAttribute("inPassword"))) {
                String cookie = (System.currentTimeMillis() / 1000) + "/" + UUID.randomUUID();
                cookies.add(cookie);
                return "<aaaLogin cookie=\"\" response=\"yes\" outCookie=\"" + cookie
                        + "\" outRefreshPeriod=\"600\" outPriv=\"admin\"/>";
            }
            return error(method, "", "551", "Authentication failed");
        }
        if (method.equals("aaaLogout")) {
            if (!cookies.remove(req.getAttribute("inCookie"))) {
                return error(method, "", "552", "Authorization required");
            }
            return "<aaaLogout cookie=\"\" response=\"yes\" outStatus=\"success\"/>";
        }
        String cookie = req.getAttribute("cookie");
        if (!cookies.contains(cookie)) {
            return error(method, "", "552", "Authorization required");
        }
        String head = "<" + method + " cookie=\"" + esc(cookie) + "\" response=\"yes\"";
        switch (method) {
            case "configResolveDn": {
                String dn = req.getAttribute("dn");
                Mo mo = find(null, dn);
                return head + " dn=\"" + esc(dn) + "\"><outConfig>" + (mo == null ? "" : xml(mo))
                        + "</outConfig></" + method + ">";
            }
            case "configResolveChildren":
            // inHierarchical is ignored here, so only the matching objects come back and never
            // their children, unlike UCS Manager, which adds the subtree when it is true.
            case "configResolveClass": {
                String cls = req.getAttribute("classId");
                String parent = method.equals("configResolveChildren") ? req.getAttribute("inDn") : null;
                StringBuilder sb = new StringBuilder(head + " classId=\"" + esc(cls) + "\"><outConfigs>");
                for (Mo mo : mos) {
                    if (mo.cls.equals(cls) && (parent == null || parentOf(mo.dn()).equals(parent))) {
                        sb.append(xml(mo));
                    }
                }
                return sb.append("</outConfigs></").append(method).append(">").toString();
            }
            // Only an lsPower state change is understood, matched to the blade whose assignedToDn
            // plus "/power" equals its dn; UCS Manager's configConfMo accepts any managed object.
            case "configConfMo": {
                Element power = child(req, "lsPower");
                String dn = power == null ? "" : power.getAttribute("dn");
                String state = power == null ? "" : power.getAttribute("state");
                Mo blade = null;
                for (Mo mo : mos) {
                    if (mo.cls.equals("computeBlade") && (mo.attrs.get("assignedToDn") + "/power").equals(dn)) {
                        blade = mo;
                    }
                }
                if (blade == null || !(state.equals("up") || state.equals("down"))) {
                    return error(method, cookie, "103", "can't create; object does not exist");
                }
                // operPower changes at once in this stub; on UCS Manager the reported power
                // follows later, once the blade has actually powered up or down.
                blade.attrs.put("operPower", state.equals("up") ? "on" : "off");
                return head + " dn=\"" + esc(dn) + "\"><outConfig><lsPower dn=\"" + esc(dn) + "\" state=\""
                        + state + "\" status=\"modified\"/></outConfig></" + method + ">";
            }
            case "configConfMos": {
                StringBuilder sb = new StringBuilder(head + "><outConfigs>");
                org.w3c.dom.NodeList leds = req.getElementsByTagName("equipmentLocatorLed");
                for (int i = 0; i < leds.getLength(); i++) {
                    Element in = (Element) leds.item(i);
                    Mo led = find("equipmentLocatorLed", in.getAttribute("dn"));
                    String state = in.getAttribute("adminState");
                    if (led == null || !(state.equals("on") || state.equals("off"))) {
                        return error(method, cookie, "103", "can't create; object does not exist");
                    }
                    led.attrs.put("adminState", state);
                    led.attrs.put("operState", state);
                    sb.append("<pair key=\"").append(esc(led.dn())).append("\">").append(xml(led).replace("/>", " status=\"modified\"/>"))
                            .append("</pair>");
                }
                return sb.append("</outConfigs></").append(method).append(">").toString();
            }
            default:
                return error(method, cookie, "101", "unknown method");
        }
    }

    private Mo find(String cls, String dn) {
        for (Mo mo : mos) {
            if (dn.equals(mo.dn()) && (cls == null || cls.equals(mo.cls))) {
                return mo;
            }
        }
        return null;
    }

    private static Element child(Element e, String tag) {
        org.w3c.dom.NodeList list = e.getElementsByTagName(tag);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    private static String parentOf(String dn) {
        int slash = dn.lastIndexOf('/');
        return slash < 0 ? "" : dn.substring(0, slash);
    }

    private static String xml(Mo mo) {
        StringBuilder sb = new StringBuilder("<").append(mo.cls);
        for (Map.Entry<String, String> a : mo.attrs.entrySet()) {
            sb.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
        }
        return sb.append("/>").toString();
    }

    private static String error(String method, String cookie, String code, String descr) {
        return "<" + method + " cookie=\"" + esc(cookie) + "\" response=\"yes\" errorCode=\"" + code
                + "\" invocationResult=\"unidentified-fail\" errorDescr=\"" + descr + "\"/>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
