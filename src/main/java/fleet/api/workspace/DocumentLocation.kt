/*
 * Where a document is, given as a path on a host.
 */
package fleet.api.workspace

import fleet.api.ProtocolPath
import kotlinx.serialization.Serializable

@Serializable
data class DocumentLocation(val path: ProtocolPath)
