// Stand-in for the app's REST backend, which can't be had here: the in-memory state, loaded
// from the seed file backend/seed.json on the class path. Plain data; the endpoints live in
// BackendServer.
package backend;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class State {
    static final int ROLE_STUDENT = 2, ROLE_TEACHER = 3, ROLE_PARENT = 4;

    /** Address level: province, city or district. parent_code is the enclosing level's code. */
    static class Region { String code, name, parent_code; }
    /** A school. */
    static class Org { long id; String name, district_code; }
    static class Grade { long id, org_id; String name; }
    static class Clz { long id, org_id, grade_id; String name; List<Long> teacher_ids = new ArrayList<Long>(); }
    /** A chat room (MUC room name without the conference domain), one per class for now. */
    static class Room { long id, clz_id; String name, title; long owner_id; }
    /** A subject of the training search filter (SubjectListBean.SubjectBean). */
    static class Subject { long sep_id; String code, name, extra_val; }
    static class AppVersion { String package_name, app_name, version_name, description; }

    /**
     * Anyone with an account: role 2 student (a child), 3 teacher, 4 parent. Ids are unique over
     * all users. gender is "M"/"F". Times are epoch ms. A student has clz_id and parent_ids; a
     * teacher has org_id (its classes list it in teacher_ids).
     */
    static class User {
        long id; int role;
        String login_name, mobile, password, name, gender, signature, student_no, card_no, avatar_url;
        String box_name, tree_no, user_no, is_valid = "Y";
        String location_code, province_name, city_name, contact_addr; // address (district code + names)
        long birth_date, create_date, last_upd_date;
        long org_id, clz_id;
        List<Long> parent_ids = new ArrayList<Long>();
    }

    /** An SMS code sent to a mobile. purpose "reg" (registration) or "fp" (forgotten password). */
    static class AuthCode {
        final String code, purpose; boolean validated;
        AuthCode(String code, String purpose) { this.code = code; this.purpose = purpose; }
    }

    List<Region> provinces = new ArrayList<Region>(), cities = new ArrayList<Region>(), districts = new ArrayList<Region>();
    List<Org> orgs = new ArrayList<Org>();
    List<Grade> grades = new ArrayList<Grade>();
    List<Clz> classes = new ArrayList<Clz>();
    List<User> users = new ArrayList<User>();
    List<Room> rooms = new ArrayList<Room>();
    List<AppVersion> versions = new ArrayList<AppVersion>();
    List<Subject> subjects = new ArrayList<Subject>();

    transient Map<String, AuthCode> authCodes = new HashMap<String, AuthCode>(); // by mobile
    transient long nextId;

    static State load() {
        try (Reader r = new InputStreamReader(State.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
            State s = new Gson().fromJson(r, State.class);
            s.authCodes = new HashMap<String, AuthCode>();
            long max = 0;
            for (User u : s.users) max = Math.max(max, u.id);
            for (Clz c : s.classes) max = Math.max(max, c.id);
            for (Room m : s.rooms) max = Math.max(max, m.id);
            s.nextId = max + 1;
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("cannot load backend/seed.json", e);
        }
    }

    long newId() { return nextId++; }

    // ---- lookups ----

    /** A user named by mobile, login name or numeric id (the X-User-Id header carries the mobile). */
    User user(String key) {
        if (key == null || key.isEmpty()) return null;
        int at = key.indexOf('@');
        if (at > 0) key = key.substring(0, at);
        for (User u : users) if (key.equals(u.mobile)) return u;
        for (User u : users) if (key.equals(u.login_name)) return u;
        for (User u : users) if (key.equals(String.valueOf(u.id))) return u;
        return null;
    }

    User userById(long id) { for (User u : users) if (u.id == id) return u; return null; }

    User userByMobile(String mobile) {
        for (User u : users) if (mobile != null && mobile.equals(u.mobile)) return u;
        return null;
    }

    /** The user a login name stands for: the app sends the account + "j". */
    User userByLogin(String loginName) {
        if (loginName == null || loginName.isEmpty()) return null;
        for (User u : users) if (loginName.equals(u.login_name)) return u;
        String bare = loginName.endsWith("j") ? loginName.substring(0, loginName.length() - 1) : loginName;
        for (User u : users) if (bare.equals(u.mobile) || bare.equals(u.login_name)) return u;
        return null;
    }

    List<User> childrenOf(User parent) {
        List<User> r = new ArrayList<User>();
        if (parent != null) for (User u : users) if (u.role == ROLE_STUDENT && u.parent_ids.contains(parent.id)) r.add(u);
        return r;
    }

    List<User> studentsOf(long clzId) {
        List<User> r = new ArrayList<User>();
        for (User u : users) if (u.role == ROLE_STUDENT && u.clz_id == clzId) r.add(u);
        return r;
    }

    Org org(long id) { for (Org o : orgs) if (o.id == id) return o; return null; }
    Clz clz(long id) { for (Clz c : classes) if (c.id == id) return c; return null; }
    Grade grade(long id) { for (Grade g : grades) if (g.id == id) return g; return null; }

    List<Room> roomsOf(long clzId) {
        List<Room> r = new ArrayList<Room>();
        for (Room m : rooms) if (m.clz_id == clzId) r.add(m);
        return r;
    }

    static Region region(List<Region> list, String code) {
        for (Region g : list) if (g.code.equals(code)) return g;
        return null;
    }

    static List<Region> regionsIn(List<Region> list, String parentCode) {
        List<Region> r = new ArrayList<Region>();
        for (Region g : list) if (parentCode == null || g.parent_code.equals(parentCode)) r.add(g);
        return r;
    }

    /** [province, city, district] names of a district code, or null when the code is unknown. */
    String[] regionNames(String districtCode) {
        Region d = districtCode == null ? null : region(districts, districtCode);
        if (d == null) return null;
        Region c = region(cities, d.parent_code);
        Region p = c == null ? null : region(provinces, c.parent_code);
        return new String[] { p == null ? "" : p.name, c == null ? "" : c.name, d.name };
    }
}
