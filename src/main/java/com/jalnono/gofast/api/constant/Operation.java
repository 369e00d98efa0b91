/*
 * Describes one API call: a GET query string, a map of POST parameters and a data path. POST
 * parameters can be given as a query string, which ApiUtil parses into the map, or as a map whose
 * entries are copied in. The data path defaults to an empty string, and the POST query to an empty
 * string when only a GET query is given.
 */
package com.jalnono.gofast.api.constant;

import com.jalnono.gofast.api.util.ApiUtil;

import java.util.HashMap;
import java.util.Map;

public class Operation {

	public final String urlGetQuery;
	/**
	 * Created at field initialisation, before any constructor body runs, so every constructor
	 * fills this same map. The reference is final, but its contents stay mutable.
	 */
	public final Map<String,Object> postParams = new HashMap<String, Object>();
	public final String dataPath;

	public Operation(String urlGetQuery,String urlPostQuery) {
		this(urlGetQuery,urlPostQuery,"");
	}

	public Operation(String urlGetQuery) {
		this(urlGetQuery,"","");
	}

	public Operation(String urlGetQuery,Map<String,Object> postParams) {
		this(urlGetQuery,postParams,"");
	}

	public Operation(String urlGetQuery,String urlPostQuery ,String dataPath) {
		this.urlGetQuery = urlGetQuery;
		ApiUtil.putParamsFromUrlQuery(postParams, urlPostQuery);
		this.dataPath =  dataPath;
	}

	public Operation(String urlGetQuery, Map<String, Object> postParams,
			String dataPath) {
		this.urlGetQuery = urlGetQuery;
		// Copies the entries, so later changes to the caller's map do not affect this operation. A
		// null map makes putAll throw.
		this.postParams.putAll(postParams);
		this.dataPath =  dataPath;
	}

}
