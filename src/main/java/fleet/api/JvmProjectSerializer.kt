/*
 * Encode-only kotlinx serializer for JvmProject: it writes an id string and only the source sets
 * that have source roots. Decoding always throws NotImplementedError. JvmProject is bound to it
 * through its @Serializable annotation.
 */
package fleet.api

import fleet.util.UID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.encodeStructure

private object JvmProjectSerializer : KSerializer<JvmProject> {
  /**
   * The element indexes 0 and 1 declared here must match the indexes used in serialize.
   */
  override val descriptor: SerialDescriptor = buildClassSerialDescriptor("JvmProject") {
    element<String>("id")
    element("sourceSets", ListSerializer(JvmSourceSetSerializer).descriptor)
  }

  override fun serialize(encoder: Encoder, value: JvmProject) {
    encoder.encodeStructure(descriptor) {
      // The id field combines both values, for example displayName "core" with uid id abc gives
      // "core (abc)".
      encodeSerializableElement(descriptor, 0, String.serializer(), "${value.displayName} (${value.id.uid.id})")
      // source sets without any source roots are left out
      encodeSerializableElement(descriptor, 1, ListSerializer(JvmSourceSetSerializer),
                                value.sourceSets.filter { it.sourceRoots.isNotEmpty() })
    }
  }

  /**
   * The return type is Nothing, so any attempt to decode a JvmProject fails.
   */
  override fun deserialize(decoder: Decoder): Nothing {
    throw NotImplementedError()
  }
}

@Serializable(with = JvmProjectSerializer::class)
data class JvmProject(val id: JvmProjectId, val displayName: String, val sourceSets: List<JvmSourceSet>)

data class JvmProjectId(val uid: UID)
