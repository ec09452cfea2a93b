/*
 * Serializable wrapper giving a source set's string identifier its own type.
 */
package fleet.api

import kotlinx.serialization.Serializable

@Serializable
data class JvmSourceSetId(val id: String)
