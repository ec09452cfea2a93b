package fleet.api.exec

import fleet.api.ExecApi

suspend fun ExecApi.process(
  commandLine: List<String>,
  builder: (ExecApiProcessBuilder.() -> Unit)? = null,
): ExecApiProcess {
  // An empty command line throws NoSuchElementException; the first element is the executable and
  // the rest are its arguments.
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
