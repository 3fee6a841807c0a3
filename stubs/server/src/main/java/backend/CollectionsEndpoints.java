// Stand-in for the app's REST backend, which can't be had here: the endpoints of collections, favourites, help, dealers and orders,
// answered from the server's State and this area's own data (backend/seed-collections.json).
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.num;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.records;
import static backend.BackendServer.reply;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.State.User;

/**
 * Serves the app's collection, chapter and item, favourite, share, help, dealer, suggestion and
 * training-order endpoints from one in-memory Data object, which the constructor loads with Gson
 * from a classpath JSON resource, throwing IllegalStateException if that resource cannot be read
 * or parsed. register maps each path under /api/app/ to a handler. Each handler reads its
 * parameters and the logged-in user through Req, answers with BackendServer's ok, fail and reply
 * helpers, and pages its lists through page. Joining, favouriting, sharing, view counts and order
 * status change Data in place, and nothing here writes them back to the resource. share, post and
 * myFavs also call the server's state, children and content areas, and suggestions reads Data
 * while holding a lock on the server's state.
 */
public class CollectionsEndpoints {
    private final BackendServer server;
    private final Data d;

    /** A collection ("采集号"); subscribers are the ids of the users who joined it. */
    static class Collection { long id, createDate; String name, description, avatar = "", createBy, is_rec; List<Long> subscribers = new ArrayList<Long>(); }
    /** A message (chapter) of a collection, holding items. */
    static class Chapter { long id, collect_no, create_date; String subject, description, cover_path = ""; }
    /** An item of a chapter: element_type_dsid 3 = live course, else article. Times are epoch ms. */
    static class Item {
        long id, chapter_id, create_date, videoStartTime, videoEndTime; int element_type_dsid, browse_count, attention_count;
        String title, content, create_by, speaker_name = ""; List<String> snapshots = new ArrayList<String>();
    }
    /** A user's favourite: obj_type 3 class-circle post, 5 news, 10 collection item; author = user_id sent. */
    static class Fav { long id, user, obj_id, author, create_date; int obj_type; }
    static class Help { int sep_id; String code, name; }
    static class Agent { String name, city, link_phone, is_valid = "Y", logo_url = ""; }
    static class Province { String name; List<Agent> agents = new ArrayList<Agent>(); }
    /** A training order of a user; orderStatus above 2 means its check code was verified. */
    static class Order { long id, user; int orderStatus; String orderNo, picturePath = "", name, orgName, orderPrice, payTypeName, orderCheckCode; }
    static class Suggestion { long user, time; String text; }
    static class Share { long user, item, child; String to; }

    static class Data {
        List<Collection> collections = new ArrayList<Collection>();
        List<Chapter> chapters = new ArrayList<Chapter>();
        List<Item> items = new ArrayList<Item>();
        List<Fav> favourites = new ArrayList<Fav>();
        List<Help> help = new ArrayList<Help>();
        String base_phone;
        List<Province> provinces = new ArrayList<Province>();
        List<Order> orders = new ArrayList<Order>();
        List<Suggestion> suggestions = new ArrayList<Suggestion>();
        List<Share> shares = new ArrayList<Share>();
        long nextId = 90000;
    }

