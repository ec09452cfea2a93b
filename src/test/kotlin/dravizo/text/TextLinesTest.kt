/*
 * Checks on "ab\ncd\n" that lines split at each '\n' with a trailing empty line, that separators
 * appear only when asked for, and how char offsets map to lines.
 */
package dravizo.text

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class TextLinesTest {
    @Test
    fun `lines of a text, their offsets and the line at an offset`() {
        val text = TextImpl("ab\ncd\n")
        val lines = text.lines()
        assertEquals(listOf("ab", "cd", ""), lines.map { it.toString() })
        assertEquals(listOf("ab\n", "cd\n", ""), text.lines(includeSeparator = true).map { it.toString() })
        // Offsets are absolute and half-open: "cd" spans 3..5 and the last, empty line sits at
        // 6..6.
        assertEquals(listOf(0L to 2L, 3L to 5L, 6L to 6L), lines.map { it.fromChar to it.toChar })
        assertEquals(listOf(3L, 6L, 6L), lines.map { it.toCharIncludingSeparator })
        assertEquals('d', lines[1][1])
        assertEquals("d", lines[1].subSequence(1, 2).toString())

        // a line's start, inside it, its separator, the text's end
        assertEquals(listOf(1L, 1L, 1L, 2L), listOf(3L, 4L, 5L, 6L).map { lines.atCharOffset(it).lineNumber })
        assertEquals("ab", lines.atCharOffset(0).toString())
        // 7 is past the text's length of 6 and -1 is before its start, so neither has a line.
        assertFailsWith<NoSuchElementException> { lines.atCharOffset(7) }
        assertFailsWith<NoSuchElementException> { lines.atCharOffset(-1) }

        assertEquals(listOf(""), TextImpl("").lines().map { it.toString() })
    }
}
