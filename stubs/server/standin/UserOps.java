// Stand-in for the app's back end (SOAP services and plain HTTP hosts), for runs and tests here.
package standin;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;

/** Operations of UserInfoWebService (namespace http://ns.example). */
public class UserOps extends Ops {
    private static final String[] PROFILE = {"memberName", "memberGender", "memberBirthday", "province", "city", "area",
            "address", "universityName", "department", "major", "hospitalName", "sectionName", "postName"};
    private final Random random = new Random();

    public UserOps(Store st) {
        super(st);
    }

    static boolean isEmail(String account) {
        return account.contains("@");
    }

    public String Ry_Vip_Member_Register(Map<String, String> p) {
        String account = p.get("accountName").trim();
        if (account.isEmpty() || p.get("memberPwd").isEmpty()) {
            return fail("账号或密码为空");
        }
        if (st.member(account) != null) {
            return fail("此账号已注册");
        }
        JsonObject m = new JsonObject();
        m.addProperty("MemberId", Store.guid());
        m.addProperty(isEmail(account) ? "MemberEmail" : "MemberTel", account);
        m.addProperty("Password", p.get("memberPwd"));
        m.addProperty("MemberName", isEmail(account) ? account.substring(0, account.indexOf('@'))
                : account.length() > 7 ? account.substring(0, 3) + "****" + account.substring(7) : account);
        m.addProperty("MemberAvatarPath", st.defaults("avatar"));
        m.addProperty("MemberHeadImg", "default.png");
        m.addProperty("MemberIdentity", "0");
        m.addProperty("RegisterSource", or(p.get("registerSource"), "2"));
        m.addProperty("MemberState", "1");
        m.addProperty("InvitationCode", inviteCode());
        m.addProperty("AddTime", Store.now());
        st.add("members", m);
        return ok("注册成功");
    }

    private String inviteCode() {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        String code;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                b.append(abc.charAt(random.nextInt(abc.length())));
            }
            code = b.toString();
        } while (st.find("members", "InvitationCode", code) != null);
        return code;
    }

    public String Ry_Vip_Member_CAPTCHASend(Map<String, String> p) {
        String account = p.get("accountName").trim();
        if (account.isEmpty()) {
            return fail("账号为空");
        }
        st.captchas.put(account, p.get("content"));
        return ok("发送成功");
    }

    public String Ry_Vip_Member_Login(Map<String, String> p) {
        JsonObject m = st.member(p.get("accountName").trim());
        if (m == null) {
            return out("-10000", "账号尚未注册");
        }
        if (!"1".equals(Store.s(m, "MemberState"))) {
            return out("-10001", "此账号暂被禁用");
        }
        if (!Store.s(m, "Password").equals(p.get("memberPwd"))) {
            return out("-10002", "密码不正确");
        }
        if (p.get("loginCode").isEmpty()) {
            return fail("登录码为空");
        }
        String id = Store.s(m, "MemberId");
        st.removeWhere("sessions", "MemberId", id);
        JsonObject s = new JsonObject();
        s.addProperty("MemberId", id);
        s.addProperty("LoginCode", p.get("loginCode"));
        s.addProperty("MobilePhoneCode", p.get("mobilePhoneCode"));
        s.addProperty("StructId", "");
        s.addProperty("AddTime", Store.now());
        st.add("sessions", s);
        return one(memberView(m));
    }

    public String Ry_Vip_Member_CheckMemberInfo(Map<String, String> p) {
        JsonObject m = st.member(p.get("accountName").trim());
        if (m == null) {
            return out("-10000", "账号尚未注册");
        }
        if (!"1".equals(Store.s(m, "MemberState"))) {
            return out("-10001", "此账号暂被封禁");
        }
        if (!p.get("memberPwd").isEmpty() && !Store.s(m, "Password").equals(p.get("memberPwd"))) {
            return out("-10002", "密码不正确");
        }
        return ok("账号已注册");
    }

    public String Ry_Vip_Member_ModifyPwd(Map<String, String> p) {
        JsonObject m = st.member(p.get("accountName").trim());
        if (m == null) {
            return out("-10000", "账号尚未注册");
        }
        if (p.get("memberPwd").isEmpty()) {
            return fail("密码为空");
        }
        m.addProperty("Password", p.get("memberPwd"));
        return ok("密码已修改");
    }

    public String Ry_Common_Feedback_Add(Map<String, String> p) {
        JsonObject m = me(p);
        JsonObject f = new JsonObject();
        f.addProperty("FeedbackId", Store.guid());
        f.addProperty("AccountName", p.get("accountName"));
        f.addProperty("FeedbackType", p.get("feedbackType"));
        f.addProperty("FeedbackContent", p.get("feedbackContent"));
        f.addProperty("MemberId", Store.s(m, "MemberId"));
        f.addProperty("AddTime", Store.now());
        st.add("feedback", f);
        return ok("提交成功");
    }

    public String Ry_Vip_Member_Info_Edit(Map<String, String> p) {
        JsonObject m = me(p);
        String[][] accounts = {{"memberTel", "MemberTel"}, {"memberEmail", "MemberEmail"}};
        for (String[] a : accounts) {
            JsonObject other = st.find("members", a[1], p.get(a[0]));
            if (!p.get(a[0]).isEmpty() && other != null && other != m) {
                return fail("账号已被其他用户使用");
            }
        }
        for (String[] a : accounts) {
            if (!p.get(a[0]).isEmpty()) {
                m.addProperty(a[1], p.get(a[0]));
            }
        }
        for (String f : PROFILE) {
            m.addProperty(Character.toUpperCase(f.charAt(0)) + f.substring(1), p.get(f));
        }
        if (!p.get("memberIdentity").isEmpty()) {
            m.addProperty("MemberIdentity", p.get("memberIdentity"));
        }
        return ok("修改成功");
    }

    public String Ry_Vip_MemberLogin_Del(Map<String, String> p) {
        st.removeWhere("sessions", "MemberId", p.get("memberId"));
        return ok("已退出");
    }

    public String Ry_Vip_Member_Bind(Map<String, String> p) {
        JsonObject m = me(p);
        String account = p.get("accountName").trim();
        String field = "1".equals(p.get("type")) ? "MemberTel" : "2".equals(p.get("type")) ? "MemberEmail" : null;
        if (field == null || account.isEmpty()) {
            return fail("参数错误");
        }
        JsonObject other = st.member(account);
        if (other != null && other != m) {
            return fail("此账号已被绑定");
        }
        m.addProperty(field, account);
        return ok("绑定成功");
    }

    public String Ry_Vip_MemberIntegral_Add(Map<String, String> p) {
        JsonObject m = me(p);
        String today = Store.now().substring(0, 10);
        if (today.equals(Store.s(m, "LastSignDate"))) {
            return out("-10000", "今日已签到");
        }
        int points = toInt(p.get("integral"), 1);
        m.addProperty("IntegralNumber", String.valueOf(toInt(Store.s(m, "IntegralNumber"), 0) + points));
        m.addProperty("SignDayCount", String.valueOf(toInt(Store.s(m, "SignDayCount"), 0) + 1));
        m.addProperty("LastSignDate", today);
        JsonObject log = new JsonObject();
        log.addProperty("MemberId", Store.s(m, "MemberId"));
        log.addProperty("IntegralType", p.get("integralType"));
        log.addProperty("IntegralRegulation", p.get("integralRegulation"));
        log.addProperty("Integral", String.valueOf(points));
        log.addProperty("AddTime", Store.now());
        st.add("integrals", log);
        return ok("签到成功，积分+" + points);
    }
}
