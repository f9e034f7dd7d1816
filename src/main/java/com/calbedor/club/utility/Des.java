package com.calbedor.club.utility;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES (CBC, key bytes as IV) encryption of a text, and its hex form.
 */
public class Des {

	public static byte[] encrypt(String message, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		DESKeySpec spec = new DESKeySpec(key.getBytes("UTF-8"));
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec),
				new IvParameterSpec(key.getBytes("UTF-8"), 0, 8));
		return cipher.doFinal(message.getBytes("UTF-8"));
	}

	public static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
