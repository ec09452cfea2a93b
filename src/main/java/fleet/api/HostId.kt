/*
 * Names a host by UID; HostIdSerializer writes it as the bare string, e.g. "h1".
 */
package fleet.api

import fleet.util.UID
import kotlinx.serialization.Serializable

@Serializable(with = HostIdSerializer::class)
data class HostId(val uid: UID)
