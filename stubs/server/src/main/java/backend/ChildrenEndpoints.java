// Stand-in for the app's REST backend, which can't be had here: the endpoints of children, class circle, homework, questions and evaluations,
// answered from the server's State and this area's own data (backend/seed-children.json).
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.num;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.records;
import static backend.BackendServer.reply;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

import backend.BackendServer.Req;
import backend.State.Clz;
import backend.State.User;

class ChildrenEndpoints {
    /** file_type_dsid 1 video, 2 audio, 3 image, 4 text. */
    static class Media { int file_type_dsid; String media_url, media_snapshot, media_content; }
    /** A comment on a post (rate_score 1 = a like), an answer, or a parent's resource. */
    static class Note {
        long user_id, child_id; String content, comments; int rate_score, score; long create_date;
        List<Media> media = new ArrayList<Media>();
    }
    /** A post; obj_type 9 is a collection item shared to the circle (obj_id, obj_title, obj_media_url), else 0. */
    static class Post {
        long id, clz_id, user_id; String content; long create_date; List<Media> media = new ArrayList<Media>(); List<Note> comments = new ArrayList<Note>();
        int obj_type; long obj_id; String obj_title, obj_media_url;
    }
    /** Homework (attend_type_dsid 1) or notice (2) of a class. */
    static class Homework {
        long id, clz_id, teacher_id; int attend_type_dsid; String attend_type_name, name, subject_name, content; long create_date, end_date;
        List<Media> media = new ArrayList<Media>(); List<Note> answers = new ArrayList<Note>(), supports = new ArrayList<Note>();
    }
    static class Question { long id, child_id, homework_id; String name, subject_name; long create_date; List<Media> media = new ArrayList<Media>(); List<Note> answers = new ArrayList<Note>(); }
    static class Evaluation { long id, child_id, teacher_id; String theme, comments; int score; long create_date; }
    static class Course { long id, clz_id; String name, mediaPath; }
    static class Data {
        List<Post> posts = new ArrayList<Post>(); List<Homework> homework = new ArrayList<Homework>();
        List<Question> questions = new ArrayList<Question>(); List<Evaluation> evaluations = new ArrayList<Evaluation>();
        List<Course> courses = new ArrayList<Course>();
    }

    private final BackendServer server;
    private final State state;
    private final Data d;

    ChildrenEndpoints(BackendServer server) {
        this.server = server;
        this.state = server.state;
        try (Reader r = new InputStreamReader(ChildrenEndpoints.class.getResourceAsStream("/backend/seed-children.json"), StandardCharsets.UTF_8)) {
            d = new Gson().fromJson(r, Data.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot load backend/seed-children.json", e);
        }
    }

    void register(Map<String, BackendServer.Endpoint> routes) {
        String a = "/api/app/", p = a + "p/children_event/", c = a + "tp_circle/", m = "/api/ebox/common/media/";
        routes.put(a + "regist/regist_student.json", this::registStudent);
        routes.put(a + "tp_info_station/get_init_info_station.json", this::infoStation);
        routes.put(p + "get_children_status_count.json", this::statusCount);
        routes.put(p + "get_children_question_list.json", this::questions);
        routes.put(p + "submit_question_answer.json", this::answerQuestion);
        routes.put(p + "get_children_homework_answer_list.json", r -> homeworkOfChild(r, true));
        routes.put(p + "get_children_homework_list.json", r -> homeworkOfChild(r, false));
        routes.put(p + "get_children_evaluation_list.json", this::evaluations);
        routes.put(a + "tp_info_station/get_homework_by_id.json", this::homeworkById);
        routes.put(c + "get_teacher_circle.json", this::teacherCircle);
        routes.put(c + "get_clz_circle_info_by_parent.json", this::circleInfo);
        routes.put(c + "get_clz_circle_list_by_parent.json", r -> feed(r, 103));
        routes.put(c + "get_my_circle.json", r -> feed(r, 102));
        routes.put(c + "get_about_me_list.json", r -> feed(r, 101));
        routes.put(c + "get_clz_circle_by_teacher.json", r -> feed(r, 0));
        routes.put(c + "get_my_publish_homework_support.json", this::supports);
        routes.put(m + "rate_media.json", this::rate);
        routes.put(m + "deploy_comment.json", this::comment);
        routes.put(a + "t_published_station/published_systeminfo.json", this::publishPost);
        routes.put(a + "t_published_station/published_homework_support.json", this::publishSupport);
        routes.put(a + "course/submit_term_course_homeworks.json", this::submitHomework);
        routes.put(a + "t_published_station/get_homework_list.json", this::teacherHomework);
        routes.put(a + "t_published_station/get_question_list.json", this::teacherQuestions);
        routes.put(a + "training/training_clz_course_list.json", this::courses);
    }

    // ---------------------------------------------------------------- helpers

    /** The request's current child (X-Children-Id) when it is the parent's, else the parent's first child. */
    private User child(Req r) {
        List<User> kids = state.childrenOf(r.me());
        for (User k : kids) if (k.id == r.childId()) return k;
        return kids.isEmpty() ? null : kids.get(0);
    }

    /** "yyyy-MM-dd HH:mm:ss" sent by the app; 0 when absent or unreadable. */
    private static long since(Req r, String key) {
        try { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.param(key)).getTime(); } catch (Exception e) { return 0; }
    }

