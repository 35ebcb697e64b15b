/*
 * A String-keyed hash map that chains colliding entries in linked buckets, with hashing and key
 * equality supplied by a StringCompare, so the same class can key by exact or case-insensitive
 * text. put, remove and clear share a free list of released nodes, and insert takes from it before
 * allocating. Each insert of a new key, each removal and each non-empty clear bumps a version
 * counter. The key and entry views copy that counter and fail on their next step once it moves.
 * After asReadonly, every mutator throws UnsupportedOperationException.
 */
package cn.fenrovex.agp.platform.utils.collection;

import cn.fenrovex.agp.platform.express.Utils.HashHelpers;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

public class StringBucket<V> implements Map<String, V>{
	/**
	 * Bucket array; a node sits at its cached hash modulo the array length, and both shown
	 * StringCompare hashes clear the sign bit so that index is never negative.
	 */
	private Node<V>[] entries;
	private int count;
	/**
	 * Once count is above this, the next insert that must allocate a fresh node grows the table
	 * first; for a length of 11 it is (int)(11 * 0.75) = 8.
	 */
	private int threshold;
	private float loadFactor;
	/**
	 * Top of a stack of released nodes linked through next; insert pops from it and remove and
	 * clear push onto it.
	 */
	private transient Node<V> freeNode;
	private final StringCompare compare;
	private int version;
	private boolean readOnly;

	public StringBucket() {
		this(StringCompare.Ordinal, 8);
	}

	public StringBucket(StringCompare compare) {
		this(compare, 8);
	}

	public StringBucket(StringCompare compare, int capacity) {
		if (capacity <= 0) {
			throw new IllegalArgumentException("capacity");
		}
		if (compare == null) {
			throw new IllegalArgumentException("compare");
		}
		this.loadFactor = 0.75f;
		this.compare = compare;
		this.initialize(capacity);
	}

	public void asReadonly() {
		this.readOnly = true;
	}

	private final void initialize(int capacity) {
		int newSize = HashHelpers.getPrime(capacity);
		this.threshold = (int) (newSize * loadFactor);
		this.entries = new Node[newSize];
	}

	/**
	 * Returns null without hashing while the map is empty; the cached int hash is compared before
	 * the slower compare.equals on the key.
	 */
	private Node<V> findEntry(String key) {
		if (count > 0) {
			int hashCode = compare.hashCode(key);
			for (Node<V> node = entries[hashCode % entries.length]; node != null; node = node.next) {
				if (node.hashCode == hashCode && compare.equals(key, node.key)) {
					return node;
				}
			}
		}
		return null;
	}

	/**
	 * Relinks the existing nodes into the new array without allocating any, reusing each node's
	 * cached hash, so keys are not hashed again; pushing at each head reverses the order within a
	 * chain.
	 */
	private final void resize(int capacity) {
		int newSize = HashHelpers.expandPrime(capacity);
		this.threshold = (int) (newSize * loadFactor);
		int index;
		Node<V>[] dst = new Node[newSize];
		int len = this.entries.length;
		for (int j = 0; j < len; j++) {
			Node<V> last;
			Node<V> node = this.entries[j];
			while (node != null) {
				index = node.hashCode % newSize;
				last = node.next;
				node.next = dst[index];
				dst[index] = node;
				node = last;
			}
		}
		this.entries = dst;
	}

	/**
	 * Replacing the value of an existing key returns the old value and leaves count and version
	 * unchanged, so live iterators keep going; only a new key bumps both and returns null.
	 */
	private final V insert(String key, V value, boolean allowEvent) {
		if (this.readOnly) {
			throw new UnsupportedOperationException();
		}
		if (this.entries == null) {
			this.initialize(8);
		}
		int hashCode = compare.hashCode(key);
		int index = hashCode % this.entries.length;
		if (this.count > 0) {
			for (Node<V> node = this.entries[index]; node != null; node = node.next) {
				if (node.hashCode == hashCode && compare.equals(key, node.key)) {
					V old = node.value;
					node.value = value;
					return old;
				}
			}
		}
		Node<V> node;
		// reuse a node released by remove/clear before allocating a new one
		if (freeNode != null) {
			node = freeNode;
			freeNode = freeNode.next;
			node.hashCode = hashCode;
			node.next = entries[index];
			node.key = key;
			node.value = value;
		} else {
			// Growth is checked only on this path: with threshold 8, the insert made at count 8
			// still allocates in place, and the one made at count 9 calls resize(10) first.
			if (count > threshold) {
				this.resize(count + 1);
				// The array length has changed, so the bucket index must be worked out again
				// before linking.
				index = hashCode % entries.length;
			}
			node = new Node<V>(hashCode, key, value, entries[index]);
		}
		entries[index] = node;
		count++;
		version++;
		return null;
	}

	/**
	 * Walks the chain while keeping the previous node, so the match can be unlinked from the
	 * bucket head or from its predecessor.
	 */
	public final V remove(String key) {
		if (this.readOnly) {
			throw new UnsupportedOperationException();
		}
		if (count <= 0) {
			return null;
		}
		int hashCode = compare.hashCode(key);
		int index = hashCode % entries.length;
		Node<V> last = null;
		for (Node<V> node = entries[index]; node != null; node = node.next) {
			if (node.hashCode == hashCode && compare.equals(key, node.key)) {
				V old = node.value;
				if (last == null) {
					entries[index] = node.next;
				} else {
					last.next = node.next;
				}
				// The released node is emptied before it is pushed, so the free list holds no key
				// or value of its own.
				node.hashCode = 0;
				node.key = null;
				node.value = null;
				node.next = this.freeNode;
				freeNode = node;
				this.count--;
				this.version++;
				return old;
			}
			last = node;
		}
		return null;
	}

