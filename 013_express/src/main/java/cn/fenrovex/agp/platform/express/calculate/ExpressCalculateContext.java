/*
 * Carries per-evaluation state for the calculate visitors. It holds a map from visited nodes to
 * their computed values, the translate and strict flags, a user value, and an ordered chain of
 * parameter resolvers. resolve queries the resolvers in the order they were added and falls back
 * to onResolve, which subclasses may override.
 */
package cn.fenrovex.agp.platform.express.calculate;

import cn.fenrovex.agp.platform.core.paramer.ExpressParameterResolver;
import cn.fenrovex.agp.platform.express.ExpressNode;
import cn.fenrovex.agp.platform.express.Utils.Constants;
import cn.fenrovex.agp.platform.express.Utils.ReferenceBucket;
import cn.fenrovex.agp.platform.express.VisitorContext;

import java.util.ArrayList;

public class ExpressCalculateContext extends VisitorContext implements
		ExpressParameterResolver {

	public boolean hasCaseCodeExpress() {
		return m_hasCaseCodeExpress;
	}

	public void setHasCaseCodeExpress(boolean value) {
		m_hasCaseCodeExpress = value;
	}

	private boolean m_hasCaseCodeExpress;

	public Object getUserValue() {
		return userValue;
	}

	public void setUserValue(Object value) {
		userValue = value;
	}

	private Object userValue;

	/**
	 * Default fallback when no resolver answers; it yields ExpressCalculateVisitor.UndefineValue.
	 */
	protected Object onResolve(String prefix, String[] prefixRange,
			String name, String[] nameRanges, String nameFunc) {
		return ExpressCalculateVisitor.UndefineValue;
	}

	/**
	 * The first result that Constants.isIllegal does not reject wins. For example, if the first
	 * resolver returns illegal and the second returns 5, the result is 5.
	 */
	public Object resolve(String prefix, String[] prefixRange, String name,
			String[] nameRanges, String nameFunc) {
		if (resolvers != null) {
			for (ExpressParameterResolver r : resolvers) {
				Object ret = r.resolve(prefix, prefixRange, name, nameRanges,
						nameFunc);
				if (!Constants.isIllegal(ret))
					return ret;
			}
		}
		return onResolve(prefix, prefixRange, name, nameRanges, nameFunc);
	}

	private ArrayList<ExpressParameterResolver> resolvers;

	/**
	 * Null and already-added resolvers are ignored; indexOf uses equals to find duplicates.
	 */
	public void addResolver(ExpressParameterResolver resolver) {
		if (resolver == null)
			return;
		if (resolvers == null)
			resolvers = new ArrayList<ExpressParameterResolver>();
		if (resolvers.indexOf(resolver) >= 0)
			return;
		resolvers.add(resolver);
	}

	private boolean isStrict;

	 public boolean isStrict()
     {
         return isStrict;
     }
     public void setStrict(boolean strict)
     {
         isStrict = strict;
     }
     
     /**
      * When true, calculators rewrite the tree in place with reduced children; when false they
      * leave the tree as it is.
      */
     private boolean needTranslate;
     public boolean isNeedTranslate()
     {
         return needTranslate;
     }

     public void setNeedTranslate(boolean  needTranslate)
     {
        this.needTranslate = needTranslate;
     }
     
    /**
     * isValueNode tests for the presence of a key, not for the stored value, so a node stored with
     * a null value still counts as computed.
     */
    private ReferenceBucket values=new ReferenceBucket<Object>();

	public Object getNodeValue(ExpressNode expressNode) {
		return values.get(expressNode);
	};
	
	public boolean isValueNode(ExpressNode expressNode) {
		return values.containsKey(expressNode);
	};

	public void setNodeValue(ExpressNode expressNode, Object value) {
		values.put(expressNode, value);
	};
}
