/*
 * A Text over an in-memory String that records where each line starts, so counts and zippers need
 * no rescan; for "a\nb" lineStarts is [0, 2], giving two lines.
 */
package dravizo.text

class TextImpl(private val string: String) : Text {
    object TextOps {
        enum class TextAccOps { CHARACTERS, LINES }
    }

    // the offset at which each line starts
    private val lineStarts = longArrayOf(0) + string.indices.filter { string[it] == '\n' }.map { it + 1L }

    override fun charsCount() = string.length.toLong()

    override fun linesCount() = lineStarts.size.toLong()

    override fun zipper() = TextZipper(lineStarts, charsCount(), transient = false)

    override fun text(from: Long, to: Long) = string.substring(from.toInt(), to.toInt())
}
