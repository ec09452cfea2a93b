/*
 * An editor's UID together with the id of its document.
 */
package fleet.api.workspace

import fleet.util.UID
import kotlinx.serialization.Serializable

@Serializable
data class CodeInsightEditor(val id: UID, val documentId: CodeInsightDocumentId)
