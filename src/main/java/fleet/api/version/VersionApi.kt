/*
 * Declares one suspending RPC call that returns a version string.
 */
package fleet.api.version

import fleet.rpc.FleetApi

interface VersionApi : FleetApi {
  suspend fun getVersion(): String
}
