package com.jalnono.androidlib.modele;

import java.util.Date;

/**
 * Un message d'une conversation : son texte, sa date d'envoi, et son auteur (l'utilisateur local
 * ou un utilisateur distant avec sa photo).
 */
public class ATChatMessage {

	private String text;
	private Date sentDate;
	private boolean ownerIsLocalUser;
	private User remoteUser;

	public ATChatMessage(String text, Date sentDate, boolean ownerIsLocalUser, User remoteUser) {
		this.text = text;
		this.sentDate = sentDate;
		this.ownerIsLocalUser = ownerIsLocalUser;
		this.remoteUser = remoteUser;
	}

	public boolean ownerIsLocalUser() {
		return ownerIsLocalUser;
	}

	public String getText() {
		return text;
	}

	public Date getSentDate() {
		return sentDate;
	}

	public User getRemoteUser() {
		return remoteUser;
	}

	/**
	 * Auteur distant d'un message.
	 */
	public static class User {
		public String urlPhoto;
	}
}
