/*
 * A call's result, either Ok with a value or Err with an error, serializable either way.
 */
package fleet.api

import kotlinx.serialization.Serializable

@Serializable
sealed class RpcResult<out T, out E> {
  @Serializable
  data class Ok<out T>(val value: T) : RpcResult<T, Nothing>()

  @Serializable
  data class Err<out E>(val error: E) : RpcResult<Nothing, E>()
}
