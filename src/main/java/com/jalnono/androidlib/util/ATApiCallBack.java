/*
 * Generic callback whose single method receives an ATApiJSONResponse Header, its Pager and data of
 * type T.
 */
package com.jalnono.androidlib.util;

import com.jalnono.androidlib.modele.ATApiJSONResponse;

public interface ATApiCallBack<T> {

	public void onResult(ATApiJSONResponse.Header h, ATApiJSONResponse.Pager p, T data);
}
