/*
 * Serializable pairing of a source-set identifier with its source roots.
 */
package fleet.api

import kotlinx.serialization.Serializable

@Serializable
data class JvmSourceSet(
  val id: JvmSourceSetId,
  val sourceRoots: List<JvmSourceRoot>
)
