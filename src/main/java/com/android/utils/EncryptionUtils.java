/*
 * Keeps one RSA key pair in SharedPreferences and uses it to encrypt and decrypt text, plus an
 * HMAC-SHA256 helper. generateAndSaveKeys must run first: it stores both keys as Base64 strings
 * under KEY_PUBLIC_KEY and KEY_PRIVATE_KEY, and every getter, encrypt and decrypt read them back
 * from the same preferences. Each method except hmac catches any exception, prints it and returns
 * null (or, for generation, leaves the preferences unchanged), so callers must check for null.
 */
package com.android.utils;

import android.content.SharedPreferences;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {
	private static final String KEY_PUBLIC_KEY = "KEY_PUBLIC_KEY";
	private static final String KEY_PRIVATE_KEY = "KEY_PRIVATE_KEY";

	/**
	 * 공용키, 개인키 생성후 환경설정에 지정한다.
	 */
	public static void generateAndSaveKeys(SharedPreferences pref) {
		try {
			final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			// 2048-bit modulus, so one RSA block is 256 bytes; encrypt uses a single doFinal, so
			// its input must fit in one block.
			generator.initialize(2048);
			final KeyPair keyPair = generator.generateKeyPair();
			final String publicKeyAsString = Base64.encode(keyPair.getPublic().getEncoded());
			final String privateKeyAsString = Base64.encode(keyPair.getPrivate().getEncoded());
			// Both keys go in one editor and one synchronous commit, so they are written together;
			// calling this again replaces the pair, and text encrypted earlier no longer decrypts.
			pref.edit().putString(KEY_PUBLIC_KEY, publicKeyAsString)
					.putString(KEY_PRIVATE_KEY, privateKeyAsString).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 공용키를 얻는다.
	 */
	public static PublicKey getPublicKey(SharedPreferences pref) {
		PublicKey publicKey = null;

		try {
			final String publicKeyAsString = pref.getString(KEY_PUBLIC_KEY, null);
			if (publicKeyAsString != null) {
				final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				// getEncoded() of an RSA public key is X.509 SubjectPublicKeyInfo, so
				// X509EncodedKeySpec rebuilds it from the decoded bytes.
				publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64
						.decode(publicKeyAsString)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return publicKey;
	}

	/**
	 * 개인키를 얻는다.
	 */
	public static PrivateKey getPrivateKey(SharedPreferences pref) {
		PrivateKey privateKey = null;

		try {
			final String privateKeyAsString = pref.getString(KEY_PRIVATE_KEY, null);
			if (privateKeyAsString != null) {
				final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				// The private key was saved in PKCS#8 form, hence PKCS8EncodedKeySpec.
				privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64
						.decode(privateKeyAsString)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return privateKey;
	}

	/**
	 * 문자렬현식의 공용키를 얻는다.
	 */
	public static String getPublicKeyAsBase64String(SharedPreferences pref) {
		String publickKeyAsString = null;
		try {
			// Returns the stored Base64 text unchanged, or null if no key was saved.
			publickKeyAsString = pref.getString(KEY_PUBLIC_KEY, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return publickKeyAsString;
	}

	public static String getPublicKeyAsString(SharedPreferences pref) {
		String publickKeyAsString = null;
		try {
			publickKeyAsString = pref.getString(KEY_PUBLIC_KEY, null);
			// Decodes the Base64 and turns the raw key bytes into a String, one char per byte
			// (ISO-8859-1), so the bytes can be had back whole.
			if (publickKeyAsString != null) {
				byte[] bytes = Base64.decode(publickKeyAsString);
				publickKeyAsString = new String(bytes, "ISO-8859-1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return publickKeyAsString;
	}

	/**
	 * 문자렬현식의 개인키를 얻는다.
	 */
	public static String getPrivateKeyAsString(SharedPreferences pref) {
		String privateKeyAsString = null;
		try {
			privateKeyAsString = pref.getString(KEY_PRIVATE_KEY, null);
			if (privateKeyAsString != null) {
				byte[] bytes = Base64.decode(privateKeyAsString);
				privateKeyAsString = new String(bytes, "ISO-8859-1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return privateKeyAsString;
	}

	/**
	 * 문자렬현식의 개인키를 얻는다.
	 */
	public static String getPrivateKeyAsBase64String(SharedPreferences pref) {
		String privateKeyAsString = null;
		try {
			privateKeyAsString = pref.getString(KEY_PRIVATE_KEY, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return privateKeyAsString;
	}

	/**
	 * 문자렬을 암호화한다. (Base64형태이다.)
	 */
	public static String encrypt(SharedPreferences pref, String text) {
		String encrypted = null;
		try {
			Cipher cipher = Cipher.getInstance("RSA");
			// Encrypts with the public key, so only the matching private key can decrypt the
			// result.
			cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(pref));
			// With no saved key getPublicKey gives null, init throws, and null is returned;
			// otherwise the ciphertext bytes are returned as Base64 text.
			encrypted = Base64.encode(cipher.doFinal(text.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrypted;
	}

	/**
	 * 암호화된 문자렬(Base64 형태)을 암호를 푼다.
	 */
	public static String decrypt(SharedPreferences pref, String text) {
		String decrypted = null;
		try {
			Cipher cipher = Cipher.getInstance("RSA");
			// Uses the private key, which mirrors encrypt() and its use of the public key.
			cipher.init(Cipher.DECRYPT_MODE, getPrivateKey(pref));
			// Reverses encrypt: Base64 decode, RSA decrypt, then read the bytes as UTF-8; a wrong
			// key or bad input gives null.
			decrypted = new String(cipher.doFinal(Base64.decode(text)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decrypted;
	}

	// the second argument is the HMAC key, the first the message
	public static byte[] getHashWithHmac256(String imei, String _resCode) {
		byte[] hash = null;
		try {
			final String plain = imei;
			String key = _resCode;
			// getBytes() uses the platform default charset; a null argument throws inside the try
			// and the result is null, otherwise it is 32 bytes.
			hash = hmac("HmacSHA256", key.getBytes(), plain.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hash;
	}

	public static byte[] hmac(String algorithm, byte[] key, byte[] plain) throws NoSuchAlgorithmException,
			InvalidKeyException {
		Mac mac = Mac.getInstance(algorithm);
		// Unlike the other methods this one lets NoSuchAlgorithmException and InvalidKeyException
		// reach the caller; SecretKeySpec also rejects an empty key with IllegalArgumentException.
		mac.init(new SecretKeySpec(key, algorithm));

		return mac.doFinal(plain);
	}
}
