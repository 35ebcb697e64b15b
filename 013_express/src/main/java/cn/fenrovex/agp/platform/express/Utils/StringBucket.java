/*
 * Keeps a hash table of String keys to values, where a StringCompare decides key hashing and
 * equality, so lookups are either case-sensitive or case-insensitive. Each array slot heads a
 * singly linked chain of Node objects. put, get, containsKey and getEntry all find a key the same
 * way: they hash it, take the remainder by the table length, then walk that chain. Nodes taken out
 * by remove or clear are wiped and kept on a free list, and insert reuses them before it allocates
 * new ones. The table grows only when a new Node has to be allocated and count is past threshold.
 */
package cn.fenrovex.agp.platform.express.Utils;

import java.util.Map;
import java.util.Objects;

/**
 * 使用大小写忽略或者大小写敏感(根据比较器)的方式保存键值对的集合,该哈系表是单向链表类型的,不在处理线程安全和并发的问题
 * @param <V>
 */
public class StringBucket<V>
{
    /**
     * 所有数据的数组
     */
    private Node<V>[] entries;
    /**
     * 所有数据的个数
     */
    private int          count;
    /**
     * 触发扩容的阀值,默认是0.75倍执行扩容
     */
    private int          threshold;
    /**
     * 触发扩容因子默认是0.75f
     */
    private float        loadFactor;
    /**
     * 手否有被Remove掉的可以回收使用的Node信息
     */
    private transient Node<V> freeNode;
    /**
     * StringComparer适配器负责大小写检查, HashCode计算等
     */
    private final StringCompare compare;
    
    /**
     * 无参数时,自动是大小写敏感的
     */
    public StringBucket()
    {
        // With no arguments the table is case-sensitive (Ordinal) and starts from a requested
        // capacity of 8.
        this(StringCompare.Ordinal, 8);
    }
    
    /**
     * 有参时,不设定初始容量
     * @param compare
     */
    public StringBucket(StringCompare compare)
    {
        this(compare, 8);
    }
    
    /**
     * 指定大小写忽略还是敏感, 设定初始容量
     * @param compare  大小写忽略规则
     * @param capacity 初始容量
     */
    public StringBucket(StringCompare compare, int capacity)
    {
        if (capacity <= 0) throw new IllegalArgumentException("capacity");
        if (compare == null) throw new IllegalArgumentException("compare");
        
        // The load factor is fixed here; no constructor takes a different one.
        this.loadFactor = 0.75f;
        this.compare = compare;
        this.initialize(capacity);
    }
    
    private final void initialize(int capacity)
    {
        int newSize = HashHelpers.getPrime(capacity);
        // The threshold comes from the actual table length, not the requested capacity; a length
        // of 11 gives (int)(11 * 0.75) = 8.
        this.threshold = (int)(newSize * loadFactor);
        this.entries = new Node[newSize];
    }
    
    
    private Node<V> findEntry(String key)
    {
        // An empty table returns null without hashing the key.
        if (this.count > 0)
        {
            int num = this.compare.hashCode(key);
            for (Node<V> node = this.entries[num % this.entries.length]; node != null; node = node.next)
            {
                // The cached hash is checked first, so the comparer's equals runs only for keys
                // whose hash matches.
                if (node.hashCode == num && this.compare.equals(key, node.key)) { return node; }
            }
        }
        return null;
    }
    
    /**
     * 调整Entires的容量,qCapacity传入的是动态扩容到的一个新容量
     * @param capacity
     */
    private final void resize(int capacity)
    {
        // The new length comes from HashHelpers, based on the requested capacity, and the
        // threshold is recomputed from that length.
        int newSize = HashHelpers.expandPrime(capacity);
        this.threshold = (int)(newSize * loadFactor);
        
        Node<V>[] dst = new Node[newSize];
        int len = this.entries.length;
        for (int j = 0; j < len; j++)
        {
            int index;
            Node<V> next;
            for (Node<V> node = this.entries[j]; node != null; node = next)
            {
                // A node whose hash is 25 sits at index 3 in a table of 11 and moves to index 2 in
                // a table of 23.
                index = node.hashCode % newSize;
                // next must be saved before node.next is overwritten, because each node is pushed
                // onto the head of its new bucket. This also reverses the order of nodes that stay
                // together.
                next = node.next;
                node.next = dst[index];
                dst[index] = node;
            }
        }
        this.entries = dst;
    }
    
    /**
     * 执行数据存储的部分的算法
     *
     * @param key 存入的键
     * @param value 存入的值
     * @param allowEvent 保留参数,当前未使用
     * @return 添加到数组前,数组原来的值
     */
    private final V insert(String key, V value, boolean allowEvent)
    {
        if (this.entries == null) { this.initialize(8); }
        int hashCode = this.compare.hashCode(key);
        // The index is only valid if the hash is non-negative; both comparers shown clear the sign
        // bit to make sure of that.
        int index = hashCode % this.entries.length;

        if (count > 0)
        {
            for (Node<V> node = this.entries[index]; node != null; node = node.next)
            {
                // For an existing key, only the value changes: the stored key keeps its original
                // casing, and count does not change.
                if (node.hashCode == hashCode && this.compare.equals(key, node.key))
                {
                    V old = node.value;
                    node.value = value;
                    return old;
                }
            }
        }

        Node<V> node = null;
        // A recycled node is linked in without checking the threshold. Reuse only follows a remove
        // or clear, which lowered count.
        if (this.freeNode != null)
        {
            node = this.freeNode;
            this.freeNode = this.freeNode.next;
            node.hashCode = hashCode;
            node.next = this.entries[index];
            node.key = key;
            node.value = value;
        }
        else
        {
            // Growth happens once count exceeds the threshold. With a threshold of 8, the table
            // grows while inserting the tenth entry, because count is then 9.
            if (this.count > this.threshold) //判断是否触发扩容
            {
                this.resize(this.count + 1);
                // The table length has changed, so the bucket index must be computed again before
                // linking the new node.
                index = hashCode % this.entries.length;
            }
            node = new Node<V>(hashCode, key, value, this.entries[index]);
        }
        this.entries[index] = node;
        this.count++;
        
        // null is returned for a new key. It is also returned when an existing key held a null
        // value, so callers cannot tell these two cases apart.
        return null;
    }
    
