/*
 * Wraps a remote SOAP 1.1 service for member accounts: registration, verification codes, login,
 * password change, member checks, feedback, profile edits, logout, account binding and integral
 * records. Every public method follows one pattern: build a SoapObject named after the operation,
 * add an rykjKey made by CryptUtil from the shared key and one request field, post it through
 * HttpTransportSE with a SOAPAction of NAMESPACE plus "/" plus the operation name, then cut the
 * single result value out of the response's toString text. No state is kept between calls, so the
 * methods can be called in any order. Each blocks on network I/O, so it must run off the Android
 * main thread, and each returns either the extracted text or the literal "error".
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
 * Has no mutable fields; each method builds its own request, envelope and transport and discards
 * them on return.
 */
public class UserInfoWebService {

	/**
	 * Endpoint that every HttpTransportSE in this class posts to.
	 */
	public final String SERVER_URL = "http://soap-service.example";
	/**
	 * Used both as the namespace of each request element and as the prefix of each SOAPAction, so
	 * changing it changes the action header too.
	 */
	public final String NAMESPACE = "http://ns.example";
	/**
	 * These operation names are used twice per call, as the SOAP element name and as the
	 * SOAPAction suffix, so each must match the service's method name exactly.
	 */
	public final String Ry_Vip_Member_Register = "Ry_Vip_Member_Register";//注册
	public final String Ry_Vip_Member_CAPTCHASend = "Ry_Vip_Member_CAPTCHASend";//获取验证码
	public final String Ry_Vip_Member_Login = "Ry_Vip_Member_Login";//登录
	public final String Ry_Vip_Member_ModifyPwd = "Ry_Vip_Member_ModifyPwd";//忘记密码，修改密码
	public final String Ry_Vip_Member_CheckMemberInfo = "Ry_Vip_Member_CheckMemberInfo";//检查用户名或邮箱是否存在
	public final String Ry_Common_Feedback_Add = "Ry_Common_Feedback_Add";//提交意见
	public final String Ry_Vip_Member_Info_Edit = "Ry_Vip_Member_Info_Edit";//修改用户资料
	public final String Ry_Vip_MemberLogin_Del = "Ry_Vip_MemberLogin_Del";//退出
	public final String Ry_Vip_Member_Bind= "Ry_Vip_Member_Bind";//第三方账号绑定账号检查
	/**
	 * Passed to CryptUtil.cryptUtil together with one field of each request to build rykjKey;
	 * every method here uses it.
	 */
	private final String key = "CRYPT_KEY_PLACEHOLDER";


    //用户注册
	public String Ry_Vip_Member_Register(String accountName, String memberPwd) {
		// Starts as null, but both the try and the catch assign it, so the method never returns
		// null.
		String strResult = null;
        try {
            SoapObject request = new SoapObject(NAMESPACE, Ry_Vip_Member_Register);
            // rykjKey is computed from the shared key and accountName, the same value that is also
            // sent in plain below.
            request.addProperty("rykjKey", CryptUtil.cryptUtil(key, accountName));
            request.addProperty("accountName", accountName);
            request.addProperty("memberPwd",memberPwd);
            // registerSource is fixed at "2" and invitationCode at an empty string; callers cannot
            // set either.
            request.addProperty("registerSource", "2");
            request.addProperty("invitationCode","");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = request;
            // dotNet makes ksoap2 write the parameters in the form .NET services expect, with the
            // namespace on each parameter element.
            envelope.dotNet = true;
            // Registers base64 marshalling on the envelope so byte[] values could be serialized;
            // only strings are added here.
            new MarshalBase64().register(envelope);
            // The second argument is the timeout in milliseconds, so a server that does not answer
            // ends the call after six seconds.
            HttpTransportSE	ht = new HttpTransportSE(SERVER_URL,6000);
            // debug keeps the raw request and response text on the transport (requestDump and
            // responseDump), which helps when the string cut below gives unexpected output.
            ht.debug = true;
            try {
                // The SOAPAction header is NAMESPACE, a slash and the operation name; it has to
                // agree with the element name given to SoapObject.
                ht.call(NAMESPACE + "/"+ Ry_Vip_Member_Register, envelope);
            } catch (Exception e) {
                // A failed call is only printed here; execution still reaches the parsing below,
                // and any exception raised while reading bodyIn goes to the outer catch, which
                // returns "error".
                e.printStackTrace();
            }
            // A null bodyIn or one that is not a SoapObject throws here or on the next line, which
            // also ends in "error".
            SoapObject response = (SoapObject) envelope.bodyIn;
            String res = response.toString();
            // Keeps everything after the first "=" and drops the last three characters. For text
            // like Resp{Result=OK; } the part after "=" is OK; } and removing the trailing "; }"
            // leaves OK. If the response has several properties, everything from the first value
            // onward is kept; if there is no "=", indexOf gives -1 and the cut starts at index 0.
            strResult = res.substring(res.indexOf("=") + 1, res.length() - 3);
        } catch (Exception e) {
            // Any exception in the try, including one from CryptUtil, the cast or the substring,
            // is logged through L and turned into the fixed result "error", which callers have to
            // tell apart from a real server value.
            L.d("system", "webservice error");
            strResult = "error";
        }
		return strResult;
	}

