package com.lemonrsa;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts a password with the SDK server's RSA public key for the ticket mode.
 */
public class TalsaRenRsa {
	/** The server's public key, X.509, Base64. */
	public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCugC8tv6ps9iU8YFfozEsHi0/7Ycg5o9gxfJAQE8bS00i3/y3qO/B1fnk53UpphD8n1BHaKYRUuAbqpwxQ4B4wX+dDn9Azue9v4RS4REYpkPtEIaOp3Zw8uWGLwT/sd0XpOdAVERBccODVnM7AmjaJ5jrr9MWertffWqYaSsl8zwIDAQAB";

	/** RSA/ECB/PKCS1Padding, Base64 without line breaks; "" if it fails. */
	public static String rsaEncrypt(String text) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}
}
