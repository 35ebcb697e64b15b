/*
 * Map-like document with String keys, convertible to a plain Map and parsed from JSON text.
 */
package cn.fenrovex.agp.service.model.nosql;

import java.util.Map;
import java.util.Set;

 public interface DBObject extends IBase{

	public abstract  Object put(String s, Object o);

	public abstract  void putAll(DBObject dbObject);

	/**
	 * The parameter is a raw Map, so the compiler does not check that its keys are Strings.
	 */
	public abstract  void putAll(Map map);

	public abstract  Object get(String s);

	public abstract  Map toMap();

	public abstract  Object removeField(String s);

	public abstract  boolean containsField(String s);

	public abstract  Set<String> keySet();

	void markAsPartialObject();

	boolean isPartialObject();;

	DBObject parse(final String json);
}
