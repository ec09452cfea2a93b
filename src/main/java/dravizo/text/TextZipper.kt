package dravizo.text

import dravizo.text.TextImpl.TextOps.TextAccOps
import dravizo.text.TextImpl.TextOps.TextAccOps.CHARACTERS
import dravizo.text.TextImpl.TextOps.TextAccOps.LINES

/**
 * A position in a text, as a char offset and the line that holds it. A transient zipper moves in
 * place; any other returns a new zipper on each move.
 */
class TextZipper internal constructor(
    private val lineStarts: LongArray,
    private val charsCount: Long,
    private val transient: Boolean,
) {
    private var charOffset = 0L
    private var lineNumber = 0L

    fun charOffset() = charOffset

    fun lineNumber() = lineNumber

    fun asTransient() = moved(charOffset, lineNumber, transient = true)

    /**
     * Moves to a char offset (CHARACTERS, 0..charsCount) or to the start of a line (LINES); null outside.
     */
    fun goToOrNull(offset: Long, ops: TextAccOps): TextZipper? = when (ops) {
        CHARACTERS -> if (offset in 0..charsCount) {
            val found = lineStarts.binarySearch(offset)
            moved(offset, if (found >= 0) found.toLong() else -found - 2L, transient)
        } else null
        LINES -> if (offset in lineStarts.indices) moved(lineStarts[offset.toInt()], offset, transient) else null
    }

    fun goTo(offset: Long, ops: TextAccOps): TextZipper =
        goToOrNull(offset, ops) ?: throw IndexOutOfBoundsException("$ops $offset out of bounds")

    private fun moved(offset: Long, line: Long, transient: Boolean) =
        (if (this.transient && transient) this else TextZipper(lineStarts, charsCount, transient)).apply {
            charOffset = offset
            lineNumber = line
        }
}
