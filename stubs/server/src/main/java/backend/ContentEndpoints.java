// Stand-in for the app's REST backend, which can't be had here: the endpoints of games, resources, the box, the shop, training and news,
// answered from the server's State and this area's own data (backend/seed-content.json; per-user data keyed by user id).
// Nothing here marks an order paid or a box bought: no route does; only a test's own Java call (BackendServer.boxReceived) marks a box received.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static backend.BackendServer.fail;
import static backend.BackendServer.num;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.records;
import static backend.BackendServer.reply;

class ContentEndpoints {
    private static final String A = "/api/app/";
    private final BackendServer server;
    private final JsonObject seed;

    // per-user data, keyed by user id
    private final Map<Long, Set<Long>> sharedApps = new HashMap<Long, Set<Long>>();
    private final Map<Long, List<Long>> sharedMedia = new HashMap<Long, List<Long>>();
    private final Map<Long, String[]> useTimes = new HashMap<Long, String[]>(); // video, game
    private final List<JsonObject> downloads = new ArrayList<JsonObject>();
    private final Set<Long> boxReceived = new HashSet<Long>(); // child ids
    private long nextId = 9000;

    ContentEndpoints(BackendServer server) {
        this.server = server;
        seed = JsonParser.parseReader(new InputStreamReader(
                ContentEndpoints.class.getResourceAsStream("/backend/seed-content.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // each app's APK: a small zip naming its package, served from the upload folder
        for (JsonObject app : list("apps")) {
            try {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                try (ZipOutputStream z = new ZipOutputStream(b)) {
                    z.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                    z.write(("Manifest-Version: 1.0\nPackage: " + str(app, "app_name") + "\n").getBytes(StandardCharsets.UTF_8));
                    z.closeEntry();
                }
                Files.createDirectories(BackendServer.UPLOAD_DIR);
                Files.write(BackendServer.UPLOAD_DIR.resolve(apkFile(app)), b.toByteArray());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    void register(Map<String, BackendServer.Endpoint> routes) {
        String t = A + "tp_info_station/";
        routes.put(t + "get_app_stroe_apk.json", this::apps);
        routes.put(t + "get_app_stroe_apk_detail.json", this::appDetail);
        routes.put(t + "get_app_stroe_apk_banner_image.json", r -> ok(records(list("banners"))));
        routes.put(A + "appstore/add_download_record.json", this::addDownload);
        routes.put(A + "appstore/share_and_use_app.json", this::shareApp);
        routes.put(A + "tp/share/get_me_share_games_to_children.json", this::sharedGames);
        routes.put(A + "tp/share/get_parent_share_media_to_children_list.json", this::sharedMediaList);
        routes.put(A + "tp/share/share_media_to_children.json", this::shareMedia);
        routes.put(A + "tp/share/get_report_about_rzb_by_parent.json", this::report);
        routes.put(A + "apply/get_use_time.json", this::getUseTime);
        routes.put(A + "apply/set_use_time.json", this::setUseTime);
        routes.put(t + "get_resource_center_list.json", this::resources);
        routes.put(t + "get_first_resource_type_list.json", r -> ok(records(list("resource_types"))));
        routes.put(A + "device/synlesson/get_synlesson_by_id.json", this::synlesson);
        routes.put(t + "get_news_center.json", this::newsCenter);
        routes.put(t + "get_news_center_by_id.json", this::news);
        routes.put(A + "os_goods/get_good_list.json", r -> ok(records(list("goods"))));
        routes.put(A + "order/submit_order.json", this::submitOrder);
        routes.put(A + "os_goods/confirm_order.json", this::confirmOrder);
        routes.put(A + "os_goods/get_my_order_list.json", this::orders);
        routes.put(A + "training/training_clz_list.json", this::trainingList);
        routes.put(A + "training/get_training_clz_by_id.json", this::trainingClass);
        routes.put(A + "training/get_training_organization_by_id.json", this::trainingOrg);
    }

    /** Marks the child's box received (BackendServer.boxReceived, a test's own call). */
    void markBoxReceived(long childId) { boxReceived.add(childId); }

    /** Whether the child's box was received (also ChildrenEndpoints' has_rzb). */
    boolean boxReceived(long childId) { return boxReceived.contains(childId); }

    /** New games, resources, news articles, training classes and those classes' organisations since each time (ms): the education-circle badges. */
    int[] newSince(long game, long resource, long news, long training) throws Exception {
        int[] n = new int[5];
        Set<Long> orgs = new HashSet<Long>();
        for (JsonObject a : list("apps")) if (lng(a, "create_date") > game) n[0]++;
        for (JsonObject o : list("resources")) if (lng(o, "create_date") > resource) n[1]++;
        for (JsonObject s : list("news")) for (JsonElement e : s.getAsJsonArray("items"))
            if (new SimpleDateFormat("yyyy-MM-dd").parse(str(e.getAsJsonObject(), "date")).getTime() > news) n[2]++;
        for (JsonObject c : list("training_classes")) if (lng(c, "createDate") > training) { n[3]++; orgs.add(lng(c, "orgId")); }
        n[4] = orgs.size();
        return n;
    }

    // ---------------------------------------------------------------- helpers

    private List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long lng(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static JsonObject byId(List<JsonObject> l, String key, long id) {
        for (JsonObject o : l) if (lng(o, key) == id) return o;
        return null;
    }

    private static String apkFile(JsonObject app) { return "appstore-" + str(app, "app_name") + ".apk"; }

    /** One page of a list, with next_page empty on the last; page_size 0 or absent means all. */
    private static Map<String, Object> page(BackendServer.Req r, List<?> all) {
        int page = (int) Math.max(1, num(r.param("page")));
        int size = (int) num(r.param("page_size"));
        if (size <= 0) size = Math.max(1, all.size());
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        Map<String, Object> m = records(new ArrayList<Object>(all.subList(from, to)));
        m.put("page", String.valueOf(page));
        m.put("page_size", String.valueOf(size));
        m.put("total", all.size());
        m.put("next_page", to < all.size() ? String.valueOf(page + 1) : "");
        return m;
    }

    private <T> T mine(Map<Long, T> m, long user, T empty) {
        if (!m.containsKey(user)) m.put(user, empty);
        return m.get(user);
    }

    // ---------------------------------------------------------------- games

    private JsonObject appFor(BackendServer.Req r, JsonObject app) {
        JsonObject a = app.deepCopy();
        a.addProperty("apk_url", "http://" + r.host + "/files/upload/" + apkFile(app));
        a.addProperty("apk_path_url", "http://" + r.host + "/files/upload/" + apkFile(app));
        State.User me = r.me();
        a.addProperty("is_share", me != null && mine(sharedApps, me.id, new HashSet<Long>()).contains(lng(app, "id")) ? "Y" : "N");
        return a;
    }

    private Object apps(BackendServer.Req r) {
        if (r.me() == null) return BackendServer.notLoggedIn();
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject a : list("apps")) l.add(appFor(r, a));
        return ok(page(r, l));
    }

    private Object appDetail(BackendServer.Req r) {
        JsonObject a = byId(list("apps"), "id", num(r.param("apk_id")));
        if (a == null) return fail(404, "应用不存在");
        JsonObject d = appFor(r, a);
        d.addProperty("download_cnt", String.valueOf(lng(a, "download_cnt")));
        return ok(d);
    }

    private Object addDownload(BackendServer.Req r) {
        State.User me = r.me();
        if (me == null) return BackendServer.notLoggedIn();
        JsonObject a = byId(list("apps"), "id", num(r.param("apk_id")));
        if (a == null) return fail(404, "应用不存在");
        a.addProperty("download_cnt", lng(a, "download_cnt") + 1);
        JsonObject d = new JsonObject();
        d.addProperty("user_id", me.id);
        d.addProperty("apk_id", lng(a, "id"));
        d.addProperty("result_type", r.param("result_type"));
        downloads.add(d);
        return ok(null);
    }

    /** Shares an app, named by its package (apk_name), to the parent's children. */
    private Object shareApp(BackendServer.Req r) {
        State.User me = r.me();
        if (me == null) return BackendServer.notLoggedIn();
        JsonObject app = null;
        for (JsonObject a : list("apps")) if (str(a, "display_name").equals(r.param("apk_name"))) app = a; // the app sends its display name
        if (app == null) return fail(404, "应用不存在");
        if (server.state.childrenOf(me).isEmpty()) return fail(405, "您还没有添加孩子");
        if (mine(sharedApps, me.id, new HashSet<Long>()).add(lng(app, "id"))) {
            app.addProperty("share_cnt", lng(app, "share_cnt") + 1);
            app.addProperty("oper_date", System.currentTimeMillis());
        }
        return reply(0, "分享成功", null);
    }

    private Object sharedGames(BackendServer.Req r) {
        State.User me = r.me();
        if (me == null) return BackendServer.notLoggedIn();
        List<Object> l = new ArrayList<Object>();
        for (long id : mine(sharedApps, me.id, new HashSet<Long>())) {
            JsonObject a = byId(list("apps"), "id", id);
            l.add(obj("thumb_snapshot", str(a, "snapshot_url"), "display_name", str(a, "display_name"),
                    "share_cnt", lng(a, "share_cnt"), "oper_date", lng(a, "oper_date")));
        }
        return ok(page(r, l));
    }

    // ---------------------------------------------------------------- resources

    private Object resources(BackendServer.Req r) {
        String name = r.param("media_name");
        if ("null".equals(name)) name = null;
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject o : list("resources"))
            if (String.valueOf(lng(o, "type")).equals(r.param("type")) && (name == null || str(o, "name").contains(name))) l.add(o);
        return ok(page(r, l));
    }

    /** Shares a media item to the parent's children; the app sends the resource's name as media_id. */
    private Object shareMedia(BackendServer.Req r) {
        State.User me = r.me();
        if (me == null) return BackendServer.notLoggedIn();
        JsonObject m = null;
        for (JsonObject o : list("resources")) if (str(o, "name").equals(r.param("media_id"))) m = o;
        if (m == null) return fail(404, "资源不存在");
        List<Long> l = mine(sharedMedia, me.id, new ArrayList<Long>());
        if (!l.contains(lng(m, "id"))) l.add(lng(m, "id"));
        return reply(0, "分享成功", null);
    }

    private Object sharedMediaList(BackendServer.Req r) {
        State.User me = r.me();
        if (me == null) return BackendServer.notLoggedIn();
        List<Object> l = new ArrayList<Object>();
        for (long id : mine(sharedMedia, me.id, new ArrayList<Long>())) {
            JsonObject m = byId(list("resources"), "id", id);
            int type = (int) lng(m, "file_type_dsid");
            l.add(obj("id", id, "name", str(m, "name"), "snapshot_url", str(m, "media_snapshot_url"), "play_cnt", lng(m, "paly_count"),
                    "media_archived_list", java.util.Collections.singletonList(obj("media_id", String.valueOf(id),
                            "media_url", str(m, "media_url"), "media_snapshot", str(m, "media_snapshot_url"),
                            "file_type_dsid", type == 1 ? 1 : type == 2 ? 2 : 3))));
        }
        return ok(page(r, l));
    }

    private Object synlesson(BackendServer.Req r) {
        JsonObject s = byId(list("synlessons"), "grade_id", num(r.param("grade_id")));
        return s == null ? fail(404, "没有同步课程") : reply(0, str(s, "url"), null);
    }

    // ---------------------------------------------------------------- the box: usage report and use times

    private Object report(BackendServer.Req r) throws Exception {
        State.User me = r.me();
        if (me == null) return BackendServer.notLoggedIn();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Date day = f.parse(r.param("query_date"));
        long daysAgo = Math.round((f.parse(f.format(new Date())).getTime() - day.getTime()) / 86400000.0);
        List<Object> l = new ArrayList<Object>();
        for (State.User c : server.state.childrenOf(me)) {
            if (r.childId() > 0 && r.childId() != c.id) continue; // the current child's report
            String data = "0";
            List<Object> history = new ArrayList<Object>();
            for (JsonObject u : list("usage"))
                if (lng(u, "child_id") == c.id && lng(u, "days_ago") == daysAgo) {
                    data = str(u, "data");
                    for (JsonElement h : u.getAsJsonArray("history"))
                        history.add(obj("createDate", (daysAgo == 0 ? System.currentTimeMillis() : day.getTime() + 20 * 3600000L)
                                - 60000L * lng(h.getAsJsonObject(), "minutes_ago"),
                                "mediaName", str(h.getAsJsonObject(), "mediaName")));
                }
            l.add(obj("userStatus", boxReceived.contains(c.id) ? "Y" : "N", "name", c.name, "data", data, "historyList", history));
        }
        return ok(obj("record", l));
    }

    private Object getUseTime(BackendServer.Req r) {
        State.User me = r.me();
        if (me == null) return BackendServer.notLoggedIn();
        String[] t = mine(useTimes, me.id, new String[] { "1:00", "0:30" });
        return ok(obj("video_duration", t[0], "game_duration", t[1]));
    }

    private Object setUseTime(BackendServer.Req r) {
        State.User me = r.me();
        if (me == null) return BackendServer.notLoggedIn();
        String v = r.param("video_duration"), g = r.param("game_duration");
        if (v == null || g == null || !v.matches("\\d{1,2}:\\d{2}") || !g.matches("\\d{1,2}:\\d{2}")) return fail(400, "时间格式不对");
        useTimes.put(me.id, new String[] { v.replaceFirst("^0(\\d)", "$1"), g.replaceFirst("^0(\\d)", "$1") });
        return ok(null);
    }

    // ---------------------------------------------------------------- news and favourites

    private Object newsCenter(BackendServer.Req r) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject s : list("news")) {
            JsonObject o = s.deepCopy();
            JsonArray items = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("items")) {
                JsonObject i = e.getAsJsonObject();
                JsonObject n = new JsonObject();
                n.addProperty("id", lng(i, "id"));
                n.addProperty("name", str(i, "name"));
                n.addProperty("snapshot_url", str(i, "snapshot_url"));
                items.add(n);
            }
            o.remove("items");
            o.add("news_list", items);
            l.add(o);
        }
        return ok(page(r, l));
    }

    private JsonObject newsItem(long id) {
        for (JsonObject s : list("news"))
            for (JsonElement e : s.getAsJsonArray("items")) if (lng(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        return null;
    }

    /** A news article's name (the favourites' text, CollectionsEndpoints), "" if none. */
    String newsName(long id) { JsonObject i = newsItem(id); return i == null ? "" : str(i, "name"); }

    /** The article; is_fav from the user's favourites (CollectionsEndpoints). */
    private Object news(BackendServer.Req r) {
        JsonObject i = newsItem(num(r.param("id")));
        if (i == null) return fail(404, "新闻不存在");
        JsonObject n = i.deepCopy();
        n.addProperty("create_by", String.valueOf(lng(i, "create_by")));
        n.addProperty("is_fav", r.me() != null && server.collections.isFav(r.me().id, 5, lng(i, "id")) ? "Y" : "N");
        JsonArray images = new JsonArray();
        JsonObject img = new JsonObject();
        img.addProperty("file_type_dsid", 3);
        img.addProperty("media_snapshot", str(i, "snapshot_url"));
        img.addProperty("media_url", str(i, "snapshot_url"));
        images.add(img);
        n.add("news_images_list", images);
        return ok(n);
    }

    // ---------------------------------------------------------------- shop

    private Object submitOrder(BackendServer.Req r) {
        State.User me = r.me();
        if (me == null) return BackendServer.notLoggedIn();
        if (!r.has("ship_name") || !r.has("ship_address") || !r.has("ship_mobile")) return fail(400, "请填写收货地址");
        JsonObject o = new JsonObject();
        o.addProperty("user_id", me.id);
        o.addProperty("order_no", "BX" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + (nextId++));
        o.addProperty("fee_amount", r.param("fee_amount"));
        o.addProperty("create_date", System.currentTimeMillis());
        o.addProperty("paid", false);
        o.addProperty("confirmed", false);
        for (String k : new String[] { "ship_name", "ship_address", "ship_mobile", "ship_zip_code" }) o.addProperty(k, r.param(k));
        JsonArray details = new JsonArray();
        for (String name : String.valueOf(r.param("product_name")).split(",")) {
            JsonObject d = new JsonObject();
            d.addProperty("product_name", name);
            d.addProperty("product_quantity", r.has("product_quantity") ? r.param("product_quantity") : "1");
            details.add(d);
        }
        o.add("order_details", details);
        seed.getAsJsonArray("orders").add(o);
        return ok(obj("order_no", str(o, "order_no"), "fee_amount", str(o, "fee_amount"), "create_date", lng(o, "create_date"),
                "shipName", str(o, "ship_name"), "shipAddress", str(o, "ship_address"), "shipMobile", str(o, "ship_mobile"),
                "shipZipCode", str(o, "ship_zip_code"), "orderStatus", 0));
    }

    /** Confirms the user's last submitted order: receiver, district and box count; the order stays unpaid. */
    private Object confirmOrder(BackendServer.Req r) {
        State.User me = r.me();
        if (me == null) return BackendServer.notLoggedIn();
        JsonObject last = null;
        for (JsonObject o : list("orders")) if (lng(o, "user_id") == me.id && o.has("confirmed") && !o.get("confirmed").getAsBoolean()) last = o;
        if (last == null) return fail(404, "没有待确认的订单");
        if (!r.has("receiver_name") || !r.has("rec_addr_district_code")) return fail(400, "请填写收货地址");
        if (!r.has("box_num") || num(r.param("box_num")) <= 0) return fail(400, "请选择数量");
        last.addProperty("confirmed", true);
        last.addProperty("receiver_name", r.param("receiver_name"));
        last.addProperty("rec_addr_district_code", r.param("rec_addr_district_code"));
        last.addProperty("rec_addr_detail", r.param("rec_addr_detail"));
        last.addProperty("box_num", num(r.param("box_num")));
        return reply(0, "订单已确认", null);
    }

    private Object orders(BackendServer.Req r) {
        State.User me = r.me();
        if (me == null) return BackendServer.notLoggedIn();
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject o : list("orders")) if (lng(o, "user_id") == me.id) l.add(0, o);
        return ok(page(r, l));
    }

    // ---------------------------------------------------------------- training

    private JsonObject clz(BackendServer.Req r, JsonObject c) {
        JsonObject o = c.deepCopy();
        JsonObject org = byId(list("training_orgs"), "id", lng(c, "orgId"));
        o.addProperty("orgName", str(org, "name"));
        JsonArray teachers = new JsonArray();
        int i = 1;
        for (JsonElement t : c.getAsJsonArray("teachers")) {
            JsonObject te = new JsonObject();
            te.addProperty("id", lng(c, "id") * 10 + i++);
            te.addProperty("name", t.getAsString());
            teachers.add(te);
        }
        o.remove("teachers");
        o.add("teacherList", teachers);
        State.User me = r.me();
        boolean signed = false;
        for (JsonObject s : list("signups")) if (me != null && lng(s, "user_id") == me.id && lng(s, "clz_id") == lng(c, "id")) signed = true;
        o.addProperty("signStatus", signed ? "Y" : "N");
        return o;
    }

    private Object trainingList(BackendServer.Req r) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject c : list("training_classes")) {
            if (r.has("name") && !str(c, "name").contains(r.param("name"))) continue;
            if (num(r.param("subject_id")) > 0 && num(r.param("subject_id")) != lng(c, "subject_id")) continue;
            if (num(r.param("grade_id")) > 0 && num(r.param("grade_id")) != lng(c, "grade_id")) continue;
            boolean skip = false;
            for (String k : new String[] { "province_code", "city_code", "district_code" })
                if (r.has(k) && !r.param(k).equals(str(c, k))) skip = true;
            if (skip || (r.has("clz_type") && num(r.param("clz_type")) != lng(c, "clzType"))) continue;
            l.add(clz(r, c));
        }
        Map<String, Object> p = page(r, l);
        if (((List<?>) p.get("records")).isEmpty()) return reply(0, "暂无数据", null); // no data: the app keeps its page
        return ok(p);
    }

    private Object trainingClass(BackendServer.Req r) {
        JsonObject c = byId(list("training_classes"), "id", num(r.param("id")));
        return c == null ? fail(404, "培训班不存在") : ok(clz(r, c));
    }

    private Object trainingOrg(BackendServer.Req r) {
        JsonObject org = byId(list("training_orgs"), "id", num(r.param("id")));
        if (org == null) return fail(404, "机构不存在");
        JsonObject o = org.deepCopy();
        JsonArray clzs = new JsonArray();
        for (JsonObject c : list("training_classes")) if (lng(c, "orgId") == lng(org, "id")) clzs.add(clz(r, c));
        o.add("trainingClzs", clzs);
        return ok(o);
    }

}
