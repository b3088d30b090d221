/*
 * Wraps fourteen SOAP 1.1 operations of a remote study service, each exposed as a public method
 * that takes string arguments and returns the server's reply as a string. Every method follows the
 * same path. It builds a request object named after the operation and adds a rykjKey value
 * computed from the key field and one chosen argument, then the arguments themselves. It wraps the
 * request in a .NET-style envelope, posts it over HTTP to SERVER_URL, and cuts the result value
 * out of the response's text form. The instance holds only constant fields, so calls share no
 * mutable state and may come in any order. Each call blocks the calling thread while the request
 * runs, and a reply that cannot be read or parsed comes back as the literal string "error".
 */
package com.zenbelix.vesal.vesal.webservice;

import android.util.Log;

import com.zenbelix.vesal.vesal.utils.CryptUtil;
import com.zenbelix.vesal.vesal.utils.L;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class StudyWebService {
    /**
     * Endpoint that every method posts to; all fourteen operations share it, so changing it moves
     * the whole service at once.
     */
    public final String SERVER_URL = "http://study-service.example"; // 服务器地址
    /**
     * Used twice per call: as the namespace of the request element and as the prefix of the
     * SOAPAction, which each method builds as NAMESPACE + "/" + operation name.
     */
    public final String NAMESPACE = "http://soap-namespace.example";// 命名空间
    /**
     * Template handed to CryptUtil.cryptUtil together with one argument of each call to produce
     * the rykjKey property, so changing it changes the key of every request.
     */
    private final String key = "YOUR_CRYPT_KEY";// 加密模板
    /**
     * Operation names. Each one is both the request element name and the suffix of the SOAPAction,
     * so the text must match the server's operation name exactly, including case and underscores.
     */
    private final String Ry_Study_ClassMember_Add = "Ry_Study_ClassMember_Add";
    private final String Ry_Study_ClassMember_Audit = "Ry_Study_ClassMember_Audit";
    private final String Ry_Study_ClassMember_ClassList = "Ry_Study_ClassMember_ClassList";
    private final String Ry_Study_ClassMember_Del = "Ry_Study_ClassMember_Del";
    private final String Ry_Study_ClassMember_MemberList = "Ry_Study_ClassMember_MemberList";
    private final String Ry_Study_Class_Info = "Ry_Study_Class_Info";
    private final String Ry_Study_Class_Add = "Ry_Study_Class_Add";
    private final String Ry_Study_Class_ByMemberId_List = "Ry_Study_Class_ByMemberId_List";
    private final String Ry_Study_Class_Del = "Ry_Study_Class_Del";
    private final String Ry_Study_Class_Edit = "Ry_Study_Class_Edit";
    private final String Ry_Study_ClassNotice_Add = "Ry_Study_ClassNotice_Add";
    private final String Ry_Study_ClassNotice_MemberList = "Ry_Study_ClassNotice_MemberList";
    private final String Ry_Study_ClassNotice_Del = "Ry_Study_ClassNotice_Del";
    private final String Ry_Vip_Member_Info = "Ry_Vip_Member_Info";

    /*
    *创建班级
    * */
    public String Ry_Study_Class_Add(String className, String classRemark, String isAudit, String memberId, String loginCode) {
        // Starts empty, but every path either overwrites it with the parsed reply or returns
        // "error" instead, so the empty initial value itself is not what callers see.
        String result = "";
        try {
            SoapObject soapObject = new SoapObject(NAMESPACE, Ry_Study_Class_Add);
            // The key is derived from the key template and className only; the other arguments do
            // not feed it.
            soapObject.addProperty("rykjKey", CryptUtil.cryptUtil(key, className));// 第一步，添加了传入参数和属性
            soapObject.addProperty("className", className);

            soapObject.addProperty("classRemark", classRemark);
            soapObject.addProperty("isAudit", isAudit);
            soapObject.addProperty("memberId", memberId);
            soapObject.addProperty("loginCode", loginCode);
            // Writes the derived key and every argument except loginCode to logcat at error level
            // under the tag "tag".
            Log.e("tag", "Ry_Study_Class_Add: " + CryptUtil.cryptUtil(key, className) + "|" + className + "|" + classRemark + "|" + isAudit + "|" + memberId);
            // SOAP 1.1 envelope; assigning bodyOut makes the request object built above the body
            // that is serialized.
            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapSerializationEnvelope.bodyOut = soapObject;
            // Switches ksoap2 to the encoding it uses for .NET-style services; the same flag is
            // set in every method of this class.
            soapSerializationEnvelope.dotNet = true;
            MarshalBase64 marshal = new MarshalBase64();
            // Registers a base64 marshaller on this envelope for byte-array values; every property
            // added in this class is a String.
            marshal.register(soapSerializationEnvelope);// 序列化
            // The second argument is the transport timeout in milliseconds, so 6000 lets a stalled
            // connection fail after about six seconds.
            HttpTransportSE ht = new HttpTransportSE(SERVER_URL, 6000);
            // Keeps the raw request and response text on this transport object, which is dropped
            // when the method returns.
            ht.debug = true;
            try {
                // A failure here is only printed and execution continues. If bodyIn is then null
                // or holds a fault rather than a SoapObject, the cast or toString below throws and
                // the outer catch returns "error".
                ht.call(NAMESPACE + "/" + Ry_Study_Class_Add, soapSerializationEnvelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject res = (SoapObject) soapSerializationEnvelope.bodyIn;
            String aa = res.toString();
            // SoapObject.toString renders as name{property=value; }. For a reply text R{V=abc; },
            // the start is just past the first '=' and the end drops the trailing "; }", giving
            // abc. With several properties, everything from the first value up to the last three
            // characters is kept.
            result = aa.substring(aa.indexOf("=") + 1, aa.length() - 3);
        } catch (Exception e) {
            // Any exception from building the request, casting the body or cutting the substring
            // ends up here; it is logged through L and the caller gets "error" instead of an
            // exception.
            L.d("system", "webservice error" + e);
            try {
                return "error";
            } catch (Exception e1) {
                L.d("system", "webservice error" + e1);
            }
        }
        return result;
    }

    /*
    *班级详情
    * */
    public String Ry_Study_Class_Info(String classId, String memberId, String loginCode) {
//        classId 班级ID
//        memberId 用户ID
//        loginCode 用户登录码
        String result = "";
        try {
            SoapObject soapObject = new SoapObject(NAMESPACE, Ry_Study_Class_Info);
            // This operation's key is derived from classId.
            soapObject.addProperty("rykjKey", CryptUtil.cryptUtil(key, classId));// 第一步，添加了传入参数和属性
            soapObject.addProperty("classId", classId);

            soapObject.addProperty("memberId", memberId);
            soapObject.addProperty("loginCode", loginCode);

            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            soapSerializationEnvelope.bodyOut = soapObject;
            soapSerializationEnvelope.dotNet = true;
            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(soapSerializationEnvelope);// 序列化
            HttpTransportSE ht = new HttpTransportSE(SERVER_URL, 6000);
            ht.debug = true;
            try {
                // Blocks the calling thread until the response is read or the transport gives up.
                ht.call(NAMESPACE + "/" + Ry_Study_Class_Info,
                        soapSerializationEnvelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject res = (SoapObject) soapSerializationEnvelope.bodyIn;
            String aa = res.toString();
            // Edge case: if the text contains no '=', indexOf gives -1 and the start becomes 0.
            // For a three-character text such as R{}, that yields substring(0, 0), an empty
            // string, not "error". Bounds that do not fit the string throw and yield "error".
            result = aa.substring(aa.indexOf("=") + 1, aa.length() - 3);
        } catch (Exception e) {
            // Reached for a failed cast, a null body or a bad substring range; the method then
            // returns "error".
            L.d("system", "webservice error" + e);
            try {
                return "error";
            } catch (Exception e1) {
                L.d("system", "webservice error" + e1);
            }
        }
        return result;
    }

    /*
    * 按用户获取班级列表
    * */
    public String Ry_Study_Class_ByMemberId_List(String currentPage, String pageCount, String memberId, String loginCode) {
        String result = "";
        try {
            SoapObject soapObject = new SoapObject(NAMESPACE, Ry_Study_Class_ByMemberId_List);
            // The key here comes from currentPage, not from memberId, so the page number doubles
            // as the input for the authentication value.
            soapObject.addProperty("rykjKey", CryptUtil.cryptUtil(key, currentPage));// 第一步，添加了传入参数和属性
            // Paging values are sent as given; nothing here checks that they are numeric or in
            // range, so empty or negative text goes to the server unchanged.
            soapObject.addProperty("currentPage", currentPage);
            soapObject.addProperty("pageCount", pageCount);
            soapObject.addProperty("memberId", memberId);
            soapObject.addProperty("loginCode", loginCode);

            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            soapSerializationEnvelope.bodyOut = soapObject;
            soapSerializationEnvelope.dotNet = true;
            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(soapSerializationEnvelope);// 序列化
            HttpTransportSE ht = new HttpTransportSE(SERVER_URL, 6000);
            ht.debug = true;

            try {
                // SOAPAction becomes NAMESPACE + "/Ry_Study_Class_ByMemberId_List".
                ht.call(NAMESPACE + "/" + Ry_Study_Class_ByMemberId_List,
                        soapSerializationEnvelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject res = (SoapObject) soapSerializationEnvelope.bodyIn;
            String aa = res.toString();
            // The reply is returned as raw text for the caller to parse; the list structure is not
            // interpreted here.
            result = aa.substring(aa.indexOf("=") + 1, aa.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
            try {
                return "error";
            } catch (Exception e1) {
                L.d("system", "webservice error" + e1);
            }
        }
        return result;
    }

    /*
    *加入课程（用户）
    * */
    public String Ry_Study_ClassMember_Add(String classCode, String remark, String memberId, String loginCode) {
        String result = "";
        try {
            SoapObject soapObject = new SoapObject(NAMESPACE, Ry_Study_ClassMember_Add);
            // Keyed by classCode, the code a member uses to join, rather than by a class id.
            soapObject.addProperty("rykjKey", CryptUtil.cryptUtil(key, classCode));// 第一步，添加了传入参数和属性
            soapObject.addProperty("classCode", classCode);
            soapObject.addProperty("remark", remark);
            soapObject.addProperty("memberId", memberId);
            soapObject.addProperty("loginCode", loginCode);
            // Logs the derived key, classCode, remark and memberId at error level; loginCode is
            // not logged.
            Log.e("tag", "Ry_Study_ClassMember_Add: " + CryptUtil.cryptUtil(key, classCode) + "|" + classCode + "|" + remark + "|" + memberId);


            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            soapSerializationEnvelope.bodyOut = soapObject;
            soapSerializationEnvelope.dotNet = true;
            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(soapSerializationEnvelope);// 序列化
            HttpTransportSE ht = new HttpTransportSE(SERVER_URL, 6000);
            ht.debug = true;

            try {
                // As in the other methods, an exception from this call does not stop the method;
                // only the parse below decides between a result and "error".
                ht.call(NAMESPACE + "/" + Ry_Study_ClassMember_Add,
                        soapSerializationEnvelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject res = (SoapObject) soapSerializationEnvelope.bodyIn;
            String aa = res.toString();
            // Same extraction as every method here: text after the first '=' minus the last three
            // characters.
            result = aa.substring(aa.indexOf("=") + 1, aa.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
            try {
                return "error";
            } catch (Exception e1) {
                L.d("system", "webservice error" + e1);
            }
        }
        return result;
    }

    /*
    * 修改班级（管理员）
    * */
    public String Ry_Study_Class_Edit(String classId, String className, String classRemark,String isAudit,String memberId, String loginCode) {
        String result = "";
        try {
            SoapObject soapObject = new SoapObject(NAMESPACE, Ry_Study_Class_Edit);
            // Keyed by classId, the same input the info and delete calls use for their keys.
            soapObject.addProperty("rykjKey", CryptUtil.cryptUtil(key, classId));// 第一步，添加了传入参数和属性
            // All six arguments are sent in this order: classId, className, classRemark, isAudit,
            // memberId, loginCode.
            soapObject.addProperty("classId", classId);
            soapObject.addProperty("className", className);
            soapObject.addProperty("classRemark", classRemark);
            soapObject.addProperty("isAudit", isAudit);
            soapObject.addProperty("memberId", memberId);
            soapObject.addProperty("loginCode", loginCode);

            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            soapSerializationEnvelope.bodyOut = soapObject;
            soapSerializationEnvelope.dotNet = true;
            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(soapSerializationEnvelope);// 序列化
            HttpTransportSE ht = new HttpTransportSE(SERVER_URL, 6000);
            ht.debug = true;

            try {
                ht.call(NAMESPACE + "/" + Ry_Study_Class_Edit,
                        soapSerializationEnvelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject res = (SoapObject) soapSerializationEnvelope.bodyIn;
            String aa = res.toString();
            // A reply whose text does not follow the name{property=value; } shape can produce a
            // cut-off string rather than "error", as long as the indexes stay in range.
            result = aa.substring(aa.indexOf("=") + 1, aa.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
            try {
                return "error";
            } catch (Exception e1) {
                L.d("system", "webservice error" + e1);
            }
        }
        return result;
    }

    /*
    *删除班级（管理员）
    * */
    public String Ry_Study_Class_Del(String classId, String memberId, String loginCode) {
        String result = "";
        try {
            SoapObject soapObject = new SoapObject(NAMESPACE, Ry_Study_Class_Del);
            // Keyed by classId; the request carries only the class id and the caller's memberId
            // and loginCode.
            soapObject.addProperty("rykjKey", CryptUtil.cryptUtil(key, classId));// 第一步，添加了传入参数和属性
            soapObject.addProperty("classId", classId);
            soapObject.addProperty("memberId", memberId);
            soapObject.addProperty("loginCode", loginCode);

            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            soapSerializationEnvelope.bodyOut = soapObject;
            soapSerializationEnvelope.dotNet = true;
            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(soapSerializationEnvelope);// 序列化
            HttpTransportSE ht = new HttpTransportSE(SERVER_URL, 6000);
            ht.debug = true;

            try {
                ht.call(NAMESPACE + "/" + Ry_Study_Class_Del,
                        soapSerializationEnvelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject res = (SoapObject) soapSerializationEnvelope.bodyIn;
            String aa = res.toString();
            // Whatever status text the server returns for the delete is passed back unchanged;
            // this method does not check it for success.
            result = aa.substring(aa.indexOf("=") + 1, aa.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
            try {
                return "error";
            } catch (Exception e1) {
                L.d("system", "webservice error" + e1);
            }
        }
        return result;
    }

    /*
    *审核用户（管理员）
    * */
    public String Ry_Study_ClassMember_Audit(String classCode, String isAudit, String memberId) {
        String result = "";
        try {
            SoapObject soapObject = new SoapObject(NAMESPACE, Ry_Study_ClassMember_Audit);
            // Keyed by classCode. Unlike most methods, this request carries no loginCode: only
            // classCode, isAudit and memberId are sent.
            soapObject.addProperty("rykjKey", CryptUtil.cryptUtil(key, classCode));// 第一步，添加了传入参数和属性
            soapObject.addProperty("classCode", classCode);
            soapObject.addProperty("isAudit", isAudit);
            soapObject.addProperty("memberId", memberId);
            // Logs only memberId, not the key or the other arguments.
            Log.e("tag", "Ry_Study_ClassMember_Audit: " + memberId);
            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            soapSerializationEnvelope.bodyOut = soapObject;
            soapSerializationEnvelope.dotNet = true;
            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(soapSerializationEnvelope);// 序列化
            HttpTransportSE ht = new HttpTransportSE(SERVER_URL, 6000);
            ht.debug = true;

            try {
                ht.call(NAMESPACE + "/" + Ry_Study_ClassMember_Audit,
                        soapSerializationEnvelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject res = (SoapObject) soapSerializationEnvelope.bodyIn;
            String aa = res.toString();
            // As elsewhere, a body that is not a SoapObject makes the cast throw, which turns into
            // "error".
            result = aa.substring(aa.indexOf("=") + 1, aa.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
            try {
                return "error";
            } catch (Exception e1) {
                L.d("system", "webservice error" + e1);
            }
        }
        return result;
    }

    /*
    * 删除用户（管理员）
    * */
    public String Ry_Study_ClassMember_Del(String classCode, String memberId) {
        String result = "";
        try {
            SoapObject soapObject = new SoapObject(NAMESPACE, Ry_Study_ClassMember_Del);
            // Keyed by classCode.
            soapObject.addProperty("rykjKey", CryptUtil.cryptUtil(key, classCode));// 第一步，添加了传入参数和属性
            soapObject.addProperty("classCode", classCode);
            // Only two data properties follow the key, classCode and memberId; like the audit
            // call, no loginCode is sent.
            soapObject.addProperty("memberId", memberId);

            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            soapSerializationEnvelope.bodyOut = soapObject;
            soapSerializationEnvelope.dotNet = true;
            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(soapSerializationEnvelope);// 序列化
            HttpTransportSE ht = new HttpTransportSE(SERVER_URL, 6000);
            ht.debug = true;

            try {
                ht.call(NAMESPACE + "/" + Ry_Study_ClassMember_Del,
                        soapSerializationEnvelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject res = (SoapObject) soapSerializationEnvelope.bodyIn;
            String aa = res.toString();
            // Even a short reply such as R{x=1; } goes through this cut: the first '=' is at index
            // 3 and the length is 8, so substring(4, 5) gives 1.
            result = aa.substring(aa.indexOf("=") + 1, aa.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
            try {
                return "error";
            } catch (Exception e1) {
                L.d("system", "webservice error" + e1);
            }
        }
        return result;
    }

    /*
    *获取加入课程列表
    * */
    public String Ry_Study_ClassMember_ClassList(String currentPage, String pageCount, String memberId, String loginCode) {
//        currentPage 当前页码
//        pageCount 每页分页数量
//        memberId 用户id
//        loginCode 用户登录码
        String result = "";
        try {
            SoapObject soapObject = new SoapObject(NAMESPACE, Ry_Study_ClassMember_ClassList);
            // Keyed by currentPage, like the other paged list calls except
            // Ry_Study_ClassMember_MemberList, which keys on classCode.
            soapObject.addProperty("rykjKey", CryptUtil.cryptUtil(key, currentPage));// 第一步，添加了传入参数和属性
            soapObject.addProperty("currentPage", currentPage);
            soapObject.addProperty("pageCount", pageCount);
            soapObject.addProperty("memberId", memberId);
            soapObject.addProperty("loginCode", loginCode);
            // Logs the key, currentPage, pageCount and memberId at error level.
            Log.e("tag", "Ry_Study_ClassMember_ClassList: " + CryptUtil.cryptUtil(key, currentPage) + "|" + currentPage + "|" + pageCount + "|" + memberId);
            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            soapSerializationEnvelope.bodyOut = soapObject;
            soapSerializationEnvelope.dotNet = true;
            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(soapSerializationEnvelope);// 序列化
            HttpTransportSE ht = new HttpTransportSE(SERVER_URL, 6000);
            ht.debug = true;

            try {
                ht.call(NAMESPACE + "/" + Ry_Study_ClassMember_ClassList,
                        soapSerializationEnvelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject res = (SoapObject) soapSerializationEnvelope.bodyIn;
            String aa = res.toString();
            // Returned text is whatever the server puts in its single result property, typically a
            // serialized list the caller decodes.
            result = aa.substring(aa.indexOf("=") + 1, aa.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
            try {
                return "error";
            } catch (Exception e1) {
                L.d("system", "webservice error" + e1);
            }
        }
        return result;
    }

    /*
    * 获取/查询加入课程用户列表
    * */
    public String Ry_Study_ClassMember_MemberList(String classCode, String isAudit, String currentPage, String pageCount, String memberId, String loginCode, String callSource) {
        String result = "";
        try {
            SoapObject soapObject = new SoapObject(NAMESPACE, Ry_Study_ClassMember_MemberList);
            // Keyed by classCode even though this call is paged, unlike the class list calls that
            // key on currentPage.
            soapObject.addProperty("rykjKey", CryptUtil.cryptUtil(key, classCode));// 第一步，添加了传入参数和属性
            soapObject.addProperty("classCode", classCode);
            soapObject.addProperty("isAudit", isAudit);
            soapObject.addProperty("isAudit", isAudit);
            // Paging arguments are forwarded unchanged, after the class code and audit filter.
            soapObject.addProperty("currentPage", currentPage);
            soapObject.addProperty("pageCount", pageCount);
            soapObject.addProperty("memberId", memberId);
            soapObject.addProperty("loginCode", loginCode);
            // callSource is sent only by this method and Ry_Vip_Member_Info.
            soapObject.addProperty("callSource", callSource);
            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            soapSerializationEnvelope.bodyOut = soapObject;
            soapSerializationEnvelope.dotNet = true;
            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(soapSerializationEnvelope);// 序列化
            HttpTransportSE ht = new HttpTransportSE(SERVER_URL, 6000);
            ht.debug = true;

            try {
                ht.call(NAMESPACE + "/" + Ry_Study_ClassMember_MemberList,
                        soapSerializationEnvelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject res = (SoapObject) soapSerializationEnvelope.bodyIn;
            String aa = res.toString();
            // Any failure to read the body from the parse step onward turns into "error" through
            // the outer catch.
            result = aa.substring(aa.indexOf("=") + 1, aa.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
            try {
                return "error";
            } catch (Exception e1) {
                L.d("system", "webservice error" + e1);
            }
        }
        return result;
    }

    /*
    *发布公告（管理员）
    * */
    public String Ry_Study_ClassNotice_Add(String classCode, String noticeTitle, String noticeContent, String memberId, String loginCode) {
        String result = "";
        try {
            SoapObject soapObject = new SoapObject(NAMESPACE, Ry_Study_ClassNotice_Add);
            // Keyed by classCode, which identifies the class the notice belongs to.
            soapObject.addProperty("rykjKey", CryptUtil.cryptUtil(key, classCode));// 第一步，添加了传入参数和属性
            soapObject.addProperty("classCode", classCode);
            // Title and content are sent as plain string properties; no length or emptiness check
            // happens here.
            soapObject.addProperty("noticeTitle", noticeTitle);
            soapObject.addProperty("noticeContent", noticeContent);
            soapObject.addProperty("memberId", memberId);
            soapObject.addProperty("loginCode", loginCode);

            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            soapSerializationEnvelope.bodyOut = soapObject;
            soapSerializationEnvelope.dotNet = true;
            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(soapSerializationEnvelope);// 序列化
            HttpTransportSE ht = new HttpTransportSE(SERVER_URL, 6000);
            ht.debug = true;

            try {
                ht.call(NAMESPACE + "/" + Ry_Study_ClassNotice_Add,
                        soapSerializationEnvelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject res = (SoapObject) soapSerializationEnvelope.bodyIn;
            String aa = res.toString();
            // On success the caller gets the server's status text; on any parse failure it gets
            // "error" instead.
            result = aa.substring(aa.indexOf("=") + 1, aa.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
            try {
                return "error";
            } catch (Exception e1) {
                L.d("system", "webservice error" + e1);
            }
        }
        return result;
    }

    /*
    *获取/查询公告列表
    * */
    public String Ry_Study_ClassNotice_MemberList(String currentPage, String pageCount, String memberType, String memberId, String loginCode) {
        String result = "";
        try {
            SoapObject soapObject = new SoapObject(NAMESPACE, Ry_Study_ClassNotice_MemberList);
            // Keyed by currentPage.
            soapObject.addProperty("rykjKey", CryptUtil.cryptUtil(key, currentPage));// 第一步，添加了传入参数和属性
            soapObject.addProperty("currentPage", currentPage);
            soapObject.addProperty("pageCount", pageCount);
            // memberType is sent only by this method; it travels alongside the caller's memberId
            // and loginCode.
            soapObject.addProperty("memberType", memberType);
            soapObject.addProperty("memberId", memberId);
            soapObject.addProperty("loginCode", loginCode);

            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            soapSerializationEnvelope.bodyOut = soapObject;
            soapSerializationEnvelope.dotNet = true;
            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(soapSerializationEnvelope);// 序列化
            HttpTransportSE ht = new HttpTransportSE(SERVER_URL, 6000);
            ht.debug = true;

            try {
                ht.call(NAMESPACE + "/" + Ry_Study_ClassNotice_MemberList,
                        soapSerializationEnvelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject res = (SoapObject) soapSerializationEnvelope.bodyIn;
            String aa = res.toString();
            // The extraction assumes the reply's text ends with "; }"; a different ending makes
            // the last three characters of real data disappear.
            result = aa.substring(aa.indexOf("=") + 1, aa.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
            try {
                return "error";
            } catch (Exception e1) {
                L.d("system", "webservice error" + e1);
            }
        }
        return result;
    }

    /*
    *删除公告（管理员）
    * */
    public String Ry_Study_ClassNotice_Del(String classNoticeId, String memberId, String loginCode) {
        String result = "";
        try {
            SoapObject soapObject = new SoapObject(NAMESPACE, Ry_Study_ClassNotice_Del);
            // Keyed by classNoticeId, the only method whose key comes from a notice id.
            soapObject.addProperty("rykjKey", CryptUtil.cryptUtil(key, classNoticeId));// 第一步，添加了传入参数和属性
            soapObject.addProperty("classNoticeId", classNoticeId);
            soapObject.addProperty("memberId", memberId);
            soapObject.addProperty("loginCode", loginCode);

            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            soapSerializationEnvelope.bodyOut = soapObject;
            soapSerializationEnvelope.dotNet = true;
            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(soapSerializationEnvelope);// 序列化
            HttpTransportSE ht = new HttpTransportSE(SERVER_URL, 6000);
            ht.debug = true;

            try {
                ht.call(NAMESPACE + "/" + Ry_Study_ClassNotice_Del,
                        soapSerializationEnvelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject res = (SoapObject) soapSerializationEnvelope.bodyIn;
            String aa = res.toString();
            // Returns the cut-out reply text, or "error" if the body could not be cast or cut.
            result = aa.substring(aa.indexOf("=") + 1, aa.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
            try {
                return "error";
            } catch (Exception e1) {
                L.d("system", "webservice error" + e1);
            }
        }
        return result;
    }

    /*
    *用户信息获取
    * */
    public String Ry_Vip_Member_Info(String memberId, String loginCode,String callSource) {
        String result = "";
        try {
            SoapObject soapObject = new SoapObject(NAMESPACE, Ry_Vip_Member_Info);
            // Keyed by memberId, so the key input is the same id that is also sent as a plain
            // property.
            soapObject.addProperty("rykjKey", CryptUtil.cryptUtil(key, memberId));// 第一步，添加了传入参数和属性
            soapObject.addProperty("memberId", memberId);
            soapObject.addProperty("loginCode", loginCode);
            // callSource follows loginCode, matching the property order used by
            // Ry_Study_ClassMember_MemberList.
            soapObject.addProperty("callSource", callSource);

            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            soapSerializationEnvelope.bodyOut = soapObject;
            soapSerializationEnvelope.dotNet = true;
            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(soapSerializationEnvelope);// 序列化
            HttpTransportSE ht = new HttpTransportSE(SERVER_URL, 6000);
            ht.debug = true;

            try {
                // SOAPAction becomes NAMESPACE + "/Ry_Vip_Member_Info"; the transport is built for
                // this one call and discarded afterwards.
                ht.call(NAMESPACE + "/" + Ry_Vip_Member_Info,
                        soapSerializationEnvelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject res = (SoapObject) soapSerializationEnvelope.bodyIn;
            String aa = res.toString();
            // Same extraction as all the other methods, so any reply-format change on the server
            // affects all fourteen methods alike.
            result = aa.substring(aa.indexOf("=") + 1, aa.length() - 3);
        } catch (Exception e) {
            // Last failure path in the class: logged through L, after which the method returns
            // "error".
            L.d("system", "webservice error" + e);
            try {
                return "error";
            } catch (Exception e1) {
                L.d("system", "webservice error" + e1);
            }
        }
        return result;
    }

}
