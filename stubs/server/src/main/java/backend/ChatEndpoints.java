// Stand-in for the app's REST backend, which can't be had here: the endpoints of chat and contacts (rooms, groups, invites, school messages),
// answered from the server's State and this area's own data (backend/seed-chat.json). Class rooms are the State's rooms (members: the class's
// teachers and parents); discussion rooms live here. At start the class rooms are made as persistent MUC rooms on the XMPP server.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.log;
import static backend.BackendServer.num;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.records;
import static backend.BackendServer.reply;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;

import backend.State.Clz;
import backend.State.Room;
import backend.State.User;

class ChatEndpoints {
    static class Member { long id; String nickname; }
    static class Group { String name; long owner_id, create_date; List<Member> members = new ArrayList<Member>(); }
    static class Data { String subdomain, invite_text; List<Group> rooms = new ArrayList<Group>(); }

    private final BackendServer server;
    private final Data data;

    ChatEndpoints(BackendServer server) {
        this.server = server;
        try (Reader r = new InputStreamReader(ChatEndpoints.class.getResourceAsStream("/backend/seed-chat.json"), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(r, Data.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot load backend/seed-chat.json", e);
        }
    }

    void register(Map<String, BackendServer.Endpoint> routes) {
        String a = "/api/app/msg_groupinfo/";
        routes.put(a + "get_service.json", r -> ok(obj("subdomain", data.subdomain)));
        routes.put(a + "get_msg_groupinfo_list.json", this::groupList);
        routes.put(a + "get_room_members.json", this::members);
        routes.put(a + "get_room_owner.json", r -> {
            Group g = group(r.param("room_name"));
            return g == null ? fail(404, "群不存在") : reply(0, "", String.valueOf(g.owner_id));
        });
        routes.put(a + "get_room.json", r -> {
            Group g = group(r.param("room_name"));
            return reply(0, "", g == null ? null : String.valueOf(g.owner_id));
        });
        routes.put(a + "add_room_users.json", this::addUsers);
        routes.put(a + "remove_room_user.json", this::removeUser);
        routes.put(a + "remove_room.json", r -> {
            Group g = group(r.param("room_name"));
            User me = r.me();
            if (g == null || me == null || g.owner_id != me.id || !data.rooms.remove(g)) return fail(403, "只有群主可以删除群");
            return reply(0, "删除成功", null);
        });
        routes.put(a + "update_room_name.json", r -> {
            Group g = group(r.param("room_name"));
            if (g == null || !data.rooms.contains(g)) return fail(404, "群不存在");
            if (!r.has("new_room_name") || group(r.param("new_room_name")) != null) return fail(409, "群名已存在");
            g.name = r.param("new_room_name");
            return reply(0, "修改成功", null);
        });
        routes.put("/api/app/tp/invite/invite.json", r -> {
            String m = r.param("mobile");
            if (m == null || !m.matches("\\d{11}")) return fail(308, "手机号格式不正确");
            if (server.state.userByMobile(m) != null) return fail(301, "该手机号已注册");
            return reply(0, String.format(data.invite_text, m), null);
        });
        routes.put("/api/app/tp_contact/get_user_profile.json", r -> {
            User u = server.state.user(r.param("jid"));
            if (u == null) return fail(404, "用户不存在");
            return ok(obj("id", u.id, "mobile_no", u.role == State.ROLE_STUDENT ? u.login_name : u.mobile,
                    "login_name", u.login_name, "name", u.name, "user_role", u.role, "gender", u.gender,
                    "last_upd_date", u.last_upd_date, "is_valid", u.is_valid));
        });
        routes.put("/api/app/tp_contact/get_child_jid_by_room_chat.json", r -> {
            User me = server.state.user(r.param("jid"));
            Group g = group(r.param("room_name"));
            if (me == null || g == null) return fail(404, "群不存在");
            for (User c : server.state.childrenOf(me)) {
                Room m = classRoom(g.name);
                if (m == null ? isMember(g, me) : m.clz_id == c.clz_id) return ok(c.id);
            }
            return fail(404, "群不存在");
        });
        createClassRooms();
    }

    /** The class room of that name as a group (members: teachers and parents of the class), or a discussion room; null if none. */
    private Group group(String name) {
        if (name == null) return null;
        for (Group g : data.rooms) if (g.name.equals(name)) return g;
        Room m = classRoom(name);
        if (m == null) return null;
        Group g = new Group();
        g.name = m.name; g.owner_id = m.owner_id;
        Clz clz = server.state.clz(m.clz_id);
        List<Long> ids = new ArrayList<Long>(clz == null ? new ArrayList<Long>() : clz.teacher_ids);
        for (User s : server.state.studentsOf(m.clz_id)) for (Long p : s.parent_ids) if (!ids.contains(p)) ids.add(p);
        for (Long id : ids) {
            User u = server.state.userById(id);
            Member x = new Member();
            x.id = id; x.nickname = u == null ? "" : u.name;
            g.members.add(x);
        }
        return g;
    }

    private Room classRoom(String name) {
        for (Room m : server.state.rooms) if (m.name.equals(name)) return m;
        return null;
    }

    private static boolean isMember(Group g, User u) {
        for (Member m : g.members) if (m.id == u.id) return true;
        return false;
    }

    /** The XMPP user of a user: mobile, or a child's login name. */
    private static String jid(User u) {
        return u.role == State.ROLE_STUDENT ? u.login_name : u.mobile;
    }

    /** ContactGroupBean: the class rooms and discussion rooms the user (jid) is in. */
    private Object groupList(BackendServer.Req r) {
        User me = r.has("jid") ? server.state.user(r.param("jid")) : r.me();
        if (me == null) return fail(401, "请先登录");
        List<Group> all = new ArrayList<Group>();
        for (Room m : server.state.rooms) all.add(group(m.name));
        all.addAll(data.rooms);
        List<Object> l = new ArrayList<Object>();
        for (Group g : all) {
            if (!isMember(g, me)) continue;
            List<Object> mem = new ArrayList<Object>();
            for (Member m : g.members) {
                User u = server.state.userById(m.id);
                if (u != null) mem.add(obj("jid", jid(u), "nickname", m.nickname, "avatar_url", BackendServer.nz(u.avatar_url), "parent_score", "0"));
            }
            l.add(obj("name", g.name, "id", g.name, "roomID", g.name, "subdomain", data.subdomain, "mem_cnt", String.valueOf(g.members.size()),
                    "create_date", g.create_date, "memberList", mem));
        }
        return ok(records(l));
    }

    /** ContactGroupMembersListBean: the members other than the caller. */
    private Object members(BackendServer.Req r) {
        Group g = group(r.param("room_name"));
        if (g == null) return fail(404, "群不存在");
        User me = r.me();
        List<Object> l = new ArrayList<Object>();
        for (Member m : g.members) {
            User u = server.state.userById(m.id);
            if (u != null && u != me) l.add(obj("jid", jid(u), "nickname", m.nickname, "avatar_url", BackendServer.nz(u.avatar_url), "parent_score", "0"));
        }
        return ok(records(l));
    }

    /** Makes the discussion room if new (the caller owns it) and adds the users of jids with their nicknames. */
    private Object addUsers(BackendServer.Req r) {
        User me = r.me();
        if (me == null) return fail(401, "请先登录");
        if (!r.has("room_name") || !r.has("jids")) return fail(308, "参数不完整");
        if (classRoom(r.param("room_name")) != null) return fail(403, "班级群由学校管理");
        Group g = group(r.param("room_name"));
        if (g == null) {
            g = new Group();
            g.name = r.param("room_name"); g.owner_id = me.id; g.create_date = System.currentTimeMillis();
            data.rooms.add(g);
        }
        String[] jids = r.param("jids").split(","), nicks = r.has("nicknames") ? r.param("nicknames").split(",") : new String[0];
        for (int i = 0; i < jids.length; i++) {
            User u = server.state.user(jids[i].trim());
            if (u == null || isMember(g, u)) continue;
            Member m = new Member();
            m.id = u.id; m.nickname = i < nicks.length ? nicks[i] : u.name;
            g.members.add(m);
        }
        return reply(0, "添加成功", null);
    }

    private Object removeUser(BackendServer.Req r) {
        Group g = group(r.param("room_id"));
        User u = server.state.user(r.param("jid"));
        if (g == null || u == null || !data.rooms.contains(g) || !isMember(g, u)) return fail(404, "不是群成员");
        g.members.removeIf(m -> m.id == u.id);
        return reply(0, "已退出", null);
    }

    /**
     * Makes each class room a persistent MUC room at <subdomain>.<xmpp service>, as the school's
     * admin account (registered the first time), when the XMPP server answers; rooms that exist stay.
     */
    private void createClassRooms() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(BackendServer.XMPP_HOST, BackendServer.XMPP_PORT), 2000);
        } catch (Exception e) {
            return;
        }
        XMPPConnection c = null;
        try {
            ConnectionConfiguration cfg = new ConnectionConfiguration(BackendServer.XMPP_HOST, BackendServer.XMPP_PORT, BackendServer.XMPP_SERVICE);
            cfg.setRosterLoadedAtLogin(false);
            cfg.setReconnectionAllowed(false);
            c = new XMPPConnection(cfg);
            c.connect();
            try {
                new AccountManager(c).createAccount(BackendServer.XMPP_ADMIN, BackendServer.XMPP_ADMIN);
            } catch (XMPPException exists) {
                // registered before
            }
            c.login(BackendServer.XMPP_ADMIN, BackendServer.XMPP_ADMIN, "rooms");
            for (Room m : server.state.rooms) {
                String jid = m.name + "@" + data.subdomain + "." + BackendServer.XMPP_SERVICE;
                try {
                    MultiUserChat.getRoomInfo(c, jid);
                    continue; // exists
                } catch (XMPPException absent) {
                    // make it
                }
                MultiUserChat muc = new MultiUserChat(c, jid);
                muc.create(BackendServer.XMPP_ADMIN);
                Form form = muc.getConfigurationForm().createAnswerForm();
                form.setAnswer("muc#roomconfig_persistentroom", true);
                form.setAnswer("muc#roomconfig_roomname", m.title);
                muc.sendConfigurationForm(form);
                muc.leave();
                log("MUC room " + jid + " created");
            }
        } catch (Exception e) {
            log("class rooms not created: " + e);
        } finally {
            if (c != null) c.disconnect();
        }
    }
}
