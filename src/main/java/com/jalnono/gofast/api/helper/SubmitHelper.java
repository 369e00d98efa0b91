package com.jalnono.gofast.api.helper;

import android.net.Uri;

import com.jalnono.gofast.api.annotation.Param;
import com.jalnono.gofast.api.constant.Operation;
import com.jalnono.gofast.api.constant.ParamType;
import com.jalnono.gofast.api.util.ApiUtil;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SubmitHelper {
	protected static final Operation DEFAULT_OPERATION = new Operation("");
	private String tempGetParams = "";
	private Map<String, Object> tempPostParams = new HashMap<String, Object>();
	protected Object objForm;
	protected Operation operation;

	public SubmitHelper(Operation operation, Object objForm) {
		this.objForm = objForm;
		this.operation = operation;
	}

	public SubmitHelper() {
		this(DEFAULT_OPERATION, null);
	}

	public SubmitHelper(Operation operation) {
		this(operation, null);
	}

	/**
	 * The URL is the operation's query, then queued addGet pairs, then GET params read from
	 * objForm. POST values go into params: the operation's POST query first, then objForm's. The
	 * queued values are cleared afterwards, so each one is sent only once.
	 */
	public final String beforeSubmit(final Map<String, Object> params, final AjaxCallback<String> ajaxCallback) {
		params.putAll(operation.postParams);
		String helpFinalUrlRequest = operation.urlGetQuery + tempGetParams + completeParamsAndUrlRequestFromObject(params, objForm);

		// Queued POST values are added after the objForm ones and overwrite them when keys are
		// equal.
		params.putAll(tempPostParams);

		String finalUrlRequest = onBeforeSubmit(helpFinalUrlRequest, params, ajaxCallback);
		if (finalUrlRequest == null) {
			finalUrlRequest = helpFinalUrlRequest;
		}

		tempGetParams = "";
		tempPostParams.clear();

		return finalUrlRequest;
	}

	public SubmitHelper addGet(String key, Object value) {
		// Each pair is appended with a leading "&" and its value URL-encoded, e.g. addGet("p", 2)
		// adds "&p=2" and addGet("q", "a b") adds "&q=a%20b".
		tempGetParams += "&" + key + "=" + Uri.encode(String.valueOf(value));
		return this;
	}

	public SubmitHelper addPost(String key, Object value) {
		tempPostParams.put(key, value);
		return this;
	}

	/**
	 * N.B:
	 * 
	 * 1. call this.completeParamsAndUrlRequestFromObject for complete
	 * parameter<br />
	 * <br />
	 * return static final or new String for replace url request ( help != null)<br />
	 * otherwise return null for use default ( same as help )
	 * 
	 * @param help
	 *            default url request
	 * @param params
	 *            for complete parameter<br />
	 * @param ajaxCallback
	 *            is object call
	 */
	public String onBeforeSubmit(String help, Map<String, Object> params, AjaxCallback<String> ajaxCallback) {
		return null;
	}

	/**
	 * complete parameters from object<br>
	 * get value from name method to default or Param annotation<br>
	 * 
	 * @param params
	 * @param obj
	 * @return url with param type GET
	 */
	public static String completeParamsAndUrlRequestFromObject(Map<String, Object> params, Object obj) {
		String urlAction = "";
		// A null obj adds nothing. Any reflection failure is swallowed, and the pairs built up to
		// that point are kept.
		if (obj != null)
			try {
				List<Method> methods = ApiUtil.getAnnotatedMethods(obj.getClass().getName(), Param.class);

				for (Method m : methods) {
					Param param = m.getAnnotation(Param.class);
					String key = param.name();
					// The concatenation turns a null getter result into the text "null".
					String value = m.invoke(obj) + "";

					if (key != null && value != null) {
						if (param.type().equals(ParamType.GET)) {
							// GET

							urlAction += "&" + key + "=" + Uri.encode(value);

						} else {
							// POST
							params.put(key, value);
						}
					}

				}

			} catch (Exception e) {
			}
		return urlAction;
	}

	public abstract void onSubmitResult(String reponse, AjaxStatus status);

}
