/*
 * Runs shell commands through LocalHost.process and checks the merged output, environment, working
 * directory and exit code, plus the exceptions for a missing program and an empty command.
 */
package fleet.api.exec

import fleet.api.LocalHost
import java.io.IOException
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.channels.toList
import kotlinx.coroutines.runBlocking

class ExecApiProcessTest {
  @Test
  fun `a process runs with its environment and working directory`() = runBlocking {
    val host = LocalHost()
    val dir = host.createTempDir()
    val process = host.process(listOf("sh", "-c", "echo \$GREETING; pwd; echo oops >&2; exit 4")) {
      environment["GREETING"] = "hi"
      workingDirectory = dir
    }
    // toList waits for the output channel to close, so all output is in hand before awaitExit;
    // stderr's "oops" arrives in the same stream after the stdout lines.
    val output = process.output.toList().joinToString("") { it.bytes.decodeToString() }
    assertEquals("hi\n/${dir.path.joinToString("/")}\noops\n", output)
    assertEquals(4, process.awaitExit())
  }

  @Test
  fun `a process that can't start throws`() = runBlocking<Unit> {
    assertFailsWith<IOException> { LocalHost().process("/no/such/program", arrayOf()) }
    assertFailsWith<NoSuchElementException> { LocalHost().process(emptyList()) }
  }
}
