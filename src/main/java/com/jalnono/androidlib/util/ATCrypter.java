/*
 * Hashes the text with SHA-1 over its UTF-8 bytes and writes each digest byte as two uppercase hex
 * digits.
 */
package com.jalnono.androidlib.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Fonctions statiques de hachage.
 */
public class ATCrypter {

	/**
	 * SHA-1 du texte (UTF-8) en hexadecimal majuscule, 40 caracteres.
	 */
	public static String sha1Hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// A byte of 10 gives 0A and a byte of -1 gives FF, so every byte yields exactly
				// two characters.
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
