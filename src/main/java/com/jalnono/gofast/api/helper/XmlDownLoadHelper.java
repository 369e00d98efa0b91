/*
 * Reads an XML response into cls with a shared Simple XML Persister. The parsed object is then
 * either merged into objForm or kept as parsed, in the same way as the JSON and HTML helpers.
 */
package com.jalnono.gofast.api.helper;

import com.jalnono.gofast.api.constant.Operation;
import com.androidquery.callback.AjaxStatus;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public abstract class XmlDownLoadHelper extends AbstractDownLoadHelper {
	public static final Serializer xmlParser = new Persister();
	private Class<? extends Object> cls;

	public XmlDownLoadHelper(Operation operation, Class<? extends Object> cls) {
		this(operation, null, cls);
	}

	public XmlDownLoadHelper(Operation operation, Object objForm, Class<? extends Object> cls) {
		super(operation, objForm);
		this.cls = cls;
	}

	@Override
	public final void onSubmitResult(String reponse, AjaxStatus status) {
		String toParse = beforeParsing(reponse, status);
		Object fromParsing = null;
		Object returnObject = null;
		try {
			// The false argument turns off strict mode, so XML content with no matching field in
			// cls is accepted.
			fromParsing = xmlParser.read(cls, toParse, false);

			if (merge(this.objForm, fromParsing)) {
				returnObject = this.objForm;
			} else {
				returnObject = fromParsing;
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		} finally {
			// onFinalResult runs even when reading fails, with a null result in that case, before
			// the wrapped exception propagates.
			onFinalResult(toParse, status, returnObject);
		}
	}

	public static Object getObjectFromXml(String toParse, Class<? extends Object> cls) {
		try {
			return xmlParser.read(cls, toParse, false);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

}
