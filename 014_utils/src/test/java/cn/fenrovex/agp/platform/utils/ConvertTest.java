/*
 * Checks Convert's date, boolean, number, string and array conversions and GeneralUtil's month
 * arithmetic against fixed inputs and expected outputs. Each test stands alone and shares no state
 * with the others.
 */
package cn.fenrovex.agp.platform.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

class ConvertTest {

    @Test
    void numbersAreReadAsYearsSecondsOrMillis() {
        Calendar year = Calendar.getInstance();
        year.setTime(Convert.toDate(2024));
        assertEquals(2024, year.get(Calendar.YEAR));
        assertEquals(1, year.get(Calendar.DAY_OF_YEAR));
        // 1700000000 is read as seconds and scaled by 1000, while 1700000000123 is taken as
        // milliseconds.
        assertEquals(new Date(1700000000000L), Convert.toDate(1700000000L));
        assertEquals(new Date(1700000000123L), Convert.toDate(1700000000123L));
        // toDateNotLong returns null for the same seconds value that toDate accepts.
        assertNull(Convert.toDateNotLong(1700000000L));
    }

    @Test
    void databaseTimesOnTheFullMinuteAreRead() {
        // LocalDateTime writes no seconds when they are zero
        assertEquals(new Date(Timestamp.valueOf("2026-12-13 01:50:00").getTime()), Convert.toDate(LocalDateTime.of(2026, 12, 13, 1, 50)));
    }

    @Test
    void textBecomesBooleansAndNumbers() {
        assertTrue(Convert.toBoolean("1"));
        assertFalse(Convert.toBoolean("0"));
        assertTrue(Convert.toBoolean("TRUE"));
        assertFalse(Convert.toBoolean("yes"));
        assertEquals(31L, Convert.toLong("0x1F"));
        assertNull(Convert.toLong("abc"));
        // The expected 2 shows the fraction of 2.75 dropped, not rounded up to 3.
        assertEquals(BigDecimal.valueOf(2), Convert.toBigDecimal(2.75));
        // 1.0E7 must come back as plain digits, without an exponent or a trailing ".0".
        assertEquals("10000000", Convert.toString(1.0E7));
        String[] names = Convert.toArray(java.util.Arrays.asList("a", "b"));
        assertEquals("b", names[1]);
    }

    @Test
    void monthsAddToTheLastDayAndCountFromZero() {
        // Months count from zero, so 0 is January; one month after January 31, 2023 lands on
        // February 28, which getMonth reports as 1.
        Date jan31 = GeneralUtil.createDate(2023, 0, 31);
        Date end = GeneralUtil.addMonth(jan31, 1);
        assertEquals(1, GeneralUtil.getMonth(end));
        Calendar c = Calendar.getInstance();
        c.setTime(end);
        assertEquals(28, c.get(Calendar.DAY_OF_MONTH));
        // Month 11 is December, so one day after December 31, 2023 falls in 2024.
        assertEquals(2024, GeneralUtil.getYear(GeneralUtil.addDay(GeneralUtil.createDate(2023, 11, 31), 1)));
    }
}
