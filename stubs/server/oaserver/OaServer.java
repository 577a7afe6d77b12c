/*
 * Stand-in for the OA server that the app talks to, which can't be had here.
 * A plain JDK HttpServer on loopback (port 18765, as the app's app_root and sg_oa name it).
 * Every answer is computed from oa-data.json beside this file and the request; state changes
 * (receiving, dispatching, uploads, receipts, read marks) are kept in memory.
 * Run alone with: java -cp <test class path> oaserver.OaServer
 */
package oaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OaServer {

    public static final int PORT = 18765;
    static final String DATA_FILE = "stubs/server/oaserver/oa-data.json";

    private static OaServer running;

    private JSONObject data;
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId;

    /** Starts the server once for this JVM and returns it. */
    public static synchronized OaServer start() throws IOException {
        if (running == null) {
            OaServer s = new OaServer();
            s.reset();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            http.createContext("/", s::handle);
            http.start();
            running = s;
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("OA stand-in server on http://127.0.0.1:" + PORT + "/mobile");
    }

    /** Reloads the data file, dropping every change made since. */
    public synchronized void reset() throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
            files.clear();
            JSONObject f = data.getJSONObject("files");
            for (String name : names(f)) {
                files.put(name, f.getString(name).getBytes(StandardCharsets.UTF_8));
            }
            nextId = 20000;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The live data, for a caller that wants to change it (for example the version). */
    public synchronized JSONObject data() {
        return data;
    }

    /** The bytes the server now serves under a download name. */
    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    // ---------------------------------------------------------------- HTTP

    private static class Answer {
        final int code;
        final String type;
        final byte[] body;

        Answer(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Answer a;
        try {
            synchronized (this) {
                a = route(ex);
            }
        } catch (Exception e) {
            a = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", a.type + "; charset=UTF-8");
        ex.sendResponseHeaders(a.code, a.body.length == 0 ? -1 : a.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(a.body);
        }
    }

    private static Answer json(Object o) {
        return new Answer(200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Answer html(String title, String body) {
        return new Answer(200, "text/html", ("<html><head><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static Answer notFound() {
        return new Answer(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject result(boolean ok) throws JSONException {
        return new JSONObject().put("result", ok ? 1 : 0);
    }

    private Answer route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String root = "http://" + ex.getRequestHeaders().getFirst("Host") + "/mobile";
        if (path.equals("/oa/uploadWordAction!savembgw.action")) {
            return upload(q.get("flowinstid"), ex);
        }
        if (!path.startsWith("/mobile/")) {
            return notFound();
        }
        String[] p = path.substring("/mobile/".length()).split("/");
        for (int i = 0; i < p.length; i++) {
            p[i] = URLDecoder.decode(p[i], "UTF-8");
        }
        switch (p[0]) {
        case "login": return json(login(new JSONObject(body(ex))));
        case "findSoftVersion": return json(softVersion(root));
        case "getDeskTip": return json(deskTip(p[1], p[3]));
        case "download": return download(q.get("pathname"));
        // documents
        case "listNoReceiveTask": return json(taskList(root, p, q, t -> own(t, p[1]) && is(t, "noreceive")));
        case "listPenddingTask": return json(taskList(root, p, q, t -> own(t, p[1]) && is(t, "pending")));
        case "listDealedTask": return json(taskList(root, p, q, t -> own(t, p[1]) && is(t, "dealt")));
        case "listDblCopyfile": return json(taskList(root, p, q, t -> own(t, p[1]) && is(t, "pending") && copy(t)));
        case "listDealedCopyfile": return json(taskList(root, p, q, t -> own(t, p[1]) && is(t, "dealt") && copy(t)));
        case "listDblGaoJian": return json(taskList(root, p, q, t -> loginOf(t).equals(p[1]) && is(t, "pending") && draft(t)));
        case "listDealedGaoJian": return json(taskList(root, p, q, t -> own(t, p[1]) && is(t, "dealt") && draft(t)));
        case "findAttachmentByFlowInstId": return json(attachments(root, doc(p[1])));
        case "findWordFilePathByFlowInstId": return json(wordPath(root, p[1]));
        case "opengwbl": return json(openGwbl(p[1], p[2]));
        case "receive": return json(receive(p[1], p[2]));
        case "dispatchWorkflow": return json(dispatch(new JSONObject(body(ex))));
        case "dispatchWorkflowByCopy": return json(dispatchByCopy(new JSONObject(body(ex))));
        // department receipt
        case "listReceiveTask": return json(page(receipts(p[1]), p[2], p[3]));
        case "listReceiveModelTask": return json(page(models(p[1]), p[2], p[3]));
        case "receiveGw": return json(receiveGw(Long.parseLong(p[1]), Long.parseLong(p[2]), p[3]));
        // notices and meetings
        case "listNotice": return json(notices(root, p, q.get("biaoti")));
        case "listMeeting": return json(meetings(root, p, q.get("biaoti")));
        case "findNoticeAttachment": return json(attachments(root, byId("notices", "id", Long.parseLong(p[1]))));
        case "findMeetingAttachment": return json(attachments(root, byId("meetings", "id", Long.parseLong(p[1]))));
        // contacts
        case "listContacts": return json(page(contacts(null, q.get("username")), p[1], p[2]));
        case "listShareContacts": return json(page(contacts(groupMembers(p[1], p[6]), q.get("contactname")), p[4], p[5]));
        case "listShareContactsGroup": return json(groups(p[1], p[4]));
        // supervision
        case "findDbitems": return json(dbItems(root, p[1], p[2], q.get("itemname")));
        case "findDbry": return json(dbry(root));
        case "page": return page(p, q);
        default: return notFound();
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static byte[] bytes(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(bytes(ex), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- data helpers

    private static List<String> names(JSONObject o) {
        List<String> n = new ArrayList<>();
        o.keys().forEachRemaining(n::add);
        return n;
    }

    private List<JSONObject> all(String name) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = data.getJSONArray(name);
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    private JSONObject byId(String list, String key, Object id) throws JSONException {
        for (JSONObject o : all(list)) {
            if (o.get(key).toString().equals(id.toString())) {
                return o;
            }
        }
        return null;
    }

    private JSONObject doc(String flowinstid) throws JSONException {
        return byId("docs", "flowinstid", flowinstid);
    }

    private JSONObject node(String flowid, String nodeid) throws JSONException {
        JSONArray nodes = byId("flows", "id", flowid).getJSONArray("nodes");
        for (int i = 0; i < nodes.length(); i++) {
            if (nodes.getJSONObject(i).getString("nodeid").equals(nodeid)) {
                return nodes.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean contains(String text, String part) {
        return part == null || part.trim().isEmpty() || text.contains(part.trim());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    /** One page of rows, with the paging fields the app reads. */
    private static JSONObject page(List<JSONObject> rows, String pageText, String sizeText) throws JSONException {
        int page = Math.max(1, Integer.parseInt(pageText));
        int size = Math.max(1, Integer.parseInt(sizeText));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            data.put(rows.get(i));
        }
        return new JSONObject().put("currentpage", page).put("pagesize", size).put("totalcount", rows.size())
                .put("totalpage", (rows.size() + size - 1) / size).put("data", data);
    }

    private JSONObject userRow(JSONObject u) throws JSONException {
        JSONObject dept = byId("depts", "id", u.getString("deptid"));
        JSONObject org = byId("organizations", "id", dept.getString("organizationid"));
        return new JSONObject().put("userId", u.getString("userId")).put("loginId", u.getString("loginId"))
                .put("username", u.getString("username")).put("deptid", dept.getString("id"))
                .put("deptname", dept.getString("name")).put("organizationid", org.getString("id"))
                .put("organizationname", org.getString("name")).put("showdepts", dept.getString("name"));
    }

    private JSONArray attachmentRows(String root, JSONObject owner) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray atts = owner.getJSONArray("attachments");
        for (int i = 0; i < atts.length(); i++) {
            JSONObject a = atts.getJSONObject(i);
            out.put(new JSONObject(a.toString()).put("filepath", root + "/download?pathname=" + a.getString("filename")));
        }
        return out;
    }

    private JSONObject attachments(String root, JSONObject owner) throws JSONException {
        if (owner == null) {
            return result(false);
        }
        return result(true).put("data", attachmentRows(root, owner));
    }

    // ---------------------------------------------------------------- login and desk

    private JSONObject login(JSONObject req) throws JSONException {
        String loginId = req.optString("loginId");
        JSONArray users = new JSONArray();
        boolean passwordOk = false;
        for (JSONObject u : all("users")) {
            if (u.getString("loginId").equals(loginId)) {
                passwordOk = u.getString("password").equals(req.optString("pwd"));
                users.put(userRow(u));
            }
        }
        if (users.length() == 0) {
            return result(false).put("reason", "登录账号不存在。");
        }
        if (!passwordOk) {
            return result(false).put("reason", "密码错误，请重新输入。");
        }
        return result(true).put("users", users).put("customopinions", data.getJSONArray("customopinions"));
    }

    private JSONObject softVersion(String root) throws JSONException {
        JSONObject v = data.getJSONObject("version");
        return new JSONObject().put("versionCode", v.getInt("versionCode")).put("versionName", v.getString("versionName"))
                .put("url", root + "/download?pathname=" + v.getString("apk"));
    }

    private JSONObject deskTip(String userId, String deptid) throws JSONException {
        int pending = 0, noreceive = 0;
        for (JSONObject t : all("tasks")) {
            if (own(t, userId)) {
                pending += is(t, "pending") ? 1 : 0;
                noreceive += is(t, "noreceive") ? 1 : 0;
            }
        }
        return new JSONObject().put("pendding", pending).put("deptreceive", receipts(deptid).size()).put("noreceive", noreceive);
    }

    /** Serves a file by its base name; any folders in the name are ignored. */
    private Answer download(String name) {
        byte[] b = name == null ? null : files.get(name.substring(name.lastIndexOf('/') + 1));
        return b == null ? notFound() : new Answer(200, "application/octet-stream", b);
    }

    // ---------------------------------------------------------------- documents

    private interface TaskFilter {
        boolean test(JSONObject task) throws JSONException;
    }

    private static boolean own(JSONObject task, String userId) {
        return task.optString("userId").equals(userId);
    }

    private static boolean is(JSONObject task, String state) {
        return task.optString("state").equals(state);
    }

    private static boolean copy(JSONObject task) {
        return task.optString("nodeid").equals("-1");
    }

    private boolean draft(JSONObject task) throws JSONException {
        return doc(task.getString("flowinstid")).getInt("busytype") == 3;
    }

    private String loginOf(JSONObject task) throws JSONException {
        JSONObject u = byId("users", "userId", task.getString("userId"));
        return u == null ? "" : u.getString("loginId");
    }

    private JSONObject taskList(String root, String[] p, Map<String, String> q, TaskFilter filter) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : all("tasks")) {
            JSONObject d = doc(t.getString("flowinstid"));
            if (filter.test(t) && contains(d.getString("biaoti"), q.get("biaoti"))) {
                String fi = d.getString("flowinstid");
                JSONObject row = new JSONObject().put("arrivetime", t.getString("arrivetime"))
                        .put("biaoti", d.getString("biaoti")).put("wenjianbianhao", d.optString("wenjianbianhao"))
                        .put("flowid", d.getString("flowid")).put("flowinstid", fi)
                        .put("nodeid", t.getString("nodeid")).put("nodeinstid", t.getString("nodeinstid"))
                        .put("nodename", copy(t) ? "抄送" : node(d.getString("flowid"), t.getString("nodeid")).getString("name"))
                        .put("contenturl", root + "/page/content/" + fi).put("opinionurl", root + "/page/opinion/" + fi)
                        .put("attturl", root + "/findAttachmentByFlowInstId/" + fi)
                        .put("zwreadfalg", d.getInt("zwreadfalg")).put("type", d.getInt("type"));
                if (t.has("dealtime")) {
                    row.put("dealtime", t.getString("dealtime"));
                }
                rows.add(row);
            }
        }
        // The newest arrival comes first.
        rows.sort((a, b) -> b.optString("arrivetime").compareTo(a.optString("arrivetime")));
        return page(rows, p[2], p[3]);
    }

    private JSONObject wordPath(String root, String flowinstid) throws JSONException {
        JSONObject d = doc(flowinstid);
        JSONObject out = new JSONObject();
        if (d != null && d.has("body")) {
            out.put("path", root + "/download?pathname=" + d.getString("body"));
        }
        return out;
    }

    private JSONObject openGwbl(String flowid, String nodeid) throws JSONException {
        JSONObject current = node(flowid, nodeid);
        JSONObject out = new JSONObject();
        if (current == null) {
            return out;
        }
        JSONArray nodes = new JSONArray();
        JSONArray next = current.optJSONArray("next");
        for (int i = 0; next != null && i < next.length(); i++) {
            JSONObject n = node(flowid, next.getString(i));
            JSONObject row = new JSONObject().put("nodeid", n.getString("nodeid")).put("name", n.getString("name"))
                    .put("type", n.getInt("type"));
            JSONArray ids = n.optJSONArray("users");
            if (ids != null) {
                JSONArray users = new JSONArray();
                for (int j = 0; j < ids.length(); j++) {
                    users.put(userRow(byId("users", "userId", ids.getString(j))));
                }
                row.put("users", users);
            }
            nodes.put(row);
        }
        return out.put("nodes", nodes).put("ctxs", byId("flows", "id", flowid).getJSONArray("ctxs"));
    }

    private JSONObject receive(String nodeinstid, String userId) throws JSONException {
        JSONObject t = byId("tasks", "nodeinstid", nodeinstid);
        if (t == null || !own(t, userId) || !is(t, "noreceive")) {
            return result(false);
        }
        t.put("state", "pending");
        return result(true);
    }

    /** Closes the user's pending task; false when there is none to close. */
    private boolean deal(JSONObject req) throws JSONException {
        JSONObject t = byId("tasks", "nodeinstid", req.optString("currentnodeinstid"));
        if (t == null || !own(t, req.optString("userid")) || !is(t, "pending")) {
            return false;
        }
        t.put("state", "dealt").put("dealtime", now());
        return true;
    }

    private JSONObject dispatch(JSONObject req) throws JSONException {
        JSONObject d = doc(req.optString("flowinstid"));
        JSONObject next = d == null ? null : node(d.getString("flowid"), req.optString("nextnodeid"));
        JSONArray chosen = req.optJSONArray("nextnodeuser");
        boolean end = next != null && next.getInt("type") == 2;
        if (next == null || (!end && (chosen == null || chosen.length() == 0)) || !deal(req)) {
            return result(false);
        }
        JSONObject user = byId("users", "userId", req.getString("userid"));
        String opinion = req.optString("opinioncontent").trim();
        if (!opinion.isEmpty()) {
            d.getJSONArray("opinions").put(new JSONObject().put("field", req.optString("opinionctxenname"))
                    .put("content", opinion).put("username", user.getString("username")).put("time", now()));
        }
        if (end) {
            d.put("finished", true);
        } else {
            for (int i = 0; i < chosen.length(); i++) {
                data.getJSONArray("tasks").put(new JSONObject().put("nodeinstid", newId()).put("flowinstid", d.getString("flowinstid"))
                        .put("nodeid", next.getString("nodeid")).put("userId", chosen.getJSONObject(i).getString("userId"))
                        .put("state", "pending").put("arrivetime", now()));
            }
        }
        return result(true);
    }

    private JSONObject dispatchByCopy(JSONObject req) throws JSONException {
        return result(req.optString("currentnodeid").equals("-1") && deal(req));
    }

    /** Stores the multipart file of the request as the document's body. */
    private Answer upload(String flowinstid, HttpExchange ex) throws Exception {
        JSONObject d = flowinstid == null ? null : doc(flowinstid);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] file = d == null || type == null || !type.contains("boundary=") ? null
                : filePart(bytes(ex), type.substring(type.indexOf("boundary=") + 9));
        if (file == null) {
            return notFound();
        }
        String name = d.optString("body", flowinstid + ".doc");
        d.put("body", name);
        files.put(name, file);
        return json(result(true));
    }

    private static byte[] filePart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start + delimiter.length);
            if (headersEnd < 0 || end < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            if (headers.contains("filename=")) {
                byte[] out = new byte[end - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, out, 0, out.length);
                return out;
            }
            start = end + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- department receipt

    private List<JSONObject> receipts(String deptid) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : all("receipts")) {
            if (r.getString("deptid").equals(deptid)) {
                out.add(r);
            }
        }
        return out;
    }

    private List<JSONObject> models(String deptid) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : all("models")) {
            if (m.getString("deptid").equals(deptid)) {
                out.add(m);
            }
        }
        return out;
    }

    /** The receipt leaves its department and becomes a pending document of the model's flow. */
    private JSONObject receiveGw(long id, long modelId, String userId) throws JSONException {
        JSONObject r = byId("receipts", "id", id);
        JSONObject m = byId("models", "id", modelId);
        if (r == null || m == null || !m.getString("deptid").equals(r.getString("deptid"))) {
            return result(false);
        }
        JSONArray receipts = data.getJSONArray("receipts");
        for (int i = 0; i < receipts.length(); i++) {
            if (receipts.getJSONObject(i) == r) {
                receipts.remove(i);
                break;
            }
        }
        String fi = newId();
        JSONObject first = byId("flows", "id", m.getString("flowid")).getJSONArray("nodes").getJSONObject(0);
        data.getJSONArray("docs").put(new JSONObject().put("flowinstid", fi).put("flowid", m.getString("flowid"))
                .put("biaoti", r.getString("biaoti")).put("wenjianbianhao", r.optString("wenjianbianhao"))
                .put("busytype", 1).put("type", 1).put("zwreadfalg", 0)
                .put("attachments", new JSONArray()).put("opinions", new JSONArray()));
        data.getJSONArray("tasks").put(new JSONObject().put("nodeinstid", newId()).put("flowinstid", fi)
                .put("nodeid", first.getString("nodeid")).put("userId", userId).put("state", "pending").put("arrivetime", now()));
        return result(true);
    }

    // ---------------------------------------------------------------- notices and meetings

    /** listNotice/{userId}/{deptid}/{organizationid}/{page}/{size}/{0: unread, 1: read}. */
    private JSONObject notices(String root, String[] p, String title) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : all("notices")) {
            boolean read = readers(n).contains(p[1]);
            if (read == p[6].equals("1") && contains(n.getString("title"), title)) {
                rows.add(new JSONObject().put("id", n.getLong("id")).put("title", n.getString("title"))
                        .put("deptnname", n.getString("deptnname")).put("username", n.getString("username"))
                        .put("publishdate", n.getString("publishdate"))
                        .put("contenturl", root + "/page/notice/" + n.getLong("id") + "?userId=" + p[1]));
            }
        }
        return page(rows, p[4], p[5]);
    }

    private static Set<String> readers(JSONObject notice) throws JSONException {
        Set<String> out = new LinkedHashSet<>();
        JSONArray a = notice.getJSONArray("readers");
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getString(i));
        }
        return out;
    }

    /** listMeeting/{userId}/{deptid}/{organizationid}/{page}/{size}/{0: to come, 1: held}. */
    private JSONObject meetings(String root, String[] p, String title) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : all("meetings")) {
            if (String.valueOf(m.getInt("state")).equals(p[6]) && contains(m.getString("title"), title)) {
                JSONObject row = new JSONObject().put("id", m.getLong("id")).put("title", m.getString("title"))
                        .put("sponsorunitname", m.getString("sponsorunitname")).put("starttime", m.getString("starttime"))
                        .put("contenturl", root + "/page/meeting/" + m.getLong("id") + "?userId=" + p[1]);
                if (m.has("endtime")) {
                    row.put("endtime", m.getString("endtime"));
                }
                rows.add(row);
            }
        }
        return page(rows, p[4], p[5]);
    }

    // ---------------------------------------------------------------- contacts

    private boolean visible(JSONObject group, String loginId) {
        return group.optString("isshare").equals("1") || group.optString("owner").equals(loginId);
    }

    private JSONObject groups(String loginId, String parentid) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject g : all("groups")) {
            if (g.getString("parentid").equals(parentid) && visible(g, loginId)) {
                rows.put(new JSONObject().put("id", g.getString("id")).put("name", g.getString("name"))
                        .put("parentid", g.getString("parentid")).put("isnode", g.getString("isnode"))
                        .put("isshare", g.getString("isshare")));
            }
        }
        return new JSONObject().put("data", rows);
    }

    /** The members of one group, or of every group the user may see for group 0. */
    private Set<String> groupMembers(String loginId, String groupid) throws JSONException {
        Set<String> out = new LinkedHashSet<>();
        for (JSONObject g : all("groups")) {
            if ((groupid.equals("0") || g.getString("id").equals(groupid)) && visible(g, loginId)) {
                JSONArray m = g.getJSONArray("members");
                for (int i = 0; i < m.length(); i++) {
                    out.add(m.getString(i));
                }
            }
        }
        return out;
    }

    private List<JSONObject> contacts(Set<String> only, String name) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : all("contacts")) {
            if ((only == null || only.contains(c.getString("userid"))) && contains(c.getString("name"), name)) {
                out.add(c);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- supervision

    private JSONObject dbItems(String root, String page, String size, String name) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject i : all("dbitems")) {
            if (contains(i.getString("itemname"), name)) {
                rows.add(new JSONObject().put("itemid", i.getLong("itemid")).put("itemname", i.getString("itemname"))
                        .put("itemstate", i.getLong("itemstate")).put("jczt", i.getLong("jczt"))
                        .put("contenturl", root + "/page/dbitem/" + i.getLong("itemid")));
            }
        }
        return page(rows, page, size);
    }

    /** One row a department: red (jczt 5), yellow (jczt 2) and all of its items. */
    private JSONObject dbry(String root) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject dept : all("depts")) {
            int red = 0, yellow = 0, total = 0;
            for (JSONObject i : all("dbitems")) {
                if (i.getString("deptid").equals(dept.getString("id"))) {
                    total++;
                    red += i.getInt("jczt") == 5 ? 1 : 0;
                    yellow += i.getInt("jczt") == 2 ? 1 : 0;
                }
            }
            if (total > 0) {
                rows.add(new JSONObject().put("deptid", Long.parseLong(dept.getString("id"))).put("deptname", dept.getString("name"))
                        .put("red", red).put("yellow", yellow).put("total", total)
                        .put("contenturl", root + "/page/dbry/" + dept.getString("id")));
            }
        }
        return page(rows, "1", String.valueOf(Math.max(1, rows.size())));
    }

    // ---------------------------------------------------------------- pages behind the content URLs

    private Answer page(String[] p, Map<String, String> q) throws JSONException {
        StringBuilder b = new StringBuilder();
        switch (p.length < 3 ? "" : p[1]) {
        case "content": {
            JSONObject d = doc(p[2]);
            if (d == null) return notFound();
            return html(d.getString("biaoti"), "<p>" + d.optString("wenjianbianhao") + "</p><p>"
                    + (d.optBoolean("finished") ? "已办结" : "流转中") + "</p>");
        }
        case "opinion": {
            JSONObject d = doc(p[2]);
            if (d == null) return notFound();
            JSONArray ctxs = byId("flows", "id", d.getString("flowid")).getJSONArray("ctxs");
            JSONArray ops = d.getJSONArray("opinions");
            for (int i = 0; i < ctxs.length(); i++) {
                b.append("<h4>").append(ctxs.getJSONObject(i).getString("cn_name")).append("</h4>");
                for (int j = 0; j < ops.length(); j++) {
                    JSONObject o = ops.getJSONObject(j);
                    if (o.getString("field").equals(ctxs.getJSONObject(i).getString("en_name"))) {
                        b.append("<p>").append(o.getString("content")).append(" —— ").append(o.getString("username"))
                                .append(" ").append(o.getString("time")).append("</p>");
                    }
                }
            }
            return html("审批意见：" + d.getString("biaoti"), b.toString());
        }
        case "notice": {
            JSONObject n = byId("notices", "id", p[2]);
            if (n == null) return notFound();
            if (q.get("userId") != null && !readers(n).contains(q.get("userId"))) {
                n.getJSONArray("readers").put(q.get("userId"));
            }
            return html(n.getString("title"), "<p>" + n.getString("content") + "</p>");
        }
        case "meeting": {
            JSONObject m = byId("meetings", "id", p[2]);
            if (m == null) return notFound();
            if ("2".equals(q.get("type"))) {
                JSONArray t = m.getJSONArray("topics");
                for (int i = 0; i < t.length(); i++) {
                    b.append("<p>").append(t.getString(i)).append("</p>");
                }
                return html("会议议题：" + m.getString("title"), b.toString());
            }
            return html(m.getString("title"), "<p>" + m.getString("starttime") + " " + m.optString("endtime") + "</p><p>"
                    + m.optString("place") + "</p><p>" + m.getString("sponsorunitname") + "</p>");
        }
        case "dbitem": {
            JSONObject i = byId("dbitems", "itemid", p[2]);
            if (i == null) return notFound();
            return html(i.getString("itemname"), "<p>" + i.getString("content") + "</p>");
        }
        case "dbry": {
            JSONObject dept = byId("depts", "id", p[2]);
            if (dept == null) return notFound();
            for (JSONObject i : all("dbitems")) {
                if (i.getString("deptid").equals(p[2])) {
                    b.append("<p>").append(i.getString("itemname")).append("</p>");
                }
            }
            return html(dept.getString("name") + "督办事项", b.toString());
        }
        default:
            return notFound();
        }
    }
}
