/*
 * Serializable search hit holding a path, preview text, line number, absolute byte offset, and
 * start and end integers.
 */
package fleet.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FoundText(
  val path: ProtocolPath,
  val preview: String,
  @SerialName("line_number")
  val lineNumber: Int,
  @SerialName("absolute_offset_in_bytes")
  val absoluteOffsetInBytes: Long,
  val start: Int,
  val end: Int,
)