    /** One page (1-based) of list, with next_page ("" on the last page) and total; page_size 0 = all. */
    private static Map<String, Object> page(Req r, List<?> list) {
        int size = (int) Math.max(0, num(r.has("page_size") ? r.param("page_size") : "0")), pg = (int) Math.max(1, num(r.has("page") ? r.param("page") : "1"));
        int from = size == 0 ? 0 : Math.min(list.size(), (pg - 1) * size), to = size == 0 ? list.size() : Math.min(list.size(), from + size);
        return obj("records", new ArrayList<Object>(list.subList(from, to)), "total", list.size(), "page", String.valueOf(pg),
                "page_size", String.valueOf(size), "next_page", to < list.size() ? String.valueOf(pg + 1) : "");
    }

    private static List<Object> media(List<Media> l) {
        List<Object> o = new ArrayList<Object>();
        for (int i = 0; i < l.size(); i++) {
            Media x = l.get(i);
            o.add(obj("media_id", String.valueOf(i + 1), "file_type_dsid", x.file_type_dsid, "media_url", x.media_url,
                    "media_snapshot", x.media_snapshot, "media_content", x.media_content));
        }
        return o;
    }

    /**
     * The media of an upload: a zip (the compose screen packs its pictures so) gives one picture per
     * entry, stored next to it; any other file is a picture, or audio by its name.
     */
    private static List<Media> uploads(Req r, String fileId, String text) throws Exception {
        List<Media> l = new ArrayList<Media>();
        Path f = BackendServer.uploaded(fileId);
        if (f != null) {
            List<String> ids = new ArrayList<String>();
            byte[] head = new byte[2];
            try (InputStream in = Files.newInputStream(f)) { in.read(head); }
            if (head[0] == 'P' && head[1] == 'K') {
                try (ZipInputStream z = new ZipInputStream(Files.newInputStream(f))) {
                    for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                        if (e.isDirectory()) continue;
                        String ext = e.getName().replaceAll("^.*?(\\.[A-Za-z0-9]{1,8})?$", "$1");
                        String id = fileId.replace('.', '_') + "_" + ids.size() + ext;
                        Files.copy(z, BackendServer.UPLOAD_DIR.resolve(id), StandardCopyOption.REPLACE_EXISTING);
                        ids.add(id);
                    }
                }
            } else ids.add(fileId);
            for (String id : ids) {
                Media x = new Media();
                x.file_type_dsid = id.matches("(?i).*\\.(amr|aac|mp3|m4a|3gp|wav)$") ? 2 : 3;
                x.media_url = x.media_snapshot = "http://" + r.host + "/files/upload/" + id;
                l.add(x);
            }
        }
        if (text != null && !text.isEmpty()) {
            Media x = new Media();
            x.file_type_dsid = 4;
            x.media_content = text;
            l.add(x);
        }
        return l;
    }

    private Note note(User me, String content, List<Media> media) {
        Note n = new Note();
        n.user_id = me.id; n.content = content; n.media = media; n.create_date = System.currentTimeMillis();
        return n;
    }

    private Map<String, Object> person(long userId, Object... more) {
        User u = state.userById(userId);
        Map<String, Object> o = obj("user_id", userId, "full_name", u == null ? "" : u.name, "gender_type", u == null ? "" : u.gender,
                "user_role", u == null ? 0 : u.role, "login_name", u == null ? "" : (u.role == State.ROLE_STUDENT ? u.login_name : u.mobile),
                "avatar_url", u == null ? "" : BackendServer.nz(u.avatar_url));
        for (int i = 0; i < more.length; i += 2) o.put((String) more[i], more[i + 1]);
        return o;
    }

    /** A homework's media for the lists: first its text (the rows read their description there), then the files. */
    private static List<Object> described(Homework h) {
        Media text = new Media();
        text.file_type_dsid = 4;
        text.media_content = h.content.replaceAll("<[^>]*>", "");
        List<Media> l = new ArrayList<Media>();
        l.add(text);
        l.addAll(h.media);
        return media(l);
    }

    private Homework homework(long id) { for (Homework h : d.homework) if (h.id == id) return h; return null; }

    private static Note answerOf(Homework h, long childId) { for (Note n : h.answers) if (n.child_id == childId) return n; return null; }

    // ---------------------------------------------------------------- children

    /** A child under the parent named by parent_mobile, whose password must match; 305 = added. */
    private Object registStudent(Req r) {
        User parent = state.userByMobile(r.param("parent_mobile"));
        if (parent == null || parent.password == null || !parent.password.equals(r.param("password"))) return fail(302, "家长账号或密码错误");
        if (!r.has("child_name")) return fail(308, "请输入孩子姓名");
        Clz clz = state.clz(num(r.param("clz_id")));
        if (clz == null || (r.has("org_id") && clz.org_id != num(r.param("org_id")))) return fail(312, "班级不存在");
        User k = new User();
        k.id = state.newId(); k.role = State.ROLE_STUDENT; k.login_name = "stu" + k.id; k.password = parent.password;
        k.name = r.param("child_name"); k.gender = "F".equals(r.param("gender_type")) ? "F" : "M";
        k.clz_id = clz.id; k.org_id = clz.org_id; k.parent_ids.add(parent.id);
        k.avatar_url = ""; k.student_no = ""; k.card_no = "";
        k.create_date = k.last_upd_date = System.currentTimeMillis();
        state.users.add(k);
        try { // the child's chat account, as BackendServer makes the others'
            XMPPConnection x = new XMPPConnection(new ConnectionConfiguration(BackendServer.XMPP_HOST, BackendServer.XMPP_PORT, BackendServer.XMPP_SERVICE));
            x.connect();
            try { new AccountManager(x).createAccount(k.login_name, k.password); } finally { x.disconnect(); }
        } catch (Exception e) {
            BackendServer.log("XMPP account " + k.login_name + " not created: " + e);
        }
        return reply(305, "添加成功", null);
    }

    /** Counts of new items per section of the education-circle tab since each date (the content and collection sections from their areas). */
    private Object infoStation(Req r) throws Exception {
        User k = child(r);
        if (k == null) return ok(obj());
        long t = since(r, "teacher_query_date"), ch = since(r, "children_query_date"), cz = since(r, "clz_query_date");
        int teacher = 0, childs = 0, homework = 0, question = 0, clz = 0;
        for (Homework h : d.homework) if (h.clz_id == k.clz_id && h.create_date > t) { teacher++; if (h.attend_type_dsid == 1) homework++; }
        for (Question q : d.questions) if (q.child_id == k.id && q.create_date > ch) { childs++; question++; }
        for (Evaluation e : d.evaluations) if (e.child_id == k.id && e.create_date > ch) childs++;
        for (Post p : d.posts) if (p.clz_id == k.clz_id && p.create_date > cz && p.user_id != r.me().id) clz++;
        int[] c = server.content.newSince(since(r, "game_query_date"), since(r, "resource_query_date"), since(r, "news_query_date"), since(r, "training_query_date"));
        return ok(obj("id", String.valueOf(k.id), "teacher_attendee_count", teacher, "childs_attendee_count", childs,
                "homework_attendee_count", homework, "question_attendee_count", question, "clz_attendee_count", clz,
                "collection_attendee_count", server.collections.newItems(r.me().id, since(r, "collectno_query_date")), "news_attendee_count", c[2], "games_attendee_count", c[0],
                "resources_attendee_count", c[1], "training_count", c[3], "training_center_count", c[4]));
    }

    private Object statusCount(Req r) {
        User k = child(r);
        if (k == null) return fail(314, "没有孩子");
        long hq = since(r, "homework_query_date"), qq = since(r, "question_query_date"), eq = since(r, "evaluation_query_date");
        int hw = 0, qs = 0, ev = 0;
        for (Homework h : d.homework) if (h.clz_id == k.clz_id && h.attend_type_dsid == 1 && h.create_date > hq) hw++;
        for (Question q : d.questions) if (q.child_id == k.id && q.create_date > qq) qs++;
        for (Evaluation e : d.evaluations) if (e.child_id == k.id && e.create_date > eq) ev++;
        return ok(obj("has_rzb", server.content.boxReceived(k.id) ? "Y" : "N", "children_homework", hw, "children_quesqion", qs, "evaluation_count", ev));
    }

    // ---------------------------------------------------------------- questions, homework, evaluations

    private Object questions(Req r) {
        User k = child(r);
        if (k == null) return fail(314, "没有孩子");
        Clz clz = state.clz(k.clz_id);
        List<Object> l = new ArrayList<Object>();
        for (int i = d.questions.size() - 1; i >= 0; i--) {
            Question q = d.questions.get(i);
            if (q.child_id != k.id) continue;
            List<Object> answers = new ArrayList<Object>();
            for (Note n : q.answers) {
                Map<String, Object> a = person(n.user_id, "media_list", media(n.media));
                a.put("role_user", a.get("user_role"));
                answers.add(a);
            }
            Homework h = homework(q.homework_id);
            l.add(obj("id", q.id, "name", q.name, "full_name", k.name, "clz_name", clz == null ? "" : clz.name, "subject_name", q.subject_name,
                    "login_name", k.login_name, "homework_id", q.homework_id, "homework_name", h == null ? "" : h.name,
                    "homework_end_date", h == null ? 0 : h.end_date, "create_date", q.create_date, "media_list", media(q.media), "answer_list", answers));
        }
        return ok(page(r, l));
    }

    private Object answerQuestion(Req r) throws Exception {
        User me = r.me();
        User k = child(r);
        Question q = null;
        for (Question x : d.questions) if (k != null && x.id == num(r.param("question_id")) && x.child_id == k.id) q = x;
        if (q == null) return fail(315, "问题不存在");
        List<Media> media = uploads(r, r.param("answer_file_id"), r.param("content"));
        if (media.isEmpty()) return fail(316, "回答不能为空");
        q.answers.add(note(me, r.param("content"), media));
        return reply(0, "回答成功", null);
    }

    /** The child's class homework, answered by the child (done) or not. */
    private Object homeworkOfChild(Req r, boolean done) {
        User k = child(r);
        if (k == null) return fail(314, "没有孩子");
        List<Object> l = new ArrayList<Object>();
        for (int i = d.homework.size() - 1; i >= 0; i--) {
            Homework h = d.homework.get(i);
            if (h.clz_id != k.clz_id || h.attend_type_dsid != 1) continue;
            Note a = answerOf(h, k.id);
            if ((a != null) != done) continue;
            Map<String, Object> o = person(h.teacher_id, "id", h.id, "name", h.name, "subject_name", h.subject_name, "create_date", h.create_date,
                    "end_date", h.end_date, "media_list", described(h), "stu_login_name", k.login_name);
            if (a != null)
                o.put("answer", obj("login_name", k.login_name, "full_name", k.name, "create_date", a.create_date, "content", a.content,
                        "teacher_has_evaluation", a.score > 0 ? "Y" : "N", "teacher_evaluation_score", a.score,
                        "teacher_evaluation_comments", a.comments, "media_list", media(a.media)));
            l.add(o);
        }
        return ok(page(r, l));
    }

    private Object homeworkById(Req r) {
        Homework h = homework(num(r.param("id")));
        if (h == null) return fail(315, "作业不存在");
        return ok(person(h.teacher_id, "id", h.id, "name", h.name, "content", h.content, "subject_name", h.subject_name,
                "type", String.valueOf(h.attend_type_dsid), "create_date", h.create_date, "end_date", h.end_date, "media_list", media(h.media)));
    }

    private Object evaluations(Req r) {
        User k = child(r);
        if (k == null) return fail(314, "没有孩子");
        List<Object> l = new ArrayList<Object>();
        for (Evaluation e : d.evaluations)
            if (e.child_id == k.id) l.add(person(e.teacher_id, "id", e.id, "theme", e.theme, "comments", e.comments, "score", e.score, "create_date", e.create_date));
        Collections.reverse(l);
        return ok(page(r, l));
    }

    /** TeacherCircleBean: the list is read only when the reply has no message. */
    private Object teacherCircle(Req r) {
        User k = child(r);
        if (k == null) return fail(314, "没有孩子");
        List<Object> l = new ArrayList<Object>();
        for (int i = d.homework.size() - 1; i >= 0; i--) {
            Homework h = d.homework.get(i);
            if (h.clz_id != k.clz_id) continue;
            l.add(person(h.teacher_id, "id", h.id, "name", h.name, "content", h.content, "create_date", h.create_date, "end_date", h.end_date,
                    "attend_type_dsid", h.attend_type_dsid, "attend_type_name", h.attend_type_dsid == 1 ? "作业" : BackendServer.nz(h.attend_type_name),
                    "is_has_answer_homework", answerOf(h, k.id) != null ? "Y" : "N", "is_has_homework_support", h.supports.isEmpty() ? "N" : "Y",
                    "media_list", media(h.media)));
        }
        return obj("code", 0, "data", page(r, l));
    }

    private Object supports(Req r) {
        Homework h = homework(num(r.param("homework_id")));
        if (h == null) return fail(315, "作业不存在");
        List<Object> l = new ArrayList<Object>();
        for (int i = 0; i < h.supports.size(); i++) {
            Note n = h.supports.get(i);
            User u = state.userById(n.user_id);
            List<Object> ms = media(n.media);
            for (Object o : ms) ((Map<String, Object>) o).put("media_id", 0);
            l.add(obj("id", i + 1, "title", u == null ? "" : u.name, "content", n.content, "create_by", n.user_id, "create_date", n.create_date,
                    "homework_id", h.id, "media_archived_list", ms));
        }
        return ok(records(l));
    }

    private Object publishSupport(Req r) throws Exception {
        Homework h = homework(num(r.param("homework_id")));
        if (h == null) return fail(315, "作业不存在");
        List<Media> media = uploads(r, r.param("file_id"), null);
        if (media.isEmpty() && !r.has("content")) return fail(316, "内容不能为空");
        h.supports.add(note(r.me(), r.param("content"), media));
        return reply(0, "发布成功", null);
    }

    private Object submitHomework(Req r) throws Exception {
        User k = child(r);
        Homework h = homework(num(r.param("homework_id")));
        if (k == null || h == null || h.clz_id != k.clz_id) return fail(315, "作业不存在");
        List<Media> media = uploads(r, r.param("file_id"), r.param("content"));
        if (media.isEmpty()) return fail(316, "内容不能为空");
        Note n = answerOf(h, k.id);
        if (n == null) h.answers.add(n = note(r.me(), null, null));
        n.child_id = k.id; n.content = r.param("content"); n.media = media; n.create_date = System.currentTimeMillis();
        return reply(0, "提交成功", null);
    }

    /** A teacher's homework list (a parent's: the children's classes', each with its teacher), or with homework_id the class's submissions of that homework. */
    private Object teacherHomework(Req r) {
        User me = r.me();
        if (r.has("homework_id")) {
            Homework h = homework(num(r.param("homework_id")));
            if (h == null) return fail(315, "作业不存在");
            List<Object> l = new ArrayList<Object>();
            for (User s : state.studentsOf(h.clz_id)) {
                Note a = answerOf(h, s.id);
                l.add(obj("user_name", s.name, "avatar_url", BackendServer.nz(s.avatar_url), "is_answer", a != null ? "Y" : "N", "create_date", a != null ? a.create_date : 0));
            }
            return ok(records(l));
        }
        List<Object> l = new ArrayList<Object>();
        for (Homework h : d.homework) {
            if (!mine(me, h) || h.attend_type_dsid != 1) continue;
            Clz clz = state.clz(h.clz_id);
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTimeInMillis(h.create_date);
            l.add(person(h.teacher_id, "id", h.id, "name", h.name, "clz_name", clz == null ? "" : clz.name, "end_date", h.end_date, "create_date", h.create_date,
                    "submit_homework_count", h.answers.size(), "homework_count", state.studentsOf(h.clz_id).size(),
                    "homework_by_year", cal.get(java.util.Calendar.YEAR), "homework_by_month", cal.get(java.util.Calendar.MONTH) + 1));
        }
        return ok(records(l));
    }

    /** A teacher's own homework, or for a parent the homework of the children's classes. */
    private boolean mine(User me, Homework h) {
        if (me == null) return false;
        if (me.role == State.ROLE_TEACHER) return h.teacher_id == me.id;
        for (User k : state.childrenOf(me)) if (k.clz_id == h.clz_id) return true;
        return false;
    }

    private Object teacherQuestions(Req r) {
        User me = r.me();
        List<Object> l = new ArrayList<Object>();
        for (Question q : d.questions) {
            Homework h = homework(q.homework_id);
            if (h == null || !mine(me, h)) continue;
            Clz clz = state.clz(h.clz_id);
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTimeInMillis(q.create_date);
            l.add(person(h.teacher_id, "id", q.id, "name", q.name, "clz_name", clz == null ? "" : clz.name, "create_date", q.create_date,
                    "question_answer_count", q.answers.size(), "question_by_year", cal.get(java.util.Calendar.YEAR),
                    "question_by_month", cal.get(java.util.Calendar.MONTH) + 1));
        }
        return ok(records(l));
    }

    private Object courses(Req r) {
        List<Object> l = new ArrayList<Object>();
        for (Course c : d.courses) if (c.clz_id == num(r.param("clz_id"))) l.add(obj("id", c.id, "name", c.name, "mediaPath", c.mediaPath));
        return ok(records(l));
    }

    // ---------------------------------------------------------------- class circle

    private Object circleInfo(Req r) {
        User me = r.me(), k = child(r);
        if (me == null || k == null) return fail(314, "没有孩子");
        long t = since(r, "query_date");
        int aboutMe = 0;
        for (Post p : d.posts) if (p.user_id == me.id) for (Note n : p.comments) if (n.user_id != me.id && n.create_date > t) aboutMe++;
        Clz clz = state.clz(k.clz_id);
        return ok(obj("clz_id", String.valueOf(k.clz_id), "about_me_count", aboutMe, "full_name", me.name, "gender_type", me.gender,
                "user_role", me.role, "avatar_url", BackendServer.nz(me.avatar_url), "clz_name", clz == null ? "" : clz.name));
    }

    /** flag 103 the class's posts, 102 the user's own, 101 the user's posts that others commented on, 0 a teacher's class. */
    private Object feed(Req r, int flag) {
        User me = r.me();
        if (me == null) return BackendServer.notLoggedIn();
        long clzId = num(r.param("clz_id"));
        User k = child(r);
        if (state.clz(clzId) == null && k != null) clzId = k.clz_id;
        List<Object> l = new ArrayList<Object>();
        for (int i = d.posts.size() - 1; i >= 0; i--) {
            Post p = d.posts.get(i);
            boolean others = false;
            for (Note n : p.comments) others |= n.user_id != me.id;
            if (flag == 102 ? p.user_id != me.id : flag == 101 ? p.user_id != me.id || !others : p.clz_id != clzId) continue;
            l.add(row(p, me));
        }
        return ok(page(r, l));
    }

    /** A post as the feeds show it to me (also the favourite's detail, CollectionsEndpoints). */
    Map<String, Object> row(Post p, User me) {
        boolean liked = false;
        List<Object> comments = new ArrayList<Object>();
        for (Note n : p.comments) {
            liked |= n.user_id == me.id && n.rate_score == 1;
            comments.add(person(n.user_id, "media_id", (int) p.id, "content", n.content, "rate_score", n.rate_score, "comment_media_list", media(n.media)));
        }
        List<Object> ms = media(p.media);
        for (Object o : ms) ((Map<String, Object>) o).put("media_id", p.id);
        return person(p.user_id, "id", (int) p.id, "media_id", (int) p.id, "content", p.content, "create_date", p.create_date, "is_good", liked ? "Y" : "N",
                "is_fav", server.collections.isFav(me.id, 3, p.id) ? "Y" : "N", "obj_type", p.obj_type, "obj_id", p.obj_id, "obj_title", p.obj_title,
                "obj_media_url", p.obj_media_url, "media_list", ms, "media_comments", comments);
    }

    /** Posts a collection item in that class's circle (CollectionsEndpoints' share to the circle). */
    void shareItem(User me, long clzId, long itemId, String title, String mediaUrl) {
        Post p = new Post();
        p.id = state.newId(); p.clz_id = clzId; p.user_id = me.id; p.create_date = System.currentTimeMillis(); p.content = "";
        p.obj_type = 9; p.obj_id = itemId; p.obj_title = title; p.obj_media_url = mediaUrl;
        d.posts.add(p);
    }

    Post post(long id) { for (Post p : d.posts) if (p.id == id) return p; return null; }

    private Object rate(Req r) {
        Post p = post(num(r.param("media_id")));
        if (p == null || r.me() == null) return fail(315, "内容不存在");
        for (Note n : p.comments) if (n.user_id == r.me().id && n.rate_score == 1) return fail(317, "已经赞过了");
        Note n = note(r.me(), null, new ArrayList<Media>());
        n.rate_score = 1;
        p.comments.add(n);
        return reply(0, "点赞成功", null);
    }

    private Object comment(Req r) throws Exception {
        Post p = post(num(r.param("media_id")));
        if (p == null || r.me() == null) return fail(315, "内容不存在");
        List<Media> media = uploads(r, r.param("file_id"), null);
        if (media.isEmpty() && !r.has("content")) return fail(316, "评论不能为空");
        p.comments.add(note(r.me(), r.param("content"), media));
        return reply(0, "评论成功", null);
    }

    private Object publishPost(Req r) throws Exception {
        User me = r.me(), k = child(r);
        if (me == null) return BackendServer.notLoggedIn();
        Clz clz = state.clz(num(r.param("clz_id")));
        if (clz == null && k != null) clz = state.clz(k.clz_id);
        if (clz == null) return fail(312, "班级不存在");
        Post p = new Post();
        p.media = uploads(r, r.param("file_id"), null);
        p.content = r.param("content");
        if (p.media.isEmpty() && !r.has("content")) return fail(316, "内容不能为空");
        p.id = state.newId(); p.clz_id = clz.id; p.user_id = me.id; p.create_date = System.currentTimeMillis();
        d.posts.add(p);
        return reply(0, "发布成功", null);
    }
}
