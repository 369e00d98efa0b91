package com.jalnono.gofast.api.helper;

/**
 * Converts an XML string into an object whose type the implementation decides.
 */
public interface XmlParserHelper {

	/**
	 * 
	 * @param xml
	 * @return Object impement Getter and Setter with Text and Root annotations
	 */
	public Object getObject(String xml);
}
