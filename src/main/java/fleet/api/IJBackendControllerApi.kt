/*
 * Fixes projectRootTagLabel to the constant "intellij" for this controller interface.
 */
package fleet.api

interface IJBackendControllerApi : BackendControllerApi {
  override val projectRootTagLabel: String
    get() = "intellij"
}
