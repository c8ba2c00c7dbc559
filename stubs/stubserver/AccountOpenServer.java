// A stand-in for the account-opening web server, for local runs and tests. It keeps all state
// (applicants, uploaded files) in memory and serves the pages, status XML, uploads, deletes and
// downloads at the addresses the app uses. Needs only the JDK plus commons-fileupload (and the
// commons-io it brings) for MultipartStream.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.fileupload.MultipartStream;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AccountOpenServer {
    public static final int PORT = 18080;

    private static final String[] ADDRESS_FIELDS = {"Con_Add", "Res_Add", "Perm_Add", "Work_Add", "Other_Con_Add"};
    private static final String[] URL_FIELDS = {"video_url", "id_zheng_url", "image_back_url", "image_address_url",
            "image_address_perm_url", "image_address_word_url", "image_address_other_url"};
    private static final Map<String, String> UPLOADS = Map.of("hkid-front", "id_zheng_url",
            "address-proof", "image_address_url", "hkid-back", "image_back_url", "passport", "image_address_perm_url",
            "csn", "image_address_word_url", "ssn", "image_address_other_url", "video", "video_url",
            "signature", "signature");
    private static final Map<String, String> DELETES = Map.of("id-front", "id_zheng_url",
            "id-back", "image_back_url", "res-add", "image_address_url", "perm-add", "image_address_perm_url",
            "work-add", "image_address_word_url", "other-add", "image_address_other_url");

    private record StoredFile(byte[] bytes, String contentType) {}

    private static final class Applicant {
        final Map<String, String> text = new HashMap<>();
        final Map<String, String> fileIds = new HashMap<>(); // url field -> file id
        String retrieveDate = "";
        StoredFile signature;
    }

    private final Map<String, Applicant> applicants = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final String base;

    private AccountOpenServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        base = "http://localhost:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static AccountOpenServer start(int port) throws IOException {
        AccountOpenServer s = new AccountOpenServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The signature bytes kept for the applicant, or null if none (or no such applicant). */
    public synchronized byte[] signature(String email, String phone) {
        Applicant a = applicants.get(key(email, phone));
        return a == null || a.signature == null ? null : a.signature.bytes().clone();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("Account-open stub server on http://localhost:" + port + "/");
    }

    private static String key(String email, String phone) { return email + "\n" + phone; }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            try {
                if (path.equals("/status")) {
                    status(ex);
                } else if (path.startsWith("/upload/") && UPLOADS.containsKey(path.substring(8))) {
                    upload(ex, UPLOADS.get(path.substring(8)), body);
                } else if (path.startsWith("/delete/") && DELETES.containsKey(path.substring(8))) {
                    delete(ex, DELETES.get(path.substring(8)), body);
                } else if (path.startsWith("/files/")) {
                    StoredFile f;
                    synchronized (this) { f = files.get(path.substring(7)); }
                    if (f == null) send(ex, 404, "text/plain", "Not found");
                    else send(ex, 200, f.contentType(), f.bytes());
                } else {
                    page(ex, path);
                }
            } catch (RuntimeException | IOException e) {
                send(ex, 500, "text/plain", "Error: " + e);
            }
        }
    }

    private void status(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><files><file>");
        synchronized (this) {
            Applicant a = applicants.get(key(q.get("email"), q.get("phone_no")));
            if (a == null) { send(ex, 404, "text/plain", "Unknown applicant"); return; }
            tag(x, "phone_id", q.get("phone_no"));
            tag(x, "id_card_num", a.text.get("id_card_num"));
            tag(x, "name_ch", a.text.get("name_ch"));
            tag(x, "retrieve_date", a.retrieveDate);
            for (String f : URL_FIELDS) tag(x, f, a.fileIds.containsKey(f) ? base + "files/" + a.fileIds.get(f) : "");
            for (String f : ADDRESS_FIELDS) tag(x, f, a.text.get(f));
        }
        send(ex, 200, "text/xml", x.append("</file></files>").toString());
    }

    private static void tag(StringBuilder x, String name, String value) {
        String v = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
        x.append('<').append(name).append('>').append(v).append("</").append(name).append('>');
    }

    private void upload(HttpExchange ex, String field, byte[] body) throws IOException {
        Map<String, StoredFile> parts = multipart(ex, body);
        if (parts == null) { send(ex, 400, "text/plain", "Expected a multipart POST"); return; }
        StoredFile file = parts.get("my_file");
        synchronized (this) {
            Applicant a = applicants.get(key(text(parts, "email"), text(parts, "phone_no")));
            if (a == null) { send(ex, 404, "text/plain", "Unknown applicant"); return; }
            if (file == null || file.bytes().length == 0) { send(ex, 400, "text/plain", "Missing my_file"); return; }
            if (field.equals("signature")) {
                a.signature = file;
            } else {
                String id = UUID.randomUUID().toString();
                files.put(id, file);
                String old = a.fileIds.put(field, id);
                if (old != null) files.remove(old);
            }
        }
        send(ex, 200, "text/plain", "OK");
    }

    private void delete(HttpExchange ex, String field, byte[] body) throws IOException {
        Map<String, StoredFile> parts = multipart(ex, body);
        if (parts == null || !"1".equals(text(parts, "detF"))) { send(ex, 400, "text/plain", "Bad request"); return; }
        synchronized (this) {
            Applicant a = applicants.get(key(text(parts, "email"), text(parts, "phone_no")));
            if (a == null) { send(ex, 404, "text/plain", "Unknown applicant"); return; }
            String old = a.fileIds.remove(field);
            if (old != null) files.remove(old);
        }
        send(ex, 200, "text/plain", "OK");
    }

    private static String text(Map<String, StoredFile> parts, String name) {
        StoredFile p = parts.get(name);
        return p == null ? null : new String(p.bytes(), StandardCharsets.UTF_8);
    }

    /** Parts by name (body bytes + part content type), or null when this is not a multipart POST. */
    private static Map<String, StoredFile> multipart(HttpExchange ex, byte[] body) throws IOException {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(ex.getRequestMethod()) || ct == null
                || !ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) return null;
        String boundary = param(ct, "boundary");
        if (boundary == null) return null;
        Map<String, StoredFile> parts = new HashMap<>();
        MultipartStream ms = new MultipartStream(new ByteArrayInputStream(body),
                boundary.getBytes(StandardCharsets.ISO_8859_1), 4096, null);
        ms.setHeaderEncoding("UTF-8");
        boolean more = ms.skipPreamble();
        while (more) {
            String name = null, type = "application/octet-stream";
            for (String line : ms.readHeaders().split("\r\n")) {
                int c = line.indexOf(':');
                if (c < 0) continue;
                String h = line.substring(0, c).trim().toLowerCase(Locale.ROOT), v = line.substring(c + 1).trim();
                if (h.equals("content-disposition")) name = param(v, "name");
                else if (h.equals("content-type")) type = v;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ms.readBodyData(out);
            if (name != null) parts.put(name, new StoredFile(out.toByteArray(), type));
            more = ms.readBoundary();
        }
        return parts;
    }

    /** A parameter (e.g. boundary, name) from a header value like {@code a/b; boundary="x"}. */
    private static String param(String header, String name) {
        for (String p : header.split(";")) {
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = p.substring(eq + 1).trim();
                return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
            q.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private void page(HttpExchange ex, String path) throws IOException {
        boolean s = path.equals("/zh-hans") || path.startsWith("/zh-hans/");
        String p = s ? "/zh-hans" : "", rest = s ? path.substring(8) : path;
        String menu = link(p + "/more-menu-tr", "More");
        String html = switch (rest) {
            case "", "/" -> (s ? "<h1>\u5f00\u6237</h1>" : "<h1>\u958b\u6236</h1>")
                    + "<form method=\"get\" action=\"" + p + "/form-index\">"
                    + input("email") + input("phone_no") + input("name_ch") + input("id_card_num")
                    + "<select name=\"Con_Add\"><option value=\"Company address\">Company address</option>"
                    + "<option value=\"Other address\">Other address</option></select>"
                    + input("Res_Add") + input("Perm_Add") + input("Work_Add") + input("Other_Con_Add")
                    + "<input type=\"hidden\" name=\"category\" value=\"2\">"
                    + "<input type=\"hidden\" name=\"category\" value=\"1\">"
                    + "<input type=\"submit\" value=\"Submit\"></form>" + menu + link(p + "/complete", "Complete");
            case "/form-index" -> {
                record(query(ex));
                yield "<h1>Form index</h1>" + link("/upload-document", "Upload documents")
                        + link("/video-capture", "Video") + link("/signature-capture", "Signature")
                        + link(s ? "/zh-hans/my-forms-ch" : "/my-forms", "My forms")
                        + link(p + "/complete", "Complete") + menu;
            }
            case "/more-menu-tr" -> "<h1>More</h1>" + link(p + "/about-us", "About us")
                    + link(p + "/contact-us", "Contact us") + link(p + "/s-ch-change", "Language")
                    + link("/more-menu-tr", "\u7e41\u9ad4") + link("/zh-hans/more-menu-tr", "\u7b80\u4f53");
            case "/about-us" -> "<h1>About us</h1>" + menu;
            case "/contact-us" -> "<h1>Contact us</h1>" + link("tel:+85200000000", "Call")
                    + link("mailto:info@example.com", "Email") + link("/terms.pdf", "Terms") + menu;
            case "/s-ch-change" -> "<h1>Language</h1>" + menu;
            case "/complete" -> "<h1>Complete</h1>" + link(s ? "/zh-hans" : "/", "Home");
            case "/upload-document", "/video-capture", "/signature-capture" -> "<h1>" + rest.substring(1) + "</h1>";
            case "/my-forms", "/my-forms-ch" -> rest.equals(s ? "/my-forms-ch" : "/my-forms") ? myForms(p) : null;
            default -> null;
        };
        if (html == null) send(ex, 404, "text/plain", "Not found");
        else send(ex, 200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                + "<title>Account opening</title></head><body>" + html + "</body></html>");
    }

    private static String myForms(String p) {
        return "<h1>My forms</h1><script>function saveF(n){window.savedForm=n;location.href='" + p
                + "/form-index';}</script><a href=\"javascript:saveF(1)\">Save</a>" + link(p + "/form-index", "Form index");
    }

    private synchronized void record(Map<String, String> q) {
        String email = q.get("email"), phone = q.get("phone_no");
        if (email == null || phone == null || email.isEmpty() || phone.isEmpty()) return;
        Applicant a = applicants.computeIfAbsent(key(email, phone), k -> new Applicant());
        for (String f : List.of("name_ch", "id_card_num")) a.text.put(f, q.getOrDefault(f, ""));
        for (String f : ADDRESS_FIELDS) a.text.put(f, q.getOrDefault(f, ""));
        a.retrieveDate = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd hh:mm:ss", Locale.US));
    }

    private static String input(String name) { return "<p><label>" + name + " <input name=\"" + name + "\"></label></p>"; }

    private static String link(String href, String label) { return "<p><a href=\"" + href + "\">" + label + "</a></p>"; }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type.startsWith("text/plain") ? "text/plain; charset=UTF-8" : type,
                body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
