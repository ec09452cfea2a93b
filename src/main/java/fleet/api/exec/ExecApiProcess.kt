/*
 * Starts a host process through ExecApi: each process overload fills a builder and applies the
 * caller's lambda to set the working directory and environment. It then calls execute, which
 * passes a fresh output channel to startProcess and wraps the returned pid so awaitExit can wait
 * on it.
 */
package fleet.api.exec

import fleet.api.ExecApi
import fleet.api.ProtocolPath
import fleet.api.RpcResult
import fleet.rpc.core.Blob
import java.io.IOException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

suspend fun ExecApi.process(
  commandLine: List<String>,
  builder: (ExecApiProcessBuilder.() -> Unit)? = null,
): ExecApiProcess {
  // An empty commandLine throws NoSuchElementException here; for listOf("ls", "-l") the executable
  // is "ls" and args are ["-l"].
  val executable = commandLine.first()
  val args = commandLine.drop(1)
  return ExecApiProcessBuilder(this, executable, args).apply  {
    builder?.invoke(this)
  }.execute()
}

suspend fun ExecApi.process(
  executablePath: String,
  arguments: Array<String>,
  builder: (ExecApiProcessBuilder.() -> Unit)? = null,
): ExecApiProcess {
  return ExecApiProcessBuilder(this, executablePath, arguments.toList()).apply {
    builder?.invoke(this)
  }.execute()
}

class ExecApiProcessBuilder(
  private val api: ExecApi,
  private val executable: String,
  private val args: List<String>,
) {
  var workingDirectory: ProtocolPath? = null
  val environment: MutableMap<String, String> = mutableMapOf()

  /**
   * Throws IOException with the host's message when the process can't start.
   */
  suspend fun execute(): ExecApiProcess {
    // An unlimited buffer means sends into this channel never suspend, whatever pace the reader
    // keeps.
    val output = Channel<Blob>(Channel.UNLIMITED)
    return when (val started = api.startProcess(executable, args, workingDirectory, environment, output)) {
      is RpcResult.Ok -> ExecApiProcess(api, started.value, output)
      is RpcResult.Err -> throw IOException(started.error.message)
    }
  }
}

/**
 * output holds stdout and stderr merged and is closed when the process ends its output.
 */
class ExecApiProcess(private val api: ExecApi, val pid: Long, val output: ReceiveChannel<Blob>) {
  /**
   * Waits on the pid that startProcess returned and yields the exit code.
   */
  suspend fun awaitExit(): Int = api.awaitExit(pid)
}
