/*
 * Stores keys in chained nodes in a prime-sized array. Every lookup, insert and remove hashes the
 * key with System.identityHashCode, masks off the sign bit and takes the result modulo the array
 * length. insert first reuses nodes from the free list, and grows the array only when it must
 * allocate a new node while count is above threshold. remove and clear move nodes onto that free
 * list. put, get and containsKey ignore null keys.
 */
package cn.fenrovex.agp.platform.express.Utils;

import java.util.Map;
import java.util.Objects;

/**
 * Hash table that matches keys by identity (==) and buckets them by their identity hash, so equal
 * but distinct keys are separate entries, and a key whose hashCode changes is still found. Removed
 * nodes are kept on a free list for reuse. It is not synchronized.
 */
public final class ReferenceBucket<V> {

    /*********************************************************************************************/
    /*********************************************************************************************
     * 通过引用比较键，不调用equals的变体HashTable
     *********************************************************************************************/
    /*********************************************************************************************/
    static final class Node<V> implements Map.Entry<Object, V> {
        /**
         * Caches the masked identity hash, so resize can rehash without the key and lookups can
         * compare it before the reference.
         */
        int hashCode;
        Object key;
        V value;
        Node<V> next;

        Node(int hash, Object key, V value, Node<V> next) {
            this.hashCode = hash;
            this.key = key;
            this.value = value;
            this.next = next;
        }

        @Override
        public final Object getKey() {
            return this.key;
        }

        @Override
        public final V getValue() {
            return this.value;
        }

        @Override
        public final String toString() {
            return key + "=" + value;
        }

        /**
         * Following the Map.Entry contract, hashCode and equals use the key's and value's own
         * hashCode and equals. This differs from the identity matching the table uses.
         */
        @Override
        public final int hashCode() {
            return Objects.hashCode(key) ^ Objects.hashCode(value);
        }

        /**
         * Entries handed out by getEntry are read-only; a value changes only through put.
         */
        @Override
        public final V setValue(V newValue) {
            throw new UnsupportedOperationException("setValue not allow");
        }

