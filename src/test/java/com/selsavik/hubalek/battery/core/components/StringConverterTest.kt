/*
 * Checks that StringConverter.SHA1 gives standard SHA-1 digests written as 40 lowercase hex
 * characters.
 */
package com.selsavik.hubalek.battery.core.components

import org.junit.Assert.assertEquals
import org.junit.Test

class StringConverterTest {
    @Test
    fun sha1IsLowercaseHex() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", StringConverter.SHA1("abc"))
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", StringConverter.SHA1(""))
    }
}
