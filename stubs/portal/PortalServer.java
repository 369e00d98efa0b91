/*
 * Serves the portal's endpoints from a loopback HttpServer. Each answer is computed from the
 * data.json resource, which is loaded once at construction, plus in-memory maps of sessions,
 * meeting sign-ups, device tokens and sent mails. handle() is synchronized: it logs each request's
 * name and raw query, parses the query and the form body, and looks up the session by the
 * auth_token parameter. verif_pwd.php and forgot_pwd.php need no session, and ouvre_docsmart.php
 * and actuVisu.php give a bare 404 without one; any other name without a known token gets a JSON
 * 401 (405 for save_Device.php). Sign-in compares the sent hash with the SHA-1 of the stored
 * password plus API_KEY, then hands out a random token that deconnexion.php removes. JSON answers
 * share a header of code and message with an optional data element, list endpoints are cut into
 * pages with a pager block, and a RuntimeException while answering becomes a 400.
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN for the members' portal HTTP API (applimobile/*.php), a server that can't be had here.
 * It answers the endpoints the app calls, computing each answer from its own data file
 * (portal/data.json) and the request: sign-in checks the password hash, every other call the
 * token it gave; lists are filtered, sorted and paged; attendance, devices, sign-outs and mails
 * are recorded. Start: {@code PortalServer.start(port)} (0 = any free port), or run main(port).
 */
public class PortalServer {

    /** Key the app appends to the password before hashing it (LoginFragment). */
    static final String API_KEY = "xxxxxx";
    static final int PAGE_SIZE = 5;

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, int[]> inscriptions = new HashMap<>();
    /** Device tokens saved by save_Device.php, by login. */
    public final Map<String, String> devices = new HashMap<>();
    /** Every request received: "name?query". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Mails sent by envoyerMail.php: "matricule|sujet|contenu". */
    public final List<String> mails = new ArrayList<>();

