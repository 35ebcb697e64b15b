/*
 * Primality by trial division, using only odd divisors up to the square root.
 */
package cn.fenrovex.agp.platform.utils;

/**
 * 数学运算工具
 */
public class Arith {

    public static boolean isPrime(int value) {
        if (value < 2)
            return false;
        if (value % 2 == 0)
            return value == 2;
        // The long cast keeps i * i from overflowing for values near Integer.MAX_VALUE.
        for (int i = 3; (long) i * i <= value; i += 2) {
            if (value % i == 0)
                return false;
        }
        return true;
    }
}
