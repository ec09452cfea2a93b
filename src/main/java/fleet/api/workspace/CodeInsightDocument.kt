/*
 * Serializable snapshot of a document's text with its id, location and timestamp, plus an optional
 * last edit id that UIDSerializer encodes.
 */
package fleet.api.workspace

import fleet.util.UID
import fleet.util.UIDSerializer
import kotlinx.serialization.Serializable

@Serializable
data class CodeInsightDocument(
  val id: CodeInsightDocumentId,
  val text: String,
  val documentLocation: DocumentLocation,
  val timestamp: Long,
  @Serializable(with = UIDSerializer::class)
  val lastEditId: UID?
)
