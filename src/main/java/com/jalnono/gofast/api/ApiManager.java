/*
 * Sends HTTP requests on top of the AndroidQuery AbstractAQuery base, against a fixed base URL
 * given at construction. A helper object drives each call. The helper fills the parameter map and
 * returns the relative request string. The response and status are then handed back to that same
 * helper through an AjaxCallback. An optional AccountHandle, set with setAccountHandle before
 * submit, is applied to every request through auth.
 */
package com.jalnono.gofast.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.jalnono.gofast.api.helper.AbstractDownLoadHelper;
import com.jalnono.gofast.api.helper.SubmitHelper;
import com.androidquery.AbstractAQuery;
import com.androidquery.auth.AccountHandle;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

public class ApiManager extends AbstractAQuery<ApiManager> {
	
	private String baseUrl;
	/**
	 * Stays null until setAccountHandle is called.
	 */
	private AccountHandle accountHandle;

	public ApiManager(Activity act, String baseUrl) {
		super(act);
		setBaseUrl(baseUrl);
	}

	public ApiManager(View root, String baseUrl) {
		super(root);
		setBaseUrl(baseUrl);
	}

	public ApiManager(Context context, String baseUrl) {
		super(context);
		setBaseUrl(baseUrl);
	}

	public ApiManager(Activity act, View root, String baseUrl) {
		super(act, root);
		setBaseUrl(baseUrl);
	}

	private void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * Download helpers go through the same submit path as any other SubmitHelper.
	 */
	public void downLoad(AbstractDownLoadHelper downLoadHelper) {
		submit(downLoadHelper);
	}

	public void submit(final SubmitHelper submitHelper) {
		// A fresh map per request, so parameters from one call never leak into the next.
		Map<String, Object> params = new HashMap<String, Object>();
		final AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {

			@Override
			public void callback(final String url, final String reponse,
					final AjaxStatus status) {
				submitHelper.onSubmitResult(reponse, status);
			}

		};
		// The helper gets both the map and the callback, so it can fill parameters and adjust the
		// callback before the request is sent.
		final String finalUrlRequest = submitHelper.beforeSubmit(params,
				ajaxCallback);

		// The full URL is plain concatenation with no separator added. For example, base "api/"
		// and request "token?a=1" give "api/token?a=1".
		auth(accountHandle).ajax(baseUrl + finalUrlRequest, params,
				String.class, ajaxCallback);
	}

	public void setAccountHandle(AccountHandle accountHandle) {
		this.accountHandle = accountHandle;
	}

}