    CollectionsEndpoints(BackendServer server) {
        this.server = server;
        try (Reader r = new InputStreamReader(getClass().getResourceAsStream("/backend/seed-collections.json"), StandardCharsets.UTF_8)) {
            d = new Gson().fromJson(r, Data.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot load backend/seed-collections.json", e);
        }
    }

    void register(Map<String, BackendServer.Endpoint> routes) {
        String a = "/api/app/";
        routes.put(a + "online_video/get_my_collectno.json", this::myCollections);
        routes.put(a + "online_video/get_collects_by_no.json", this::chapters);
        routes.put(a + "online_video/get_all_collectno.json", this::allCollections);
        routes.put(a + "online_video/query_all_collectno.json", this::search);
        routes.put(a + "tp_fav/get_attention.json", this::attention);
        routes.put(a + "tp_fav/online_video_attention.json", r -> join(r, true));
        routes.put(a + "tp_fav/cancel_my_attention.json", r -> join(r, false));
        routes.put(a + "online_video/get_video_by_collect_item_id.json", this::item);
        routes.put(a + "online_video/share_to_child.json", r -> share(r, "child", "video_id"));
        routes.put(a + "tp/share/collectno_share_to_clzcircle.json", r -> share(r, "circle", "no_id"));
        routes.put(a + "tp_fav/add_app_my_fav.json", this::addFav);
        routes.put(a + "tp_fav/my_fav.json", this::myFavs);
        routes.put(a + "tp_fav/delete_app_my_fav.json", this::deleteFav);
        routes.put(a + "tp_circle/get_clz_circle_by_id.json", this::post);
        routes.put(a + "setting/app_help.json", r -> ok(records(d.help)));
        routes.put(a + "setting/get_root_com.json", this::dealers);
        routes.put(a + "apply/submit_suggest.json", this::suggest);
        routes.put(a + "training/my_training_clz_list.json", this::orders);
        routes.put(a + "training/send_order_check_code.json", this::checkCode);
    }

    // ---------------------------------------------------------------- helpers

    Collection collection(long id) { for (Collection c : d.collections) if (c.id == id) return c; return null; }
    Item item(long id) { for (Item i : d.items) if (i.id == id) return i; return null; }
    /** Items created after since (ms) in the collections the user joined: the education-circle badge. */
    int newItems(long user, long since) {
        int n = 0;
        for (Collection c : d.collections) if (c.subscribers.contains(user))
            for (Chapter ch : d.chapters) if (ch.collect_no == c.id) for (Item i : d.items) if (i.chapter_id == ch.id && i.create_date > since) n++;
        return n;
    }

    /** One page (1-based, default 1 of 10) of a list, as PageBase's fields plus records. */
    static Map<String, Object> page(BackendServer.Req r, List<?> all) {
        int page = (int) Math.max(1, num(r.has("page") ? r.param("page") : "1"));
        int size = (int) num(r.has("page_size") ? r.param("page_size") : "10");
        if (size <= 0) size = 10;
        int count = (all.size() + size - 1) / size;
        List<Object> l = new ArrayList<Object>();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) l.add(all.get(i));
        Map<String, Object> m = obj("total", all.size(), "page", String.valueOf(page), "page_count", String.valueOf(count),
                "page_size", String.valueOf(size), "prev_page", String.valueOf(Math.max(1, page - 1)),
                "next_page", String.valueOf(Math.min(Math.max(count, 1), page + 1)));
        m.put("records", l);
        return m;
    }

    /** CollectionBean.Data.Collection; new_cnt given by the caller. */
    static Map<String, Object> row(Collection c, int newCnt) {
        return obj("id", c.id, "name", c.name, "description", c.description, "avatar", c.avatar, "createBy", c.createBy,
                "createDate", c.createDate, "new_cnt", newCnt, "port", 0, "userId", c.createBy);
    }

    // ---------------------------------------------------------------- collections

