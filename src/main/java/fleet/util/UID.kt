/*
 * A string id that UIDSerializer writes as the bare string, so UID("h1") appears in JSON as "h1"
 * rather than as an object.
 */
package fleet.util

import fleet.util.serialization.DataSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer

@Serializable(with = UIDSerializer::class)
data class UID(val id: String)

/**
 * Writes a UID as its bare string.
 */
object UIDSerializer : DataSerializer<UID, String>(String.serializer()) {
    override fun fromData(data: String) = UID(data)
    override fun toData(value: UID) = value.id
}