    private PortalServer(int port) throws IOException {
        try (InputStream in = PortalServer.class.getResourceAsStream("data.json")) {
            data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static PortalServer start(int port) throws IOException {
        return new PortalServer(port);
    }

    public static void main(String[] args) throws IOException {
        PortalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Portal stand-in on " + s.url());
    }

    /** The base URL for Account.API_URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/applimobile/";
    }

    public void stop() {
        server.stop(0);
    }

    /** True while the token is signed in. */
    public synchronized boolean isSignedIn(String token) {
        return sessions.containsKey(token);
    }

    // ------------------------------------------------------------------ requests

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        requests.add(name + "?" + ex.getRequestURI().getRawQuery());
        Map<String, List<String>> q = parse(ex.getRequestURI().getRawQuery());
        Map<String, List<String>> post = parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        JsonObject user = sessions.get(first(q, "auth_token"));
        try {
            if (name.equals("ouvre_docsmart.php")) {
                send(ex, "application/pdf", user == null ? null : pdf(first(q, "doc")));
            } else if (name.equals("actuVisu.php")) {
                JsonObject actu = user == null ? null : find("actualites", "id", intOf(first(q, "id")));
                send(ex, "text/html; charset=utf-8", actu == null ? null
                        : ("<html><body><h1>" + str(actu, "titre") + "</h1><p>" + str(actu, "texte") + "</p></body></html>")
                                .getBytes(StandardCharsets.UTF_8));
            } else if (name.equals("verif_pwd.php")) {
                json(ex, signIn(first(q, "username"), first(q, "password")));
            } else if (name.equals("forgot_pwd.php")) {
                JsonObject compte = find("comptes", "login", first(q, "username"));
                json(ex, compte == null ? answer(404, "Utilisateur non trouvé", null)
                        : str(frere(intOf(compte, "matricule")), "mail").isEmpty() ? answer(406, "Aucun email", null)
                        : answer(200, "Mail envoyé", null));
            } else if (user == null) {
                json(ex, answer(name.equals("save_Device.php") ? 405 : 401, "Session expirée", new JsonArray()));
            } else {
                json(ex, call(name, user, q, post));
            }
        } catch (RuntimeException e) {
            json(ex, answer(400, "Requête invalide", new JsonArray()));
        }
    }

    private JsonObject signIn(String login, String hash) {
        JsonObject compte = find("comptes", "login", login);
        if (compte == null || !sha1(str(compte, "password") + API_KEY).equals(hash)) {
            return answer(401, "Identifiant ou mot de passe incorrect", null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, compte);
        JsonObject d = new JsonObject();
        d.addProperty("id_account", intOf(compte, "id_account"));
        d.addProperty("auth_token", token);
        d.addProperty("id_rite", intOf(compte, "id_rite"));
        d.addProperty("id_region", intOf(compte, "id_region"));
        return answer(200, "", d);
    }

    private JsonObject call(String name, JsonObject user, Map<String, List<String>> q, Map<String, List<String>> post) {
        String login = str(user, "login");
        switch (name) {
            case "deconnexion.php":
                sessions.remove(first(q, "auth_token"));
                return answer(200, "Déconnecté", null);
            case "save_Device.php":
                devices.put(login, first(post, "token"));
                return answer(200, "", null);
            case "rites.php":
                return answer(200, "", data.getAsJsonArray("rites"));
            case "regions_loges.php":
                return answer(200, "", data.getAsJsonArray("regions_loges"));
            case "regions_actu.php":
                return answer(200, "", data.getAsJsonArray("regions_actu"));
            case "actu.php":
                return actualites(q);
            case "fiche_actu.php": {
                JsonObject actu = find("actualites", "id", intOf(first(q, "id")));
                if (actu == null) {
                    return answer(404, "Actualité introuvable", null);
                }
                JsonObject d = new JsonObject();
                d.addProperty("id", intOf(actu, "id"));
                d.addProperty("texte", String.valueOf(actu.get("page").getAsBoolean()));
                d.addProperty("pdf", str(actu, "pdf"));
                return answer(200, "", d);
            }
            case "loges.php":
                return loges(q);
            case "Mesloges.php": {
                JsonArray list = new JsonArray();
                for (JsonElement id : user.getAsJsonArray("loges")) {
                    list.add(logeItem(find("loges", "id", id.getAsInt())));
                }
                return answer(200, "", list);
            }
            case "loge.php":
                return answer(200, "", ficheLoge(find("loges", "id", intOf(first(q, "id"))), login));
            case "tenues.php": {
                JsonArray list = new JsonArray();
                for (JsonObject t : tenues(intOf(first(q, "id")))) {
                    list.add(tenue(t, login));
                }
                return answer(200, "", list);
            }
            case "Inscription_Tenue.php":
                inscriptions.put(login + ":" + intOf(first(q, "id_tenue")),
                        new int[] { intOf(first(q, "presence")), intOf(first(q, "agape")) });
                return answer(200, "Inscription enregistrée", null);
            case "freres.php": {
                JsonArray list = new JsonArray();
                for (JsonElement m : find("loges", "id", intOf(first(q, "id"))).getAsJsonArray("membres")) {
                    list.add(frere(m.getAsInt()));
                }
                return answer(200, "", list);
            }
            case "envoyerMail.php":
                return mail(user, post);
            default:
                return answer(404, "Inconnu : " + name, new JsonArray());
        }
    }

    /** News of the asked regions (P), rites (O) and categories (nf = NF, O1 = solidarity O9), by date, paged. */
    private JsonObject actualites(Map<String, List<String>> q) {
        List<String> wanted = new ArrayList<>();
        for (String reg : all(q, "reg[]")) {
            wanted.add("P" + reg);
        }
        for (String rit : all(q, "rit[]")) {
            wanted.add("O" + rit);
        }
        for (String cat : all(q, "cat[]")) {
            wanted.add(cat.equalsIgnoreCase("nf") ? "NF" : cat.equals("O1") ? "O9" : cat);
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("actualites")) {
            if (wanted.contains(str(e.getAsJsonObject(), "categorie"))) {
                items.add(e.getAsJsonObject());
            }
        }
        items.sort(Comparator.comparing((JsonObject a) -> str(a, "date")));
        if (!"asc".equals(first(q, "tri"))) {
            Collections.reverse(items);
        }
        JsonArray list = new JsonArray();
        for (JsonObject a : items) {
            JsonObject o = new JsonObject();
            o.addProperty("id", intOf(a, "id"));
            o.addProperty("categorie", str(a, "categorie"));
            o.addProperty("titre", str(a, "titre"));
            o.addProperty("date", reformat(str(a, "date")));
            list.add(o);
        }
        return page(list, q, PAGE_SIZE);
    }

    /** Lodges of the asked regions and rites, sorted by town, name, next meeting or number, paged. */
    private JsonObject loges(Map<String, List<String>> q) {
        List<String> regs = all(q, "reg[]");
        List<String> rits = all(q, "rit[]");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("loges")) {
            JsonObject item = logeItem(e.getAsJsonObject());
            if (regs.contains(str(item, "region_id")) && rits.contains(str(item, "rite_id"))) {
                items.add(item);
            }
        }
        String tri = first(q, "tri");
        String key = "nom".equals(tri) ? "nom" : "ten".equals(tri) ? "prochaine_tenue" : "num".equals(tri) ? "num" : "ville";
        Comparator<JsonObject> order = key.equals("num")
                ? Comparator.comparingInt((JsonObject l) -> intOf(l, "num"))
                : Comparator.comparing((JsonObject l) -> str(l, key));
        items.sort(order);
        if ("desc".equals(first(q, "ord"))) {
            Collections.reverse(items);
        }
        JsonArray list = new JsonArray();
        items.forEach(list::add);
        String nb = first(q, "nb");
        return page(list, q, nb == null ? PAGE_SIZE : intOf(nb));
    }

    private JsonObject logeItem(JsonObject loge) {
        JsonObject o = new JsonObject();
        for (String k : new String[] { "id", "num", "nom", "rite_id", "ville", "region_id", "periodicite_tenue" }) {
            o.add(k, loge.get(k));
        }
        List<JsonObject> tenues = tenues(intOf(loge, "id"));
        o.addProperty("prochaine_tenue", tenues.isEmpty() ? "" : str(tenues.get(0), "date"));
        return o;
    }

    private JsonObject ficheLoge(JsonObject loge, String login) {
        JsonObject o = new JsonObject();
        for (String k : new String[] { "id", "num", "nom", "adr1", "adr2", "cp", "ville", "orient", "assemblee" }) {
            o.add(k, loge.get(k));
        }
        JsonObject bureau = loge.getAsJsonObject("bureau");
        for (String role : bureau.keySet()) {
            o.add("frere_" + role, frere(bureau.get(role).getAsInt()));
        }
        JsonArray delegues = new JsonArray();
        for (JsonElement m : loge.getAsJsonArray("delegues")) {
            delegues.add(frere(m.getAsInt()));
        }
        o.add("delegue_CS", delegues);
        List<JsonObject> tenues = tenues(intOf(loge, "id"));
        JsonObject aucune = new JsonObject();
        aucune.addProperty("id", 0);
        aucune.addProperty("date", "");
        aucune.addProperty("pdf", "");
        o.add("tenue", tenues.isEmpty() ? tenue(aucune, login) : tenue(tenues.get(0), login));
        return o;
    }

    /** The lodge's meetings from today on, earliest first. */
    private List<JsonObject> tenues(int loge) {
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("tenues")) {
            JsonObject t = e.getAsJsonObject();
            if (intOf(t, "loge") == loge && str(t, "date").compareTo(today) >= 0) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparing((JsonObject t) -> str(t, "date")));
        return list;
    }

