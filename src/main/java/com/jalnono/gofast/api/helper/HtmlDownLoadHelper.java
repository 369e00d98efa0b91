/*
 * Turns an HTML response into annotated model objects and hands the result to onFinalResult.
 * beforeParsing may first replace the text, jsoup parses it, and the class's @SelectorRoot picks
 * the root elements. One new model is filled per root by calling each @Selector setter with the
 * value its query selects. Every CSS query passes through translateCssQuery first. The result is
 * objForm when merge returns true, otherwise the parsed object.
 */
package com.jalnono.gofast.api.helper;

import com.jalnono.gofast.api.annotation.AttributeValue;
import com.jalnono.gofast.api.annotation.Selector;
import com.jalnono.gofast.api.annotation.SelectorRoot;
import com.jalnono.gofast.api.annotation.TextValue;
import com.jalnono.gofast.api.constant.Operation;
import com.jalnono.gofast.api.util.ApiUtil;
import com.jalnono.gofast.bind.annotation.Adaptor;
import com.androidquery.callback.AjaxStatus;

import java.lang.reflect.Method;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public abstract class HtmlDownLoadHelper extends AbstractDownLoadHelper {

	private Class<? extends Object> cls;

	public HtmlDownLoadHelper(Operation operation, Class<? extends Object> cls) {
		this(operation, null, cls);
	}

	public HtmlDownLoadHelper(Operation operation, Object objForm, Class<? extends Object> cls) {
		super(operation, objForm);
		this.cls = cls;
	}


	@Override
	public final void onSubmitResult(String reponse, AjaxStatus status) {
		String toParse = beforeParsing(reponse, status);
		Object fromParsing = parseHtmlUsingClassAnnotations(toParse, cls);

		Object returnObject;

		if (merge(this.objForm, fromParsing)) {
			returnObject = this.objForm;
		} else {
			returnObject = fromParsing;
		}


		onFinalResult(toParse, status, returnObject);

	}

	/**
	 * use annotation class @SelectorRoot and method @Selector<br />
	 * <br />
	 * tip: override translateCssQuery can easy to change css query for testing
	 * <br />
	 * 
	 * @param source
	 * @param cls
	 * @return
	 * @see SelectorRoot
	 * @see Selector
	 * @see #translateCssQuery(String)
	 */
	public Object parseHtmlUsingClassAnnotations(String source, Class<?> cls) {
		Object retour = null;

		Document doc = Jsoup.parse(source);
		// an array reads the root of its element class
		SelectorRoot root = (cls.isArray() ? cls.getComponentType() : cls).getAnnotation(SelectorRoot.class);
		// Without @SelectorRoot the body element is the root, so a single model reads from the
		// whole page body.
		String path = root != null ? root.path() : "body";

		path = getTranslateCssQuery(path);

		Elements elems = doc.select(path);
		try {
			if (cls.isArray()) {
				int size = elems.size();
				// The array has the element type, so the result can be cast to cls.
				Class<?> clsBase = cls.getComponentType();
				Object[] help = (Object[]) java.lang.reflect.Array.newInstance(clsBase, size);
				for (int i = 0; i < size; i++) {
					help[i] = getObjectFromElement(clsBase, elems.get(i));
				}
				// retour is set only after every element is built, so one failing element makes
				// the whole array result null.
				retour = help;
			} else {
				// If nothing matches the root, get(0) throws, the catch below prints it and null
				// is returned.
				retour = getObjectFromElement(cls, elems.get(0));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retour;
	}

	private Object getObjectFromElement(Class<?> cls, Element elem) throws Exception {
		// newInstance needs an accessible no-argument constructor; otherwise the exception ends
		// the whole parse.
		Object model = cls.newInstance();

		List<Method> methods = ApiUtil.getAnnotatedMethods(cls.getName(), Selector.class);

		for (Method m : methods) {
			Selector selector = m.getAnnotation(Selector.class);
			String cssQuery = selector.value();
			cssQuery = getTranslateCssQuery(cssQuery);
			int index = selector.index();
			String value = parseHtmlUsingMethodAnnotation(elem, m, cssQuery, index);
			// A null value leaves the setter uncalled, so the model keeps its default for that
			// property.
			if (value != null) {
				m.invoke(model, ApiUtil.convertValue(value, m.getParameterTypes()[0]));
			}

		}

		return model;
	}

	public static String parseHtmlUsingMethodAnnotation(Element doc, Method m, String cssQuery,
			int index) {
		Elements elems = doc.select(cssQuery);
		// index is zero-based among the matches inside doc: with three matches, index 1 takes the
		// second and index 3 gives null.
		if (elems.size() > index) {
			Element elem = elems.get(index);
			// The first annotation present wins: @TextValue gives the element's text, @Adaptor its
			// inner HTML and @AttributeValue the named attribute; a method with none of them
			// yields null.
			if (m.isAnnotationPresent(TextValue.class)) {
				return elem.text();
			} else if (m.isAnnotationPresent(Adaptor.class)) {
				return elem.html();
			} else if (m.isAnnotationPresent(AttributeValue.class)) {
				return elem.attr(m.getAnnotation(AttributeValue.class).name());
			}

		}

		return null;
	}

	private String getTranslateCssQuery(String keyCssQuery) {
		String translateCssQuery = translateCssQuery(keyCssQuery);
		if (translateCssQuery == null) {
			translateCssQuery = keyCssQuery;
		}
		return translateCssQuery;
	}

	/**
	 * Hook for subclasses: return a replacement query, or null to keep the given one, as
	 * getTranslateCssQuery does.
	 */
	public String translateCssQuery(String keyCssQuery) {
		return null;
	}

}
