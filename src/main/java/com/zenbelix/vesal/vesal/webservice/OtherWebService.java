/*
 * Client for a SOAP 1.1 web service in which each public method sends one named operation and
 * returns the service's result text as a String. A method builds a SoapObject under NAMESPACE and
 * adds a rykjKey value first. That value is computed by CryptUtil.cryptUtil from the private key
 * and one of the method's own arguments. The method then adds the caller's values and any fixed
 * flags, wraps the request in a .NET-style envelope with base64 marshalling, and posts it to
 * SERVER_URL with a 6000 ms timeout. The reply is cut down to the text between its first '=' and
 * its last three characters. The class holds only constant strings and builds a new envelope and
 * transport per call, so the methods need no call order and any failure yields the literal
 * "error".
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

/**
 * Every method blocks for the whole HTTP round trip, up to the transport timeout. On Android,
 * network access from the main thread is refused by default, so callers run these methods on a
 * background thread.
 */
public class OtherWebService {


    /**
     * The single endpoint handed to each HttpTransportSE; every operation in this class is posted
     * to this one URL.
     */
    public final String SERVER_URL = "http://soap-service.example";
    /**
     * Used as the namespace of every SoapObject and as the prefix of every SOAPAction, NAMESPACE +
     * "/" + operation. It must equal the namespace the service declares, or neither the operation
     * nor its parameters will be recognised.
     */
    public final String NAMESPACE = "http://www.webservice.example";

    /**
     * The operation-name constants start here. Each string equals its field name and is used twice
     * per call: as the SoapObject name and as the SOAPAction suffix. Each field shares its name
     * with the method that sends it. Java keeps fields and methods apart, so inside that method
     * the bare name reads this string.
     */
    public final String Ry_Common_Message_ByMemberId_List = "Ry_Common_Message_ByMemberId_List";

    public final String Ry_Common_Version_List = "Ry_Common_Version_List";

    /**
     * Sent by Ry_Common_Version_Check, which fixes versionType at "1". Ry_Common_Version_List,
     * under the previous constant, takes versionType from its caller.
     */
    public final String Ry_Common_Version_Check="Ry_Common_Version_Check";

    /**
     * Structure detail and structure list operations come next. Both methods add callSource "2" to
     * their requests.
     */
    public final String Ry_Total_PeopleStruct_Info = "Ry_Total_PeopleStruct_Info";

    public final String Ry_Total_PeopleStruct_List="Ry_Total_PeopleStruct_List";

    public final String Ry_Total_CommonBLL_List="Ry_Total_CommonBLL_List";


    /**
     * Operations for the resource list and for listing, adding and deleting structure comments
     * follow. Comment add and delete send no callSource.
     */
    public final String Ry_Total_ResourceCenter_List="Ry_Total_ResourceCenter_List";

    public final String Ry_Total_StructComment_List="Ry_Total_StructComment_List";

    public final String Ry_Total_StructComment_Add="Ry_Total_StructComment_Add";

    public final String Ry_Total_StructComment_Del="Ry_Total_StructComment_Del";

    //评论点赞
    public final String Ry_Total_CommentPoints_Add = "Ry_Total_CommentPoints_Add";

    //修改用户头像
    public final String Ry_Vip_Member_EidtAvatar = "Ry_Vip_Member_EidtAvatar";

    //上传动态时上传图片
    public final String Ry_Total_ResourceCenter_UploadImg = "Ry_Total_ResourceCenter_UploadImg";

    //发布动态
    public final String Ry_Total_ResourceCenter_Add = "Ry_Total_ResourceCenter_Add";

    //动态服务（详细）
    public final String Ry_Total_ResourceCenter_Info = "Ry_Total_ResourceCenter_Info";

    //删除动态
    public final String Ry_Total_ResourceCenter_Del = "Ry_Total_ResourceCenter_Del";

    //用户收藏结构
    public final String Ry_Vip_MemberCollect_Add = "Ry_Vip_MemberCollect_Add";

    //取消用户收藏结构
    public final String Ry_Vip_MemberCollect_Del = "Ry_Vip_MemberCollect_Del";

    //用户收藏列表
    public final String Ry_Vip_MemberCollect_List = "Ry_Vip_MemberCollect_List";

    //商品缓存列表
    public final String Ry_Store_OrderCart_List = "Ry_Store_OrderCart_List";

