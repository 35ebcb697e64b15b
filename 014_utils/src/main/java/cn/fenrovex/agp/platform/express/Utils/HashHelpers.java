/*
 * Supplies prime table sizes, through getPrime and expandPrime, which ReferenceBucket uses. It
 * also provides a minimal chained hash table on a bare HashNode array: createHashArray sizes it to
 * a prime, putValue prepends a node, and getValue and containValue walk the chain using equals.
 * Nodes are immutable, and there is no removal or resizing, so chains only grow as entries are
 * added.
 */
package cn.fenrovex.agp.platform.express.Utils;

import java.util.Objects;

public final class HashHelpers {
    private HashHelpers() {

    }

    /**
     * The requested size is rounded up to a prime, e.g. 10 becomes 11.
     */
    public final static <K, V> HashNode<K, V>[] createHashArray(int size) {
        return new HashNode[HashHelpers.getPrime(size)];
    }

    public static final class HashNode<K, V> {
        final K key;
        final V value;
        final HashNode<K, V> next;

        private HashNode(K key, V value, HashNode<K, V> next) {
            this.key = key;
            this.value = value;
            this.next = next;
        }

        public final V getValue() {
            return this.value;
        }
    }

    /**
     * Objects.hash(key) hashes a one-element array, giving 31 + key.hashCode(), or 31 for null;
     * put and get use the same formula. The new node is prepended without checking for the key. So
     * putting a key twice keeps both nodes, and getValue returns the newer value because it comes
     * first in the chain.
     */
    public final static <K, V> void putValue(HashNode<K, V>[] table, K key, V value) {
        // 去掉符号位，保证下标非负
        var hashCode = Objects.hash(key) & 0x7fffffff;
        int index = hashCode % table.length;
        table[index] = new HashNode<K, V>(key, value, table[index]);
    }

    public final static <K, V> V getValue(HashNode<K, V>[] table, K key) {
        var hashCode = Objects.hash(key) & 0x7fffffff;
        var index = hashCode % table.length;
        var node = table[index];
        while (node != null) {
            // Keys match by reference or by equals; a null key matches only a node whose key is
            // null.
            if (node.key == key || (key != null && node.key != null && key.equals(node.key))) {
                return node.getValue();
            }
            node = node.next;
        }
        return null;
    }

    /**
     * This tests whether the key is present, using the same lookup as getValue. Unlike getValue,
     * it tells a key mapped to null apart from a missing key.
     */
    public final static <K, V> boolean containValue(HashNode<K, V>[] table, K key) {
        var hashCode = Objects.hash(key) & 0x7fffffff;
        var index = hashCode % table.length;
        var node = table[index];
        while (node != null) {
            if (node.key == key || (key != null && node.key != null && key.equals(node.key))) {
                return true;
            }
            node = node.next;
        }
        return false;
    }

    /*
     * **************************************************************
     * *     Hashtable的字段和常量
     * **************************************************************
     */
    public final static int[] primes = {
            3, 7, 11, 17, 23, 29, 37, 47, 59, 71, 89, 107, 131, 163, 197, 239, 293, 353, 431, 521,
            631, 761, 919,
            1103, 1327, 1597, 1931, 2333, 2801, 3371, 4049, 4861, 5839, 7013,
            8419, 10103, 12143, 14591,
            17519, 21023, 25229, 30293, 36353, 43627, 52361, 62851, 75431, 90523,
            108631, 130363,
            156437, 187751, 225307, 270371, 324449, 389357, 467237, 560689, 672827,
            807403, 968897,
            1162687, 1395263, 1674319, 2009191, 2411033, 2893249, 3471899, 4166287,
            4999559, 5999471, 7199369};


    /**
     * The size is doubled and then rounded up to a prime, e.g. 10 gives 20, then 23. If doubling
     * overflows int, e.g. oldSize 1100000000, newSize goes negative, the cap test fails, and
     * getPrime throws.
     */
    public static int expandPrime(int oldSize) {
        int newSize = 2 * oldSize;
        if ((newSize > 2146435069) && (2146435069 > oldSize)) {
            return 2146435069;
        }
        return getPrime(newSize);
    }

    /**
     * Returns the first table prime at or above min, e.g. 8 gives 11 and 0 gives 3. Above 7199369
     * it scans odd numbers from min | 1 for a prime where j - 1 is not a multiple of 101. Negative
     * min throws.
     */
    public static int getPrime(int min) {
        if (min < 0) {
            throw new RuntimeException("Arg_HTCapacityOverflow");
        }
        for (int i = 0; i < primes.length; i++) {
            int prime = primes[i];
            if (prime >= min) {
                return prime;
            }
        }
        for (int j = min | 1; j < Integer.MAX_VALUE; j += 2) {
            if (isPrime(j) && ((j - 1) % 101 != 0)) {
                return j;
            }
        }
        // This is reached only if no odd candidate below Integer.MAX_VALUE qualifies.
        return min;
    }

    /**
     * Odd candidates are trial-divided by odd numbers from 3 up to the floor of the square root;
     * among even numbers only 2 passes. For example, 9 fails at 3, 11 passes, and 1 passes because
     * the loop never runs.
     */
    public static boolean isPrime(int candidate) {
        if ((candidate & 1) != 0) {
            int limit = (int) Math.sqrt(candidate);
            for (int i = 3; i <= limit; i += 2) {
                if ((candidate % i) == 0) {
                    return false;
                }
            }
            return true;
        }
        return candidate == 2;
    }
}
