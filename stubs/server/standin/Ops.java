// Stand-in for the app's back end (SOAP services and plain HTTP hosts), for runs and tests here.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Helpers shared by the three operation classes: result codes, sessions, paging, projections. */
public abstract class Ops {
    public static final String OK = "88888", NO_SESSION = "-55555", NO_DATA = "-77777", FAIL = "-10003";
    static final String[] STRUCT_ROW = {"StructId", "StructName", "FirstIconUrl"};
    static final String[] MEMBER = {"InvitationCode", "MemberId", "MemberTel", "MemberEmail", "MemberPwd", "MemberName",
            "MemberGender", "MemberBirthday", "MemberAvatarPath", "MemberHeadImg", "IntegralNumber", "Province", "City",
            "Area", "Address", "MemberIdentity", "UniversityName", "Department", "Major", "HospitalName", "SectionName",
            "PostName", "RegisterSource", "MemberState", "AddTime", "SignDayCount", "MessageCount"};

    /** Operations that carry no caller session (memberId + loginCode), or must work without one. */
    static final List<String> SESSION_FREE = Arrays.asList("Ry_Vip_Member_Register", "Ry_Vip_Member_CAPTCHASend",
            "Ry_Vip_Member_Login", "Ry_Vip_Member_CheckMemberInfo", "Ry_Vip_Member_ModifyPwd", "Ry_Common_Version_Check",
            "Ry_Study_ClassMember_Audit", "Ry_Study_ClassMember_Del", "Ry_Vip_Member_Info");

    final Store st;

    Ops(Store st) {
        this.st = st;
    }

    /** Calls the operation named like the SOAP method; -55555 first if it needs the caller's current login. */
    String call(String name, Map<String, String> p) throws Exception {
        Method m = getClass().getMethod(name, Map.class);
        if (!SESSION_FREE.contains(name) && me(p) == null) {
            return bad();
        }
        try {
            return (String) m.invoke(this, p);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    static JsonObject res(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("Ry_result", code);
        o.addProperty("Ry_resultMsg", msg);
        o.add("Data", new JsonArray());
        return o;
    }

    static String out(String code, String msg) {
        return res(code, msg).toString();
    }

    static String ok(String msg) {
        return out(OK, msg);
    }

    static String fail(String msg) {
        return out(FAIL, msg);
    }

    static String bad() {
        return out(NO_SESSION, "登录已失效，请重新登录");
    }

    /** 88888 with one row in Data. */
    static String one(JsonObject row) {
        JsonObject o = res(OK, "");
        o.getAsJsonArray("Data").add(row);
        return o.toString();
    }

    /** The member whose current login is memberId + loginCode, else null (caller answers -55555). */
    JsonObject me(Map<String, String> p) {
        String id = p.get("memberId");
        if (id.isEmpty() || st.find("sessions", "MemberId", id, "LoginCode", p.get("loginCode")) == null) {
            return null;
        }
        return st.find("members", "MemberId", id);
    }

    static JsonObject pick(JsonObject row, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) {
            o.addProperty(f, Store.s(row, f));
        }
        return o;
    }

    static JsonArray picks(List<JsonObject> rows, String... fields) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) {
            a.add(pick(r, fields));
        }
        return a;
    }

    static List<JsonObject> slice(Map<String, String> p, List<JsonObject> rows) {
        int n = toInt(p.get("pageCount"), 10);
        int from = Math.max(0, (toInt(p.get("currentPage"), 1) - 1) * n);
        return rows.subList(Math.min(from, rows.size()), Math.min(from + n, rows.size()));
    }

    /** One page of rows (currentPage/pageCount), or emptyCode with an empty Data when the page is empty. */
    static String page(Map<String, String> p, List<JsonObject> rows, String emptyCode, String... fields) {
        return all(slice(p, rows), emptyCode, fields);
    }

    /** All rows (projected to fields, or as they are), or emptyCode with an empty Data. */
    static String all(List<JsonObject> sub, String emptyCode, String... fields) {
        if (sub.isEmpty()) {
            return out(emptyCode, "暂无数据");
        }
        JsonObject o = res(OK, "");
        o.add("Data", fields.length == 0 ? array(sub) : picks(sub, fields));
        return o.toString();
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) {
            a.add(r);
        }
        return a;
    }

    static List<JsonObject> newest(List<JsonObject> l, final String field) {
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Store.s(b, field).compareTo(Store.s(a, field));
            }
        });
        return l;
    }

    static List<JsonObject> first(List<JsonObject> l, int n) {
        return new ArrayList<>(l.subList(0, Math.min(n, l.size())));
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    static String or(String v, String def) {
        return v.isEmpty() ? def : v;
    }

    static boolean has(String text, String q) {
        return text.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT));
    }

    JsonObject member(String id) {
        return st.find("members", "MemberId", id);
    }

    JsonObject struct(String id) {
        return st.find("structs", "StructId", id);
    }

    String avatar(JsonObject m) {
        return or(Store.s(m, "MemberAvatarPath"), st.defaults("avatar"));
    }

    /** The member as LoginMsgEntity.DataBean (no password, every field a string). */
    JsonObject memberView(JsonObject m) {
        JsonObject o = pick(m, MEMBER);
        o.addProperty("MemberAvatarPath", avatar(m));
        for (String f : new String[]{"IntegralNumber", "SignDayCount", "MemberGender", "MemberIdentity"}) {
            o.addProperty(f, or(Store.s(m, f), "0"));
        }
        o.addProperty("RegisterSource", or(Store.s(m, "RegisterSource"), "2"));
        o.addProperty("MessageCount", String.valueOf(st.where("messages", "MemberId", Store.s(m, "MemberId"), "IsRead", "0").size()));
        return o;
    }

    /** A copy of row with the struct's display fields joined in. */
    JsonObject withStruct(JsonObject row) {
        JsonObject o = row.deepCopy();
        JsonObject s = struct(Store.s(row, "StructId"));
        for (String f : new String[]{"StructName", "FirstIconUrl", "Introduce", "PaymentInfo", "ChargeDuration", "ChargeUnit", "UpdateTime"}) {
            o.addProperty(f, Store.s(s, f));
        }
        o.addProperty("IconUrl", or(Store.s(s, "IconUrl"), Store.s(s, "FirstIconUrl")));
        return o;
    }

    List<JsonObject> withStructs(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) {
            out.add(withStruct(r));
        }
        return out;
    }
}
