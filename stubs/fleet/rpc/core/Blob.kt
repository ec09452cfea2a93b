// Stand-in for the remote-call library's byte block, which is not served here.
package fleet.rpc.core

class Blob(val bytes: ByteArray) {
    override fun equals(other: Any?) = other is Blob && bytes.contentEquals(other.bytes)

    override fun hashCode() = bytes.contentHashCode()
}
