package dravizo.text

/**
 * A piece [fromChar, toChar) of a text. Every offset taken or given is absolute, from the text's start,
 * except the index of get.
 */
interface TextFragmentCharSequence : CharSequence {
    val enclosingText: Text
    val fromChar: Long
    val toChar: Long

    operator fun get(index: Long): Char

    fun getAbsolute(absoluteIndex: Long): Char

    fun fragment(from: Long, to: Long): TextFragmentCharSequence

    fun text(from: Long, to: Long): String

    override val length get() = (toChar - fromChar).toInt()

    override fun subSequence(startIndex: Int, endIndex: Int): CharSequence =
        fragment(fromChar + startIndex, fromChar + endIndex)
}