    private JsonObject tenue(JsonObject t, String login) {
        int[] inscription = inscriptions.getOrDefault(login + ":" + intOf(t, "id"), new int[2]);
        JsonObject o = new JsonObject();
        o.addProperty("id", intOf(t, "id"));
        o.addProperty("date", str(t, "date"));
        o.addProperty("pdf", str(t, "pdf"));
        o.addProperty("presence", inscription[0]);
        o.addProperty("agape", inscription[1]);
        return o;
    }

    private JsonObject mail(JsonObject user, Map<String, List<String>> post) {
        JsonObject destinataire = frere(intOf(first(post, "mat")));
        String sujet = first(post, "sujet");
        String contenu = first(post, "contenu");
        if (str(frere(intOf(user, "matricule")), "mail").isEmpty()) {
            return answer(405, "Votre mail est introuvable", null);
        } else if (destinataire == null || str(destinataire, "mail").isEmpty()) {
            return answer(406, "Mail de destination non trouvé", null);
        } else if (sujet == null || sujet.isEmpty()) {
            return answer(407, "Précisez un sujet", null);
        } else if (contenu == null || contenu.isEmpty()) {
            return answer(408, "Pas de message", null);
        }
        mails.add(intOf(destinataire, "matricule") + "|" + sujet + "|" + contenu);
        return answer(200, "Mail envoyé", null);
    }

