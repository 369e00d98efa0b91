/*
 * Parameter placement with fixed numeric ids: POST is 0 and GET is 1.
 */
package com.jalnono.gofast.api.constant;

public enum ParamType {

	POST(0), GET(1);
	
	public final int id;
	private ParamType(int id) {
		this.id = id;
	}
	
}
