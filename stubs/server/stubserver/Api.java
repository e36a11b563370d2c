/*
 * Stand-in for the app's backend (see StubServer.java): the jobs behind each path that the app
 * requests (its NormalManager and the page bridge), with the trainers, trainees, courses, body
 * records, certificates, messages and uploads kept in memory. Data that no trainer enters comes
 * from seed.json.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Api {
    private static final int PAGE_SIZE = 10;

    /** A business error: answered as status "0" with this message. */
    private static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    private final String mBase;
    private final JSONObject mSeed;
    private final Random mRandom = new Random();
    private int mSeq = 100;

    private final Map<String, JSONObject> mUsers = new HashMap<String, JSONObject>();
    private final Map<String, String> mPasswords = new HashMap<String, String>();
    /** "mobile:<mobile>" or "<type>:<third-party id>" → uid */
    private final Map<String, String> mLogins = new HashMap<String, String>();
    /** session_code → uid */
    private final Map<String, String> mSessions = new HashMap<String, String>();
    /** mobile → the last code sent to it */
    private final Map<String, String> mSms = new HashMap<String, String>();
    /** push device_id → uid ("" when unbound) */
    private final Map<String, String> mPush = new HashMap<String, String>();
    private final Map<String, byte[]> mUploads = new HashMap<String, byte[]>();
    private final List<JSONObject> mFeedback = new ArrayList<JSONObject>();
    // records of a trainer carry "owner" = its uid
    private final Map<String, JSONObject> mTrainees = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> mCourses = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> mBodyFiles = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> mCerts = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> mMsgs = new LinkedHashMap<String, JSONObject>();

    // the call being answered (calls are serialized by StubServer)
    private Map<String, String> mP;
    private String mUid;

    Api(String base, JSONObject seed) {
        mBase = base;
        mSeed = seed;
    }

    String smsCode(String mobile) {
        return mSms.get(mobile);
    }

    /** The uid a push device_id is bound to ("" when unbound), or "none" when it never was. */
    String pushUid(String deviceId) {
        return mPush.containsKey(deviceId) ? mPush.get(deviceId) : "none";
    }

    /** The last feedback text that trainer sent, or null when none. */
    String feedback(String uid) {
        for (int i = mFeedback.size() - 1; i >= 0; i--) {
            if (mFeedback.get(i).optString("uid").equals(uid)) {
                return mFeedback.get(i).optString("content");
            }
        }
        return null;
    }

    byte[] upload(String name) {
        return mUploads.get(name);
    }

    JSONObject call(String path, Map<String, String> params, Map<String, byte[]> files) {
        mP = params;
        String uid = p("uid");
        mUid = !uid.isEmpty() && uid.equals(mSessions.get(p("session_code"))) ? uid : null;
        try {
            try {
                return route(path, files);
            } catch (Fail e) {
                return obj("code", "400", "status", "0", "message", e.getMessage());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject route(String path, Map<String, byte[]> files) throws JSONException {
        JSONObject config = mSeed.getJSONObject("config");
        switch (path) {
            case "common/init":
                if (p("device_id").isEmpty()) {
                    return ok("", copy(config));
                }
                mPush.put(p("device_id"), mUid == null ? "" : mUid);
                return ok(mUid == null ? "已解除绑定" : "绑定成功", null);
            case "common/qr":
                return ok("", qr());
            case "common/uploadImage":
                return upload(files);
            case "common/feedback":
                mFeedback.add(obj("uid", mUid == null ? "" : mUid, "content", need("content", "请填写反馈内容")));
                return ok("感谢您的反馈", null);
            case "common/getArticleDetail":
                return article(p("article_id"));
            case "passport/getMobileCode": {
                String mobile = need("mobile", "请输入手机号");
                String code = String.format("%06d", mRandom.nextInt(1000000));
                mSms.put(mobile, code);
                System.out.println("SMS " + mobile + " " + code);
                return ok("验证码已发送", null);
            }
            case "passport/register": {
                String mobile = need("mobile", "请输入手机号");
                checkCode(mobile);
                if (need("password", "请输入密码").length() < 6) {
                    throw new Fail("密码至少6位");
                }
                if (mLogins.containsKey("mobile:" + mobile)) {
                    throw new Fail("该手机号已注册");
                }
                String uid = newUser(mobile);
                mPasswords.put(uid, p("password"));
                return signIn(uid, "注册成功");
            }
            case "passport/login": {
                String mobile = need("account", "请输入手机号");
                String pwd = need("password", "请输入密码");
                String uid = mLogins.get("mobile:" + mobile);
                boolean byCode = pwd.equals(mSms.get(mobile));
                if (uid == null && byCode) {
                    uid = newUser(mobile); // the SMS login signs a new mobile up
                }
                if (uid == null) {
                    throw new Fail("该手机号未注册");
                }
                if (!byCode && !pwd.equals(mPasswords.get(uid))) {
                    throw new Fail("密码错误");
                }
                return signIn(uid, "登录成功");
            }
            case "":
                return account();
            case "mine/userinfo":
                return ok("", copy(mUsers.get(me())));
            case "mine/updateUserinfo": {
                JSONObject u = mUsers.get(me());
                for (String k : new String[]{"nickname", "city", "id_card", "real_name", "sex", "birth", "join_time"}) {
                    if (!p(k).isEmpty()) {
                        u.put(k, k.equals("sex") ? toInt(p(k)) : k.equals("birth") || k.equals("join_time") ? ymd(p(k)) : p(k));
                    }
                }
                return ok("保存成功", null);
            }
            case "mine/updateAvatar": {
                JSONObject u = mUsers.get(me());
                String avatar = need("avatar", "请上传头像");
                u.put("avatar", avatar);
                return ok(avatar, null); // the app keeps the message as the avatar URL
            }
            case "mine/invite": {
                me();
                JSONObject share = config.getJSONObject("share");
                return ok("", obj("share", share, "image", share.optString("image")));
            }
            case "mine/certificateList":
                return ok("", page(reversed(all(mCerts, null, null))));
            case "mine/setCertificate": {
                String uid = me();
                String id = p("ce_id");
                JSONObject cert = id.isEmpty() ? null : mine(mCerts, id, "证书");
                need("name", "请填写证书名称");
                need("image", "请上传证书图片");
                if (cert == null) {
                    id = next();
                    cert = obj("cert_id", id, "owner", uid, "url", mBase + "page/cert/" + id);
                    mCerts.put(id, cert);
                }
                cert.put("name", p("name")).put("image", p("image"));
                return ok("证书已保存", null);
            }
            case "student/list": {
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject t : reversed(all(mTrainees, null, null))) {
                    list.add(trainee(t));
                }
                return ok("", page(list));
            }
            case "student/detail":
                return ok("", trainee(mine(mTrainees, p("student_id"), "学员")));
            case "student/set":
                return saveTrainee();
            case "course/setCourse":
                return saveCourse();
            case "course/list":
            case "course/studentCourseList": {
                List<JSONObject> list = new ArrayList<JSONObject>();
                boolean oneDay = path.equals("course/list");
                if (mUid != null || !oneDay) { // the home calendar asks logged out too
                    String date = oneDay ? day(p("time")) : null;
                    for (JSONObject c : sorted(all(mCourses, p("student_id").isEmpty() ? null : "student_id", p("student_id")), "at", !oneDay)) {
                        if (!oneDay || c.optString("date").equals(date)) {
                            list.add(course(c));
                        }
                    }
                }
                return ok("", page(list));
            }
            case "course/courseNum": {
                TreeMap<String, Integer> days = new TreeMap<String, Integer>();
                String month = p("month").replaceAll("\\D", "");
                if (mUid != null && month.length() == 6) {
                    for (JSONObject c : all(mCourses, null, null)) {
                        String date = c.optString("date");
                        if (date.startsWith(month.substring(0, 4) + "-" + month.substring(4))) {
                            days.put(date, days.containsKey(date) ? days.get(date) + 1 : 1);
                        }
                    }
                }
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (Map.Entry<String, Integer> e : days.entrySet()) {
                    list.add(obj("day", e.getKey(), "num", e.getValue()));
                }
                return ok("", page(list));
            }
            case "course/detail":
                return ok("", course(mine(mCourses, p("course_id"), "课程")));
            case "course/updateStatus": {
                JSONObject c = mine(mCourses, p("course_id"), "课程");
                // 0 scheduled → 3 in class → 1 finished
                int from = "031".indexOf(c.optString("course_status"));
                int to = p("status").length() == 1 ? "031".indexOf(p("status")) : -1;
                if (to <= from) {
                    throw new Fail("课程状态不能这样变更");
                }
                c.put("course_status", toInt(p("status")));
                return ok("3".equals(p("status")) ? "开始上课" : "课程结束", obj("status", toInt(p("status"))));
            }
            case "course/courseRemind":
                return remind();
            case "comment/courseComment": {
                JSONObject c = mine(mCourses, p("course_id"), "课程");
                if (p("tags").isEmpty() && p("desc").isEmpty()) {
                    throw new Fail("请选择标签或填写评价");
                }
                c.put("comment", obj("tags", p("tags"), "desc", p("desc")));
                return ok("评价成功", null);
            }
            case "bodyfiles/set":
                return saveBodyFile();
            case "bodyfiles/list":
                return ok("", page(sorted(all(mBodyFiles, p("student_id").isEmpty() ? null : "student_id", p("student_id")), "date", true)));
            case "bodyfiles/bodyTrend":
                return trend();
            case "message/myMsg":
                return ok("", page(reversed(all(mMsgs, null, null))));
            case "message/sysMsg":
                return ok("", page(items(mSeed.getJSONArray("system_messages"))));
            case "action/typeList":
                return ok("", page(categories(mSeed.getJSONArray("categories"))));
            case "equipment/list":
                return ok("", page(categories(mSeed.getJSONArray("equipment"))));
            case "action/list": {
                String cat = p("category_id");
                String q = p("q");
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject m : items(mSeed.getJSONArray("movements"))) {
                    if ((cat.isEmpty() || inCategory(m, cat))
                            && (q.isEmpty() || m.optString("name").contains(q) || m.optString("desc").contains(q))) {
                        list.add(obj("action_id", m.optString("action_id"), "name", m.optString("name"),
                                "cover_image", m.optString("cover_image"), "desc", m.optString("desc"),
                                "category_id", m.optString("category_id")));
                    }
                }
                return ok("", page(list));
            }
            case "action/detail": {
                JSONObject m = find(mSeed.getJSONArray("movements"), "action_id", p("action_id"));
                if (m == null) {
                    throw new Fail("动作不存在");
                }
                return ok("", copy(m));
            }
            case "dietplan/list":
                return ok("", page(items(mSeed.getJSONArray("diet_plans"))));
            default:
                throw new Fail("未知接口：" + path);
        }
    }

    /** The empty path: told apart by the parameter names. */
    private JSONObject account() throws JSONException {
        if (!p("token").isEmpty()) { // third-party login
            String key = need("type", "登录方式有误") + ":" + (p("uid").isEmpty() ? need("openid", "授权信息有误") : p("uid"));
            String uid = mLogins.get(key);
            if (uid == null) {
                uid = newUser("");
                mLogins.put(key, uid);
            }
            return signIn(uid, "登录成功");
        }
        if (!p("oldpwd").isEmpty()) { // change of password
            String uid = me();
            if (!p("oldpwd").equals(mPasswords.get(uid))) {
                throw new Fail("原密码错误");
            }
            if (need("newpwd", "请输入新密码").length() < 6) {
                throw new Fail("密码至少6位");
            }
            mPasswords.put(uid, p("newpwd"));
            return ok("密码修改成功", null);
        }
        if (!p("verificaCode").isEmpty()) { // reset of the password by the code
            String mobile = need("mobile", "请输入手机号");
            checkCode(mobile);
            String uid = mLogins.get("mobile:" + mobile);
            if (uid == null) {
                throw new Fail("该手机号未注册");
            }
            if (p("password").length() < 6) {
                throw new Fail("密码至少6位");
            }
            mPasswords.put(uid, p("password"));
            return ok("密码已重置", null);
        }
        throw new Fail("未知接口");
    }

    private JSONObject saveTrainee() throws JSONException {
        String uid = me();
        String id = p("student_id");
        JSONObject t = id.isEmpty() ? null : mine(mTrainees, id, "学员");
        if (t == null) {
            need("name", "请填写学员姓名");
        }
        for (String k : new String[]{"birth", "validity_time"}) {
            if (!p(k).isEmpty()) {
                mP.put(k, ymd(p(k)));
            }
        }
        if (t == null) {
            id = next();
            t = obj("student_id", id, "owner", uid);
            mTrainees.put(id, t);
        }
        for (String k : new String[]{"name", "headpic", "sex", "birth", "mobile", "target", "course_total", "validity_time", "tags", "remark"}) {
            if (!p(k).isEmpty()) {
                t.put(k, p(k));
            }
        }
        return ok(p("student_id").isEmpty() ? "学员已添加" : "学员信息已保存", null);
    }

    private JSONObject trainee(JSONObject t) throws JSONException {
        String id = t.optString("student_id");
        int done = 0;
        int alert = 0;
        String last = "";
        for (JSONObject c : all(mCourses, "student_id", id)) {
            if (c.optInt("course_status") == 1) {
                done++;
                last = c.optString("date").compareTo(last) > 0 ? c.optString("date") : last;
            } else if (upcoming(c)) {
                alert = 1;
            }
        }
        String total = t.optString("course_total");
        String age = "";
        if (!t.optString("birth").isEmpty()) {
            age = "" + Period.between(date(t.optString("birth")), LocalDate.now()).getYears();
        }
        JSONArray tags = new JSONArray();
        JSONObject config = mSeed.getJSONObject("config").getJSONObject("student_config");
        for (String tag : t.optString("tags").split(",")) {
            JSONObject known = find(config.getJSONArray("student_tags"), "tag_id", tag);
            if (known != null) {
                tags.put(known);
            }
        }
        JSONArray targets = new JSONArray();
        for (String name : t.optString("target").split(",")) {
            JSONObject known = find(config.getJSONArray("student_target"), "name", name);
            if (!name.isEmpty()) {
                targets.put(known != null ? known : obj("target_id", name, "name", name));
            }
        }
        return obj("student_id", id, "name", t.optString("name"), "sex", toInt(t.optString("sex")),
                "headpic", t.optString("headpic"), "headpic_short", t.optString("headpic"),
                "birth", t.optString("birth"), "age", age, "mobile", t.optString("mobile"),
                "total_class", total, "already_class", "" + done,
                "remain_class", total.isEmpty() ? "" : "" + (toInt(total) - done),
                "validity_date", t.optString("validity_time"), "last_class_day", last, "need_alert", alert,
                "remark", t.optString("remark"), "tags", tags, "student_target", targets);
    }

    private JSONObject saveCourse() throws JSONException {
        String uid = me();
        String id = p("course_id");
        JSONObject c = id.isEmpty() ? null : mine(mCourses, id, "课程");
        if (c != null && c.optInt("course_status") != 0) {
            throw new Fail("课程已开始，不能修改");
        }
        // an edit keeps each field that the request leaves out, as student/set does; not the
        // remark, which the app leaves out when the trainer has cleared it
        for (String k : new String[]{"student_id", "date", "time", "target", "actions"}) {
            if (c != null && p(k).isEmpty()) {
                mP.put(k, k.equals("actions") ? c.optJSONArray("actionlist").toString() : c.optString(k));
            }
        }
        mine(mTrainees, need("student_id", "请选择学员"), "学员");
        String date = day(need("date", "请选择日期"));
        if (!need("time", "请选择时间").matches("\\d{1,2}:\\d{2}-\\d{1,2}:\\d{2}")) {
            throw new Fail("时间格式不对");
        }
        if (p("target").isEmpty() && p("remark").isEmpty()) {
            throw new Fail("请填写课程目标");
        }
        JSONArray actions;
        try {
            actions = new JSONArray(need("actions", "请添加训练动作"));
        } catch (JSONException e) {
            throw new Fail("训练动作有误");
        }
        if (c == null) {
            id = next();
            c = obj("course_id", id, "owner", uid, "course_status", 0);
            mCourses.put(id, c);
        }
        c.put("student_id", p("student_id")).put("date", date).put("time", p("time")).put("at", date + " " + p("time"))
                .put("target", p("target")).put("remark", p("remark")).put("actionlist", actions);
        return ok(p("course_id").isEmpty() ? "课程已添加" : "课程已保存", null);
    }

    private JSONObject course(JSONObject c) throws JSONException {
        JSONObject t = mTrainees.get(c.optString("student_id"));
        String name = t == null ? "" : t.optString("name");
        int num = 1;
        for (JSONObject o : all(mCourses, "student_id", c.optString("student_id"))) {
            num += o.optString("at").compareTo(c.optString("at")) < 0 ? 1 : 0;
        }
        StringBuilder desc = new StringBuilder();
        JSONArray stages = c.optJSONArray("actionlist");
        for (int i = 0; stages != null && i < stages.length(); i++) {
            JSONArray items = stages.optJSONObject(i) == null ? null : stages.optJSONObject(i).optJSONArray("items");
            for (int j = 0; items != null && j < items.length(); j++) {
                desc.append(desc.length() > 0 ? "、" : "").append(items.optJSONObject(j) == null ? "" : items.optJSONObject(j).optString("name"));
            }
        }
        JSONObject comment = c.optJSONObject("comment");
        return obj("course_id", c.optString("course_id"), "student_id", c.optString("student_id"),
                "student_name", name, "name", name, "course_num", "" + num, "date", c.optString("at"),
                "time", c.optString("time"), "target", c.optString("target"), "remark", c.optString("remark"),
                "desc", desc.toString(), "actionlist", stages, "course_status", c.optInt("course_status"),
                "can_comment", comment == null ? 1 : 0,
                "evaluatedesc", comment == null ? "" : (comment.optString("tags") + " " + comment.optString("desc")).trim());
    }

    /** Leaves a course reminder for the trainee's next scheduled course among the trainer's messages. */
    private JSONObject remind() throws JSONException {
        JSONObject t = mine(mTrainees, p("student_id"), "学员");
        JSONObject next = null;
        for (JSONObject c : sorted(all(mCourses, "student_id", t.optString("student_id")), "at", false)) {
            if (next == null && upcoming(c)) {
                next = c;
            }
        }
        if (next == null) {
            throw new Fail("该学员没有待上的课程");
        }
        String id = "r" + next();
        mMsgs.put(id, obj("msg_id", id, "owner", me(), "title", "课程提醒",
                "content", "已提醒学员" + t.optString("name") + "上课：" + next.optString("at"),
                "create_time", System.currentTimeMillis() / 1000));
        return ok("已提醒学员" + t.optString("name"), null);
    }

    /** A scheduled course whose start ("at": day and start time) is now or later. */
    private static boolean upcoming(JSONObject c) {
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        return c.optInt("course_status") == 0 && c.optString("at").compareTo(now) >= 0;
    }

    private JSONObject saveBodyFile() throws JSONException {
        String uid = me();
        mine(mTrainees, need("student_id", "请选择学员"), "学员");
        String date = day(need("date", "请选择日期"));
        JSONArray data;
        try {
            data = new JSONArray(need("basic_data", "请填写身体数据"));
        } catch (JSONException e) {
            throw new Fail("身体数据有误");
        }
        for (int i = 0; i < data.length(); i++) {
            if (data.getJSONObject(i).optString("value").trim().isEmpty()) {
                throw new Fail("请填写" + data.getJSONObject(i).optString("name"));
            }
        }
        String id = p("bodyfile_id");
        if (!id.isEmpty()) {
            mine(mBodyFiles, id, "身体档案");
        } else {
            id = next();
        }
        mBodyFiles.put(id, obj("bodyfile_id", id, "owner", uid, "student_id", p("student_id"), "date", date, "basic_data", data));
        return ok("保存成功", null);
    }

    /** The values of one body-data type within the date range "from-to" (dates "yyyy.MM.dd"), oldest first. */
    private JSONObject trend() throws JSONException {
        Matcher m = Pattern.compile("(\\d{4}\\D\\d{1,2}\\D\\d{1,2})\\D+(\\d{4}\\D\\d{1,2}\\D\\d{1,2})").matcher(p("date"));
        String from = m.find() ? day(m.group(1)) : "";
        String to = from.isEmpty() ? "9999" : day(m.group(2));
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject b : sorted(all(mBodyFiles, "student_id", p("student_id")), "date", false)) {
            JSONArray data = b.getJSONArray("basic_data");
            String date = b.optString("date");
            for (int i = 0; i < data.length(); i++) {
                JSONObject v = data.getJSONObject(i);
                if (v.optString("type").equals(p("type")) && date.compareTo(from) >= 0 && date.compareTo(to) <= 0
                        && !Double.isNaN(v.optDouble("value"))) {
                    list.add(obj("date", date, "value", v.optDouble("value")));
                }
            }
        }
        return ok("", page(list));
    }

    private JSONObject upload(Map<String, byte[]> files) throws JSONException {
        if (files.isEmpty()) {
            throw new Fail("请选择图片");
        }
        JSONObject data = new JSONObject();
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            String[] part = f.getKey().split("\\|", 2);
            Matcher ext = Pattern.compile("\\.(\\w{1,5})$").matcher(part[1]);
            String name = "u" + next() + (ext.find() ? "." + ext.group(1).toLowerCase() : ".jpg");
            mUploads.put(name, f.getValue());
            data.put(part[0], mBase + "upload/" + name);
        }
        return ok("上传成功", data);
    }

    /** The navigation JSON (PublicFunction.getIntent) for a link that a page opened. */
    private JSONObject qr() throws JSONException {
        String q = p("q");
        try {
            if (q.matches("(?i)https?%3A.*")) { // the app encodes it once before the form does
                q = java.net.URLDecoder.decode(q, "UTF-8");
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        if (!q.matches("(?i)https?://.*")) {
            throw new Fail("无法识别的链接");
        }
        Matcher m = Pattern.compile("/(article|movement)/(\\w+)").matcher(q);
        if (q.startsWith(mBase) && m.find() && find(mSeed.getJSONArray(m.group(1).equals("article") ? "articles" : "movements"),
                m.group(1).equals("article") ? "article_id" : "action_id", m.group(2)) != null) {
            return obj("type", m.group(1), "id", m.group(2));
        }
        return obj("type", "url", "url", q);
    }

    /** An article by id, or a message by msg_id (which opens its article, or shows its text). */
    private JSONObject article(String id) throws JSONException {
        JSONObject msg = find(mSeed.getJSONArray("system_messages"), "msg_id", id);
        if (mMsgs.containsKey(id) && mMsgs.get(id).optString("owner").equals(mUid)) {
            msg = mMsgs.get(id);
        }
        if (msg != null && msg.has("article_id")) {
            id = msg.optString("article_id");
        }
        JSONObject a = find(mSeed.getJSONArray("articles"), "article_id", id);
        if (a != null) {
            String url = mBase + "liaocheng/article/" + id;
            return ok("", obj("article_id", id, "title", a.optString("title"), "url", url, "share_info",
                    obj("title", a.optString("title"), "desc", a.optString("desc"), "url", url, "image", a.optString("image"))));
        }
        if (msg == null) {
            throw new Fail("文章不存在");
        }
        return ok("", obj("title", msg.optString("title"), "content", html(msg.optString("title"), "<p>" + esc(msg.optString("content")) + "</p>")));
    }

    /** The HTML pages that rows open; null when there is none. */
    String page(String path) {
        try {
            Matcher m = Pattern.compile("liaocheng/(article|movement)/(\\w+)|page/cert/(\\w+)|page/(\\w+)").matcher(path);
            if (!m.matches()) {
                return null;
            }
            if ("article".equals(m.group(1))) {
                JSONObject a = find(mSeed.getJSONArray("articles"), "article_id", m.group(2));
                return a == null ? null : html(a.optString("title"), a.optString("content"));
            }
            if (m.group(1) != null) {
                JSONObject a = find(mSeed.getJSONArray("movements"), "action_id", m.group(2));
                return a == null ? null : html(a.optString("name"), "<img src=\"" + a.optString("cover_image") + "\"><p>"
                        + a.optString("desc") + "</p><p>" + a.optString("effect") + "</p>");
            }
            if (m.group(3) != null) {
                JSONObject c = mCerts.get(m.group(3));
                return c == null ? null : html(esc(c.optString("name")), "<img src=\"" + esc(c.optString("image")) + "\">");
            }
            String body = mSeed.getJSONObject("pages").optString(m.group(4), null);
            return body == null ? null : html("", body);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body>" + (title.isEmpty() ? "" : "<h3>" + title + "</h3>") + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    // ---- trainers and sessions

    private String newUser(String mobile) throws JSONException {
        String uid = next();
        mUsers.put(uid, obj("uid", uid, "mobile", mobile, "nickname", "教练" + (mobile.length() > 4 ? mobile.substring(mobile.length() - 4) : uid),
                "sex", 1, "desc", "", "birth", "", "avatar", "", "real_name", "", "id_card", "", "join_time", "", "city", ""));
        if (!mobile.isEmpty()) {
            mLogins.put("mobile:" + mobile, uid);
        }
        return uid;
    }

    private JSONObject signIn(String uid, String msg) throws JSONException {
        String code = UUID.randomUUID().toString().replace("-", "");
        mSessions.put(code, uid);
        return ok(msg, copy(mUsers.get(uid)).put("session_code", code));
    }

    private void checkCode(String mobile) {
        if (p("verificaCode").isEmpty() || !p("verificaCode").equals(mSms.get(mobile))) {
            throw new Fail("验证码错误");
        }
    }

    /** The signed-in trainer's uid. */
    private String me() {
        if (mUid == null) {
            throw new Fail("请先登录");
        }
        return mUid;
    }

    /** The trainer's own record of that id. */
    private JSONObject mine(Map<String, JSONObject> store, String id, String what) {
        JSONObject o = store.get(id);
        if (o == null || !o.optString("owner").equals(me())) {
            throw new Fail(what + "不存在");
        }
        return o;
    }

    /** The trainer's own records, oldest first; only those whose key has that value when key is given. */
    private List<JSONObject> all(Map<String, JSONObject> store, String key, String value) {
        String uid = me();
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject o : store.values()) {
            if (o.optString("owner").equals(uid) && (key == null || o.optString(key).equals(value))) {
                list.add(o);
            }
        }
        return list;
    }

    // ---- small helpers

    private String p(String key) {
        String v = mP.get(key);
        return v == null || v.trim().equals("null") ? "" : v.trim();
    }

    private String need(String key, String msg) {
        if (p(key).isEmpty()) {
            throw new Fail(msg);
        }
        return p(key);
    }

    private String next() {
        return String.valueOf(++mSeq);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s.trim().replaceAll("\\D+", "-"), DateTimeFormatter.ofPattern("u-M-d"));
        } catch (RuntimeException e) {
            throw new Fail("日期格式不对：" + s);
        }
    }

    /** "yyyy-MM-dd" */
    private static String day(String s) {
        return date(s).toString();
    }

    /** "yyyy-M-d", as the app's date pickers write */
    private static String ymd(String s) {
        LocalDate d = date(s);
        return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
    }

    private JSONObject page(List<JSONObject> all) throws JSONException {
        int total = all.size();
        int page = Math.max(1, toInt(p("page")));
        int size = p("page").isEmpty() ? Math.max(1, total) : PAGE_SIZE; // no page asked: all in one
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(total, page * size); i++) {
            list.put(all.get(i));
        }
        return obj("list", list, "total", total, "totalPage", (total + size - 1) / size);
    }

    private List<JSONObject> categories(JSONArray seed) throws JSONException {
        List<JSONObject> list = items(seed);
        JSONArray movements = mSeed.getJSONArray("movements");
        for (JSONObject c : list) {
            int num = 0;
            for (int i = 0; i < movements.length(); i++) {
                num += inCategory(movements.getJSONObject(i), c.optString("category_id")) ? 1 : 0;
            }
            c.put("num", "" + num);
        }
        return list;
    }

    /** A seed movement is listed under its body-part category and under its equipment. */
    private static boolean inCategory(JSONObject movement, String id) {
        return id.equals(movement.optString("category_id")) || id.equals(movement.optString("equipment_id"));
    }

    private static List<JSONObject> items(JSONArray a) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) {
            list.add(copy(a.getJSONObject(i)));
        }
        return list;
    }

    private static JSONObject find(JSONArray a, String key, String value) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).optString(key).equals(value)) {
                return a.getJSONObject(i);
            }
        }
        return null;
    }

    private static List<JSONObject> reversed(List<JSONObject> list) {
        Collections.reverse(list);
        return list;
    }

    private static List<JSONObject> sorted(Collection<JSONObject> items, final String key, final boolean newestFirst) {
        List<JSONObject> list = new ArrayList<JSONObject>(items);
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int r = a.optString(key).compareTo(b.optString(key));
                return newestFirst ? -r : r;
            }
        });
        return list;
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject ok(String msg, JSONObject data) throws JSONException {
        JSONObject o = obj("code", "200", "status", "1", "message", msg);
        return data == null ? o : o.put("data", data);
    }
}
