/*
 * Checks CompressionUtils packing a sub-range of float samples and unpacking it. It also checks
 * that bytes which are not a valid pack decode to null, that TimeFormatter formats hours, minutes
 * and seconds in two styles, and that AppLogger tags its Logcat line with a class and method name
 * read from the stack.
 */
package com.calbevo.log

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CompressionUtilsTest {

    @Test
    fun roundTripKeepsTheRangeAndDropsTrailingPadding() {
        val samples = floatArrayOf(9f, 1.5f, -2f, 3.25f, 0f, 0f)
        // The arguments 1 and 6 select indices 1 up to 6: the values 1.5, -2, 3.25, 0, 0. The
        // leading 9 lies outside the range, and the two trailing zeros do not come back from
        // decompress.
        val packed = CompressionUtils.compress(samples, 1, 6)!!
        assertArrayEquals(floatArrayOf(1.5f, -2f, 3.25f), CompressionUtils.decompress(packed), 0f)
    }

    @Test
    fun malformedInputGivesNull() {
        assertNull(CompressionUtils.decompress(byteArrayOf(1, 2, 3)))
    }

    @Test
    fun timeFormatterShowsHoursMinutesSeconds() {
        val show = TimeFormatter.Visibility.Show
        val whenNotZero = TimeFormatter.Visibility.WhenNotZero
        // 3605 s is 1 h, 0 min and 5 s. The default colon style pads minutes and seconds to two
        // digits, which gives "1:00:05".
        assertEquals("1:00:05", TimeFormatter.format(3605, whenNotZero, whenNotZero, show))
        // 3720 s is 1 h, 2 min and 0 s. Seconds set to WhenNotZero are hidden, and the ShortNames
        // style leaves a trailing space after "02m".
        assertEquals("1h 02m ", TimeFormatter.format(3720, whenNotZero, whenNotZero, whenNotZero, TimeFormatter.SeparatorStyle.ShortNames))
    }

    private fun logFromAHelper(msg: String) = AppLogger.log(msg)

    @Test
    fun aLogRecordNamesTheClassAndMethodOfOneFrame() {
        // The JVM's stack holds one frame fewer above the logger than ART's, so here both names
        // come from the helper's caller, this test; on a device both name the helper.
        logFromAHelper("hello")
        val record = ShadowLog.getLogsForTag("CALBEVO_TAG").last().msg
        // The record has the form "log [Class.method] > message".
        assertEquals("log [CompressionUtilsTest.aLogRecordNamesTheClassAndMethodOfOneFrame] > hello", record)
    }
}
