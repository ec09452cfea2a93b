/*
 * Defines the closed set of document and editor events as one sealed hierarchy for
 * kotlinx.serialization, so each subclass is encoded polymorphically with its SerialName as the
 * type discriminator.
 */
package fleet.api.workspace

import dravizo.operation.Operation
import fleet.util.UID
import fleet.util.UIDSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class CodeInsightEvent {
  /**
   * The wire name "DocumentCreated" differs from the class name, so renaming the class keeps the
   * format, but changing the SerialName breaks peers decoding older data.
   */
  @Serializable
  @SerialName("DocumentCreated")
  data class DocumentOpened(val document: CodeInsightDocument) : CodeInsightEvent()

  @Serializable
  @SerialName("DocumentChanged")
  data class DocumentChanged(val documentId: CodeInsightDocumentId, val timestamp: Long, val operation: Operation, @Serializable(UIDSerializer::class) val lastEditId: UID?) : CodeInsightEvent()

  @Serializable
  @SerialName("DocumentLocationChanged")
  data class DocumentLocationChanged(val documentId: CodeInsightDocumentId, val newDocumentLocation: DocumentLocation) : CodeInsightEvent()

  @Serializable
  @SerialName("DocumentClosed")
  data class DocumentClosed(val documentId: CodeInsightDocumentId) : CodeInsightEvent()

  /**
   * As with DocumentOpened, the wire name is "EditorCreated", not the class name.
   */
  @Serializable
  @SerialName("EditorCreated")
  data class EditorOpened(val editor: CodeInsightEditor) : CodeInsightEvent()

  @Serializable
  @SerialName("EditorClosed")
  data class EditorClosed(val editor: CodeInsightEditor) : CodeInsightEvent()
}
