/*
 * Stand-in for the app's ASP.NET SOAP web service (WebService2.asmx and WebService5.asmx, namespace
 * http://tempuri.org/), which can't be had here. An HTTP server on a free loopback port answers the web
 * methods the app calls, keeps its state in memory and is seeded from stubs/host/webservice-seed.txt.
 * The app's URLs stay as written: start() sets the JVM's http.proxyHost/http.proxyPort to this server,
 * and turns https requests into http ones through it, marked so that calls sent in plain http show.
 * The customer's app is not part of the project: tests change the state directly (musteriler).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public final class WebServiceStandIn {
    public static final class Taksi {
        public int id, ennPuan;
        public String kullaniciAdi, sifre, adSoyad, plaka, telefon, bolge, mail, latitude, longitude;
        public boolean online;
    }

    public static final class Musteri {
        public int id, musteriId, taksiId;
        public String latitude, longitude, telefon, notlar;
    }

    public static final Map<Integer, Taksi> taksiler = new LinkedHashMap<>();
    /** Customers whose request stands: waiting (taksiId 0) or taken by a taxi. */
    public static final List<Musteri> musteriler = new ArrayList<>();
    public static final List<Map<String, String>> basvurular = new ArrayList<>();
    public static final List<Map<String, String>> acilDurumlar = new ArrayList<>();
    /** Every web method called, in order. */
    public static final List<String> cagrilar = Collections.synchronizedList(new ArrayList<>());
    /** Web methods called in plain http, not https. */
    public static final List<String> sifresizCagrilar = Collections.synchronizedList(new ArrayList<>());

    private static HttpServer server;

    private WebServiceStandIn() {
    }

    /** Starts the server once, points the JVM's proxy at it and seeds the state anew. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/WebService2.asmx", WebServiceStandIn::handle);
            server.createContext("/WebService5.asmx", WebServiceStandIn::handle);
            server.createContext("/maps/api/directions/json", DirectionsStandIn::handle);
            server.start();
        }
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    URLConnection connection = new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
                    connection.setRequestProperty("X-Forwarded-Proto", "https");
                    return connection;
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier start in this JVM
        }
        reset();
    }

    public static synchronized void reset() throws IOException {
        taksiler.clear();
        musteriler.clear();
        basvurular.clear();
        acilDurumlar.clear();
        cagrilar.clear();
        sifresizCagrilar.clear();
        for (String line : Files.readAllLines(Paths.get("stubs/host/webservice-seed.txt"))) {
            String[] f = line.split(";");
            if (f[0].equals("taksi")) {
                Taksi t = new Taksi();
                t.id = Integer.parseInt(f[1]);
                t.kullaniciAdi = f[2];
                t.sifre = f[3];
                t.adSoyad = f[4];
                t.plaka = f[5];
                t.telefon = f[6];
                t.bolge = f[7];
                t.mail = f[8];
                t.ennPuan = Integer.parseInt(f[9]);
                taksiler.put(t.id, t);
            } else if (f[0].equals("musteri")) {
                musteriBekliyor(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3], f[4], f[5], f[6]);
            }
        }
    }

    public static synchronized Musteri musteriBekliyor(int id, int musteriId, String latitude, String longitude, String telefon, String notlar) {
        Musteri m = new Musteri();
        m.id = id;
        m.musteriId = musteriId;
        m.latitude = latitude;
        m.longitude = longitude;
        m.telefon = telefon;
        m.notlar = notlar;
        musteriler.add(m);
        return m;
    }

    public static synchronized Musteri musteri(int musteriId) {
        for (Musteri m : musteriler) {
            if (m.musteriId == musteriId) {
                return m;
            }
        }
        return null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String reply;
        int status = 200;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = first(first(factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement()));
            String method = body.getLocalName();
            Map<String, String> p = new HashMap<>();
            for (Element e = first(body); e != null; e = next(e)) {
                p.put(e.getLocalName(), e.getTextContent());
            }
            if (method.equals("TaksidenAcilDurum") != exchange.getRequestURI().getPath().endsWith("WebService5.asmx")) {
                throw new IllegalArgumentException("No web method " + method + " at " + exchange.getRequestURI().getPath());
            }
            cagrilar.add(method);
            if (!"https".equals(exchange.getRequestHeaders().getFirst("X-Forwarded-Proto"))) {
                sifresizCagrilar.add(method);
            }
            synchronized (WebServiceStandIn.class) {
                reply = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                        + answer(method, p) + "</" + method + "Result></" + method + "Response>";
            }
        } catch (Exception e) {
            status = 500;
            reply = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + xml(String.valueOf(e)) + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The inner XML of the web method's Result element. */
    private static String answer(String method, Map<String, String> p) {
        Taksi taksi = p.containsKey("TaksiID") ? taksiler.get(Integer.parseInt(p.get("TaksiID"))) : null;
        Musteri musteri = p.containsKey("MusteriID") ? musteri(Integer.parseInt(p.get("MusteriID"))) : null;
        switch (method) {
            case "TaksiGirisi":
                for (Taksi t : taksiler.values()) {
                    if (t.kullaniciAdi.equals(p.get("KullaniciAdi")) && t.sifre.equals(p.get("Sifre"))) {
                        return String.valueOf(t.id);
                    }
                }
                return "-1";
            case "Basvuru":
                basvurular.add(p);
                return "true";
            case "TaksiOnline":
            case "TaksiOffline":
                taksi.online = method.equals("TaksiOnline");
                return "true";
            case "TaksiKonumuGonder":
                taksi.latitude = p.get("latitude");
                taksi.longitude = p.get("longitude");
                return "true";
            case "TaksiBekleyenMusteriler":
                StringBuilder bekleyenler = new StringBuilder();
                for (Musteri m : musteriler) {
                    bekleyenler.append(m.taksiId == 0 ? kayit(m) : "");
                }
                return bekleyenler.toString();
            case "MusteriyeTaksiGonder":
                if (musteri == null || musteri.taksiId != 0) {
                    return "false";
                }
                musteri.taksiId = taksi.id;
                return "true";
            case "MusteriTelefonGetir":
                return xml(musteri.telefon);
            case "MusterisiVarMi":
                for (Musteri m : musteriler) {
                    if (m.taksiId == taksi.id) {
                        return kayit(m);
                    }
                }
                return "";
            case "MusteriHalaVarMi":
                return String.valueOf(musteri != null && musteri.taksiId == taksi.id);
            case "MusterisiniIptalEt":
                musteriler.removeIf(m -> m.taksiId == taksi.id);
                return "true";
            case "TaksidenAcilDurum":
                acilDurumlar.add(p);
                return "true";
            case "EnnPuanEkle":
                taksi.ennPuan += Integer.parseInt(p.get("kacpuan"));
                return "true";
            case "Kontrol":
                // 10 Enn Puan = 0,1 kuruş: the 100 TL payment threshold is 1,000,000 Enn Puan
                return String.valueOf(taksi.ennPuan >= 1_000_000);
            case "EnnPuanGetir":
                return String.valueOf(taksi.ennPuan);
            case "TaksiBilgileriGetir":
                return values(taksi.adSoyad, taksi.plaka, taksi.telefon, taksi.bolge, taksi.mail);
            default:
                throw new IllegalArgumentException("Unknown web method " + method);
        }
    }

    private static String kayit(Musteri m) {
        return values(String.valueOf(m.id), String.valueOf(m.musteriId), m.latitude, m.longitude, String.valueOf(m.taksiId), m.notlar);
    }

    private static String values(String... values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            sb.append("<string>").append(xml(v)).append("</string>");
        }
        return sb.toString();
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element first(Node node) {
        return element(node.getFirstChild());
    }

    private static Element next(Node node) {
        return element(node.getNextSibling());
    }

    private static Element element(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }
}
