package dravizo.operation

import kotlinx.serialization.Serializable

/**
 * An edit of a text as ordered ops, read from the text's start.
 */
@Serializable
data class Operation(val ops: List<Op>) {
    @Serializable
    sealed class Op {
        @Serializable
        data class Retain(val count: Long) : Op()

        @Serializable
        data class Insert(val text: String) : Op()

        @Serializable
        data class Delete(val text: String) : Op()
    }
}
