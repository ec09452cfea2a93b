package dravizo.text

/**
 * A text split into lines at '\n': n separators make n + 1 lines.
 */
interface Text {
    fun charsCount(): Long

    fun linesCount(): Long

    fun zipper(): TextZipper

    /**
     * The chars in [from, to).
     */
    fun text(from: Long, to: Long): String

    fun lines(includeSeparator: Boolean = false): TextLines = TextLines(this, includeSeparator)
}
