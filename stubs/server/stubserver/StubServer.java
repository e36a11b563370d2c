/*
 * Stand-in for the app's backend, which cannot be had: a small working replacement server for the
 * tests and the README's start command. It runs in-process on the JDK's com.sun.net.httpserver, on the
 * port of the app's `server_url` setting, and answers as the README's stubs/ section says. This file
 * carries the transport (form and multipart parsing, pictures, videos, uploads, the test hooks);
 * Api.java does the jobs and keeps the state in memory. Seed data: seed.json beside it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer implements HttpHandler {
    private static HttpServer sServer;

    private final Api mApi;
    private final Map<String, byte[]> mImages = new HashMap<String, byte[]>();

    private StubServer(Api api) {
        mApi = api;
    }

    /**
     * Starts the server once. If the port is already served by a running instance (e.g. one started
     * in another class loader), it just returns.
     */
    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        int port = port();
        String base = "http://localhost:" + port + "/";
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
            server.createContext("/", new StubServer(new Api(base, seed(base))));
            server.start();
            sServer = server;
        } catch (BindException e) {
            if (!running(base)) {
                throw new IllegalStateException("port " + port + " is taken by another program", e);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The port of the `server_url` setting in the app's strings.xml; 8090 when it cannot be read. */
    private static int port() {
        try {
            String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), "UTF-8");
            Matcher m = Pattern.compile("name=\"server_url\">[^<]*?:(\\d+)").matcher(xml);
            if (m.find()) {
                return Integer.parseInt(m.group(1));
            }
        } catch (IOException e) {
            // not run from the project root: the default below
        }
        return 8090;
    }

    private static JSONObject seed(String base) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IOException("stubserver/seed.json is not on the class path");
        }
        try {
            return new JSONObject(new String(readAll(in), "UTF-8").replace("http://localhost:8090/", base));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    private static boolean running(String base) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base + "_test/sms?mobile=").openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            boolean ok = c.getResponseCode() == 200;
            c.disconnect();
            return ok;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> params = new HashMap<String, String>();
            Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
            if (type != null && type.startsWith("multipart/") && m.find()) {
                parseMultipart(body, m.group(1), params, files);
            } else {
                parseForm(new String(body, "UTF-8"), params);
            }
            if ("GET".equals(ex.getRequestMethod())) {
                serveFile(ex, path, params);
            } else {
                JSONObject answer;
                synchronized (mApi) {
                    answer = mApi.call(path, params, files);
                }
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private void serveFile(HttpExchange ex, String path, Map<String, String> params) throws IOException {
        // ImageUrlUtil's size suffix ("-0210x0210.1") names the same picture
        String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("-\\d+x\\d+\\.1$", "");
        if (path.startsWith("_test/")) {
            String text;
            synchronized (mApi) {
                text = path.equals("_test/sms") ? mApi.smsCode(params.get("mobile"))
                        : path.equals("_test/push") ? mApi.pushUid(params.get("device_id"))
                        : path.equals("_test/feedback") ? mApi.feedback(params.get("uid")) : null;
            }
            send(ex, 200, "text/plain; charset=utf-8", (text == null ? "" : text).getBytes("UTF-8"));
        } else if (path.startsWith("img/") && name.endsWith(".png")) {
            send(ex, 200, "image/png", image(name));
        } else if (path.startsWith("video/")) {
            // an mp4 "ftyp" box only: the player under Robolectric never decodes it
            send(ex, 200, "video/mp4", new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
        } else if (path.startsWith("upload/")) {
            byte[] file;
            synchronized (mApi) {
                file = mApi.upload(name);
            }
            String ext = name.substring(name.lastIndexOf('.') + 1);
            send(ex, file == null ? 404 : 200, ext.equals("png") ? "image/png" : ext.startsWith("jp") ? "image/jpeg"
                    : "application/octet-stream", file == null ? new byte[0] : file);
        } else {
            String html;
            synchronized (mApi) {
                html = mApi.page(path);
            }
            send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", (html == null ? "not found" : html).getBytes("UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    /** Text parts go to params, parts with a filename to files (by part name, in order). */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
                                       Map<String, byte[]> files) throws IOException {
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        byte[] delim = ("\r\n--" + boundary).getBytes("ISO-8859-1");
        int at = indexOf(all, delim, 0);
        while (at >= 0 && at + delim.length + 2 <= all.length && all[at + delim.length] != '-') {
            int start = at + delim.length + 2;
            int next = indexOf(all, delim, start);
            int headEnd = indexOf(all, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(all, start, headEnd - start, "UTF-8");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                byte[] content = new byte[next - headEnd - 4];
                System.arraycopy(all, headEnd + 4, content, 0, content.length);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (file.find()) {
                    files.put(name.group(1) + "|" + file.group(1), content);
                } else {
                    params.put(name.group(1), new String(content, "UTF-8"));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A 48x48 solid PNG whose colour follows the name, written by hand (no java.awt under Robolectric). */
    private synchronized byte[] image(String name) throws IOException {
        byte[] png = mImages.get(name);
        if (png != null) {
            return png;
        }
        int hash = name.hashCode();
        int size = 48;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(80 + (hash & 0x7f));
                raw.write(80 + (hash >> 8 & 0x7f));
                raw.write(80 + (hash >> 16 & 0x7f));
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(zipped);
        z.write(raw.toByteArray());
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(size);
        d.writeInt(size);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        png = out.toByteArray();
        mImages.put(name, png);
        return png;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("ISO-8859-1"));
        crc.update(data);
        d.write(type.getBytes("ISO-8859-1"));
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
