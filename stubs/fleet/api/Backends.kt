// Stand-ins for the two backends, which run elsewhere in production.
package fleet.api

object IJBackendController : IJBackendControllerApi

object LspBackendController : LspBackendControllerApi
