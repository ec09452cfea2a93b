/*
 * Backend controller API whose project root tag label defaults to "lsp".
 */
package fleet.api

interface LspBackendControllerApi : BackendControllerApi {
  override val projectRootTagLabel: String
    get() = "lsp"
}
