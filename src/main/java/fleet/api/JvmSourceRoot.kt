/*
 * Pairs a root path with its kind: sources, resources or their test counterparts.
 */
package fleet.api

import kotlinx.serialization.Serializable

@Serializable
data class JvmSourceRoot(val type: JvmSourceRootType, val root: ProtocolPath)

@Serializable
enum class JvmSourceRootType { Sources, Resources, TestSources, TestResources }
