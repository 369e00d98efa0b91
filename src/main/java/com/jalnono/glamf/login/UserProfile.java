package com.jalnono.glamf.login;

import java.io.Serializable;

public class UserProfile  implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public final static int idDvc = 2;
	
	// user identifiers
	
	private int id;
	private String login;
	private String authToken;
	private boolean isRegister = false;
	private boolean isEmailActive = false;
	

	
	public UserProfile(int id, String login,String token) {
		this.id = id;
		this.login = login;
		this.authToken = token;

	}
	
	/**
	 * @return the userId
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the login
	 */
	public String getLogin() {
		return login;
	}

	/**
	 * @return the auth token
	 */
	public String getAuthToken() {
		return authToken;
	}

	/**
	 * @param isRegister the isRegister to set
	 */
	public void setRegister(boolean isRegister) {
		this.isRegister = isRegister;
	}

	/**
	 * @return the isRegister
	 */
	public boolean isRegister() {
		return isRegister;
	}

	/**
	 * @return the emailActive
	 */
	public boolean isEmailActive() {
		return isEmailActive;
	}

	/**
	 * @param isEmailActive the emailActive to set
	 */
	public void setEmailActive(boolean isEmailActive) {
		this.isEmailActive = isEmailActive;
	}
	
}
