// Stand-in for the remote-call library's marker of remote APIs, which is not served here.
package fleet.rpc

interface FleetApi
