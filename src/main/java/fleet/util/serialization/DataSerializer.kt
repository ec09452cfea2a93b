/*
 * A base for KSerializers that map a value to a data form D and leave the wire format to D's
 * serializer: serialize converts with toData and then encodes, and deserialize decodes and then
 * calls fromData.
 */
package fleet.util.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes a T in the wire form of its data D.
 */
abstract class DataSerializer<T, D>(private val dataSerializer: KSerializer<D>) : KSerializer<T> {
    abstract fun fromData(data: D): T

    abstract fun toData(value: T): D

    override val descriptor get() = dataSerializer.descriptor

    override fun serialize(encoder: Encoder, value: T) = encoder.encodeSerializableValue(dataSerializer, toData(value))

    override fun deserialize(decoder: Decoder) = fromData(decoder.decodeSerializableValue(dataSerializer))
}
