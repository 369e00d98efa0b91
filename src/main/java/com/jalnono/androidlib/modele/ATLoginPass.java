/*
 * Contract for an object that supplies a login and password as strings.
 */
package com.jalnono.androidlib.modele;

public interface ATLoginPass {
	
	public String getLogin();
	
	public String getPassWord();
	
	
	

}
