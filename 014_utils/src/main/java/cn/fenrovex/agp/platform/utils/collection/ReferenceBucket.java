/*
 * Hash table that matches keys by reference (==) using System.identityHashCode, with separate
 * chaining in a bucket array whose length comes from HashHelpers. put, get, containsKey and remove
 * all hash the same way: they mask the sign bit and take the remainder by the array length. Each
 * Node caches its hash, so resize can relink chains without recomputing it. Removed and cleared
 * nodes are stripped and pushed onto a free list, which insert reuses before allocating. Null keys
 * are never stored, and there is no synchronization.
 */
package cn.fenrovex.agp.platform.utils.collection;

import cn.fenrovex.agp.platform.express.Utils.HashHelpers;

import java.util.Map;

/**
 * 按引用比较键的哈希表
 *
 * @param <V> 值类型
 */
public final class ReferenceBucket<V> {
    // Fields
    private Node<V>[] entries;
    private int count;
    private int threshold;
    private float loadFactor;

    /**
     * Head of a singly linked list of recycled nodes, chained through next.
     */
    private transient Node<V> freeNode;

    public ReferenceBucket() {
        this(8);
    }

    public ReferenceBucket(int capacity) {
        if (capacity <= 0) {
            throw new IllegalArgumentException("capacity");
        }

        this.loadFactor = 0.75F;
        initialize(capacity);
    }

    /**
     * The threshold is the table length times 0.75, truncated, so a table of length 11 gets 8.
     */
    private final void initialize(int capacity) {
        int newSize = HashHelpers.getPrime(capacity);
        this.threshold = (int) ((float) newSize * loadFactor);
        entries = new Node[newSize];
    }

    private Node<V> findEntry(Object key) {
        if (this.count > 0) {
            // 取非负哈希值，避免下标为负
            int hashCode = System.identityHashCode(key) & 0x7FFFFFFF;
            // Comparing the cached hash first rejects most nodes before the reference check.
            for (Node node = entries[hashCode % entries.length]; node != null; node = node.next) {
                if (node.hashCode == hashCode) {
                    if (key == node.key) {
                        return node;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Grows to HashHelpers.expandPrime(capacity) and relinks every node at its cached hash modulo
     * the new length. Nodes are pushed onto the head of their new chain, so order within a chain
     * can reverse.
     */
    private final void resize(int capacity) {
        int newSize = HashHelpers.expandPrime(capacity);

        this.threshold = (int) ((float) newSize * loadFactor);

        Node[] dst = new Node[newSize];
        int len = this.entries.length;
        Node node, last;
        int j = 0;
        for (; j < len; j++) {

            node = this.entries[j];
            while (node != null) {
                int index = node.hashCode % newSize;
                last = node.next;
                node.next = dst[index];
                dst[index] = node;
                node = last;
            }
        }
        this.entries = dst;
    }


    /**
     * Replaces the value for an existing key and returns the old one. Otherwise it links a new
     * node at the head of its bucket and returns null, so null also comes back when the previous
     * value was null.
     */
    private final V insert(Object key, V value, boolean allowEvent) {
        if (this.entries == null) {
            this.initialize(8);
        }

        int hashCode = System.identityHashCode(key) & 0x7FFFFFFF;
        int index = hashCode % entries.length;

        Node<V> node;
        if (count > 0) {
            for (node = entries[index]; node != null; node = node.next) {
                if (node.hashCode == hashCode && key == node.key) {
                    V old = node.value;
                    node.value = value;
                    return old;
                }
            }
        }

        // A recycled node is reused without a growth check, because count was already lowered when
        // the node was freed.
        if (freeNode != null) {
            node = freeNode;
            freeNode = freeNode.next;

            node.hashCode = hashCode;
            node.next = entries[index];
            node.key = key;
            node.value = value;
        } else {
            // Grows only once count exceeds threshold: with threshold 8, the tenth new key (count
            // 9) triggers resize. The bucket index must be recomputed because the array length
            // changed.
            if (count > threshold) {
                this.resize(count + 1);
                index = hashCode % entries.length;
            }

            node = new Node(hashCode, key, value, entries[index]);
        }

        entries[index] = node;

        //计数
        this.count++;

        return null;
    }

    /**
     * Unlinks the node, clears its key and value so the table stops referencing them, and moves
     * the node to the free list.
     */
    public final V remove(Object key) {
        if (count <= 0) {
            return null;
        }

        int hashCode = System.identityHashCode(key) & 0x7FFFFFFF;
        int index = hashCode % entries.length;
        Node<V> node, last = null;
        for (node = entries[index]; node != null; node = node.next) {
            if (node.hashCode == hashCode && key == node.key) {
                V old = node.value;

                if (last == null) {
                    this.entries[index] = node.next;
                } else {
                    last.next = node.next;
                }

                node.hashCode = 0;
                node.key = null;
                node.value = null;
                node.next = this.freeNode;

                this.freeNode = node;
                this.count--;


                return old;
            }

            last = node;
        }
        return null;
    }

    /**
     * Only the head node of each bucket goes to the free list. Assigning its next drops the rest
     * of that chain, which is left for garbage collection.
     */
    public final void clear() {
        if (count > 0) {
            int len = entries.length;
            int i = 0;
            Node node;
            for (; i < len; ++i) {
                node = entries[i];
                if (node == null)
                    continue;

                this.entries[i] = null;

                node.hashCode = 0;
                node.key = null;
                node.value = null;
                node.next = this.freeNode;

                this.freeNode = node;
            }

            this.count = 0;
        }

    }

    public final int size() {
        return this.count;
    }

    public final boolean isEmpty() {
        return this.count == 0;
    }

    public final boolean containsKey(Object key) {
        if (key == null)
            return false;

        return this.findEntry(key) != null;
    }

    public final V get(Object key) {
        if (key == null)
            return null;

        Node node = findEntry(key);
        return node == null ? null : (V) node.value;
    }

    /**
     * A null key is ignored and returns null without storing anything.
     */
    public final V put(Object key, V value) {
        if (key == null)
            return null;

        return insert(key, value, true);
    }

    /**
     * Returns the live node or null. Its setValue throws, so the entry is read-only.
     */
    public final Map.Entry<Object, V> getEntry(Object key) {
        return findEntry(key);
    }

    /**
     * The hashCode field is the masked identity hash used for bucketing. hashCode() and equals
     * instead follow the Map.Entry contract using equals on key and value, so nodes with equal but
     * distinct keys compare equal as entries.
     */
    static final class Node<V> implements Map.Entry<Object, V> {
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

        public final Object getKey() {
            return key;
        }

        public final V getValue() {
            return value;
        }

        public final String toString() {
            return key + "=" + value;
        }

        public final int hashCode() {
            return java.util.Objects.hashCode(key) ^ java.util.Objects.hashCode(value);
        }

        public final V setValue(V newValue) {
            throw new UnsupportedOperationException("setValue not allow");
        }

        public final boolean equals(Object o) {
            if (o == this)
                return true;

            if (o instanceof Map.Entry) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
                if (java.util.Objects.equals(key, e.getKey()) &&
                        java.util.Objects.equals(value, e.getValue()))
                    return true;
            }
            return false;
        }

    }

}
