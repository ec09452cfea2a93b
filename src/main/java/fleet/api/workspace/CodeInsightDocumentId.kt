/*
 * Names a document by UID; serialized as an object holding that UID.
 */
package fleet.api.workspace

import fleet.util.UID
import kotlinx.serialization.Serializable

@Serializable
data class CodeInsightDocumentId(val uid: UID)
