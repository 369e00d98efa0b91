package com.jalnono.gofast.api.helper;

import com.jalnono.gofast.api.constant.Operation;
import com.jalnono.gofast.api.util.ApiUtil;
import com.androidquery.callback.AjaxStatus;

/**
 * Base for helpers that turn a response body into an object and pass it to onFinalResult.
 */
public abstract class AbstractDownLoadHelper extends SubmitHelper {

	public AbstractDownLoadHelper(Operation operation) {
		this(operation, null);
	}

	public AbstractDownLoadHelper(Operation operation, Object objForm) {
		super(operation, objForm);
	}

	/**
	 * The hook's string replaces the body only when it is non-null, so a subclass overrides
	 * onBeforeParsing just to rewrite the response.
	 */
	public final String beforeParsing(String reponse, AjaxStatus status) {
		String toParse = onBeforeParsing(reponse, status);
		if (toParse == null) {
			toParse = reponse;
		}
		return toParse;
	}

	/**
	 * when your want process auto storage object, call this.merge(objForm1,
	 * objFrom2);
	 * 
	 * @param reponse
	 * @param status
	 * @return parsing String
	 */
	public String onBeforeParsing(String reponse, AjaxStatus status) {
		return null;
	}

	/**
	 * if you have object merge implements you can try.
	 * 
	 * @param objForm1
	 * @param objFrom2
	 * @return
	 */
	public boolean merge(Object objForm1, Object objFrom2) {
		return ApiUtil.merge(objForm1, objFrom2);
	}

	/**
	 * @param reponse
	 *            is parsing String
	 * @param status
	 * @param result
	 *            storage object
	 */
	public abstract void onFinalResult(String reponse, AjaxStatus status, Object result);

}
