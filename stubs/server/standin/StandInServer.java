// Stand-in for the app's back end (SOAP services and plain HTTP hosts), for runs and tests here.
package standin;

import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Answers the app's SOAP services and plain HTTP hosts. The app reaches it as the JVM's HTTP proxy
 * (http.proxyHost=127.0.0.1, http.proxyPort=port), so requests carry absolute URIs; dispatch is on host and path.
 * NanoHTTPD's own start(int) is an instance method, so the NanoHTTPD part is the inner class Http.
 */
public class StandInServer {
    private static volatile Store current;
    private final Http http;

    private StandInServer(int port, Store store) {
        http = new Http(port, store);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Stand-in back end on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** Starts a server on 127.0.0.1:port with fresh data from data.json. */
    public static StandInServer start(int port) throws IOException {
        current = new Store(Store.DATA_FILE);
        StandInServer s = new StandInServer(port, current);
        s.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return s;
    }

    public void stop() {
        http.stop();
    }

    /** The data of the server started last. */
    public static Store store() {
        return current;
    }

    /** The last captcha text the app sent to this account (the code is inside it), or null. */
    public static String lastCaptchaText(String account) {
        synchronized (current) {
            return current.captchas.get(account);
        }
    }

    /** Makes the newest Android version forced (VersionState 1) or not. */
    public static void setNewestVersionForced(boolean forced) {
        synchronized (current) {
            new OtherOps(current).versions("1").get(0).addProperty("VersionState", forced ? "1" : "0");
        }
    }

    static class Http extends NanoHTTPD {
        private final Store store;
        private final Map<String, Ops> opsByNamespace = new HashMap<>();

        Http(int port, Store store) {
            super("127.0.0.1", port);
            this.store = store;
            opsByNamespace.put("http://ns.example", new UserOps(store));
            opsByNamespace.put("http://www.webservice.example", new OtherOps(store));
            opsByNamespace.put("http://soap-namespace.example", new StudyOps(store));
        }

        @Override
        protected boolean useGzipWhenAccepted(Response r) {
            // Responses always go out uncompressed, even to clients that accept gzip, whereas
            // NanoHTTPD by default gzips text and JSON bodies for such clients.
            return false;
        }

        @Override
        public Response serve(IHTTPSession session) {
            String uri = session.getUri();
            String host = session.getHeaders().get("host");
            if (uri.startsWith("http://")) {
                int slash = uri.indexOf('/', 7);
                if (host == null) {
                    host = slash < 0 ? uri.substring(7) : uri.substring(7, slash);
                }
                uri = slash < 0 ? "/" : uri.substring(slash);
            }
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            try {
                if (session.getMethod() == Method.POST && (host.equals("soap-service.example") || host.equals("study-service.example"))) {
                    return soap(session);
                }
                synchronized (store) {
                    return get(host, uri, session.getParms());
                }
            } catch (Exception e) {
                e.printStackTrace();
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
            }
        }

        private Response soap(IHTTPSession session) throws Exception {
            String len = session.getHeaders().get("content-length");
            byte[] body = new byte[len == null ? 0 : Integer.parseInt(len.trim())];
            new DataInputStream(session.getInputStream()).readFully(body);
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
            Element call = firstChild(firstChild(env, "Body"), null);
            String name = call.getLocalName(), ns = call.getNamespaceURI();
            Map<String, String> p = new HashMap<String, String>() {
                @Override
                public String get(Object key) {
                    String v = super.get(key);
                    return v == null ? "" : v;
                }
            };
            NodeList kids = call.getChildNodes();
            for (int i = 0; i < kids.getLength(); i++) {
                if (kids.item(i) instanceof Element) {
                    Element e = (Element) kids.item(i);
                    String v = "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "null")) ? "" : e.getTextContent();
                    p.put(e.getLocalName(), e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type").endsWith("base64")
                            ? v.replaceAll("\\s", "") : v);
                }
            }
            String json;
            Ops ops = opsByNamespace.get(ns);
            try {
                synchronized (store) {
                    json = ops == null ? Ops.out("-99999", "未知命名空间 " + ns) : ops.call(name, p);
                }
            } catch (NoSuchMethodException e) {
                json = Ops.out("-99999", "未知方法 " + name);
            } catch (Exception e) {
                e.printStackTrace();
                json = Ops.out("-99999", "服务器内部错误");
            }
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                    + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                    + "<" + name + "Response xmlns=\"" + ns + "\"><" + name + "Result>"
                    + json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
            return newFixedLengthResponse(Response.Status.OK, "text/xml; charset=utf-8", xml);
        }

        private static Element firstChild(Element parent, String localName) {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                    return (Element) n;
                }
            }
            throw new IllegalArgumentException("no element " + localName + " in " + parent.getLocalName());
        }

        private Response get(String host, String path, Map<String, String> q) throws Exception {
            String lower = path.toLowerCase();
            if (host.equals("app-service.example") && lower.endsWith("/userprotocol.html")) {
                return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8",
                        "<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body><h3>用户协议</h3>"
                                + "<p>本页面由本地替身服务器提供，仅供运行与测试使用。</p></body></html>");
            }
            if (host.equals("www.anatomy-app.example") && lower.equals("/download/test.html")) {
                JsonObject o = new JsonObject();
                for (JsonObject s : store.rows("structs")) {
                    String name = Store.s(s, "StructName");
                    o.addProperty(name.substring(name.indexOf(']') + 1), "1".equals(Store.s(s, "Unity")) ? "1" : "0");
                }
                return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", o.toString());
            }
            if (host.equals("pay.example") && lower.equals("/wxpay/index.php")) {
                JsonObject o = new OtherOps(store).wxPrepay(q.containsKey("orderNo") ? q.get("orderNo") : "");
                if (o == null) {
                    o = new JsonObject();
                    o.addProperty("error", "order not found or not pending");
                } else {
                    o.addProperty("price", q.containsKey("price") ? q.get("price") : "");
                }
                return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", o.toString());
            }
            byte[] file = store.files.get(host + path);
            if (file != null || lower.matches(".*\\.(png|jpg|jpeg|gif|bmp|webp)$")) {
                if (file == null) {
                    // An image path with no stored file still gets a 200 answer with a generated
                    // 16x16 single-colour PNG whose colour comes from the path's hash, so no image
                    // request here ends in 404.
                    file = png(path.hashCode());
                }
                boolean jpg = file.length > 1 && (file[0] & 0xff) == 0xff;
                return bytes(jpg ? "image/jpeg" : "image/png", file);
            }
            if (lower.endsWith(".rykj") || lower.endsWith(".apk")) {
                // A .rykj or .apk download gets a one-line text body naming the host and path, not
                // a real package.
                return bytes("application/octet-stream", ("Stand-in placeholder for " + host + path + "\n").getBytes(StandardCharsets.UTF_8));
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + host + path);
        }

        private static Response bytes(String mime, byte[] b) {
            return newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(b), b.length);
        }

        /** A 16x16 PNG of one colour. */
        static byte[] png(int rgb) throws IOException {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < 16; y++) {
                z.write(0);
                for (int x = 0; x < 16; x++) {
                    z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        }

        private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
            byte[] t = type.getBytes(StandardCharsets.US_ASCII);
            CRC32 crc = new CRC32();
            crc.update(t);
            crc.update(data);
            DataOutputStream d = new DataOutputStream(out);
            d.writeInt(data.length);
            d.write(t);
            d.write(data);
            d.writeInt((int) crc.getValue());
        }
    }
}
