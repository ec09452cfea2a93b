/*
 * Serializes a JVM ModuleDescriptor by converting it to a plain Data record and back. toData keeps
 * the name, raw version, each required module with its modifiers, the source package of each
 * export and the package set; fromData feeds these to a module builder.
 */
package fleet.util

import fleet.util.serialization.DataSerializer
import java.lang.module.ModuleDescriptor
import kotlinx.serialization.Serializable

object ModuleDescriptorSerializer :
    DataSerializer<ModuleDescriptor, ModuleDescriptorSerializer.Data>(Data.serializer()) {

    @Serializable
    class Data(
        val name: String,
        val version: String?,
        val requires: Map<String, Set<ModuleDescriptor.Requires.Modifier>>,
        val exports: Set<String>,
        val packages: Set<String>,
    )

    override fun toData(value: ModuleDescriptor) = Data(
        value.name(),
        value.rawVersion().orElse(null),
        value.requires().associate { it.name() to it.modifiers() },
        value.exports().mapTo(HashSet()) { it.source() },
        value.packages(),
    )

    override fun fromData(data: Data): ModuleDescriptor = ModuleDescriptor.newModule(data.name).apply {
        // The version is set only when the data has one, and the builder parses it from the raw
        // string.
        data.version?.let { version(it) }
        data.requires.forEach { (name, modifiers) -> requires(modifiers, name) }
        data.exports.forEach { exports(it) }
        packages(data.packages)
    }.build()
}
