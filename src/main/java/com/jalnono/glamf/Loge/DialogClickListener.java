/*
 * Callback, with no arguments, for a validated dialog.
 */
package com.jalnono.glamf.Loge;

public interface DialogClickListener {

	public void onValidate();
}
