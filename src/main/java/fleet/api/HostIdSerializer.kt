/*
 * Serializes HostId as its underlying UID, wrapping the UID on decode and unwrapping it on encode.
 */
package fleet.api

import fleet.util.UID
import fleet.util.serialization.DataSerializer

internal class HostIdSerializer : DataSerializer<HostId, UID>(UID.serializer()) {
  override fun fromData(data: UID): HostId = HostId(data)
  override fun toData(value: HostId): UID = value.uid
}
