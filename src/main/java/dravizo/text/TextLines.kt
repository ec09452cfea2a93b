/*
 * Exposes a Text's lines as a list of TextLine, all sharing one mutable zipper held here.
 * queryZipperCache makes a transient zipper on first use, and each caller stores its moved zipper
 * back through updateZipperCache.
 */
package dravizo.text

import dravizo.text.TextImpl.TextOps.TextAccOps.CHARACTERS
import java.util.NoSuchElementException

class TextLines internal constructor(
    val text: Text,
    val includeSeparator: Boolean,
    private var zipperCache: TextZipper? = null,
) : AbstractList<TextLine>() {
    fun queryZipperCache(): TextZipper =
        updateZipperCache(zipperCache ?: text.zipper().asTransient())

    fun updateZipperCache(updated: TextZipper): TextZipper {
        zipperCache = updated
        return updated
    }

    /**
     * The line count is truncated to Int to fit the List contract.
     */
    override val size get() = text.linesCount().toInt()

    fun get(index: Long) = TextLine(this, index, wholeText = CachingRopeCharSequence(text))
    override fun get(index: Int) = get(index.toLong())

    fun atCharOffset(offset: Long): TextLine {
        val zipperAtChar = queryZipperCache()
            .goToOrNull(offset, CHARACTERS)
            ?: throw NoSuchElementException("offset $offset out of bounds, size = ${text.charsCount()}")
        val lineNumber = zipperAtChar
            .lineNumber()
        // Caches the zipper at this offset, so the returned line's later lookups start near it.
        updateZipperCache(zipperAtChar)
        return TextLine(this, lineNumber, CachingRopeCharSequence(text))
    }
}