	/**
	 * Requests a verification code for accountName; content is sent unchanged and the same build,
	 * send and cut steps as registration follow.
	 */
	public String Ry_Vip_Member_CAPTCHASend(String accountName,
			String content) {
		String strResult = null;
		try {
			SoapObject request = new SoapObject(NAMESPACE, Ry_Vip_Member_CAPTCHASend);
			// rykjKey is derived from accountName, as in registration.
			request.addProperty("rykjKey", CryptUtil.cryptUtil(key, accountName));
			request.addProperty("accountName", accountName);
			request.addProperty("content",content);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);
			HttpTransportSE	ht = new HttpTransportSE(SERVER_URL,6000);
			ht.debug = true;
			try {
				ht.call(NAMESPACE + "/"+ Ry_Vip_Member_CAPTCHASend, envelope);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SoapObject response = (SoapObject) envelope.bodyIn;
			String res = response.toString();
			strResult = res.substring(res.indexOf("=") + 1, res.length() - 3);
		} catch (Exception e) {
			L.d("system", "webservice error");
			strResult = "error";
		}
		return strResult;
	}

	/**
	 * Sends the password, loginCode and mobilePhoneCode together; callSource is fixed at "2" and
	 * cannot be set by callers.
	 */
	public String Ry_Vip_Member_Login(String accountName, String memberPwd,
			String loginCode,String mobilePhoneCode) {
		String strResult = null;
		try {
			SoapObject request = new SoapObject(NAMESPACE, Ry_Vip_Member_Login);
			request.addProperty("rykjKey", CryptUtil.cryptUtil(key, accountName));
			request.addProperty("accountName", accountName);
			request.addProperty("memberPwd",memberPwd);
			request.addProperty("loginCode", loginCode);
			request.addProperty("callSource","2");
			request.addProperty("mobilePhoneCode", mobilePhoneCode);
			// Written on every call before the request is sent, whatever the outcome.
			Log.e("tag","Ry_Vip_Member_MobilePhone_Login");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);
			HttpTransportSE	ht = new HttpTransportSE(SERVER_URL,6000);
			ht.debug = true;
			try {
				ht.call(NAMESPACE + "/"+ Ry_Vip_Member_Login, envelope);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SoapObject response = (SoapObject) envelope.bodyIn;
			String res = response.toString();
			// Same cut as in registration: the text after the first "=" minus the closing "; }".
			strResult = res.substring(res.indexOf("=") + 1, res.length() - 3);
		} catch (Exception e) {
			L.d("system", "webservice error");
			strResult = "error";
		}
		return strResult;
	}

	/**
	 * Sends accountName and memberPwd to be checked; the reply comes back as the cut text, with no
	 * further interpretation here.
	 */
	public String Ry_Vip_Member_CheckMemberInfo(String accountName, String memberPwd) {
		String strResult = null;
		try {
			SoapObject request = new SoapObject(NAMESPACE,Ry_Vip_Member_CheckMemberInfo);
			request.addProperty("rykjKey", CryptUtil.cryptUtil(key, accountName));
			request.addProperty("accountName", accountName);
			request.addProperty("memberPwd", memberPwd);
			// Verbose marker through L, written before each request is built into an envelope.
			L.v("soanwnv","--------");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);
			HttpTransportSE	ht = new HttpTransportSE(SERVER_URL,6000);
			ht.debug = true;
			try {
				ht.call(NAMESPACE + "/"+ Ry_Vip_Member_CheckMemberInfo, envelope);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SoapObject response = (SoapObject) envelope.bodyIn;
			String res = response.toString();
			strResult = res.substring(res.indexOf("=") + 1, res.length() - 3);
		} catch (Exception e) {
			L.d("system", "webservice error");
			strResult = "error";
		}
		return strResult;
	}



