/*
 * Static helpers: cryptUtil turns a key plus a URL-encoded, upper-cased parameter into a lowercase
 * MD5 hex string, and encryptPwd and decryptPwd reverse a password while adding or stripping a
 * seven-character prefix.
 */
package com.zenbelix.vesal.vesal.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CryptUtil {
    public static String cryptUtil(String key,String nextParam){

        String temp = "";
        try {
            String str = URLEncoder.encode(nextParam, "UTF-8");
            String upperCase = str.toUpperCase();
            temp = key + upperCase;

            //先截取出一部分长度, 然后移除, 再拼接剩下的部分
            String substring1 = temp.substring(0, temp.length() / 2 - 1);
            String substring2 = temp.substring(temp.length() / 2 + 2);
            String subRes = substring1 + substring2;


            byte[] bytes = subRes.getBytes();
            String md5 = EncryptUtils.encryptMD5ToString(bytes);
            return md5.toLowerCase();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String encryptPwd(String pwd) {
        String result = new StringBuilder(pwd).reverse().toString();
        result = "32re283" + result;
        return result;
    }

    public static String decryptPwd(String enPwd) {
        // Strips the seven prefix characters added by encryptPwd and reverses back, so
        // decryptPwd(encryptPwd(p)) equals p.
        String result = enPwd.substring(7, enPwd.length());
        result = new StringBuilder(result).reverse().toString();
        return result;
    }
}
