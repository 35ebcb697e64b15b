package cn.fenrovex.agp.platform.express.Utils;

import java.util.Comparator;

/**
 * Each subclass must keep hashCode consistent with equals, because StringBucket compares hash
 * codes before calling equals.
 */
public abstract class StringCompare implements Comparator<String> 
{ 
    /**
     * 按照区分大小写的规范进行比较的实例对象
     */
    public static final StringCompare Ordinal = new StringCompareOrdinal(); 
    
    /**
     * 按照忽略大小写的规范进行比较的实例对象
     */
    public static final StringCompare OrdinalIgnoreCase = new StringCompareOrdinalIgnoreCase();
    
    /**
     * Get hascode by string input.
     * @param key
     * @return
     */
    public abstract int  hashCode(String key);
    /**
     * Compare two string with spec Compare type return(> = &lt;)
     * @param src
     * @param dst
     * @return Compare src with dst, less than return less than zero.
     */
    @Override
    public abstract int compare(String src, String dst);
    /**
     * Compare two string is equals.
     * @param src
     * @param dst
     * @return 
     */
    public abstract boolean equals(String src, String dst);
    
    /**
     * always compare case sensitive, null is handled as the smallest value
     */
    final static class StringCompareOrdinal extends StringCompare
    {
        /**
         * Calculator with case sensitive, null returns 0.
         * @param key
         * @return
         */
    	@Override
        public final int hashCode(String key)
        {
            if (key == null) return 0;
    		// The sign bit is masked off so callers can take a modulo and get a non-negative
    		// bucket index.
    		return key.hashCode() & 0x7FFFFFFF;
    	}
    	
    	@Override
        public final int compare(String src, String dst)
        {
    		// Null sorts before every non-null string, and two nulls compare as equal.
    		if (src == null) { return dst == null ? 0 : -1; }
    		if (dst == null) { return 1; }
    		return src.compareTo(dst);
    	}

    	@Override
        public final boolean equals(String src, String dst)
        {
    		if (src == null) { return dst == null; }
    		if (dst == null) { return false; }
    		return src.equals(dst);
    	}
    }
    
    /**
     * Always compare case ignore by this class.
     */
    final static class StringCompareOrdinalIgnoreCase extends StringCompare
    {
    	@Override
        public final int hashCode(String key)
        {
            if (key == null) return 0;
            
            int hash = 0;
            for(int i = 0, len = key.length(); i < len; i++) {
            	// Each char is lowercased before hashing, so keys that differ only in case share a
            	// hash code, matching equalsIgnoreCase.
            	hash = 31 * hash + Character.toLowerCase(key.charAt(i));
            }
    		// The sign bit is masked off for the same reason as in the case-sensitive comparer.
    		return hash & 0x7FFFFFFF;
    	}
    	
    	@Override
        public final int compare(String src, String dst)
        {
    		if (src == null) { return dst == null ? 0 : -1; }
    		if (dst == null) { return 1; }
    		return src.compareToIgnoreCase(dst);
    	}
    	
    	@Override
        public final boolean equals(String src, String dst)
        {
    		if (src == null) { return dst == null; }
    		if (dst == null) { return false; }
    		return src.equalsIgnoreCase(dst);
    	}
    }
}