    //修改商品缓存（购物车）
    public final String Ry_Store_OrderCart_Edit = "Ry_Store_OrderCart_Edit";

    //删除订单缓存
    public final String Ry_Store_OrderCart_Del = "Ry_Store_OrderCart_Del";

    /**
     * Cart-add operation. Its method sends unitPrice and buyNumber as strings, with no arithmetic
     * done on the client.
     */
    public final String Ry_Store_OrderCart_Add = "Ry_Store_OrderCart_Add";

    /**
     * The order operations that follow cover adding, confirming payment, listing, deleting and
     * reading an order. Of these, only the add, list and info calls append callSource "2".
     */
    public final String Ry_Store_Order_Add = "Ry_Store_Order_Add";

    public final String Ry_Store_Order_ConfirmPay = "Ry_Store_Order_ConfirmPay";

    public final String Ry_Store_Order_List = "Ry_Store_Order_List";

    public final String Ry_Store_Order_Del = "Ry_Store_Order_Del";

    public final String Ry_Store_Order_Info = "Ry_Store_Order_Info";

    /**
     * Cart lookup by cart ids. Like Ry_Store_OrderCart_List, its method takes callSource from the
     * caller instead of fixing it.
     */
    public final String Ry_Store_OrderCart_ListById = "Ry_Store_OrderCart_ListById";

    public final String Ry_Vip_MemberConsumeRule_Info = "Ry_Vip_MemberConsumeRule_Info";

    public final String Ry_Store_Order_Cancel = "Ry_Store_Order_Cancel";

    /**
     * Operation for the payment method that takes spbill_create_ip. The other payment operation in
     * this class has no field and spells its name inline.
     */
    public final String Ry_Store_Order_TenPay = "Ry_Store_Order_TenPay";

    /**
     * Download-count operation, keyed on structId, with no callSource in the request.
     */
    public final String Ry_Total_PeopleStruct_DownloadNumber= "Ry_Total_PeopleStruct_DownloadNumber";

    /**
     * Its method is the only one in this class whose rykjKey input is loginCode.
     */
    public final String Ry_Vip_MemberLogin_Edit_StructId="Ry_Vip_MemberLogin_Edit_StructId";

    /**
     * Fixed first argument to CryptUtil.cryptUtil in every method. Each method pairs it with one
     * of its own arguments, so changing it changes the rykjKey of every request at once.
     */
    private final String key = "YOUR_KEY";

    /**
     * 获取消息列表
     *
     * @param currentPage
     * @param pageCount
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Common_Message_ByMemberId_List(String currentPage, String pageCount, String memberId, String loginCode) {
        // Returned whenever building, sending or parsing fails. Callers must test for this literal
        // before treating the result as service data.
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Common_Message_ByMemberId_List);

            // rykjKey is added first and computed from key and currentPage. Each property name
            // must match the service's parameter name exactly, and ksoap2 writes the properties in
            // the order they are added.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, currentPage));
            rpc.addProperty("currentPage", currentPage);
            rpc.addProperty("pageCount", pageCount);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);

            // SOAP 1.1 envelope. bodyOut carries the request, and transport.call fills bodyIn from
            // the reply.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            // dotNet makes ksoap2 write the operation's child elements in the form .NET services
            // expect. Without it, the parameters may arrive unbound.
            envelope.dotNet = true;

            // Registering MarshalBase64 lets byte[] properties be written as base64 text. No
            // byte[] is sent here, but the same envelope setup is repeated in every method, so the
            // image-upload methods work with it unchanged.
            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            // A fresh transport is made per call with a 6000 ms timeout on connect and read. debug
            // keeps the raw request and response text on this transport object.
            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                // The SOAPAction uses the same operation string as the SoapObject name. A network
                // error or SOAP fault is only printed here, and execution goes on to read bodyIn.
                transport.call(NAMESPACE + "/" + Ry_Common_Message_ByMemberId_List, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After a failed call, bodyIn is null or holds a fault rather than a SoapObject reply.
            // The cast or the toString then throws, and the outer catch turns that into "error".
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // Keeps the text after the first '=' up to, but not including, the last three
            // characters. For "Resp{Res=abc; }", indexOf gives 8, so the slice starts at 9 and
            // ends at 15 - 3 = 12, giving "abc". Text with no '=' starts at 0. A string too short
            // for the slice throws and ends as "error".
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            // Any exception from building, sending, casting or slicing lands here. It is handed to
            // L.d, and the method falls through to return the sentinel.
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }


    /**
     * 检查版本号
     *
     * @param versionNumber 当前版本号
     * @return
     */
    public String Ry_Common_Version_Check(String versionNumber) {
        // Same "error" sentinel and flow as Ry_Common_Message_ByMemberId_List. Only the properties
        // differ.
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Common_Version_Check);

