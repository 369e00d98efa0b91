/*
 * Static helpers for an API layer: parsing a URL query string into a map, copying non-null
 * properties between objects through getter/setter pairs, and walking parsed JSON along a
 * slash-separated path with optional [n] array indexes. getJsonArrayFromPath and
 * getJsonObjectFromPath both walk with getJsonElementFromPath, then reshape whatever element was
 * reached, wrapping objects and primitives. Reflection helpers find annotated public methods,
 * keeping them in a static map keyed by class and annotation name, and build values through a
 * String constructor.
 */
package com.jalnono.gofast.api.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiUtil {
	/**
	 * Path syntax read by getJsonElementFromPath: keys separated by "/", each optionally followed
	 * by an array index in square brackets, as in "a/b[1]".
	 */
	public static final String KEY_START_INDEX = "[";
    public static final String KEY_END_INDEX = "]";
    public static final String KEY_SEPARATOR = "/";
    public static final String START_GETTER = "get";
    public static final String START_SETTER = "set";
    /**
     * A value may carry "=" written as this sequence; putParamsFromUrlQuery turns it back into "="
     * when a pair has more than one "=".
     */
    public static final String URL_ENCODE_EQUAL_ECHAP = "/=/";
    public static final String URL_ENCODE_EQUAL = "=";
    public static final String URL_ENCODE_AND = "&";
    
    public static final JsonArray NULL_JsonArray = new JsonArray();
    public static final JsonObject NULL_JsonObject = new JsonObject();
    
    /**
     * Filled by getAnnotatedMethods, keyed by class name and annotation class name joined with
     * ":".
     */
    private static Map<String, List<Method>> annotatedMethods = new HashMap<String, List<Method>>();
    
    public static void putParamsFromUrlQuery(Map<String, Object> params, String query){
        String[] pairs = query.split(URL_ENCODE_AND);
        String[] split;
        String val;
        for ( String pair : pairs ) {
            split = pair.split(URL_ENCODE_EQUAL);
            // Example: "a=x/=/y" splits into three parts, so the value is taken whole after the
            // first "=" as "x/=/y" and unescaped to "x=y". A pair "a=" splits to one part, since
            // split drops trailing empty strings, and stores an empty value.
            if(split.length>2){
                val = pair.substring(split[0].length()+1);
                params.put(split[0], val.replaceAll(URL_ENCODE_EQUAL_ECHAP, URL_ENCODE_EQUAL));
            } else if(split.length==2){
                params.put(split[0], split[1]);
            } else if(split.length==1){
                params.put(split[0], "");
            }
        }
    }
    
    /**
     * Copies each non-null value read from update's getters (those without parameters) into obj
     * through the setter with the same suffix whose parameter type equals the getter's return type;
     * a getter without such a setter is skipped. update must be obj's class or a subclass.
     */
    public static boolean merge(Object obj, Object update) {
        if (obj==null || !obj.getClass().isAssignableFrom(update.getClass())) {
            return false;
        }
        Method[] methods = obj.getClass().getMethods();
        Method fromMethod;
        Method toMethod;
        Object value;
        String toName;
        for (int i=0; i<methods.length; i++) {
            fromMethod = methods[i];
            // Only getters declared by obj's own class are copied; inherited getters are left out.
            if ( fromMethod.getDeclaringClass().equals( obj.getClass() ) && fromMethod.getName().startsWith(START_GETTER)
                    && fromMethod.getParameterTypes().length == 0) {
                // only the getter prefix is replaced by the setter prefix
                toName = START_SETTER + fromMethod.getName().substring(START_GETTER.length());
                try {
                    toMethod = obj.getClass().getMethod(toName, fromMethod.getReturnType());
                    value = fromMethod.invoke(update);
                    if (value != null) {
                        toMethod.invoke(obj, value);
                    }
                } catch (NoSuchMethodException e) {
                    // a read-only property is not copied
                } catch (Exception e) {
                    // Any other reflective failure ends the merge with false, leaving setters
                    // already called in effect.
                    return false;
                }
            }
        }
        return true;
    }
    
    public static JsonElement getJsonElementFromPath(String json, String path){
        JsonParser parser = new JsonParser();
        JsonElement help = parser.parse(json);
        String[] keys = path.split(KEY_SEPARATOR);
        for (int i=0; i<keys.length; i++) {
            String key =  keys[i];
            Integer index = null;
            String onlyKey = getKeyBeforeCrochet(key);
            // A key differs from its prefix only when it holds "[", so only then is an index read;
            // an unparsable index stays null and the key acts as a plain name.
            if (!key.equals(onlyKey)) {
                index = getIntInCrochet(key);
            }
            if (help.isJsonObject()) {
                // A key missing from the current object stops the walk and returns the element
                // reached so far; keys met at a primitive, or at an array without an index, are
                // passed over. Example: {"a":{"b":[1,2]}} with "a/b[1]" goes to a, then b, then
                // element 1, giving 2.
                if (help.getAsJsonObject().has(onlyKey)) {
                    help = help.getAsJsonObject().get(onlyKey);
                } else {
                    // on est arrive au bout de la liste
                    break;
                }
            }
            if (index!=null && help.isJsonArray()) {
                help = help.getAsJsonArray().get(index);
            }
            
        }
        return help;
    }
    
    public static JsonArray getJsonArrayFromPath(String json, String path){
        JsonElement help = getJsonElementFromPath(json, path);
        
        // Objects become a one-element array and primitives become [{"data": value}]; an array
        // passes through unchanged.
        if (help.isJsonObject()) {
            help = getJsonArrayFromJsonObject((JsonObject)help);
        } else if(help.isJsonPrimitive()) {
            help = getJsonArrayFromPrimitive(help.getAsString());
        } else if (help.isJsonNull()) {
            help = NULL_JsonArray;
        }
        
        return help.getAsJsonArray();
    }
    
    
    public static JsonObject getJsonObjectFromPath(String json, String path){
        JsonElement help = getJsonElementFromPath(json, path);
        
        // An array yields its first element, which must itself be an object for getAsJsonObject to
        // succeed; an empty array yields a new empty object.
        if (help.isJsonArray()) {
            if(help.getAsJsonArray().size()>0){
                help = help.getAsJsonArray().get(0);
            } else {
                help = new JsonObject();
            }
        } else if(help.isJsonPrimitive()) {
            help = getJsonObjectFromPrimitive(help.getAsString());
        } else if (help.isJsonNull()) {
            help = NULL_JsonObject;
        }
        
        return help.getAsJsonObject();
    }
    
    
    public static List<Method> getAnnotatedMethods(String className, Class clsAnno) throws ClassNotFoundException{
        
        String key = className+":"+clsAnno.getName();
        List<Method> listMethods = annotatedMethods.get(key);
        // On a miss, scans every public method of the class loaded by name, inherited ones
        // included.
        if (listMethods==null) {
            listMethods = new ArrayList<Method>();
            Method[] methods = Class.forName(className).getMethods();
            Annotation param ;
            for (int i=0; i<methods.length; i++) {
                param = methods[i].getAnnotation(clsAnno);
                if (param!=null) {
                    listMethods.add(methods[i]);
                }
            }
        }
        annotatedMethods.put(key, listMethods);
        return listMethods;
    }
    
    public static Integer getIntInCrochet(String key){
        Integer index = null;
        try{
            int start = key.indexOf(KEY_START_INDEX);
            int end = key.indexOf(KEY_END_INDEX);
            // For "b[12]" this parses "12"; a missing bracket or non-numeric text throws inside
            // the try, and null is returned.
            index = Integer.valueOf(key.substring(start+1, end));
        }catch (Exception e) {}
        return index;
    }
    
    public static String getKeyBeforeCrochet(String key){
        String retour = key;
        if (key.contains(KEY_START_INDEX)) {
            int start = retour.indexOf(KEY_START_INDEX);
            // Keeps the text before the first "[": "b[1]" gives "b", and "[1]" gives an empty key.
            retour = retour.substring(0, start);
        }
        return retour;
    }
    
    public static <O> Object convertValue(String input, Class<O> outputClass) throws Exception{
        Object retour = null;
        if (input!=null) {
            // outputClass needs a public constructor taking one String, as Integer has: "42" with
            // Integer.class gives 42. A null input returns null without looking up the
            // constructor.
            Constructor<O> constructor = outputClass.getConstructor(String.class);
            retour = constructor.newInstance(input);
        }
        return retour;
    }
    
    public static JsonArray getJsonArrayFromPrimitive(String primitive){
        return getJsonArrayFromJsonObject(getJsonObjectFromPrimitive(primitive));
    }
    
    public static JsonArray getJsonArrayFromJsonObject(JsonObject jsonObject){
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(jsonObject);
        return jsonArray;
    }
    
    public static JsonObject getJsonObjectFromPrimitive(String primitive){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("data", primitive);
        return jsonObject;
    }
    
    public static Class[] getClassOfObjects(Object... args){
    	Class[] classes = null;
    	if (args!=null) {
    		int s = args.length;
    		classes = new Class[s];
    		for (int i = 0; i < s; i++) {
    			// Each argument must be non-null, since getClass is called on it; a null array
    			// gives null.
    			classes[i] = args[i].getClass();
			}
		}
    	return classes;
    }
}
