package fleet.api

import kotlinx.serialization.Serializable

/**
 * A path on a host, as its name segments from the file-system root.
 */
@Serializable
data class ProtocolPath(val path: List<String>)