	@Override
	public final void clear() {
		if (readOnly) {
			throw new UnsupportedOperationException();
		}
		// Only the head node of each bucket is emptied and pushed; setting its next to the free
		// list detaches the rest of that chain, which is not kept for reuse.
		if (count > 0) {
			int len = this.entries.length;
			for (int i = 0; i < len; i++) {
				Node<V> node = this.entries[i];
				if (node != null) {
					this.entries[i] = null;
					node.hashCode = 0;
					node.key = null;
					node.value = null;
					node.next = freeNode;
					freeNode = node;
				}
			}
			this.count = 0;
			this.version++;
		}
	}

	/**
	 * Each call builds a fresh view that is also its own iterator, so it can be walked once only
	 * and reflects the version at the moment of the call.
	 */
	@Override public Set<String> keySet() {
		return new EnumKeySet();
	}

	@Override public Collection<V> values() {
		throw new UnsupportedOperationException();
	}

	@Override public Set<Entry<String, V>> entrySet() {
		return new EnumEntrySet();
	}

	/**
	 * Equality is by identity only, matching the identity-based hashCode below.
	 */
	@Override public  boolean equals(Object o) {
		return this==o;
	}

	@Override public int hashCode() {
		return super.hashCode();
	}

	@Override public final int size() {
		return this.count;
	}

	@Override public final boolean isEmpty() {
		return this.count <= 0;
	}

	/**
	 * The key is cast to String, so a key of any other type ends in ClassCastException.
	 */
	@Override public boolean containsKey(Object key) {
		return containsKey((String) key);
	}

	@Override public boolean containsValue(Object value) {
		return false;
	}

	@Override public V get(Object key) {
		return get((String) key);
	}

	public final boolean containsKey(String key) {
		if (key == null) {
			return false;
		}
		return findEntry(key) != null;
	}
	public final V get(String key) {
		if (key == null) {
			return null;
		}
		Node<V> node = findEntry(key);
		return node == null ? null : node.value;
	}
	@Override
	public final V put(String key, V value) {
		// A null key stores nothing and returns null.
		if (key == null) {
			return null;
		}
		return insert(key, value, true);
	}

	@Override public V remove(Object key) {
		return remove((String) key);
	}

	@Override public void putAll(Map<? extends String, ? extends V> m) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the live node, not a copy; setValue on it throws, so it cannot change the map.
	 */
	public final Entry<String, V> getEntry(String key) {
		return findEntry(key);
	}

	/**
	 * A set that is its own iterator, walking the bucket array in index order and each chain from
	 * its head. The constructor copies version and moves to the first non-empty bucket, so an
	 * empty map starts with hasNext false.
	 */
	class EnumSet<K> extends AbstractSet<K> implements java.util.Iterator<K> {
		int currentIndex;
		int myVersion;
		Node<V> current;
		Node<V> next;

		public EnumSet() {
			this.myVersion = version;
			this.next = null;
			this.current = null;
			if (entries != null) {
				currentIndex = 0;
				for (; currentIndex < entries.length; currentIndex++) {
					if ((next = entries[currentIndex]) != null) {
						break;
					}
				}
			}
		}

		@Override public Iterator<K> iterator() {
			return this;
		}

		@Override public int size() {
			return count;
		}

		@Override public boolean hasNext() {
			return next != null;
		}

		protected K getNextValue(Node<V> node) {
			return null;
		}

		/**
		 * A version mismatch throws before anything is returned. Once the chain ends, the scan
		 * moves on to the next non-empty bucket; for buckets [A->B, empty, C] the calls return A,
		 * B, then C.
		 */
		@Override public K next() {
			current = next;
			if (myVersion != version) {
				throw new ConcurrentModificationException();
			}
			if (current == null) {
				throw new NoSuchElementException();
			}
			next = current.next;
			if (next == null && currentIndex < entries.length - 1) {
				currentIndex++;
				for (; currentIndex < entries.length; currentIndex++) {
					if ((next = entries[currentIndex]) != null) {
						break;
					}
				}
			}
			return getNextValue(current);
		}
	}

	class EnumKeySet extends EnumSet<String> {
		EnumKeySet() {
			super();
		}
		@Override protected String getNextValue(Node<V> node) {
			return node.getKey();
		}
	}

	class EnumEntrySet extends EnumSet<Map.Entry<String, V>> {
		EnumEntrySet() {
			super();
		}
		@Override protected Entry<String, V> getNextValue(Node<V> node) {
			return node;
		}
	}

	/**
	 * The field hashCode caches the comparer's hash used for bucket placement, while hashCode()
	 * follows the Map.Entry rule of key hash XOR value hash, so the two can differ.
	 */
	static final class Node<V> implements Entry<String, V> {
		int hashCode;
		String key;
		V value;
		Node<V> next;

		Node(int hash, String key, V value, Node<V> next) {
			this.hashCode = hash;
			this.key = key;
			this.value = value;
			this.next = next;
		}

		@Override public final String getKey() {
			return this.key;
		}

		@Override public final V getValue() {
			return this.value;
		}

		public final String toString() {
			return key + "=" + value;
		}

		public final int hashCode() {
			return Objects.hashCode(key) ^ Objects.hashCode(value);
		}

		@Override public final V setValue(V newValue) {
			throw new UnsupportedOperationException("setValue not allow");
		}

		/**
		 * Compares key and value with Objects.equals, so an entry from a case-insensitive map is
		 * still matched by its exact key text.
		 */
		@Override public final boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (o instanceof Entry) {
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
				if (Objects.equals(key, e.getKey()) && Objects.equals(value, e.getValue())) {
					return true;
				}
			}
			return false;
		}
	}
}
