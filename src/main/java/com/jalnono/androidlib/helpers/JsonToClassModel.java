/*
 * Writes Java source text for a model class from a sample JSON object into three public static
 * StringBuilders. These hold key constants, field and nested class declarations, and getter calls.
 * generate() resets all three and then walks the object recursively. A caller reads the builders
 * afterwards, and each new call replaces what the previous call produced.
 */
package com.jalnono.androidlib.helpers;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonToClassModel {

	/**
	 * These fragments are joined around each key. For key "id", start+key+middle+key+end gives
	 * public final static String id="id";.
	 */
	private static String start = "public final static String ";
	private static String middle = "=\"";
	private static String varInt = "private int ";
	private static String varDouble = "private double ";
	private static String varString = "private String ";
	private static String varClass = "private class ";
	private static String varList = "private List<";
	private static String varListsuite = "> list";
	private static String varObj = "private ";
	private static String varObjsuite = " obj";
	private static String startGetString = "(j.getString(";
	private static String endGet = "));";
	private static String startGet = "public void GetObj() {JSONObject j ;";
	private static String startGetDouble = "(j.getDouble(";
	private static String startGetInt = "(j.getInt(";

	private static String comStartClass = "//start class ";
	private static String comEndClass = "//end class\n ";

	private static String endVar = ";";
	private static String endClass = "}";
	private static String startClass = "{";
	private static String end = "\";";

	public static void generate(JSONObject j) {
		classStringKeys = new StringBuilder();
		classStringModel = new StringBuilder();
		classStringParser = new StringBuilder();
		classStringParser.append(startGet);
		recursiveGenerate(j);

	}

	/**
	 * Keys come in the order JSONObject.keys() yields them. Every key at every depth adds a
	 * constant, so a key repeated in nested objects appears more than once.
	 */
	private static void recursiveGenerate(JSONObject j) {
		Iterator<String> keys = j.keys();

		while (keys.hasNext()) {
			String key = keys.next();

			classStringKeys.append(start).append(key).append(middle)
					.append(key).append(end);

			try {
				Object o = j.get(key);
				if (o instanceof JSONObject) {
					classStringParser.append(comStartClass).append(key)
							.append("\n");

					classStringModel.append(varObj).append(key)
							.append(varObjsuite).append(key).append(endVar)
							.append(varClass).append(key).append(startClass);

					// The nested class body is written inside the model text right after its
					// field, and the closing brace follows once the recursion returns.
					recursiveGenerate((JSONObject) o);
					classStringModel.append(endClass);
					classStringParser.append(comEndClass);

				} else if (o instanceof JSONArray) {
					classStringParser.append(comStartClass).append(key)
							.append("\n");
					classStringModel.append(varList).append(key)
							.append(varListsuite).append(key).append(endVar)
							.append(varClass).append(key).append(startClass);
					// Only the first array element serves as the template. An empty array, or one
					// of plain values, gives an empty class.
					JSONObject first = ((JSONArray) o).optJSONObject(0);
					if (first != null)
						recursiveGenerate(first);
					classStringModel.append(endClass);
					classStringParser.append(comEndClass);

				} else if (o instanceof Integer) {
					classStringModel.append(varInt).append(key).append(endVar);
					classStringParser.append(startGetInt).append(key)
							.append(endGet);

				} else if (o instanceof Double) {
					classStringModel.append(varDouble).append(key)
							.append(endVar);
					classStringParser.append(startGetDouble).append(key)
							.append(endGet);
				} else {
					classStringModel.append(varString).append(key)
							.append(endVar);
					classStringParser.append(startGetString).append(key)
							.append(endGet);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * If the text does not parse, generate() is never reached, so the builders keep the previous
	 * output, or stay null if nothing was generated before.
	 */
	public static void recursiveGenerate(String t) {
		JSONObject j;
		try {

			j = new JSONObject(t);
			generate(j);
		} catch (JSONException e1) {
			e1.printStackTrace();

		}

	}

	/**
	 * These are null until the first successful generate() call.
	 */
	public static StringBuilder classStringKeys;
	public static StringBuilder classStringModel;
	public static StringBuilder classStringParser;
	
}
