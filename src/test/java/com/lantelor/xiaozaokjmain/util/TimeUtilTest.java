/*
 * Checks TimeUtil's duration, date and clock-time formatting and its strict time comparisons. Each
 * test fixes the JVM default zone to Asia/Shanghai, so results that depend on the default zone do
 * not vary by machine. The sec helper builds epoch seconds in that same zone, so expected text can
 * be read straight off its arguments.
 */
package com.lantelor.xiaozaokjmain.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtilTest {

    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    /**
     * The default zone in force before each test, restored afterwards so later tests see the JVM's
     * own zone.
     */
    private TimeZone saved;

    @Before
    public void setZone() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(ZONE));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
    }

    private static long sec(int y, int mo, int d, int h, int mi) {
        return ZonedDateTime.of(y, mo, d, h, mi, 0, 0, ZONE).toEpochSecond();
    }

    @Test
    public void formatsDurationsWithTwoDigitParts() {
        assertEquals("01:25", TimeUtil.formatMinutesSeconds(85));
        // Minutes are not folded into hours: 3725 s is 62 min 5 s, giving 62:05.
        assertEquals("62:05", TimeUtil.formatMinutesSeconds(3725));
        assertEquals("", TimeUtil.formatMinutesSeconds(null));

        assertEquals("01:02:05", TimeUtil.formatDuration(3725));
        assertEquals("00:00:09", TimeUtil.formatDuration(9));
        // Hours have no fixed width: 360000 s is 100 h and shows with three digits.
        assertEquals("100:00:00", TimeUtil.formatDuration(360000));
        assertEquals("", TimeUtil.formatDuration(null));
    }

    @Test
    public void formatsLocalDatesAndClockTimes() {
        // Only this method takes milliseconds, hence the × 1000. 00:30 on 6 March in Shanghai is
        // 16:30 on 5 March in UTC, so 20240306 shows that the local zone is used.
        assertEquals("20240306", TimeUtil.formatDateYyyyMmDd(sec(2024, 3, 6, 0, 30) * 1000));
        assertEquals("09:05", TimeUtil.formatHourMinute(sec(2024, 3, 5, 9, 5)));
        assertEquals("", TimeUtil.formatHourMinute(null));
    }

    @Test
    public void rangeShortensTheEndByWhatItShares() {
        long begin = sec(2024, 3, 5, 9, 5);
        // The end repeats only what differs from the start: on the same day just the time, on
        // another day or month the month and day, and in another year the full date.
        assertEquals("2024年3月5日09:05-18:30", TimeUtil.formatRange(begin, sec(2024, 3, 5, 18, 30)));
        assertEquals("2024年3月5日09:05-3月6日08:00", TimeUtil.formatRange(begin, sec(2024, 3, 6, 8, 0)));
        assertEquals("2024年3月5日09:05-4月5日10:00", TimeUtil.formatRange(begin, sec(2024, 4, 5, 10, 0)));
        assertEquals("2024年12月31日23:00-2025年1月1日01:00",
                TimeUtil.formatRange(sec(2024, 12, 31, 23, 0), sec(2025, 1, 1, 1, 0)));
    }

    @Test
    public void comparesTimesStrictly() {
        // Each probe is an hour away from the clock reading, so the time that passes before the
        // call cannot flip the result.
        long now = System.currentTimeMillis();
        long hour = 3600_000L;
        assertTrue(TimeUtil.isFuture(now + hour));
        assertFalse(TimeUtil.isFuture(now - hour));
        assertTrue(TimeUtil.isPast(now - hour));
        assertFalse(TimeUtil.isPast(now + hour));
        assertTrue(TimeUtil.isFuture(new Date(now + hour)));
        assertFalse(TimeUtil.isPast(new Date(now + hour)));

        assertTrue(TimeUtil.isAfter(2, 1));
        // 1 against 1 and 2 against 2 are false: equal values count as neither after nor before.
        assertFalse(TimeUtil.isAfter(1, 1));
        assertTrue(TimeUtil.isBefore(1, 2));
        assertFalse(TimeUtil.isBefore(2, 2));
        assertTrue(TimeUtil.isAfter(new Date(2), new Date(1)));
        assertFalse(TimeUtil.isBefore(new Date(2), new Date(1)));
    }
}