    /** The collections the user joined; new_cnt = items created after query_time ("yyyy-MM-dd HH:mm:ss"; absent or "null" = all). */
    private Object myCollections(BackendServer.Req r) throws Exception {
        User me = r.me();
        if (me == null) return BackendServer.notLoggedIn();
        long since = r.has("query_time") && !"null".equals(r.param("query_time")) ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.param("query_time")).getTime() : 0;
        List<Object> l = new ArrayList<Object>();
        for (Collection c : d.collections) {
            if (!c.subscribers.contains(me.id)) continue;
            int n = 0;
            for (Chapter ch : d.chapters)
                if (ch.collect_no == c.id) for (Item i : d.items) if (i.chapter_id == ch.id && i.create_date > since) n++;
            l.add(row(c, n));
        }
        return ok(page(r, l));
    }

    /** The chapters of a collection, newest first, each with its items. */
    private Object chapters(BackendServer.Req r) {
        Collection c = collection(num(r.param("collect_no")));
        if (c == null) return fail(1, "采集号不存在");
        List<Object> l = new ArrayList<Object>();
        for (int k = d.chapters.size() - 1; k >= 0; k--) {
            Chapter ch = d.chapters.get(k);
            if (ch.collect_no != c.id) continue;
            List<Object> items = new ArrayList<Object>();
            for (Item i : d.items)
                if (i.chapter_id == ch.id) items.add(obj("id", i.id, "title", i.title, "description", "", "cover_path", "",
                        "create_by", num(i.create_by), "element_type_dsid", i.element_type_dsid, "media_list", media(i)));
            l.add(obj("id", ch.id, "subject", ch.subject, "cover_path", ch.cover_path, "create_date", ch.create_date,
                    "description", ch.description, "collect_list", items));
        }
        return ok(page(r, l));
    }

    private static List<Object> media(Item i) {
        List<Object> m = new ArrayList<Object>();
        for (String s : i.snapshots) m.add(obj("file_type_dsid", 3, "media_snapshot", s, "media_url", s));
        return m;
    }

    /** is_rec "Y" recommended, "N" market. */
    private Object allCollections(BackendServer.Req r) {
        List<Object> l = new ArrayList<Object>();
        for (Collection c : d.collections) if (c.is_rec.equals(r.param("is_rec"))) l.add(row(c, 0));
        return ok(page(r, l));
    }

    /** By number (id) or a part of the name. */
    private Object search(BackendServer.Req r) {
        if (!r.has("query_key") || r.param("query_key").trim().isEmpty()) return fail(1, "请输入采集号或名称");
        String key = r.param("query_key").trim();
        List<Object> l = new ArrayList<Object>();
        for (Collection c : d.collections) if (String.valueOf(c.id).equals(key) || c.name.contains(key)) l.add(row(c, 0));
        return ok(page(r, l));
    }

    /** One collection; new_cnt is the joined flag (1 joined, 0 not), as the app reads it. */
    private Object attention(BackendServer.Req r) {
        User me = r.me();
        Collection c = collection(num(r.param("collectno_id")));
        if (me == null || c == null) return fail(1, "采集号不存在");
        return ok(row(c, c.subscribers.contains(me.id) ? 1 : 0));
    }

    private Object join(BackendServer.Req r, boolean join) {
        User me = r.me();
        Collection c = collection(num(r.param("collectno_id")));
        if (me == null || c == null) return fail(1, "采集号不存在");
        if (join == c.subscribers.contains(me.id)) return fail(2, join ? "已经关注过了" : "还没有关注");
        if (join) c.subscribers.add(me.id); else c.subscribers.remove(me.id);
        return reply(0, join ? "关注成功" : "已取消关注", null);
    }

    /** An item, or a chapter (the cover of a message) shown as an article; each read counts a view. */
    private Object item(BackendServer.Req r) {
        long id = num(r.param("collect_item_id"));
        Item i = item(id);
        if (i == null) {
            for (Chapter ch : d.chapters)
                if (ch.id == id) {
                    Collection c = collection(ch.collect_no);
                    return ok(obj("id", ch.id, "collectId", ch.collect_no, "title", ch.subject, "content", ch.description,
                            "create_by", c == null ? "" : c.createBy, "create_date", ch.create_date, "elementTypeDsid", 1,
                            "browse_count", 0, "attention_count", 0, "media_list", new ArrayList<Object>()));
                }
            return fail(1, "内容不存在");
        }
        i.browse_count++;
        long collectId = 0;
        for (Chapter ch : d.chapters) if (ch.id == i.chapter_id) collectId = ch.collect_no;
        return ok(obj("id", i.id, "collectId", collectId, "title", i.title, "content", i.content, "create_by", i.create_by,
                "create_date", i.create_date, "elementTypeDsid", i.element_type_dsid, "attention_count", i.attention_count,
                "browse_count", i.browse_count, "seqNum", 0, "speaker_name", i.speaker_name,
                "videoStartTime", i.videoStartTime, "videoEndTime", i.videoEndTime, "media_list", media(i)));
    }

    /** Shares an item to each of the user's children ("child"), or posts it in the circle of each of their classes ("circle"). */
    private Object share(BackendServer.Req r, String to, String param) {
        User me = r.me();
        Item i = item(num(r.param(param)));
        if (me == null) return BackendServer.notLoggedIn();
        if (i == null) return fail(1, "内容不存在");
        List<User> kids = server.state.childrenOf(me);
        if (kids.isEmpty()) return fail(3, "还没有添加孩子");
        List<Long> classes = new ArrayList<Long>();
        for (User k : kids) {
            if ("circle".equals(to)) {
                if (!classes.contains(k.clz_id)) server.children.shareItem(me, k.clz_id, i.id, i.title, i.snapshots.isEmpty() ? "" : i.snapshots.get(0));
                classes.add(k.clz_id);
                continue;
            }
            Share s = new Share();
            s.user = me.id; s.item = i.id; s.child = k.id; s.to = to;
            d.shares.add(s);
        }
        i.attention_count++;
        return reply(0, "child".equals(to) ? "已分享给孩子" : "已分享到班级圈", null);
    }

    // ---------------------------------------------------------------- favourites

    private Object addFav(BackendServer.Req r) {
        User me = r.me();
        if (me == null) return BackendServer.notLoggedIn();
        int type = (int) num(r.param("type"));
        long link = num(r.param("link_id"));
        if (type < 0 || link < 0) return fail(1, "参数错误");
        for (Fav f : d.favourites) if (f.user == me.id && f.obj_type == type && f.obj_id == link) return fail(2, "请不要重复收藏");
        Fav f = new Fav();
        f.id = d.nextId++; f.user = me.id; f.obj_type = type; f.obj_id = link;
        f.author = num(r.has("user_id") ? r.param("user_id") : "0");
        f.create_date = System.currentTimeMillis();
        d.favourites.add(f);
        return reply(0, "收藏成功", null);
    }

    /** SettingCollectData[]: the author as poster (its XMPP jid, name, gender, role), the object's text as content and name. */
    private Object myFavs(BackendServer.Req r) {
        User me = r.me();
        if (me == null) return BackendServer.notLoggedIn();
        List<Object> l = new ArrayList<Object>();
        for (int k = d.favourites.size() - 1; k >= 0; k--) {
            Fav f = d.favourites.get(k);
            if (f.user != me.id) continue;
            User a = server.state.userById(f.author);
            // each type's text from the area that owns it: items here, class-circle posts (3) and news (5) elsewhere
            Item i = f.obj_type == 10 ? item(f.obj_id) : null;
            ChildrenEndpoints.Post p = f.obj_type == 3 ? server.children.post(f.obj_id) : null;
            String text = i != null ? i.title : p != null ? p.content : f.obj_type == 5 ? server.content.newsName(f.obj_id) : "";
            l.add(obj("id", f.id, "obj_type", f.obj_type, "obj_id", f.obj_id, "create_date", f.create_date,
                    "user_login_name", a == null ? "" : jid(a), "full_name", a == null ? "" : a.name,
                    "gender_type", a == null ? "" : a.gender, "role_type", a == null ? 0 : a.role, "content", text, "name", text));
        }
        return ok(l);
    }

    /** Whether that object is among the user's favourites (is_fav of the class-circle feeds and the news). */
    boolean isFav(long user, int type, long objId) {
        for (Fav f : d.favourites) if (f.user == user && f.obj_type == type && f.obj_id == objId) return true;
        return false;
    }

    /** The user's chat address: a child's login name, anyone else's mobile. */
    static String jid(User u) {
        return (u.role == State.ROLE_STUDENT ? u.login_name : u.mobile) + "@" + BackendServer.XMPP_SERVICE;
    }

    private Object deleteFav(BackendServer.Req r) {
        User me = r.me();
        long id = num(r.param("fav_id"));
        for (Fav f : d.favourites)
            if (me != null && f.user == me.id && f.id == id) {
                d.favourites.remove(f);
                return reply(0, "删除成功", null);
            }
        return fail(1, "收藏不存在");
    }

    /** FavDetailBean: a class-circle post (ChildrenEndpoints' posts) with its media and comments, or a collection item the user favourited (its title as content). */
    private Object post(BackendServer.Req r) {
        long id = num(r.param("id"));
        Item i = r.me() != null && isFav(r.me().id, 10, id) ? item(id) : null;
        if (i != null) return ok(obj("id", i.id, "content", i.title, "create_date", i.create_date, "media_list", media(i)));
        ChildrenEndpoints.Post p = server.children.post(id);
        return p == null || r.me() == null ? fail(1, "帖子不存在") : ok(server.children.row(p, r.me()));
    }

    // ---------------------------------------------------------------- help, dealers, suggestions

    private Object dealers(BackendServer.Req r) {
        List<Object> l = new ArrayList<Object>();
        for (Province p : d.provinces) l.add(obj("name", p.name, "agent_list", p.agents));
        return ok(obj("base_phone", d.base_phone, "province_list", l));
    }

    private Object suggest(BackendServer.Req r) {
        User me = r.me();
        if (me == null) return BackendServer.notLoggedIn();
        if (!r.has("suggest") || r.param("suggest").trim().isEmpty()) return fail(1, "意见不能为空");
        Suggestion s = new Suggestion();
        s.user = me.id; s.text = r.param("suggest"); s.time = System.currentTimeMillis();
        d.suggestions.add(s);
        return reply(0, "提交成功", null);
    }

    /** The texts that the user of this mobile sent as suggestions to that server (for tests). */
    public static List<String> suggestions(BackendServer b, String mobile) {
        CollectionsEndpoints e = b.collections;
        List<String> l = new ArrayList<String>();
        synchronized (b.state) {
            User u = b.state.user(mobile);
            for (Suggestion s : e.d.suggestions) if (u != null && s.user == u.id) l.add(s.text);
        }
        return l;
    }

    // ---------------------------------------------------------------- training orders

    /** OrderFormInfoBean: paging fields (ints) at the top level, records under data (left out when the user has none). */
    private Object orders(BackendServer.Req r) {
        User me = r.me();
        if (me == null) return BackendServer.notLoggedIn();
        List<Object> mine = new ArrayList<Object>();
        for (Order o : d.orders)
            if (o.user == me.id) mine.add(obj("id", o.id, "orderNo", o.orderNo, "picturePath", o.picturePath, "name", o.name,
                    "orgName", o.orgName, "orderPrice", o.orderPrice, "payTypeName", o.payTypeName,
                    "orderCheckCode", o.orderCheckCode, "orderStatus", o.orderStatus));
        Map<String, Object> p = page(r, mine);
        Map<String, Object> m = reply(0, "成功", mine.isEmpty() ? obj() : records((List<?>) p.get("records")));
        m.put("total", mine.size());
        m.put("page", (int) num((String) p.get("page")));
        m.put("page_count", (int) num((String) p.get("page_count")));
        m.put("page_size", (int) num((String) p.get("page_size")));
        m.put("next_page", (int) num((String) p.get("next_page")));
        return m;
    }

    /** Verifies the check code of one of the user's orders (status 3 = verified). */
    private Object checkCode(BackendServer.Req r) {
        User me = r.me();
        for (Order o : d.orders)
            if (me != null && o.user == me.id && o.orderCheckCode.equals(r.param("order_check_code"))) {
                if (o.orderStatus > 2) return fail(2, "该订单已验证");
                o.orderStatus = 3;
                return reply(0, "验证成功", null);
            }
        return fail(1, "验证码错误");
    }
}
