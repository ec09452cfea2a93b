package fleet.api

import fleet.rpc.FleetApi
import fleet.rpc.core.Blob
import kotlinx.coroutines.channels.SendChannel

interface ExecApi : FleetApi {
  /**
   * Gives the pid; stdout and stderr arrive merged on output, which closes when they end.
   */
  suspend fun startProcess(
    executable: String,
    args: List<String>,
    workingDirectory: ProtocolPath?,
    environment: Map<String, String>,
    output: SendChannel<Blob>,
  ): RpcResult<Long, IOError>

  suspend fun awaitExit(pid: Long): Int
}
