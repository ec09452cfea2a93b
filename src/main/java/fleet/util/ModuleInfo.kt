/*
 * Describes a module as one of three serializable cases, each tagged by its serial name when
 * encoded.
 */
package fleet.util

import java.lang.module.ModuleDescriptor
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ModuleInfo {

    @Serializable
    @SerialName("Squashed")
    data class SquashedAutomaticModule(
        val paths: List<String>,
    ) : ModuleInfo()

    /**
     * The JDK ModuleDescriptor has no serializer of its own, so ModuleDescriptorSerializer encodes
     * it.
     */
    @Serializable
    @SerialName("WithDescriptor")
    data class WithDescriptor(
        @Serializable(with = ModuleDescriptorSerializer::class) val descriptor: ModuleDescriptor,
        val path: String,
    ) : ModuleInfo()

    @Serializable
    @SerialName("Path")
    data class Path(val path: String) : ModuleInfo()
}