	/**
	 * Sends the new password with memberId and loginCode, all as strings, keyed on accountName.
	 */
	public String Ry_Vip_Member_ModifyPwd(String accountName,
			String memberPwd,String memberId,String loginCode) {
		String strResult = null;
		try {
			SoapObject request = new SoapObject(NAMESPACE, Ry_Vip_Member_ModifyPwd);
			request.addProperty("rykjKey", CryptUtil.cryptUtil(key, accountName));
			request.addProperty("accountName", accountName);
			request.addProperty("memberPwd",memberPwd);
			request.addProperty("memberId", memberId);
			request.addProperty("loginCode", loginCode);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);
			HttpTransportSE	ht = new HttpTransportSE(SERVER_URL,6000);
			ht.debug = true;
			try {
				ht.call(NAMESPACE + "/"+ Ry_Vip_Member_ModifyPwd, envelope);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SoapObject response = (SoapObject) envelope.bodyIn;
			String res = response.toString();
			// An empty or malformed reply still reaches this cut, and a string shorter than three
			// characters makes substring throw, which the outer catch turns into "error".
			strResult = res.substring(res.indexOf("=") + 1, res.length() - 3);
		} catch (Exception e) {
			L.d("system", "webservice error");
			strResult = "error";
		}
		return strResult;
	}

	/**
	 * Sends a feedback entry of the given type and content for the member identified by memberId
	 * and loginCode.
	 */
	public String Ry_Common_Feedback_Add(String accountName,
			String feedbackType,String feedbackContent,String memberId,String loginCode) {
		String strResult = null;
		try {
			SoapObject request = new SoapObject(NAMESPACE, Ry_Common_Feedback_Add);
			request.addProperty("rykjKey", CryptUtil.cryptUtil(key, accountName));
			request.addProperty("accountName", accountName);
			request.addProperty("feedbackType",feedbackType);
			request.addProperty("feedbackContent", feedbackContent);
			request.addProperty("memberId", memberId);
			request.addProperty("loginCode", loginCode);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);
			HttpTransportSE	ht = new HttpTransportSE(SERVER_URL,6000);
			ht.debug = true;
			try {
				ht.call(NAMESPACE + "/"+ Ry_Common_Feedback_Add, envelope);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SoapObject response = (SoapObject) envelope.bodyIn;
			String res = response.toString();
			strResult = res.substring(res.indexOf("=") + 1, res.length() - 3);
		} catch (Exception e) {
			L.d("system", "webservice error");
			strResult = "error";
		}
		return strResult;
	}


	/*
	*
	*    @param memberEmail 邮箱
	* @param memberName   姓名
	* @param memberGender 性别
	* @param memberBirthday  生日
	* @param memberId    用户Id
	* @param loginCode   登录码
	* */
	public String Ry_Vip_Member_Info_Edit(String memberTel ,String memberEmail,String memberName,String memberGender,
		      String memberBirthday,String province,String city,String area,String address,String memberIdentity,
		      String universityName,String department,String major,String hospitalName,
		      String sectionName,String postName,String memberId,String loginCode){
		// Unlike the methods above, this request has no accountName, so memberTel takes its place
		// in rykjKey.
		String strResult=null;
		try{
			SoapObject request = new SoapObject(NAMESPACE,Ry_Vip_Member_Info_Edit);
			// rykjKey is computed from memberTel, which is also sent as its own property.
			request.addProperty("rykjKey",CryptUtil.cryptUtil(key, memberTel));
			request.addProperty("memberTel",memberTel);
			request.addProperty("memberEmail",memberEmail);
			request.addProperty("memberName",memberName);
			request.addProperty("memberGender",memberGender);
			request.addProperty("memberBirthday",memberBirthday);
			request.addProperty("province",province);
			request.addProperty("city",city);
			request.addProperty("area",area);
			request.addProperty("address",address);
			request.addProperty("memberIdentity",memberIdentity);
			request.addProperty("universityName",universityName);
			request.addProperty("department",department);
			request.addProperty("major",major);
			request.addProperty("hospitalName",hospitalName);
			request.addProperty("sectionName",sectionName);
			request.addProperty("postName",postName);
			request.addProperty("memberId",memberId);
			// Arguments are passed to addProperty as given; nothing here checks them for null or
			// empty values.
			request.addProperty("loginCode", loginCode);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);
			HttpTransportSE	ht = new HttpTransportSE(SERVER_URL,6000);
			ht.debug = true;
			try {
				ht.call(NAMESPACE + "/" + Ry_Vip_Member_Info_Edit, envelope);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SoapObject response = (SoapObject) envelope.bodyIn;
			String res = response.toString();
			strResult = res.substring(res.indexOf("=") + 1, res.length() - 3);
		} catch (Exception e) {
			L.d("system", "webservice error");
			strResult = "error";
		}
		return strResult;
	}



