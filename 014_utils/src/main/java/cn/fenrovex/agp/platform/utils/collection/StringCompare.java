/*
 * Pairs hashing, ordering and equality of strings so a keyed structure such as StringBucket can
 * hash and match keys by one consistent rule. Two shared instances cover exact matching and
 * case-insensitive matching. In both, a null string hashes to 0, equals only another null and
 * sorts before any non-null string. Hashes have the sign bit cleared so they can be used directly
 * as modulo indexes.
 */
package cn.fenrovex.agp.platform.utils.collection;

import java.util.Comparator;

public abstract class StringCompare implements Comparator<String>{
	public static final StringCompare Ordinal = new StringCompareOrdinal();
	public static final StringCompare OrdinalIgnoreCase = new StringCompareOrdinalIgnoreCase();

	public abstract int hashCode(String key);
	@Override public abstract int compare(String src, String dst);
	public abstract boolean equals(String src, String dst);

	static final class StringCompareOrdinal extends StringCompare {
		@Override public final int hashCode(String key) {
			if (key == null) {
				return 0;
			}
			// Clearing the sign bit keeps the value non-negative, so hash % length gives a valid
			// array index.
			return key.hashCode() & 0x7fffffff;
		}
		@Override public final int compare(String src, String dst) {
			if (src == null) {
				return ((dst == null) ? 0 : -1);
			}
			if (dst == null) {
				return 1;
			}
			return src.compareTo(dst);
		}
		@Override public final boolean equals(String src, String dst) {
			if (src == null) {
				return (dst == null);
			}
			if (dst == null) {
				return false;
			}
			return src.equals(dst);
		}
	}

	static final class StringCompareOrdinalIgnoreCase extends StringCompare {
		@Override public final int hashCode(String key) {
			if (key == null) {
				return 0;
			}
			int hash = 0;
			for (int i = 0, len = key.length(); i < len; i++) {
				// Lowercases each char before the 31-based fold, so "Key" and "KEY" hash the same;
				// for "Ab" the sum is 31 * 97 + 98 = 3105.
				hash = 31 * hash + Character.toLowerCase(key.charAt(i));
			}
			return hash & 0x7fffffff;
		}
		@Override public final int compare(String src, String dst) {
			if (src == null) {
				return ((dst == null) ? 0 : -1);
			}
			if (dst == null) {
				return 1;
			}
			return src.compareToIgnoreCase(dst);
		}
		@Override public final boolean equals(String src, String dst) {
			if (src == null) {
				return (dst == null);
			}
			if (dst == null) {
				return false;
			}
			return src.equalsIgnoreCase(dst);
		}
	}
}
