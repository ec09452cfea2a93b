/*
 * Represents one line of a Text as a character sequence whose bounds are found lazily through the
 * zipper cache shared by its TextLines. The start offset comes from moving that zipper to
 * lineNumber. The end comes from moving it to the next line, or from the total char count for the
 * last line. Each offset is computed on first access and kept in a private field, and reads by
 * index are shifted by fromChar into wholeText.
 */
package dravizo.text

import dravizo.text.TextImpl.TextOps.TextAccOps.LINES

class TextLine internal constructor(
    val textLines: TextLines,
    val lineNumber: Long,
    val wholeText: CachingRopeCharSequence,
) : TextFragmentCharSequence {
    override val enclosingText: Text get() = wholeText.enclosingText

    val includesSeparator
        get() = textLines.includeSeparator

    override val fromChar get() =
        if (_fromLazy == -1L) {
            val zipper = textLines.queryZipperCache()
                .goTo(lineNumber, LINES)
            // Writes the moved zipper back, so the next lookup starts from this position.
            _fromLazy = textLines.updateZipperCache(zipper).charOffset()
            _fromLazy
        } else _fromLazy

    val toCharIncludingSeparator get() =
        if (_toIncludingLazy == -1L) {
            // The last line has no following line to move to, so it ends at the text's end.
            _toIncludingLazy = if (isLastLine) {
                textLines.text.charsCount()
            } else {
                val zipper = textLines.queryZipperCache()
                    .goTo(lineNumber + 1, LINES)
                textLines.updateZipperCache(zipper).charOffset()
            }
            _toIncludingLazy
        } else _toIncludingLazy

    val toCharExcludingSeparator get() =
        if (_toExcludingLazy == -1L) {
            // Takes the separator to be one character. A non-last line whose next line starts at
            // 15 ends at 14 without it.
            val separatorLength = if (isLastLine) 0 else 1
            _toExcludingLazy = toCharIncludingSeparator - separatorLength
            _toExcludingLazy
        } else _toExcludingLazy

    override val toChar: Long get() = if (includesSeparator) toCharIncludingSeparator else toCharExcludingSeparator

    val isLastLine get() = lineNumber == textLines.text.linesCount() - 1

    val isFirstLine get() = lineNumber == 0L

    // -1 marks an offset that has not been computed yet
    private var _fromLazy = -1L
    private var _toIncludingLazy = -1L
    private var _toExcludingLazy = -1L

    /**
     * The index is relative to the line. With fromChar 40, get(2) reads absolute offset 42.
     */
    override operator fun get(index: Int) = wholeText.getAbsolute(fromChar + index)
    override operator fun get(index: Long) = wholeText.getAbsolute(fromChar + index)

    override fun getAbsolute(absoluteIndex: Long) = wholeText.getAbsolute(absoluteIndex)

    /**
     * from and to are absolute offsets in the whole text, not offsets within this line.
     */
    override fun fragment(from: Long, to: Long) = RopeSubSequence(wholeText, from, to)

    override fun text(from: Long, to: Long): String = wholeText.text(from, to)

    override fun toString(): String = text(fromChar, toChar)
}