	/**
	 * Logout takes only memberId and loginCode.
	 */
	public String Ry_Vip_MemberLogin_Del(String memberId,String loginCode) {
		String strResult = null;
		try {
			SoapObject request = new SoapObject(NAMESPACE, Ry_Vip_MemberLogin_Del);
			// rykjKey is derived from memberId, since no account name is sent.
			request.addProperty("rykjKey", CryptUtil.cryptUtil(key, memberId));
			request.addProperty("memberId", memberId);
			request.addProperty("loginCode", loginCode);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);
			HttpTransportSE	ht = new HttpTransportSE(SERVER_URL,6000);
			ht.debug = true;
			try {
				ht.call(NAMESPACE + "/"+ Ry_Vip_MemberLogin_Del, envelope);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SoapObject response = (SoapObject) envelope.bodyIn;
			String res = response.toString();
			strResult = res.substring(res.indexOf("=") + 1, res.length() - 3);
		} catch (Exception e) {
			L.d("system", "webservice error");
			strResult = "error";
		}
		return strResult;
	}

	/**
	 * Sends accountName with a type value and the current member's memberId and loginCode; type is
	 * passed through unchanged.
	 */
	public String Ry_Vip_Member_Bind(String accountName, String type, String memberId, String loginCode) {
		String strResult = null;
		try {
			SoapObject request = new SoapObject(NAMESPACE, Ry_Vip_Member_Bind);
			request.addProperty("rykjKey", CryptUtil.cryptUtil(key, accountName));
			request.addProperty("accountName", accountName);
			request.addProperty("type", type);
			request.addProperty("memberId",memberId);
			request.addProperty("loginCode",loginCode);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);
			HttpTransportSE	ht = new HttpTransportSE(SERVER_URL,6000);
			ht.debug = true;
			try {
				ht.call(NAMESPACE + "/"+ Ry_Vip_Member_Bind, envelope);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SoapObject response = (SoapObject) envelope.bodyIn;
			String res = response.toString();
			strResult = res.substring(res.indexOf("=") + 1, res.length() - 3);
		} catch (Exception e) {
			L.d("system", "webservice error");
			strResult = "error";
		}
		return strResult;
	}

	/**
	 * The operation name is written as a string literal here and in the SOAPAction below rather
	 * than kept in a field, so renaming it means changing both places.
	 */
	public String Ry_Vip_MemberIntegral_Add(String integralType,String integralRegulation,
											String integral,String memberId,String loginCode){
		String strResult = null;
		try {
			SoapObject request = new SoapObject(NAMESPACE, "Ry_Vip_MemberIntegral_Add");
			// rykjKey is derived from integralType, the first argument.
			request.addProperty("rykjKey", CryptUtil.cryptUtil(key, integralType));
			// Logged on every call, just after rykjKey is added.
			Log.e("tag","Ry_Vip_MemberIntegral_Add");
			request.addProperty("integralType", integralType);
			request.addProperty("integralRegulation", integralRegulation);
			request.addProperty("integral", integral);
			request.addProperty("memberId",memberId);
			request.addProperty("loginCode",loginCode);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);
			HttpTransportSE	ht = new HttpTransportSE(SERVER_URL,6000);
			ht.debug = true;
			try {
				// This literal has to match the one given to SoapObject above, or the action
				// header and element name disagree.
				ht.call(NAMESPACE + "/"+"Ry_Vip_MemberIntegral_Add", envelope);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SoapObject response = (SoapObject) envelope.bodyIn;
			String res = response.toString();
			// Same cut as the other methods: text after the first "=" minus the last three
			// characters.
			strResult = res.substring(res.indexOf("=") + 1, res.length() - 3);
		} catch (Exception e) {
			L.d("system", "webservice error");
			// As in every method here, any exception becomes the literal "error".
			strResult = "error";
		}
		return strResult;
	}
}
