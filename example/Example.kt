/*
 * Prints each line of a small text with its half-open char range, lists the user's home directory
 * with file sizes, then runs a shell command and prints its merged output.
 */
import dravizo.text.TextImpl
import fleet.api.LocalHost
import fleet.api.RpcResult
import fleet.api.exec.process
import kotlinx.coroutines.runBlocking

fun main() = runBlocking {
    for (line in TextImpl("first line\nsecond line\n\nlast line").lines()) {
        println("line ${line.lineNumber} [${line.fromChar}, ${line.toChar}): $line")
    }

    val host = LocalHost()
    val home = host.userHome()
    val listing = host.listDirectory(home, withAttrs = true)
    if (listing is RpcResult.Ok) {
        for (file in listing.value) println("${file.path.path.last()} ${file.attributes?.size} bytes")
    }

    val process = host.process(listOf("sh", "-c", "echo hello from \$(uname -s); exit 3"))
    // The loop ends only when the output channel closes, so the exit code is printed last; the
    // script ends with exit 3.
    for (blob in process.output) print(blob.bytes.decodeToString())
    println("exit code ${process.awaitExit()}")
}
