/*
 * Encrypts text with an RSA public key whose modulus and exponent are given in Base64, either as
 * two arguments or between <Modulus> and <Exponent> tags in one string. The text is cut into
 * 30-character chunks, and each chunk is encrypted with PKCS#1 padding and Base64-encoded. The
 * encoded chunks are joined in order with "{,}" between them.
 */
package com.velnoto.company.utils;

import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class RSAUtil {
	private static String SPLIT_STR = "{,}";
	//公钥用模数和指数相印分割的方式拼凑的字符串，我们需要把他分开
	private static String PUBLIC_KEY_MODULUS1 = "<Modulus>";
	private static String PUBLIC_KEY_MODULUS2 = "</Modulus>";
	private static String PUBLIC_KEY_EXPONENT1 = "<Exponent>";
	private static String PUBLIC_KEY_EXPONENT2 = "</Exponent>";
	
	//公钥加密
	public static String getRSAEncryptData(String dd,String publickey){
		// The offsets 9 and 10 are the lengths of "<Modulus>" and "<Exponent>", so each substring
		// starts just after its opening tag and ends before its closing tag.
		String module =publickey.substring(publickey.indexOf(RSAUtil.PUBLIC_KEY_MODULUS1)+9, publickey.indexOf(RSAUtil.PUBLIC_KEY_MODULUS2));
		String exponent = publickey.substring(publickey.indexOf(RSAUtil.PUBLIC_KEY_EXPONENT1)+10, publickey.indexOf(RSAUtil.PUBLIC_KEY_EXPONENT2));
		PublicKey pubKey = getPublicKey(module, exponent);
		String encrypted = "";
		// Chunks are read back by the keys "0", "1", … in a counting loop, so the output keeps the
		// input order even though the map is a HashMap.
		Map<String, String> sublen = SplitByLen(dd, 30);
		for (int i = 0; i < sublen.size(); i++) {
			byte[] bsub = encryptData(sublen.get(String .valueOf(i)).getBytes(), pubKey);
			String esub = null;
			try {
				// Base64.DEFAULT wraps long output, so an encoded chunk can contain line breaks;
				// if encoding throws, that chunk becomes an empty string.
				esub = Base64.encodeToString(bsub, Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
				esub = "";
			}
			if(i == 0){
				encrypted = esub;
			}else{
				encrypted += RSAUtil.SPLIT_STR+esub;
			}
		}
		return encrypted;
	}
	
	//公钥加密
	public static String getRSAEncryptData(String dd, String module, String exponent) {
		PublicKey pubKey = getPublicKey(module, exponent);
		String encrypted = "";
		Map<String, String> sublen = SplitByLen(dd, 30);
		for (int i = 0; i < sublen.size(); i++) {
			byte[] bsub = encryptData(sublen.get(String .valueOf(i)).getBytes(), pubKey);
			String esub = null;
			try {
				esub = Base64.encodeToString(bsub, Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
				esub = "";
			}
			if(i == 0){
				encrypted = esub;
			}else{
				encrypted += RSAUtil.SPLIT_STR+esub;
			}
		}
		return encrypted;
	}

	//取公钥
	private static PublicKey getPublicKey(String smodule,String sexponent) {
		// Signum 1 reads the decoded bytes as an unsigned magnitude, so a first byte with its high
		// bit set does not make the value negative.
		BigInteger ml = new BigInteger(1, Base64.decode(smodule, Base64.DEFAULT));
		BigInteger ex = new BigInteger(1, Base64.decode(sexponent, Base64.DEFAULT));
		RSAPublicKeySpec keypec = new RSAPublicKeySpec(ml, ex);
		KeyFactory keyfac;
		try {
			// Any failure while building the key returns null instead of throwing.
			keyfac = KeyFactory.getInstance("RSA");
			return keyfac.generatePublic(keypec);
		} catch (Exception e) {
			return null;
		}
	}
	
	//加密
	private static byte[] encryptData(byte[] data, PublicKey pubKey) {
	    Cipher cipher;
		try {
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, pubKey);
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}

	// 按长度切分字符串，key为分段序号
	private static Map<String, String> SplitByLen(String dd, int len) {
		Map<String, String> ret = new HashMap<String, String>();
		if (dd == null || dd.length() <= len) {
			ret.put("0", dd);
			return ret;
		}
		// Example: 65 characters with len 30 give cnt = ceil(2.17) = 3 and the chunks [0,30),
		// [30,60) and [60,65). A null input, or text of at most len characters, comes back as one
		// chunk under "0".
		int cnt = (int) Math.ceil(dd.length() / (len * 1.0));
		for (int i = 0; i < cnt; i++) {
			int b = (i + 1) * len;
			if (b > dd.length()) {
				b = dd.length();
			}
			String sub = dd.substring(i * len, b);
			ret.put(String.valueOf(i), sub);
		}
		return ret;
	}

}
