/*
 * A view of the range [fromChar, toChar) of a cached whole text. get indexes from fromChar, while
 * getAbsolute, fragment and text take absolute offsets and go straight to the shared whole text.
 */
package dravizo.text

class RopeSubSequence(
    val wholeText: CachingRopeCharSequence,
    override val fromChar: Long,
    override val toChar: Long,
) : TextFragmentCharSequence {
    override val enclosingText get() = wholeText.enclosingText

    override fun get(index: Int) = wholeText.getAbsolute(fromChar + index)
    override fun get(index: Long) = wholeText.getAbsolute(fromChar + index)

    override fun getAbsolute(absoluteIndex: Long) = wholeText.getAbsolute(absoluteIndex)

    override fun fragment(from: Long, to: Long) = RopeSubSequence(wholeText, from, to)

    override fun text(from: Long, to: Long) = wholeText.text(from, to)

    override fun toString() = text(fromChar, toChar)
}