        @Override
        public final boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof Map.Entry) {
                Map.Entry<?, ?> e = (Map.Entry) o;
                if (Objects.equals(key, e.getKey()) && Objects.equals(value, e.getValue())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The array length is always a prime from HashHelpers. count is the number of live keys, and
     * threshold is (int)(length * 0.75).
     */
    private Node<V>[] entries;
    private int count;
    private int threshold;
    private float loadFactor;
    /**
     * Head of a singly linked list of detached, cleared nodes, linked through next; insert draws
     * from it before allocating.
     */
    private transient Node<V> freeNode;

    public ReferenceBucket() {
        // A capacity of 8 rounds up to the prime 11, giving a threshold of (int)(11 * 0.75) = 8.
        this(8); // default initial capacity is 8
    }

    public ReferenceBucket(int capacity) {
        // Zero or negative capacity is rejected before anything is allocated.
        if (capacity <= 0) {
            throw new IllegalArgumentException("capacity");
        }
        this.loadFactor = 0.75f;
        initialize(capacity);
    }

    private final void initialize(int capacity) {
        int newSize = HashHelpers.getPrime(capacity);
        this.threshold = (int) (newSize * loadFactor);
        this.entries = new Node[newSize];
    }

    private Node<V> findEntry(final Object key) {
        // When the table is empty it returns at once, without hashing.
        if (count > 0) {
            // 去掉符号位，保证下标非负
            var hashCode = System.identityHashCode(key) & 0x7fffffff;
            var node = entries[hashCode % entries.length];
            while (node != null) {
                // A match needs the same cached hash and the same reference; equals is never
                // called.
                if (node.hashCode == hashCode && key == node.key) {
                    return node;
                }
                node = node.next;
            }
        }
        return null;
    }

    /**
     * The argument is count + 1, not the array length. expandPrime doubles it and rounds up to a
     * prime. For example, with 11 slots and threshold 8, inserting at count 9 calls resize(10),
     * which gives getPrime(20) = 23 slots and threshold 17. Nodes are relinked rather than copied,
     * which reverses their order within each chain.
     */
    private final void resize(int capacity) {
        var newSize = HashHelpers.expandPrime(capacity);
        threshold = (int) (newSize * loadFactor);
        final Node[] dst = new Node[newSize];
        final int len = entries.length;
        for (int j = 0; j < len; j++) {
            Node<V> node = entries[j];
            while (node != null) {
                int index = node.hashCode % newSize;
                var next = node.next;
                node.next = dst[index];
                dst[index] = node;
                node = next;
            }
        }
        entries = dst;
    }

    /**
     * An existing key gets its value replaced, the old value is returned and count is unchanged. A
     * new key returns null, which is also what a key previously mapped to null returns.
     */
    private final V insert(final Object key, V value, boolean allowEvent) {
        if (entries == null) {
            initialize(8);
        }
        var hashCode = System.identityHashCode(key) & 0x7fffffff;
        int index = hashCode % entries.length;
        if (count>0) {
            var node = entries[index];
            while (node != null) {
                if (node.hashCode == hashCode && key == node.key) {
                    var old = node.value;
                    node.value = value;
                    return old;
                }
                node = node.next;
            }
        }

        // Reusing a free node skips the growth check; each such node came from an earlier removal,
        // so no new node is allocated.
        var node = this.freeNode;
        if (node != null) {
            freeNode = freeNode.next;
            node.hashCode = hashCode;
            node.next = entries[index];
            node.key = key;
            node.value = value;
        } else {
            // The check uses count before this insertion, so the array grows only when count
            // already exceeds threshold.
            if (count > threshold) {
                resize(count + 1);
                // The modulus has changed, so the bucket index must be recomputed for the new
                // array.
                index = hashCode % entries.length;
            }
            node = new Node(hashCode, key, value, entries[index]);
        }
        entries[index] = node;
        count += 1;
        return null;
    }

    /**
     * Unlinks the matching node from its chain, clears it and pushes it onto the free list. It
     * returns the old value, or null if the key is absent.
     */
    public final V remove(final Object key) {
        if (count < 0) {
            return null;
        }
        var hashCode = System.identityHashCode(key) & 0x7fffffff;
        int index = hashCode % entries.length;
        Node<V> lastNode = null;
        var node = entries[index];
        while (node != null) {
            if (node.hashCode == hashCode && key == node.key) {
                var old = node.value;
                if (lastNode == null) {
                    /* 第一个元素要删除 */
                    entries[index] = node.next;
                } else {
                    /* 中间元素要删除 */
                    lastNode.next = node.next;
                }

                // Clearing the key and value drops the references the table held, even while the
                // node waits on the free list.
                node.hashCode = 0;
                node.key = null;
                node.value = null;

                node.next = freeNode;
                freeNode = node;
                count -= 1;
                return old;
            }
            lastNode = node;
            node = node.next;
        }
        return null;
    }

    /**
     * Only each bucket's head node is recycled. Pointing its next at the free list detaches the
     * rest of that chain, which is left to the garbage collector.
     */
    public final void clear() {
        if (count > 0) {
            var len = entries.length;
            for (int i = 0; i < len; i++) {
                var node = entries[i];
                if (node != null) {
                    entries[i] = null;
                    node.hashCode = 0;
                    node.key = null;
                    node.value = null;

                    node.next = freeNode;
                    freeNode = node;
                }
            }
            count = 0;
        }
    }

    public final int size() {
        return count;
    }

    public final boolean isEmpty() {
        return count == 0;
    }

    /**
     * put never stores a null key, so a null key is reported absent without a lookup.
     */
    public final boolean containsKey(final Object key) {
        if (key == null) {
            return false;
        }
        return findEntry(key) != null;
    }

    public final V get(Object key) {
        if (key == null) {
            return null;
        }
        Node<V> node = findEntry(key);
        return node == null ? null : node.value;
    }

    /**
     * A null key stores nothing and returns null.
     */
    public final V put(Object key, V value) {
        if (key == null) {
            return null;
        }
        return insert(key, value, true);
    }

    /**
     * A null key finds nothing, because no live node has a null key. The returned entry is the
     * live node itself: getValue shows later puts, and after a remove its fields are cleared and
     * the node may be reused for another key.
     */
    public final Map.Entry<Object, V> getEntry(Object key) {
        return findEntry(key);
    }
}
