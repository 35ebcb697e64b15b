/*
 * Wraps one object as a JSON string plus the names needed to rebuild it: the object's class and,
 * for a non-empty ArrayList whose first element is not a base type, that element's class;
 * AgpConfigModel stores these under dotted keys and reads them back.
 */
package cn.fenrovex.agp.service.model.cfg;

import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ModelData implements Serializable {
	private static final long serialVersionUID = 1L;
	String key;
	String clazz;
	String subclazz;
	String data;

	/**
	 * Joins prefix and id with "." through joinIgnoreEmpty, e.g. prefix "app" and id 5 give
	 * "app.5"; AgpConfigModel builds its lookup keys the same way.
	 */
	public static String key(Object prefix, Object id) {
		return StringUtils.joinIgnoreEmpty(".", prefix, id);
	}

	public static ModelData createModelData(Object prefix, Object id, Object obj) {
		return createModelData(key(prefix, id), obj);
	}

	public static ModelData createModelData(String key, Object obj) {
		ModelData md = new ModelData();
		md.setKey(key);
		// A null obj has no class, so clazz is left null for it.
		md.setClazz(obj == null ? null : obj.getClass().getName());
		// Only ArrayList and its subclasses are inspected, and only the first element decides the
		// element class; base-type elements leave subclazz null.
		if (obj != null && ArrayList.class.isAssignableFrom(obj.getClass())) {
			if (!((List<?>) obj).isEmpty()) {
				Class<?> subclazz = ((List<?>) obj).get(0).getClass();
				if (!Convert.isBaseType(subclazz)) {
					md.setSubclazz(subclazz.getName());
				}
			}
		}
		md.setData(SerializeFactory.toJson(obj));
		return md;
	}

	public String getKey() {
		return key;
	}

	public String getClazz() {
		return clazz;
	}

	public String getSubclazz() {
		return subclazz;
	}

	public String getData() {
		return data;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public void setSubclazz(String subclazz) {
		this.subclazz = subclazz;
	}

	public void setData(String data) {
		this.data = data;
	}
}