            // The key comes from versionNumber, the only value this method takes from its caller.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, versionNumber));
            rpc.addProperty("versionNumber", versionNumber);
            // versionType is fixed at "1" here, so a check can only ask about that one version
            // type.
            rpc.addProperty("versionType", "1");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                // A fault or timeout is printed here and left for the bodyIn cast to turn into
                // "error".
                transport.call(NAMESPACE + "/" + Ry_Common_Version_Check, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // Same slice as every other method: from the first '=' to three characters before the
            // end of the reply text.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * 获取版本列表
     *
     * @param versionType
     * @param currentPage
     * @param pageCount
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Common_Version_List(String versionType, String currentPage, String pageCount, String memberId, String loginCode) {
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Common_Version_List);

            // The key comes from versionType, the first argument. The paging and member-identity
            // values follow it.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, versionType));
            rpc.addProperty("versionType", versionType);
            rpc.addProperty("currentPage", currentPage);
            rpc.addProperty("pageCount", pageCount);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            // The 6000 ms limit applies separately to connecting and to reading. A page of
            // versions that arrives slower than that comes back as "error".
            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Common_Version_List, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The result is the raw text, unparsed. Any list structure inside it is decoded by the
            // caller.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * 获取结构信息
     *
     * @param structId
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Total_PeopleStruct_Info(String structId, String memberId, String loginCode) {
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Total_PeopleStruct_Info);

            // The key comes from structId, the id being looked up, not from memberId.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, structId));
            rpc.addProperty("structId", structId);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);
            // callSource is fixed at "2" in this method and in most of the read calls. The two
            // cart-list methods take it as an argument instead.
            rpc.addProperty("callSource","2");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Total_PeopleStruct_Info, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // A successful reply and a reply whose content is "error" look the same to the caller,
            // because both come back as plain text.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }


    /**
     * 获取结构列表
     *
     * @param queryType    查询类型1人获取最新(下载)结构 2人获取自己常用(上传)结构 3 人根据使用的器械查询结构
     * @param typeId       根据查询类型排列
     * @param functionType 这个参数根据查询的类型不同而不同，如果查询类型是1个人产看我最近更新的结构这个参数的功能可以根据结构的功能查询，在功能选择时可以不传，为0时代表全查
     * @param currentPage
     * @param pageCount
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Total_PeopleStruct_List(String queryType, String typeId, String functionType, String currentPage, String pageCount, String memberId, String loginCode) {
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Total_PeopleStruct_List);

            // The key comes from queryType. All seven caller values pass through as strings
            // without checks, so a queryType outside the documented values reaches the server as
            // given.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, queryType));
            rpc.addProperty("queryType", queryType);
            rpc.addProperty("typeId", typeId);
            // functionType is always sent, even for query types that ignore it. Callers therefore
            // pass some value rather than null.
            rpc.addProperty("functionType", functionType);
            rpc.addProperty("currentPage", currentPage);
            rpc.addProperty("pageCount", pageCount);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);
            // callSource "2" is appended last, after every caller-supplied value.
            rpc.addProperty("callSource", "2");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Total_PeopleStruct_List, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The reply is sliced the same way as in the other list methods. Paging values are not
            // checked against what the server returned.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }


    /**
     * 获取公共列表
     *
     * @param queryType 1获取最新功能列表 2所有人常用功能列表 3获取器械种类 4获取器械的系列 5所有已发布的功能 6获取认证类型
     * @param typeId
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Total_CommonBLL_List(String queryType, String typeId, String memberId, String loginCode) {
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Total_CommonBLL_List);

            // The key comes from queryType. typeId is always sent, whatever queryType is.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, queryType));
            rpc.addProperty("queryType", queryType);
            rpc.addProperty("typeId", typeId);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);
            // The fixed callSource "2" is sent after the member identity.
            rpc.addProperty("callSource","2");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Total_CommonBLL_List, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The raw text is returned for the caller to parse according to the queryType that was
            // asked for.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * 获取动态列表
     *
     * @param queryType 1结构下对应的资源获取(需要登陆) 4总量少的资讯获取 5个人分享的资源获取
     * @param queryId 1根据结构Id 5根据个人Id
     * @param currentPage 当前页
     * @param pageCount 每页条数
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Total_ResourceCenter_List(String queryType,String queryId,String currentPage,String pageCount,String memberId,String loginCode){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Total_ResourceCenter_List);

            // The key comes from queryType. queryId holds either a structure id or a member id
            // depending on queryType, and the method passes it through without checking which.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, queryType));
            rpc.addProperty("queryType", queryType);
            rpc.addProperty("queryId", queryId);
            rpc.addProperty("currentPage", currentPage);
            rpc.addProperty("pageCount", pageCount);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);
            // The fixed callSource "2" is sent last.
            rpc.addProperty("callSource","2");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Total_ResourceCenter_List, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The sliced reply text is returned, or "error" if the call, cast or slice threw.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }


    /**
     * Requests one page of comments for structId. It returns the sliced reply text or "error", the
     * same contract as the other list calls.
     */
    public String Ry_Total_StructComment_List(String structId,String currentPage,String pageCount,String memberId,String loginCode){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Total_StructComment_List);

