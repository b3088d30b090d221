// Stand-in for the app's back end (SOAP services and plain HTTP hosts), for runs and tests here.
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Operations of StudyWebService (namespace http://soap-namespace.example). */
public class StudyOps extends Ops {
    static final String[] CLASS = {"ClassId", "ClassName", "ClassRemark", "MemberId", "IsAudit", "MaxNumber", "ClassCode",
            "ClassImg", "AddTime", "MemberName", "MemberCount", "MemberAuditCount"};
    private final Random random = new Random();

    public StudyOps(Store st) {
        super(st);
    }

    static String res(String code, String msg, String classCode) {
        JsonObject o = res(code, msg);
        o.addProperty("ClassCode", classCode);
        return o.toString();
    }

    JsonObject classView(JsonObject c) {
        String code = Store.s(c, "ClassCode");
        JsonObject v = pick(c, CLASS);
        v.addProperty("ClassImg", or(Store.s(c, "ClassImg"), st.defaults("classImg")));
        v.addProperty("MemberName", Store.s(member(Store.s(c, "MemberId")), "MemberName"));
        v.addProperty("MemberCount", String.valueOf(st.where("classMembers", "ClassCode", code, "IsAudit", "1").size()));
        v.addProperty("MemberAuditCount", String.valueOf(st.where("classMembers", "ClassCode", code, "IsAudit", "0").size()));
        return v;
    }

    List<JsonObject> classViews(List<JsonObject> classes) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : newest(classes, "AddTime")) {
            l.add(classView(c));
        }
        return l;
    }

    JsonObject join(String classCode, String memberId, String remark, String isAudit) {
        JsonObject cm = st.find("classMembers", "ClassCode", classCode, "MemberId", memberId);
        if (cm == null) {
            cm = st.add("classMembers", new JsonObject());
            cm.addProperty("ClassCode", classCode);
            cm.addProperty("MemberId", memberId);
        }
        cm.addProperty("MemberRemark", remark);
        cm.addProperty("IsAudit", isAudit);
        cm.addProperty("AddTime", Store.now());
        return cm;
    }

    public String Ry_Study_Class_Add(Map<String, String> p) {
        if (p.get("className").trim().isEmpty()) {
            return fail("班级名称不能为空");
        }
        String code;
        do {
            code = String.valueOf(100000 + random.nextInt(900000));
        } while (st.find("classes", "ClassCode", code) != null);
        JsonObject c = new JsonObject();
        c.addProperty("ClassId", Store.guid());
        c.addProperty("ClassName", p.get("className").trim());
        c.addProperty("ClassRemark", p.get("classRemark"));
        c.addProperty("MemberId", p.get("memberId"));
        c.addProperty("IsAudit", "1".equals(p.get("isAudit")) ? "1" : "0");
        c.addProperty("MaxNumber", "100");
        c.addProperty("ClassCode", code);
        c.addProperty("ClassImg", st.defaults("classImg"));
        c.addProperty("AddTime", Store.now());
        st.add("classes", c);
        join(code, p.get("memberId"), "", "1");
        return res(OK, "创建成功", code);
    }

    public String Ry_Study_Class_Info(Map<String, String> p) {
        JsonObject c = st.find("classes", "ClassId", p.get("classId"));
        return c == null ? fail("班级不存在") : one(classView(c));
    }

    public String Ry_Study_Class_Edit(Map<String, String> p) {
        JsonObject c = st.find("classes", "ClassId", p.get("classId"), "MemberId", p.get("memberId"));
        if (c == null) {
            return fail("只有班级创建者可以修改班级");
        }
        if (p.get("className").trim().isEmpty()) {
            return fail("班级名称不能为空");
        }
        c.addProperty("ClassName", p.get("className").trim());
        c.addProperty("ClassRemark", p.get("classRemark"));
        c.addProperty("IsAudit", "1".equals(p.get("isAudit")) ? "1" : "0");
        return ok("修改成功");
    }

    public String Ry_Study_Class_Del(Map<String, String> p) {
        JsonObject c = st.find("classes", "ClassId", p.get("classId"), "MemberId", p.get("memberId"));
        if (c == null) {
            return fail("只有班级创建者可以删除班级");
        }
        String code = Store.s(c, "ClassCode");
        st.remove("classes", c);
        st.removeWhere("classMembers", "ClassCode", code);
        st.removeWhere("notices", "ClassCode", code);
        return ok("删除成功");
    }

    public String Ry_Study_Class_ByMemberId_List(Map<String, String> p) {
        return page(p, classViews(st.where("classes", "MemberId", p.get("memberId"))), NO_DATA);
    }

    public String Ry_Study_ClassMember_ClassList(Map<String, String> p) {
        List<JsonObject> classes = new ArrayList<>();
        for (JsonObject cm : st.where("classMembers", "MemberId", p.get("memberId"), "IsAudit", "1")) {
            JsonObject c = st.find("classes", "ClassCode", Store.s(cm, "ClassCode"));
            if (c != null) {
                classes.add(c);
            }
        }
        return page(p, classViews(classes), NO_DATA);
    }

    public String Ry_Study_ClassMember_Add(Map<String, String> p) {
        String code = p.get("classCode").trim();
        JsonObject c = st.find("classes", "ClassCode", code);
        if (c == null) {
            return res(FAIL, "班级不存在，请检查班级口令", code);
        }
        JsonObject cm = st.find("classMembers", "ClassCode", code, "MemberId", p.get("memberId"));
        if (cm != null && "1".equals(Store.s(cm, "IsAudit"))) {
            return res("-10004", "您已加入该班级", code);
        }
        if (cm != null && "0".equals(Store.s(cm, "IsAudit"))) {
            return res("-10005", "您已提交申请，请等待审核", code);
        }
        if (st.where("classMembers", "ClassCode", code, "IsAudit", "1").size() >= toInt(Store.s(c, "MaxNumber"), 100)) {
            return res("-10006", "班级人数已满", code);
        }
        boolean free = "0".equals(Store.s(c, "IsAudit"));
        join(code, p.get("memberId"), p.get("remark"), free ? "1" : "0");
        return res(OK, free ? "加入成功" : "申请已提交，请等待审核", code);
    }

    public String Ry_Study_ClassMember_Audit(Map<String, String> p) {
        JsonObject cm = st.find("classMembers", "ClassCode", p.get("classCode"), "MemberId", p.get("memberId"), "IsAudit", "0");
        String state = p.get("isAudit");
        if (cm == null || !("1".equals(state) || "2".equals(state))) {
            return fail("申请不存在");
        }
        cm.addProperty("IsAudit", state);
        return ok("审核成功");
    }

    public String Ry_Study_ClassMember_Del(Map<String, String> p) {
        JsonObject c = st.find("classes", "ClassCode", p.get("classCode"));
        JsonObject cm = st.find("classMembers", "ClassCode", p.get("classCode"), "MemberId", p.get("memberId"));
        if (c == null || cm == null) {
            return fail("成员不存在");
        }
        if (Store.s(c, "MemberId").equals(p.get("memberId"))) {
            return fail("管理员不能退出自己的班级");
        }
        st.remove("classMembers", cm);
        return ok("操作成功");
    }

    public String Ry_Study_ClassMember_MemberList(Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject cm : newest(st.where("classMembers", "ClassCode", p.get("classCode"), "IsAudit", p.get("isAudit")), "AddTime")) {
            JsonObject m = member(Store.s(cm, "MemberId"));
            JsonObject v = pick(cm, "MemberId", "MemberRemark");
            v.addProperty("ClassClode", Store.s(cm, "ClassCode"));
            v.addProperty("MemberName", Store.s(m, "MemberName"));
            v.addProperty("MemberAvatarPath", avatar(m));
            rows.add(v);
        }
        return page(p, rows, NO_DATA);
    }

    public String Ry_Study_ClassNotice_Add(Map<String, String> p) {
        String code = p.get("classCode");
        if (st.find("classes", "ClassCode", code, "MemberId", p.get("memberId")) == null) {
            return res(FAIL, "只有班级创建者可以发布公告", code);
        }
        if (p.get("noticeTitle").trim().isEmpty()) {
            return res(FAIL, "公告标题不能为空", code);
        }
        JsonObject n = new JsonObject();
        n.addProperty("ClassNoticeId", Store.guid());
        n.addProperty("ClassCode", code);
        n.addProperty("MemberId", p.get("memberId"));
        n.addProperty("NoticeTitle", p.get("noticeTitle").trim());
        n.addProperty("NoticeContent", p.get("noticeContent"));
        n.addProperty("AddTime", Store.now());
        st.add("notices", n);
        return res(OK, "发布成功", code);
    }

    public String Ry_Study_ClassNotice_MemberList(Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : newest(st.rows("notices"), "AddTime")) {
            String code = Store.s(n, "ClassCode");
            boolean mine = "1".equals(p.get("memberType")) ? Store.s(n, "MemberId").equals(p.get("memberId"))
                    : st.find("classMembers", "ClassCode", code, "MemberId", p.get("memberId"), "IsAudit", "1") != null;
            JsonObject c = st.find("classes", "ClassCode", code);
            if (mine && c != null) {
                JsonObject v = pick(n, "ClassNoticeId", "ClassCode", "MemberId", "NoticeTitle", "NoticeContent", "AddTime");
                v.addProperty("ClassName", Store.s(c, "ClassName"));
                v.addProperty("ClassImg", or(Store.s(c, "ClassImg"), st.defaults("classImg")));
                rows.add(v);
            }
        }
        return page(p, rows, NO_DATA);
    }

    public String Ry_Study_ClassNotice_Del(Map<String, String> p) {
        JsonObject n = st.find("notices", "ClassNoticeId", p.get("classNoticeId"), "MemberId", p.get("memberId"));
        if (n == null) {
            return fail("只能删除自己发布的公告");
        }
        st.remove("notices", n);
        return ok("删除成功");
    }

    public String Ry_Vip_Member_Info(Map<String, String> p) {
        if (p.get("loginCode").isEmpty() || st.find("sessions", "LoginCode", p.get("loginCode")) == null) {
            return bad();
        }
        JsonObject m = member(p.get("memberId"));
        if (m == null) {
            return out("-10000", "用户不存在");
        }
        return one(memberView(m));
    }
}
