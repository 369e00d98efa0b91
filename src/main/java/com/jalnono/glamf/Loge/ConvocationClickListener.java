/*
 * Receives the presence and agape choices when the inscription dialog is validated.
 */
package com.jalnono.glamf.Loge;

public interface ConvocationClickListener {

	public void onValidate(String presence, String agape);
}
