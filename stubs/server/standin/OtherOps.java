// Stand-in for the app's back end (SOAP services and plain HTTP hosts), for runs and tests here.
package standin;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Operations of OtherWebService (namespace http://www.webservice.example). */
public class OtherOps extends Ops {
    static final String[] VERSION = {"VersionId", "VersionNumber", "VersionNumberName", "VersionType", "DownloadAddress",
            "VersionState", "VesionRemarks", "VersionSize", "AddTime"};
    static final String[] STRUCT_INFO = {"StructId", "StructName", "FirstIconUrl", "PluginUrl", "PluginName", "PluginSize",
            "PluginPackageName", "VersionNo", "DownloadNumber", "Introduce", "PaymentInfo", "IsHotspot", "IsRecommend",
            "StructState", "UpdateTime", "TypeId", "ChargeAmount", "PeopleStructFlag"};
    static final String[] RESOURCE_ROW = {"ResourceId", "ResourceTitle", "UpdateTime"};
    static final String[] CART = {"CartId", "MemberId", "StructId", "StructName", "UnitPrice", "BuyNumber", "TotalAmount",
            "ChargeDuration", "ChargeUnit", "CartType", "AddTime", "FirstIconUrl", "IconUrl", "Introduce", "PaymentInfo"};
    static final String[] ORDER = {"OrderId", "OrderNo", "MemberId", "ConsumeRuleId", "PaymentType", "ThirdPartyOrderNo",
            "OrderTotal", "ActualTotal", "OrderState", "Remark", "CreateTime", "PaymentTime", "FinishTime", "MemberIsDel",
            "AddTime", "CouponAmout"};
    static final String[] DETAIL = {"OrderDetailsId", "OrderId", "StructId", "StructName", "IconUrl", "Introduce",
            "UnitPrice", "BuyNumber", "TotalAmount", "AddTime", "PaymentInfo"};

    public OtherOps(Store st) {
        super(st);
    }

    // ---- messages, versions ----

    public String Ry_Common_Message_ByMemberId_List(Map<String, String> p) {
        JsonObject m = me(p);
        List<JsonObject> rows = slice(p, newest(st.where("messages", "MemberId", Store.s(m, "MemberId")), "AddTime"));
        if (rows.isEmpty()) {
            return out("-10210", "暂无消息");
        }
        JsonObject o = res(OK, "");
        for (JsonObject r : rows) {
            r.addProperty("IsRead", "1");
            JsonObject v = pick(r, "MessageId", "MemberId", "MessageType", "MessageContent", "IsRead", "AddTime");
            v.addProperty("IsReadName", "已读");
            for (String f : new String[]{"MemberTel", "MemberEmail", "MemberName"}) {
                v.addProperty(f, Store.s(m, f));
            }
            o.getAsJsonArray("Data").add(v);
        }
        return o.toString();
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = toInt(i < x.length ? x[i] : "0", 0) - toInt(i < y.length ? y[i] : "0", 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** Versions of a type, newest first. */
    List<JsonObject> versions(String type) {
        List<JsonObject> l = st.where("versions", "VersionType", type);
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return compareVersions(Store.s(b, "VersionNumber"), Store.s(a, "VersionNumber"));
            }
        });
        return l;
    }

    public String Ry_Common_Version_Check(Map<String, String> p) {
        List<JsonObject> l = versions(or(p.get("versionType"), "1"));
        if (l.isEmpty() || compareVersions(Store.s(l.get(0), "VersionNumber"), p.get("versionNumber")) <= 0) {
            return out(NO_DATA, "已是最新版本");
        }
        return one(pick(l.get(0), VERSION));
    }

    public String Ry_Common_Version_List(Map<String, String> p) {
        return page(p, versions(p.get("versionType")), NO_DATA, VERSION);
    }

    // ---- browsing ----

    String parentOf(String typeId) {
        return Store.s(st.find("types", "TypeId", typeId), "ParentTypeId");
    }

    /** Visible structs of a function type ("" = all) under a category (its own type or the parent type). */
    List<JsonObject> structs(String typeId, String functionType) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : st.where("structs", "StructState", "1")) {
            String t = Store.s(s, "TypeId");
            boolean inType = typeId.isEmpty() || (!t.isEmpty() && (t.equals(typeId) || parentOf(t).equals(typeId)));
            boolean inFunction = functionType.isEmpty() || "0".equals(functionType) || functionType.equals(Store.s(s, "FunctionType"));
            if (inType && inFunction) {
                out.add(s);
            }
        }
        return newest(out, "UpdateTime");
    }

    /** Audited resources of a struct, or of the structs under a category. */
    List<JsonObject> resources(String typeId, String structId) {
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> inType = typeId.isEmpty() ? null : structs(typeId, "");
        for (JsonObject r : st.where("resources", "AuditState", "1")) {
            String sid = Store.s(r, "StructId");
            if (inType == null ? sid.equals(structId) : inType.contains(struct(sid))) {
                out.add(r);
            }
        }
        return newest(out, "UpdateTime");
    }

    public String Ry_Total_PeopleStruct_List(Map<String, String> p) {
        String q = p.get("queryType");
        List<JsonObject> l = structs("1".equals(q) || "2".equals(q) ? "" : p.get("typeId"), p.get("functionType"));
        if ("1".equals(q) || "2".equals(q)) {
            String flag = "1".equals(q) ? "IsHotspot" : "IsRecommend";
            for (JsonObject s : new ArrayList<>(l)) {
                if (!"1".equals(Store.s(s, flag))) {
                    l.remove(s);
                }
            }
        }
        return page(p, l, "-10208", STRUCT_ROW);
    }

    public String Ry_Total_CommonBLL_List(Map<String, String> p) {
        String q = p.get("queryType"), typeId = p.get("typeId");
        JsonObject o = res(OK, "");
        if ("1".equals(q)) {
            List<JsonObject> hot = structs("", "1"), rec = structs("", "1");
            for (JsonObject s : structs("", "1")) {
                if (!"1".equals(Store.s(s, "IsHotspot"))) {
                    hot.remove(s);
                }
                if (!"1".equals(Store.s(s, "IsRecommend"))) {
                    rec.remove(s);
                }
            }
            o.add("Data", picks(st.rows("banners"), "ImgPath", "AdvertisementLink"));
            o.add("hotData", picks(first(hot, 6), STRUCT_ROW));
            o.add("recommendData", picks(first(rec, 6), STRUCT_ROW));
        } else if ("2".equals(q) || "3".equals(q)) {
            if ("2".equals(q)) {
                o.add("Data", picks(st.where("types", "ParentTypeId", typeId), "TypeId", "TypeName", "ImgName"));
                o.add("peopleStructData", picks(first(structs(typeId, "1"), 6), STRUCT_ROW));
            } else {
                o.add("Data", picks(first(structs(typeId, "1"), 6), STRUCT_ROW));
            }
            o.add("testPracticeData", picks(first(structs(typeId, "2"), 6), STRUCT_ROW));
            o.add("resourceData", picks(first(resources(typeId, ""), 6), RESOURCE_ROW));
        } else {
            return fail("未知查询类型");
        }
        return o.toString();
    }

    public String Ry_Total_ResourceCenter_List(Map<String, String> p) {
        boolean byStruct = "3".equals(p.get("queryType"));
        String id = p.get("queryId");
        List<JsonObject> l = id.isEmpty() ? new ArrayList<JsonObject>() : resources(byStruct ? "" : id, byStruct ? id : "");
        return page(p, l, "-10206", RESOURCE_ROW);
    }

    public String Ry_Total_Common_VagueQuery(Map<String, String> p) {
        String q = p.get("queryData").trim();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : st.where("resources", "AuditState", "1")) {
            JsonObject a = member(Store.s(r, "MemberId"));
            if (has(Store.s(r, "ResourceTitle"), q) || has(Store.s(a, "MemberName"), q)
                    || has(Store.s(a, "HospitalName"), q) || has(Store.s(a, "SectionName"), q)) {
                rows.add(searchRow("1", Store.s(r, "ResourceId"), Store.s(r, "ResourceTitle"), avatar(a), Store.s(r, "UpdateTime")));
            }
        }
        for (JsonObject s : structs("", "")) {
            if (has(Store.s(s, "StructName"), q)) {
                rows.add(searchRow("2", Store.s(s, "StructId"), Store.s(s, "StructName"), Store.s(s, "FirstIconUrl"), Store.s(s, "UpdateTime")));
            }
        }
        return page(p, newest(rows, "UpdateTimeQuery"), NO_DATA);
    }

    static JsonObject searchRow(String... v) {
        String[] keys = {"QueryType", "Id", "Name", "ImgPath", "UpdateTimeQuery"};
        JsonObject o = new JsonObject();
        for (int i = 0; i < keys.length; i++) {
            o.addProperty(keys[i], v[i]);
            o.addProperty(Character.toLowerCase(keys[i].charAt(0)) + keys[i].substring(1), v[i]);
        }
        return o;
    }

    // ---- struct detail ----

    /** The member's purchase of a struct that is still valid, else null. */
    JsonObject purchase(String memberId, String structId) {
        JsonObject pr = st.find("purchases", "MemberId", memberId, "StructId", structId);
        String closing = Store.s(pr, "ClosingDate");
        return pr != null && (closing.isEmpty() || closing.compareTo(Store.now()) > 0) ? pr : null;
    }

    public String Ry_Total_PeopleStruct_Info(Map<String, String> p) {
        JsonObject m = me(p);
        JsonObject s = struct(p.get("structId"));
        if (s == null) {
            return fail("结构不存在");
        }
        String memberId = Store.s(m, "MemberId"), structId = Store.s(s, "StructId");
        JsonObject pr = purchase(memberId, structId);
        JsonObject d = pick(s, STRUCT_INFO);
        d.addProperty("IconUrl", or(Store.s(s, "IconUrl"), Store.s(s, "FirstIconUrl")));
        d.addProperty("ChargeAmount", money(num(Store.s(s, "ChargeAmount"))));
        d.addProperty("TypeName", Store.s(st.find("types", "TypeId", Store.s(s, "TypeId")), "TypeName"));
        d.addProperty("CommentSum", String.valueOf(st.where("comments", "StructId", structId).size()));
        d.addProperty("ClosingDate", Store.s(pr, "ClosingDate"));
        d.addProperty("IsEnabled", pr != null || num(Store.s(s, "ChargeAmount")) <= 0 ? "1" : "0");
        d.addProperty("IsCollect", st.find("collects", "MemberId", memberId, "StructId", structId) != null ? "1" : "0");
        List<JsonObject> pics = st.where("pictures", "StructId", structId);
        Collections.sort(pics, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return toInt(Store.s(a, "pictureSort"), 0) - toInt(Store.s(b, "pictureSort"), 0);
            }
        });
        JsonObject o = res(OK, "");
        o.getAsJsonArray("Data").add(d);
        o.add("pictureData", picks(pics, "PictureId", "StructId", "PictureNameUrl", "pictureSort", "AddTime"));
        return o.toString();
    }

    public String Ry_Total_PeopleStruct_DownloadNumber(Map<String, String> p) {
        JsonObject s = struct(p.get("structId"));
        if (s == null) {
            return fail("结构不存在");
        }
        s.addProperty("DownloadNumber", String.valueOf(toInt(Store.s(s, "DownloadNumber"), 0) + 1));
        return ok("");
    }

    public String Ry_Vip_MemberLogin_Edit_StructId(Map<String, String> p) {
        if (struct(p.get("structId")) == null) {
            return fail("结构不存在");
        }
        st.find("sessions", "MemberId", p.get("memberId")).addProperty("StructId", p.get("structId"));
        return ok("");
    }

    public String Ry_Vip_MemberCollect_Add(Map<String, String> p) {
        if (struct(p.get("structId")) == null) {
            return fail("结构不存在");
        }
        if (st.find("collects", "MemberId", p.get("memberId"), "StructId", p.get("structId")) == null) {
            JsonObject c = new JsonObject();
            c.addProperty("MemberId", p.get("memberId"));
            c.addProperty("StructId", p.get("structId"));
            c.addProperty("AddTime", Store.now());
            st.add("collects", c);
        }
        return ok("已收藏");
    }

    public String Ry_Vip_MemberCollect_Del(Map<String, String> p) {
        st.removeWhere("collects", "MemberId", p.get("memberId"), "StructId", p.get("structId"));
        return ok("已取消收藏");
    }

    public String Ry_Vip_MemberCollect_List(Map<String, String> p) {
        List<JsonObject> l = withStructs(newest(st.where("collects", "MemberId", p.get("memberId")), "AddTime"));
        return page(p, l, "-10204", "Introduce", "StructId", "StructName", "FirstIconUrl", "IconUrl");
    }

    // ---- comments ----

    public String Ry_Total_StructComment_List(Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : newest(st.where("comments", "StructId", p.get("structId")), "AddTime")) {
            JsonObject v = pick(c, "CommentId", "StructId", "MemberId", "CommentStar", "CommentContent", "PointsNumber", "CommentState", "AddTime");
            JsonObject a = member(Store.s(c, "MemberId"));
            v.addProperty("AddTimeTemp", Store.s(c, "AddTime").split(" ")[0]);
            v.addProperty("MemberName", Store.s(a, "MemberName"));
            v.addProperty("MemberAvatarPath", avatar(a));
            v.addProperty("IsPoints", st.find("commentPoints", "CommentId", Store.s(c, "CommentId"), "MemberId", p.get("memberId")) != null ? "1" : "0");
            rows.add(v);
        }
        return page(p, rows, NO_DATA);
    }

    public String Ry_Total_StructComment_Add(Map<String, String> p) {
        if (struct(p.get("structId")) == null || p.get("commentContent").trim().isEmpty()) {
            return fail("评论内容为空");
        }
        JsonObject c = new JsonObject();
        c.addProperty("CommentId", Store.guid());
        c.addProperty("StructId", p.get("structId"));
        c.addProperty("MemberId", p.get("memberId"));
        c.addProperty("CommentStar", String.valueOf(Math.max(0, Math.min(5, toInt(p.get("commentStar"), 5)))));
        c.addProperty("CommentContent", p.get("commentContent").trim());
        c.addProperty("PointsNumber", "0");
        c.addProperty("CommentState", "1");
        c.addProperty("AddTime", Store.now());
        st.add("comments", c);
        return ok("评论成功");
    }

    public String Ry_Total_StructComment_Del(Map<String, String> p) {
        JsonObject c = st.find("comments", "CommentId", p.get("commentId"), "MemberId", p.get("memberId"));
        if (c == null) {
            return fail("只能删除自己的评论");
        }
        st.remove("comments", c);
        st.removeWhere("commentPoints", "CommentId", p.get("commentId"));
        return ok("删除成功");
    }

    public String Ry_Total_CommentPoints_Add(Map<String, String> p) {
        JsonObject c = st.find("comments", "CommentId", p.get("commentId"));
        if (c == null) {
            return fail("评论不存在");
        }
        if (st.find("commentPoints", "CommentId", p.get("commentId"), "MemberId", p.get("memberId")) == null) {
            JsonObject like = new JsonObject();
            like.addProperty("CommentId", p.get("commentId"));
            like.addProperty("MemberId", p.get("memberId"));
            st.add("commentPoints", like);
            c.addProperty("PointsNumber", String.valueOf(toInt(Store.s(c, "PointsNumber"), 0) + 1));
        }
        return ok("点赞成功");
    }

    // ---- uploads, resources ----

    /** Stores base64 image bytes under down.example/{dir}/ and returns the file name, or null if empty. */
    String storeImage(String base64, String dir) {
        byte[] b = Base64.getDecoder().decode(base64.replaceAll("\\s", ""));
        if (b.length == 0) {
            return null;
        }
        String name = Store.guid() + (b.length > 1 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 ? ".jpg" : ".png");
        st.files.put("down.example/" + dir + "/" + name, b);
        return name;
    }

    public String Ry_Vip_Member_EidtAvatar(Map<String, String> p) {
        JsonObject m = me(p);
        String name = storeImage(p.get("newHeadImgBytes"), "avatar");
        if (name == null) {
            return fail("图片为空");
        }
        st.files.remove("down.example/avatar/" + p.get("OldHeadImgName"));
        m.addProperty("MemberHeadImg", name);
        m.addProperty("MemberAvatarPath", "http://down.example/avatar/" + name);
        JsonObject o = res(OK, "修改成功");
        o.addProperty("MemberAvatarPath", Store.s(m, "MemberAvatarPath"));
        return o.toString();
    }

    public String Ry_Total_ResourceCenter_UploadImg(Map<String, String> p) {
        String name = storeImage(p.get("imgBytes"), "upload");
        return name == null ? fail("图片为空") : ok("http://down.example/upload/" + name);
    }

    public String Ry_Total_ResourceCenter_Add(Map<String, String> p) {
        if (struct(p.get("structId")) == null || p.get("resourceTitle").trim().isEmpty()) {
            return fail("标题为空或结构不存在");
        }
        JsonObject r = new JsonObject();
        r.addProperty("ResourceId", Store.guid());
        r.addProperty("StructId", p.get("structId"));
        r.addProperty("ReleaseType", p.get("releaseType"));
        r.addProperty("MemberId", p.get("memberId"));
        r.addProperty("ResourceTitle", p.get("resourceTitle").trim());
        r.addProperty("ResourceContent", p.get("resourceContent"));
        r.addProperty("AuditState", "1");
        r.addProperty("Auditor", "");
        r.addProperty("AuditTime", Store.now());
        r.addProperty("Resourcetate", "1");
        r.addProperty("UpdateTime", Store.now());
        st.add("resources", r);
        return ok("提交成功");
    }

    public String Ry_Total_ResourceCenter_Info(Map<String, String> p) {
        JsonObject r = st.find("resources", "ResourceId", p.get("resourceId"));
        if (r == null) {
            return fail("资源不存在");
        }
        JsonObject v = pick(r, "ResourceId", "StructId", "ReleaseType", "MemberId", "ResourceTitle", "ResourceContent",
                "AuditState", "Auditor", "AuditTime", "Resourcetate", "UpdateTime");
        v.addProperty("MemberName", Store.s(member(Store.s(r, "MemberId")), "MemberName"));
        return one(v);
    }

    public String Ry_Total_ResourceCenter_Del(Map<String, String> p) {
        JsonObject r = st.find("resources", "ResourceId", p.get("resourceId"), "MemberId", p.get("memberId"));
        if (r == null) {
            return fail("只能删除自己发布的资源");
        }
        st.remove("resources", r);
        return ok("删除成功");
    }

    // ---- cart, orders, payment ----

    List<JsonObject> myCarts(Map<String, String> p) {
        List<JsonObject> l = new ArrayList<>();
        List<String> ids = Arrays.asList(p.get("cartIds").split(","));
        for (JsonObject c : st.where("carts", "MemberId", p.get("memberId"))) {
            if (ids.contains(Store.s(c, "CartId"))) {
                l.add(c);
            }
        }
        return l;
    }

    static void setQuantity(JsonObject cart, double price, int n) {
        cart.addProperty("UnitPrice", money(price));
        cart.addProperty("BuyNumber", String.valueOf(n));
        cart.addProperty("TotalAmount", money(price * n));
    }

    public String Ry_Store_OrderCart_List(Map<String, String> p) {
        List<JsonObject> l = withStructs(newest(st.where("carts", "MemberId", p.get("memberId"), "CartType", p.get("cartType")), "AddTime"));
        return all(l, NO_DATA, CART);
    }

    public String Ry_Store_OrderCart_ListById(Map<String, String> p) {
        List<JsonObject> l = withStructs(myCarts(p));
        return all(l, NO_DATA, CART);
    }

    public String Ry_Store_OrderCart_Add(Map<String, String> p) {
        JsonObject s = struct(p.get("structId"));
        String type = p.get("cartType");
        if (s == null || !("1".equals(type) || "2".equals(type))) {
            return fail("参数错误");
        }
        int n = Math.max(1, toInt(p.get("buyNumber"), 1));
        JsonObject c = "1".equals(type) ? st.find("carts", "MemberId", p.get("memberId"), "StructId", p.get("structId"), "CartType", "1") : null;
        if (c != null) {
            n += toInt(Store.s(c, "BuyNumber"), 0);
        } else {
            c = new JsonObject();
            c.addProperty("CartId", Store.guid());
            c.addProperty("MemberId", p.get("memberId"));
            c.addProperty("StructId", p.get("structId"));
            c.addProperty("CartType", type);
            c.addProperty("AddTime", Store.now());
            st.add("carts", c);
        }
        setQuantity(c, num(Store.s(s, "ChargeAmount")), n);
        JsonObject o = res(OK, "添加成功");
        o.addProperty("CartId", Store.s(c, "CartId"));
        return o.toString();
    }

    public String Ry_Store_OrderCart_Edit(Map<String, String> p) {
        JsonObject c = st.find("carts", "CartId", p.get("cartId"), "MemberId", p.get("memberId"));
        int n = toInt(p.get("buyNumber"), 0);
        if (c == null || n < 1 || n > 9999) {
            return fail("编辑失败");
        }
        setQuantity(c, num(Store.s(struct(Store.s(c, "StructId")), "ChargeAmount")), n);
        return ok("修改成功");
    }

    public String Ry_Store_OrderCart_Del(Map<String, String> p) {
        for (JsonObject c : myCarts(p)) {
            st.remove("carts", c);
        }
        return ok("删除成功");
    }

    JsonObject rule(double amount) {
        JsonObject best = null;
        for (JsonObject r : st.rows("consumeRules")) {
            if (num(Store.s(r, "Threshold")) <= amount && (best == null || num(Store.s(r, "CouponAmount")) > num(Store.s(best, "CouponAmount")))) {
                best = r;
            }
        }
        return best;
    }

    public String Ry_Vip_MemberConsumeRule_Info(Map<String, String> p) {
        JsonObject r = rule(num(p.get("amout")));
        return r == null ? out(NO_DATA, "无可用优惠") : one(pick(r, "ConsumeRuleId", "CouponAmount"));
    }

    public String Ry_Store_Order_Add(Map<String, String> p) {
        List<JsonObject> carts = myCarts(p);
        if (carts.isEmpty()) {
            return fail("购物车为空");
        }
        double total = 0;
        for (JsonObject c : carts) {
            total += num(Store.s(c, "TotalAmount"));
        }
        JsonObject r = st.find("consumeRules", "ConsumeRuleId", p.get("consumeRuleId"));
        double coupon = r != null && num(Store.s(r, "Threshold")) <= total ? num(Store.s(r, "CouponAmount")) : 0;
        String now = Store.now();
        JsonObject o = new JsonObject();
        o.addProperty("OrderId", Store.guid());
        o.addProperty("OrderNo", now.replaceAll("\\D", "") + st.nextSerial());
        o.addProperty("MemberId", p.get("memberId"));
        o.addProperty("ConsumeRuleId", r == null ? "" : Store.s(r, "ConsumeRuleId"));
        o.addProperty("OrderTotal", money(total));
        o.addProperty("ActualTotal", money(Math.max(0, total - coupon)));
        o.addProperty("CouponAmout", money(Math.min(coupon, total)));
        o.addProperty("OrderState", "1");
        o.addProperty("Remark", p.get("remark"));
        o.addProperty("CreateTime", now);
        o.addProperty("MemberIsDel", "0");
        o.addProperty("AddTime", now);
        st.add("orders", o);
        for (JsonObject c : carts) {
            JsonObject d = pick(c, "StructId", "UnitPrice", "BuyNumber", "TotalAmount");
            d.addProperty("OrderDetailsId", Store.guid());
            d.addProperty("OrderId", Store.s(o, "OrderId"));
            d.addProperty("AddTime", now);
            st.add("orderDetails", d);
            st.remove("carts", c);
        }
        JsonObject res = res(OK, "下单成功");
        res.addProperty("OrderNo", Store.s(o, "OrderNo"));
        return res.toString();
    }

    JsonObject myOrder(Map<String, String> p, String field, String value) {
        JsonObject o = st.find("orders", field, value, "MemberId", p.get("memberId"));
        return o == null || "1".equals(Store.s(o, "MemberIsDel")) ? null : o;
    }

    JsonObject orderView(JsonObject o, String detailsKey) {
        JsonObject v = pick(o, ORDER);
        String type = Store.s(o, "PaymentType"), state = Store.s(o, "OrderState");
        v.addProperty("PaymentTypeName", "1".equals(type) ? "微信支付" : "2".equals(type) ? "支付宝" : "");
        v.addProperty("OrderStateName", "1".equals(state) ? "待付款" : "2".equals(state) ? "已完成" : "已取消");
        v.add(detailsKey, picks(withStructs(st.where("orderDetails", "OrderId", Store.s(o, "OrderId"))), DETAIL));
        return v;
    }

    public String Ry_Store_Order_List(Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : newest(st.where("orders", "MemberId", p.get("memberId"), "OrderState", p.get("orderState"), "MemberIsDel", "0"), "CreateTime")) {
            rows.add(orderView(o, "orderGoodsDt"));
        }
        return page(p, rows, NO_DATA);
    }

    public String Ry_Store_Order_Info(Map<String, String> p) {
        JsonObject o = myOrder(p, "OrderId", p.get("orderId"));
        return o == null ? fail("订单不存在") : one(orderView(o, "orderDetailsDt"));
    }

    public String Ry_Store_Order_Cancel(Map<String, String> p) {
        JsonObject o = myOrder(p, "OrderId", p.get("orderId"));
        if (o == null || !"1".equals(Store.s(o, "OrderState"))) {
            return fail("只能取消待付款的订单");
        }
        o.addProperty("OrderState", "3");
        return ok("已取消");
    }

    public String Ry_Store_Order_Del(Map<String, String> p) {
        JsonObject o = myOrder(p, "OrderId", p.get("orderId"));
        if (o == null || "1".equals(Store.s(o, "OrderState"))) {
            return fail("订单不存在或尚未完成");
        }
        o.addProperty("MemberIsDel", "1");
        return ok("删除成功");
    }

    /** A pending order of the member, for the pay calls. */
    JsonObject pending(Map<String, String> p) {
        JsonObject o = myOrder(p, "OrderNo", p.get("orderNo"));
        return o != null && "1".equals(Store.s(o, "OrderState")) ? o : null;
    }

    public String Ry_Store_Order_Alipay(Map<String, String> p) throws Exception {
        JsonObject o = pending(p);
        if (o == null) {
            return fail("订单不存在或已支付");
        }
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", Store.s(o, "OrderNo"));
        biz.addProperty("total_amount", Store.s(o, "ActualTotal"));
        biz.addProperty("subject", p.get("subject"));
        biz.addProperty("body", p.get("body"));
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        String pay = "app_id=standin&biz_content=" + URLEncoder.encode(biz.toString(), "UTF-8")
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + URLEncoder.encode(Store.now(), "UTF-8")
                + "&version=1.0&sign=unsigned";
        JsonObject res = res(OK, pay);
        res.addProperty("orderNo", Store.s(o, "OrderNo"));
        return res.toString();
    }

    /** WeChat app-pay fields for a pending order (not signed by any merchant), or null. */
    JsonObject wxPrepay(String orderNo) throws Exception {
        JsonObject o = st.find("orders", "OrderNo", orderNo, "OrderState", "1");
        if (o == null) {
            return null;
        }
        String[][] kv = {{"noncestr", md5(orderNo + System.nanoTime()).substring(0, 16)}, {"package", "Sign=WXPay"},
                {"partnerid", "standin"}, {"prepayid", "wx" + orderNo}, {"timestamp", String.valueOf(System.currentTimeMillis() / 1000)}};
        JsonObject d = new JsonObject();
        StringBuilder signed = new StringBuilder();
        for (String[] e : kv) {
            d.addProperty(e[0], e[1]);
            d.addProperty(Character.toUpperCase(e[0].charAt(0)) + e[0].substring(1), e[1]);
            signed.append(signed.length() == 0 ? "" : "&").append(e[0]).append('=').append(e[1]);
        }
        d.addProperty("sign", md5(signed.toString()).toUpperCase());
        d.addProperty("Sign", Store.s(d, "sign"));
        d.addProperty("out_trade_no", orderNo);
        d.addProperty("total_fee", String.valueOf(Math.round(num(Store.s(o, "ActualTotal")) * 100)));
        return d;
    }

    static String md5(String s) throws Exception {
        byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, h));
    }

    public String Ry_Store_Order_TenPay(Map<String, String> p) throws Exception {
        JsonObject o = pending(p);
        return o == null ? fail("订单不存在或已支付") : one(wxPrepay(Store.s(o, "OrderNo")));
    }

    public String Ry_Store_Order_ConfirmPay(Map<String, String> p) throws Exception {
        JsonObject o = myOrder(p, "OrderNo", p.get("orderNo"));
        if (o != null && "2".equals(Store.s(o, "OrderState"))) {
            return ok("已支付");
        }
        if (o == null || !"1".equals(Store.s(o, "OrderState"))) {
            return fail("订单不存在或已取消");
        }
        String now = Store.now();
        o.addProperty("OrderState", "2");
        o.addProperty("PaymentType", p.get("paymentType"));
        o.addProperty("ThirdPartyOrderNo", p.get("thirdPartyOrderNo"));
        o.addProperty("PaymentTime", now);
        o.addProperty("FinishTime", now);
        for (JsonObject d : st.where("orderDetails", "OrderId", Store.s(o, "OrderId"))) {
            grant(p.get("memberId"), struct(Store.s(d, "StructId")), toInt(Store.s(d, "BuyNumber"), 1));
        }
        return ok("支付成功");
    }

    /** Adds BuyNumber x ChargeDuration ChargeUnit to the member's right to the struct ("" closing date = no end). */
    void grant(String memberId, JsonObject s, int n) throws Exception {
        String structId = Store.s(s, "StructId");
        JsonObject pr = st.find("purchases", "MemberId", memberId, "StructId", structId);
        if (pr == null) {
            pr = new JsonObject();
            pr.addProperty("MemberId", memberId);
            pr.addProperty("StructId", structId);
            pr.addProperty("ClosingDate", Store.now());
            st.add("purchases", pr);
        } else if (Store.s(pr, "ClosingDate").isEmpty()) {
            return;
        }
        pr.addProperty("AddTime", Store.now());
        int duration = toInt(Store.s(s, "ChargeDuration"), 0) * n;
        if (duration <= 0) {
            pr.addProperty("ClosingDate", "");
            return;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String closing = Store.s(pr, "ClosingDate");
        Calendar c = Calendar.getInstance();
        c.setTime(f.parse(closing.compareTo(Store.now()) > 0 ? closing : Store.now()));
        String unit = Store.s(s, "ChargeUnit");
        c.add(unit.contains("年") ? Calendar.YEAR : unit.contains("月") ? Calendar.MONTH : Calendar.DAY_OF_MONTH, duration);
        pr.addProperty("ClosingDate", f.format(c.getTime()));
    }

    public String Ry_Total_PeopleStruct_MemberBuy(Map<String, String> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject pr : newest(st.where("purchases", "MemberId", p.get("memberId")), "AddTime")) {
            if (purchase(p.get("memberId"), Store.s(pr, "StructId")) != null) {
                l.add(pr);
            }
        }
        return page(p, withStructs(l), NO_DATA, STRUCT_ROW);
    }
}