    // ------------------------------------------------------------------ answers

    private static JsonObject answer(int code, String message, JsonElement d) {
        JsonObject header = new JsonObject();
        header.addProperty("code", code);
        header.addProperty("lbl_cli", message);
        header.addProperty("lbl_dev", message);
        JsonObject o = new JsonObject();
        o.add("header", header);
        if (d != null) {
            o.add("data", d);
        }
        return o;
    }

    private static JsonObject page(JsonArray list, Map<String, List<String>> q, int size) {
        int nbPages = Math.max(1, (list.size() + size - 1) / size);
        String p = first(q, "page");
        int current = p == null ? 1 : intOf(p);
        JsonArray slice = new JsonArray();
        for (int i = (current - 1) * size; i >= 0 && i < Math.min(list.size(), current * size); i++) {
            slice.add(list.get(i));
        }
        JsonObject o = answer(200, "", slice);
        JsonObject pager = new JsonObject();
        pager.addProperty("current_page", current);
        pager.addProperty("nb_pages", nbPages);
        o.add("pager", pager);
        return o;
    }

    private static void json(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** A one-page PDF whose text is the document's name. */
    static byte[] pdf(String doc) {
        String text = "(" + doc.replaceAll("[()\\\\]", "") + ")";
        String stream = "BT /F1 18 Tf 72 720 Td " + text + " Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1)
                .append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ------------------------------------------------------------------ data

    private JsonObject find(String table, String key, Object value) {
        for (JsonElement e : data.getAsJsonArray(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    private JsonObject frere(int matricule) {
        return find("freres", "matricule", matricule);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static int intOf(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    private static int intOf(String s) {
        return Integer.parseInt(s.trim());
    }

    /** yyyy/MM/dd -> dd/MM/yyyy */
    private static String reformat(String date) {
        String[] p = date.split("/");
        return p[2] + "/" + p[1] + "/" + p[0];
    }

    private static Map<String, List<String>> parse(String query) throws IOException {
        Map<String, List<String>> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty() || eq <= 0) {
                    continue;
                }
                String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
                map.computeIfAbsent(key, k -> new ArrayList<>()).add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String first(Map<String, List<String>> q, String key) {
        List<String> values = q.get(key);
        return values == null ? null : values.get(0);
    }

    private static List<String> all(Map<String, List<String>> q, String key) {
        return q.getOrDefault(key, Collections.emptyList());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