    /**
     * 移除一个以Key为键的键值KeyValuePair,并且将key对应保存的值也移除,并且返回被移除的值
     * @param key  被移除的key
     * @return returns 返回被移除的值
     */
    public final V remove(String key)
    {
        if (this.count < 0) { return null; }
        int num = this.compare.hashCode(key);
        int index = num % this.entries.length;
        Node<V> last = null;
        for (Node<V> node = this.entries[index]; node != null; node = node.next)
        {
            if (node.hashCode == num && this.compare.equals(key, node.key))
            {
                V old = node.value;
                // If the match is the bucket head, the slot points past it. Otherwise the previous
                // node skips over it; for example, A→B→C with B removed becomes A→C.
                if (last == null)
                {
                    this.entries[index] = node.next;
                }
                else
                {
                    last.next = node.next;
                }
                // The node's fields are cleared before it goes onto the free list, so the free
                // list holds no references to old keys or values.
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
     * 清空Dictionary里面所有的数据
     */
    public final void clear()
    {
        if (count > 0)
        {
            int len = this.entries.length;
            for (int i = 0; i < len; i++)
            {
                Node<V> node = this.entries[i];
                if (null != node)
                {
                    // Each non-empty slot is emptied, and the node at its head is wiped and pushed
                    // onto the free list.
                    this.entries[i] = null;
                    node.hashCode = 0;
                    node.key = null;
                    node.value = null;
                    node.next = this.freeNode;
                    this.freeNode = node;
                }
            }
            this.count = 0;
        }
    }
    
    public final int size() { return this.count; }
    
    public final boolean  isEmpty()    { return this.count == 0; }
    
    public final boolean containsKey(String key)
    {
        // A null key is never stored, because put ignores it, so the answer here is false.
        if (key == null) { return false; }
        return this.findEntry(key) != null;
    }

    public final V get(String key)
    {
        if (key == null) return null;
        Node<V> node = this.findEntry(key);
        return node == null ? null : node.value;
    }
    
    /**
     * 向Dictionary中添加一个key-value的键值对,键值由函数直接传入
     * @param key
     * @param value
     * @return
     */
    public final V put(String key, V value)
    {
        // A null key is dropped without any change, and put returns null.
        if (key == null) return null;
        return this.insert(key, value, true);
    }
    
    /**
     * Direct get a Node by key
     * @param key
     * @return
     */
    public final Map.Entry<String, V> getEntry(String key)
    {
        // The live node is returned, so a later put on the same key shows up through this entry.
        // Changing the value through the entry is refused by setValue.
        return this.findEntry(key);
    }

    /**
     * 内部类,Dictionary的每个数据都会保存为一个Node类型的缓存对象,通过链表的形式,让其自己管理和找到数据
     * @param <V>
     */
    final static class Node<V> implements Map.Entry<String, V>
    {
        /**
         * 键内容的HashCode
         */
        int hashCode;
        /**
         * 键
         */
    	String key;
        /**
         * 值
         */
    	V value;
        /**
         * 指向下一个的
         */
    	Node<V> next;

        /**
         * Node的构造函数
         * @param hash
         * @param key
         * @param value
         * @param next
         */
    	Node(int hash, String key, V value, Node<V> next)
    	{
            this.hashCode = hash;
            this.key = key;
            this.value = value;
            this.next = next;
        }
    	
        public final String getKey()
        {
            return key;
        }


        public final V getValue()
        {
            return value;
        }
        
        public final V setValue(V newValue)
        {
            // Entries are read-only from outside; values can only be changed through put.
            throw new UnsupportedOperationException("setValue not allow");
        }
    	

    	public final String toString() {
    		return key + "=" + value;
    	}

    	public final int hashCode() {
    		// This follows the Map.Entry hash contract over key and value, and it is separate from
    		// the comparer hash stored in the hashCode field.
    		return Objects.hashCode(key) ^ Objects.hashCode(value);
    	}

        /**
         * Indicate whether some other object is equal to this one.
         * @param o The object to be compared
         * @return true if two objects equal or false if objects are not equal
         */
    	public final boolean equals(Object o) {
    		if (o == this) {
    			return true;
    		}
    		if (o instanceof Map.Entry) {
    			Map.Entry<?,?> e = (Map.Entry<?,?>)o;
    			// Keys are compared with Objects.equals, so entry equality is case-sensitive even
    			// when the table's comparer ignores case.
    			if (Objects.equals(key, e.getKey()) &&
    					Objects.equals(value, e.getValue())) {
    				return true;
    			}
    		}
    		return false;
    	}
    }

}
