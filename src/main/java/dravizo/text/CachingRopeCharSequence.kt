package dravizo.text

/**
 * The whole text as a CharSequence, read once from the text on first use.
 */
class CachingRopeCharSequence(text: Text) : CharSequence {
    val enclosingText = text

    private val chars by lazy { text.text(0, text.charsCount()) }

    override val length get() = chars.length

    override fun get(index: Int) = chars[index]

    override fun subSequence(startIndex: Int, endIndex: Int) = chars.subSequence(startIndex, endIndex)

    fun getAbsolute(offset: Long) = chars[offset.toInt()]

    fun text(from: Long, to: Long) = chars.substring(from.toInt(), to.toInt())
}
