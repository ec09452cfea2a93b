/*
 * An API whose implementers give the label of their project root tag.
 */
package fleet.api

import fleet.rpc.FleetApi

interface BackendControllerApi : FleetApi {
  val projectRootTagLabel: String
}
