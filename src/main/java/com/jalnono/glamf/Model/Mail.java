/*
 * Exposes one shared request descriptor built from the envoyerMail.php path.
 */
package com.jalnono.glamf.Model;

import com.jalnono.gofast.api.constant.Operation;

public class Mail {

	public static final Operation OPT_SEND = new Operation("envoyerMail.php?", "", "data");
	
}