            // The key comes from structId. currentPage and pageCount are sent as strings, so their
            // number format is the caller's choice.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, structId));
            rpc.addProperty("structId", structId);
            rpc.addProperty("currentPage", currentPage);
            rpc.addProperty("pageCount", pageCount);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);
            // The fixed callSource "2" is sent after loginCode.
            rpc.addProperty("callSource","2");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Total_StructComment_List, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // Same first-'=' to end-minus-three slice as the other methods.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * Posts a comment with a star value and text for structId under the caller's memberId and
     * loginCode. Unlike the comment list call, it sends no callSource.
     */
    public String Ry_Total_StructComment_Add(String structId,String commentStar,String commentContent,String memberId,String loginCode){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Total_StructComment_Add);

            // The key comes from structId, the structure being commented on.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, structId));
            rpc.addProperty("structId", structId);
            rpc.addProperty("commentStar", commentStar);
            // commentContent is sent as given. The XML serializer escapes characters such as '<'
            // and '&' when it writes the element text.
            rpc.addProperty("commentContent", commentContent);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Total_StructComment_Add, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // On success, the server's result text for the add is returned as is. Only failures to
            // reach or parse the reply map to "error".
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * Deletes a comment by commentId for the calling member, with the same three-argument shape as
     * Ry_Total_CommentPoints_Add.
     */
    public String Ry_Total_StructComment_Del(String commentId,String memberId,String loginCode){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Total_StructComment_Del);

            // The key comes from commentId, the only id that names the comment.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, commentId));
            rpc.addProperty("commentId", commentId);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Total_StructComment_Del, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The same slice applies, so a delete result reaches the caller as the bare text the
            // service sent.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * 评论点赞
     * @param commentId
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Total_CommentPoints_Add(String commentId, String memberId, String loginCode) {
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Total_CommentPoints_Add);

            // The key comes from commentId. The property set matches the comment delete, and only
            // the operation string differs.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, commentId));
            rpc.addProperty("commentId", commentId);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Total_CommentPoints_Add, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The reply text is returned unparsed, and failures become "error".
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * 修改用户头像
     * @param OldHeadImgName
     * @param newHeadImgBytes
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Vip_Member_EidtAvatar(String OldHeadImgName ,byte[] newHeadImgBytes,String memberId,String loginCode) {
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Vip_Member_EidtAvatar);

            // The key comes from the old image name, not from the new image bytes.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, OldHeadImgName));
            rpc.addProperty("OldHeadImgName", OldHeadImgName);
            // This is a byte[] property, which is what the MarshalBase64 registration below exists
            // for. It is written as base64 text, so a 300000-byte image becomes 400000 characters
            // in the envelope.
            rpc.addProperty("newHeadImgBytes", newHeadImgBytes);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            // The 6000 ms timeout also covers sending the whole encoded image. A large avatar on a
            // slow link comes back as "error".
            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Vip_Member_EidtAvatar, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The reply is sliced like any other. The caller reads the new avatar's result from
            // this text.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * 上传动态时上传图片
     * @param memberId
     * @param imgBytes
     * @param loginCode
     * @return
     */
    public String Ry_Total_ResourceCenter_UploadImg(String memberId,byte[] imgBytes,String loginCode) {
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Total_ResourceCenter_UploadImg);

            // The key comes from memberId, the first argument, rather than from the image.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, memberId));
            rpc.addProperty("memberId", memberId);
            // The image goes out base64-encoded through MarshalBase64, so 30000 bytes become 40000
            // characters of request body.
            rpc.addProperty("imgBytes", imgBytes);
            rpc.addProperty("loginCode", loginCode);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            // The upload is limited by the same 6000 ms timeout as the small requests. Larger
            // images are more likely to time out and return "error".
            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Total_ResourceCenter_UploadImg, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * 发布动态
     * @param structId
     * @param resourceTitle
     * @param resourceContent
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Total_ResourceCenter_Add(String structId,String resourceTitle,String resourceContent,String memberId,String loginCode){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Total_ResourceCenter_Add);

            // The key comes from structId, the structure the new item is published under.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, structId));
            rpc.addProperty("structId", structId);
            // releaseType is fixed at "2" and is added between structId and the caller's title and
            // content.
            rpc.addProperty("releaseType","2");
            rpc.addProperty("resourceTitle", resourceTitle);
            rpc.addProperty("resourceContent",resourceContent);
            rpc.addProperty("memberId",memberId);
            rpc.addProperty("loginCode",loginCode);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Total_ResourceCenter_Add, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The sliced result text is returned, or "error" on failure.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * 获取动态详情
     * @param resourceId
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Total_ResourceCenter_Info(String resourceId,String memberId,String loginCode){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Total_ResourceCenter_Info);

            // The key comes from resourceId, the item being read.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, resourceId));
            rpc.addProperty("resourceId", resourceId);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);
            // The fixed callSource "2" is sent last, as in the other read calls.
            rpc.addProperty("callSource", "2");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Total_ResourceCenter_Info, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The detail text is returned unparsed to the caller.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }


    /**
     * 删除动态
     * @param resourceId 资源中心编号
     * @param structId 传入的结构
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Total_ResourceCenter_Del(String resourceId,String structId,String memberId,String loginCode){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Total_ResourceCenter_Del);

            // The key comes from resourceId. structId is sent as well, so a caller needs both ids
            // of the item to delete it.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, resourceId));
            rpc.addProperty("resourceId", resourceId);
            rpc.addProperty("structId", structId);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Total_ResourceCenter_Del, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The same slice applies to the delete result.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * 用户收藏结构
     * @param structId
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Vip_MemberCollect_Add(String structId,String memberId,String loginCode){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Vip_MemberCollect_Add);

            // The key comes from structId. Add and Del send identical property sets and differ
            // only in the operation string.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, structId));
            rpc.addProperty("structId", structId);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Vip_MemberCollect_Add, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The reply text is returned, or "error" on any exception.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * 取消用户收藏结构
     * @param structId
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Vip_MemberCollect_Del(String structId,String memberId,String loginCode){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Vip_MemberCollect_Del);

            // The key comes from structId, the same input as in the matching add call.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, structId));
            rpc.addProperty("structId", structId);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Vip_MemberCollect_Del, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The same slice applies, and the caller reads the outcome from the returned text.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * 用户收藏列表
     * @param currentPage
     * @param pageCount
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Vip_MemberCollect_List(String currentPage,String pageCount,String memberId,String loginCode){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Vip_MemberCollect_List);

            // The key comes from currentPage. Ry_Common_Message_ByMemberId_List and
            // Ry_Total_PeopleStruct_MemberBuy are the other methods keyed on a page number.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, currentPage));
            rpc.addProperty("currentPage", currentPage);
            rpc.addProperty("pageCount", pageCount);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);
            // The fixed callSource "2" is sent after loginCode.
            rpc.addProperty("callSource","2");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Vip_MemberCollect_List, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The page of collected items comes back as raw text for the caller to parse.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * 商品缓存列表 （购物车）
     * @param cartType
     * @param memberId
     * @param loginCode
     * @param callSource
     * @return
     */
    public String Ry_Store_OrderCart_List(String cartType,String memberId,String loginCode,String callSource){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Store_OrderCart_List);

            // The key comes from cartType.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, cartType));
            rpc.addProperty("cartType", cartType);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);
            // callSource comes from the caller here, unlike the fixed "2" in most other calls, so
            // callers must supply it.
            rpc.addProperty("callSource",callSource);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Store_OrderCart_List, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The same slice applies. The cart contents are returned as text.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * 添加结构
     * @param structId
     * @param unitPrice
     * @param buyNumber
     * @param cartType
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Store_OrderCart_Add(String structId,String unitPrice,String buyNumber,String cartType,String memberId,String loginCode){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Store_OrderCart_Add);

            // The key comes from structId. unitPrice and buyNumber are sent as strings with no
            // arithmetic or validation, so any total is worked out on the server side.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, structId));
            rpc.addProperty("structId", structId);
            rpc.addProperty("unitPrice", unitPrice);
            rpc.addProperty("buyNumber", buyNumber);
            // cartType is sent after the price values. It is not the key input here, as it is in
            // the cart list call.
            rpc.addProperty("cartType", cartType);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Store_OrderCart_Add, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The result text is returned, or "error" on failure.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }
    /**
     * 修改结构
     * @param cartId
     * @param structId
     * @param unitPrice
     * @param buyNumber
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Store_OrderCart_Edit(String cartId,String structId,String unitPrice,String buyNumber,String memberId,String loginCode){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Store_OrderCart_Edit);

            // The key comes from cartId, the entry being changed.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, cartId));
            rpc.addProperty("cartId", cartId);
            rpc.addProperty("structId", structId);
            rpc.addProperty("unitPrice", unitPrice);
            rpc.addProperty("buyNumber", buyNumber);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);
            // Writes structId to the Android log at error level under tag "tag" before the request
            // is sent.
            Log.e("tag", "Ry_Store_OrderCart_Edit: "+structId );

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Store_OrderCart_Edit, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The same slice applies to the edit result.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }
    /**
     * 删除结构
     * @param cartIds
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Store_OrderCart_Del(String cartIds,String memberId,String loginCode){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Store_OrderCart_Del);

            // cartIds is one string, used both as the key input and as the cartIds property. How
            // several ids are joined inside it is up to the caller.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, cartIds));
            rpc.addProperty("cartIds", cartIds);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Store_OrderCart_Del, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The reply text is returned unparsed.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * 添加订单
     * @param consumeRuleId
     * @param orderTotal
     * @param actualTotal
     * @param remark
     * @param cartIds
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Store_Order_Add(String consumeRuleId,String orderTotal,String actualTotal,String remark,String cartIds,String memberId,String loginCode){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Store_Order_Add);

            // The key comes from consumeRuleId. orderTotal and actualTotal are forwarded exactly
            // as given, so any difference between them is set before this call.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, consumeRuleId));
            rpc.addProperty("consumeRuleId", consumeRuleId);
            rpc.addProperty("orderTotal", orderTotal);
            rpc.addProperty("actualTotal", actualTotal);
            rpc.addProperty("remark", remark);
            // cartIds names the cart entries the order is built from, in the same single-string
            // form as the cart delete and lookup calls.
            rpc.addProperty("cartIds", cartIds);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);
            // The fixed callSource "2" is sent last.
            rpc.addProperty("callSource", "2");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Store_Order_Add, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The result text is returned for the caller to read order details from, or "error" if
            // the call failed.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * 订单确认收款
     * @param OrderNo
     * @param paymentType
     * @param thirdPartyOrderNo
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Store_Order_ConfirmPay(String OrderNo,String paymentType,String thirdPartyOrderNo,String memberId,String loginCode){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Store_Order_ConfirmPay);

            // The key comes from OrderNo.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, OrderNo));
            // The Java parameter OrderNo goes out under the lowercase property "orderNo". What the
            // service matches is the property name, not the Java name.
            rpc.addProperty("orderNo", OrderNo);
            rpc.addProperty("paymentType", paymentType);
            rpc.addProperty("thirdPartyOrderNo", thirdPartyOrderNo);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Store_Order_ConfirmPay, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The confirmation result is returned as text.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * 订单列表
     * @param orderState
     * @param currentPage
     * @param pageCount
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Store_Order_List(String orderState,String currentPage,String pageCount,String memberId,String loginCode){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Store_Order_List);

            // The key comes from orderState, the first argument.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, orderState));
            rpc.addProperty("orderState", orderState);
            rpc.addProperty("currentPage", currentPage);
            rpc.addProperty("pageCount", pageCount);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);
            // The fixed callSource "2" is sent last.
            rpc.addProperty("callSource", "2");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Store_Order_List, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The page of orders comes back as raw text.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }
    /**
     * 删除订单
     * @param orderId
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Store_Order_Del(String orderId,String memberId,String loginCode){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Store_Order_Del);

            // The key comes from orderId. This call, Ry_Store_Order_Info and Ry_Store_Order_Cancel
            // share the same three arguments.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, orderId));
            rpc.addProperty("orderId", orderId);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Store_Order_Del, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The same slice applies to the delete result.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * 获取订单信息
     * @param orderId
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Store_Order_Info(String orderId,String memberId,String loginCode){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Store_Order_Info);

            // The key comes from orderId. Unlike the order delete and cancel calls, this one also
            // sends callSource "2".
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, orderId));
            rpc.addProperty("orderId", orderId);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);
            rpc.addProperty("callSource", "2");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Store_Order_Info, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The order detail text is returned unparsed.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * 通过缓存订单编号查询订单缓存
     * @param cartIds
     * @param memberId
     * @param loginCode
     * @param callSource
     * @return
     */
    public String Ry_Store_OrderCart_ListById(String cartIds,String memberId,String loginCode,String callSource){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Store_OrderCart_ListById);

            // The key comes from cartIds, the same single string that is sent as the property.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, cartIds));
            rpc.addProperty("cartIds", cartIds);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);

            // callSource is taken from the caller, as in Ry_Store_OrderCart_List.
            rpc.addProperty("callSource", callSource);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Store_OrderCart_ListById, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            // Failures here go to the Android debug log under tag "system" through Log.d rather
            // than L.d. Failures still return "error".
            Log.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            Log.d("system", "webservice error" + e);
        }
        return result;
    }
    /**
     * 获取消费规则列表
     * @param amout
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Vip_MemberConsumeRule_Info(String amout,String memberId,String loginCode){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Vip_MemberConsumeRule_Info);

            // The argument and the property are both spelled "amout". The property name is what
            // goes on the wire, so renaming it changes the request the service receives.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, amout));
            rpc.addProperty("amout", amout);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);
            // The fixed callSource "2" is sent last.
            rpc.addProperty("callSource","2");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Vip_MemberConsumeRule_Info, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The rule text is returned for the caller to parse.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }


    /**
     * 订单服务取消
     * @param orderId
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Store_Order_Cancel(String orderId,String memberId,String loginCode){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Store_Order_Cancel);

            // The key comes from orderId, with the same property set as the order delete.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, orderId));
            rpc.addProperty("orderId", orderId);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Store_Order_Cancel, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The cancel result comes back as text, or "error" on failure.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            L.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * 支付宝支付
     * @param OrderNo
     * @param actualTotal
     * @param subject
     * @param body 商品描述，商品详细描述
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Store_Order_Alipay(String OrderNo,String actualTotal,String subject,String body,String memberId,String loginCode){
        String result = "error";
        try {
            // The operation name is a literal here and again in the SOAPAction below, not a field.
            // Both copies must stay identical.
            SoapObject rpc = new SoapObject(NAMESPACE, "Ry_Store_Order_Alipay");

            // The key comes from OrderNo, which is sent as "orderNo".
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, OrderNo));
            rpc.addProperty("orderNo", OrderNo);
            rpc.addProperty("actualTotal", actualTotal);
            rpc.addProperty("subject", subject);
            // subject and body are passed through unchanged. The serializer escapes any XML
            // special characters in them.
            rpc.addProperty("body", body);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                // Same literal operation name as the SoapObject above, joined to NAMESPACE with
                // "/".
                transport.call(NAMESPACE + "/Ry_Store_Order_Alipay", envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            // Failures go to the Android debug log under tag "system" and end as "error".
            Log.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            Log.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * 微信支付
     * @param orderNo
     * @param actualTotal 实际支付金额
     * @param spbill_create_ip 支付平台的服务器IP
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Store_Order_TenPay(String orderNo,String actualTotal,String spbill_create_ip,String memberId,String loginCode){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Store_Order_TenPay);

            // The key comes from orderNo.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, orderNo));
            rpc.addProperty("orderNo", orderNo);
            rpc.addProperty("actualTotal", actualTotal);
            // spbill_create_ip is forwarded as given. This method does not look up any address
            // itself.
            rpc.addProperty("spbill_create_ip", spbill_create_ip);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Store_Order_TenPay, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The payment reply is returned as text for the caller to decode.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            Log.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            Log.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * 我购买过的结构
     * @param currentPage
     * @param pageCount
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Total_PeopleStruct_MemberBuy(String currentPage,String pageCount,String memberId,String loginCode){
        String result = "error";
        try {
            // Another operation named by a literal. It must match the SOAPAction string below.
            SoapObject rpc = new SoapObject(NAMESPACE, "Ry_Total_PeopleStruct_MemberBuy");

            // The key comes from currentPage.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, currentPage));
            rpc.addProperty("currentPage", currentPage);
            rpc.addProperty("pageCount", pageCount);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);
            // The fixed callSource "2" is sent last.
            rpc.addProperty("callSource", "2");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                // Same literal as the SoapObject name, prefixed with NAMESPACE and "/".
                transport.call(NAMESPACE + "/Ry_Total_PeopleStruct_MemberBuy", envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            Log.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            Log.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * 收索的第一页底部内容（作者，结构，医院，科室）
     * @param queryData
     * @param currentPage
     * @param pageCount
     * @param memberId
     * @param loginCode
     * @return
     */
    public String Ry_Total_Common_VagueQuery(String queryData,String currentPage,String pageCount,String memberId,String loginCode){
        String result = "error";
        try {
            // Another literal operation name. It must stay the same as the one in the SOAPAction
            // below.
            SoapObject rpc = new SoapObject(NAMESPACE, "Ry_Total_Common_VagueQuery");

            // The key comes from queryData, the query text itself, so the key input changes with
            // every search.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, queryData));
            rpc.addProperty("queryData", queryData);
            rpc.addProperty("currentPage", currentPage);
            rpc.addProperty("pageCount", pageCount);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);
            // The fixed callSource "2" is sent last.
            rpc.addProperty("callSource","2");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/Ry_Total_Common_VagueQuery", envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The search results come back as raw text.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            Log.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            Log.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * 结构下载次数
     */
    public String Ry_Total_PeopleStruct_DownloadNumber(String structId,String memberId,String loginCode){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Total_PeopleStruct_DownloadNumber);

            // The key comes from structId. No callSource is sent.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, structId));
            rpc.addProperty("structId", structId);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("loginCode", loginCode);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Total_PeopleStruct_DownloadNumber, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The result text is returned, or "error" on failure.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            Log.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            Log.d("system", "webservice error" + e);
        }
        return result;
    }

    /**
     * Sends structId for the logged-in member. Its parameter order starts with loginCode, unlike
     * the other methods, which put memberId and loginCode at the end, so positional callers must
     * follow this order.
     */
    public String Ry_Vip_MemberLogin_Edit_StructId(String loginCode,String memberId,String structId){
        String result = "error";
        try {
            SoapObject rpc = new SoapObject(NAMESPACE, Ry_Vip_MemberLogin_Edit_StructId);
            // The key comes from loginCode. This is the only method here keyed on it.
            rpc.addProperty("rykjKey", CryptUtil.cryptUtil(key, loginCode));
            rpc.addProperty("loginCode", loginCode);
            rpc.addProperty("memberId", memberId);
            rpc.addProperty("structId", structId);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = rpc;
            envelope.dotNet = true;

            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            HttpTransportSE transport = new HttpTransportSE(SERVER_URL, 6000);
            transport.debug = true;
            try {
                transport.call(NAMESPACE + "/" + Ry_Vip_MemberLogin_Edit_StructId, envelope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoapObject object = (SoapObject) envelope.bodyIn;
            String objectStr = object.toString();
            // The same first-'=' to end-minus-three slice gives the returned text.
            return objectStr.substring(objectStr.indexOf("=") + 1, objectStr.length() - 3);
        } catch (Exception e) {
            // Failures are logged through Log.d under tag "system", and the method returns
            // "error".
            Log.d("system", "webservice error" + e);
        }
        try {
            return result;
        } catch (Exception e) {
            Log.d("system", "webservice error" + e);
        }
        return result;
    }
}
