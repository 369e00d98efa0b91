/*
 * Deserializes a JSON response into cls with a shared Gson instance and passes the result to
 * onFinalResult, after beforeParsing may replace the text. The result is objForm when merge
 * returns true, otherwise the parsed object.
 */
package com.jalnono.gofast.api.helper;

import com.jalnono.gofast.api.constant.Operation;
import com.jalnono.gofast.api.util.ApiUtil;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

public abstract class JsonDownLoadHelper extends AbstractDownLoadHelper {
	public static final Gson parser = new Gson();
	private Class<? extends Object> cls;

	public JsonDownLoadHelper(Operation operation, Class<? extends Object> cls) {
		this(operation, null, cls);
	}

	public JsonDownLoadHelper(Operation operation, Object objForm, Class<? extends Object> cls) {
		super(operation, objForm);
		this.cls = cls;
	}

	@Override
	public final void onSubmitResult(String reponse, AjaxStatus status) {
		String toParse = beforeParsing(reponse, status);

		JsonElement jsonElement;

		// An array class reads a JSON array at operation.dataPath, and any other class reads a
		// JSON object there.
		if (cls.isArray()) {
			jsonElement = ApiUtil.getJsonArrayFromPath(toParse, operation.dataPath);
		} else {
			jsonElement = ApiUtil.getJsonObjectFromPath(toParse, operation.dataPath);
		}

		Object fromParsing = parser.fromJson(jsonElement, cls);

		Object returnObject;

		if (merge(objForm, fromParsing)) {
			returnObject = objForm;
		} else {
			returnObject = fromParsing;
		}

		onFinalResult(toParse, status, returnObject);

	}

}
