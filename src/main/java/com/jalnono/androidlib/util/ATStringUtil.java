package com.jalnono.androidlib.util;

/**
 * Fonctions statiques liees aux chaines.
 */
public class ATStringUtil {

	/**
	 * Longueur minimale d'un mot de passe, la meme que celle du formulaire de login.
	 */
	public static final int PASSWORD_MIN_LENGTH = 2;

	/**
	 * Un mot de passe trop court (ou absent) est refuse.
	 */
	public static boolean isCorrectPassWord(String passWord) {
		return passWord != null && passWord.length() >= PASSWORD_MIN_LENGTH;
	}
}
