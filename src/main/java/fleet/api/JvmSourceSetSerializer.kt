/*
 * Writes a JvmSourceSet as a two-element structure: the id's string at index 0, then at index 1 a
 * map from each root type name to one string per root of that type. The descriptor declares "id"
 * and "sourceRoots" in that same order, so its element indices must stay aligned with the indices
 * passed to encodeSerializableElement.
 */
package fleet.api

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.encodeStructure

internal object JvmSourceSetSerializer : KSerializer<JvmSourceSet> {
  override fun serialize(encoder: Encoder, value: JvmSourceSet) {
    encoder.encodeStructure(descriptor) {
      encodeSerializableElement(
        descriptor,
        0,
        String.serializer(),
        value.id.id,
      )
      // source root paths grouped by root type name
      val rootsMap = value.sourceRoots.groupBy({ (type) ->
        type.name
      }, {
        // Each root becomes a single string from joinToString on its path, whose default separator
        // is ", ". groupBy keeps encounter order, so two roots with type name X produce "X" mapped
        // to their two strings in list order.
        it.root.path.joinToString()
      })
      encodeSerializableElement(
        descriptor,
        1,
        MapSerializer(String.serializer(), ListSerializer(String.serializer())),
        rootsMap,
      )
    }
  }

  override fun deserialize(decoder: Decoder): Nothing {
    TODO()
  }

  override val descriptor: SerialDescriptor = buildClassSerialDescriptor("JvmSourceSet") {
    element<String>("id")
    element("sourceRoots", buildClassSerialDescriptor("Map<String, List<String>>") {})
  }
}
