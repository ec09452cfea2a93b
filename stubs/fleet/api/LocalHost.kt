// Stand-in for the host that serves the file, process and version services in production: it does
// their work on this machine. ProtocolPath segments resolve from the file-system root.
package fleet.api

import fleet.api.version.VersionApi
import fleet.rpc.core.Blob
import fleet.util.UID
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.file.CopyOption
import java.nio.file.Files
import java.nio.file.LinkOption.NOFOLLOW_LINKS
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption.REPLACE_EXISTING
import java.nio.file.StandardOpenOption.CREATE
import java.nio.file.StandardOpenOption.CREATE_NEW
import java.nio.file.StandardOpenOption.TRUNCATE_EXISTING
import java.nio.file.attribute.BasicFileAttributes
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.runInterruptible

class LocalHost : FsApi, ExecApi, VersionApi {
  private val hostId = HostId(UID(UUID.randomUUID().toString()))
  private val processes = ConcurrentHashMap<Long, Process>()

  private fun ProtocolPath.nio(): Path = path.fold(Paths.get("/")) { parent, name -> parent.resolve(name) }
  private fun Path.protocol() = ProtocolPath(toAbsolutePath().map { it.toString() })

  // Failures come back as Err, never thrown.
  private inline fun <T> io(block: () -> T): RpcResult<T, IOError> =
    try {
      RpcResult.Ok(block())
    } catch (e: Exception) {
      RpcResult.Err(IOError(e.toString()))
    }

  private fun hash(bytes: ByteArray) = Blob(MessageDigest.getInstance("SHA-256").digest(bytes))

  private fun attributes(path: Path, followSymlinks: Boolean): FileAttributes {
    val options = if (followSymlinks) arrayOf() else arrayOf(NOFOLLOW_LINKS)
    val attributes = Files.readAttributes(path, BasicFileAttributes::class.java, *options)
    return FileAttributes(
      attributes.isDirectory, attributes.isSymbolicLink, Files.isExecutable(path),
      attributes.size(), attributes.lastModifiedTime().toMillis(),
    )
  }

  private suspend fun ReceiveChannel<Blob>?.readAll() =
    ByteArrayOutputStream().also { out -> this?.consumeEach { out.write(it.bytes) } }.toByteArray()

  // Existing needs the target, CreateNew its absence, Create either.
  private inline fun transfer(target: ProtocolPath, openMode: OpenMode, action: (Path, Array<CopyOption>) -> Unit) =
    io {
      val path = target.nio()
      if (openMode == OpenMode.Existing && !Files.exists(path, NOFOLLOW_LINKS)) throw NoSuchFileException(path.toString())
      action(path, if (openMode == OpenMode.CreateNew) arrayOf() else arrayOf(REPLACE_EXISTING))
    }

  override suspend fun createTempDir() = Files.createTempDirectory("host").protocol()

  override suspend fun userHome() = Paths.get(System.getProperty("user.home")).protocol()

  override suspend fun getGreeting() = FsdGreeting(hostId, System.getProperty("os.name"))

  override suspend fun listDirectory(path: ProtocolPath, withAttrs: Boolean) = io {
    Files.list(path.nio()).use { files ->
      files.sorted().map { FileInfo(it.protocol(), if (withAttrs) attributes(it, false) else null) }.toList()
    }
  }

  override suspend fun canonicalize(path: ProtocolPath) = io { path.nio().toRealPath().protocol() }

  override suspend fun fileAttributes(path: ProtocolPath, followSymlinks: Boolean) =
    io { attributes(path.nio(), followSymlinks) }

  override suspend fun fileHash(path: ProtocolPath) = io { hash(Files.readAllBytes(path.nio())) }

  override suspend fun setExecutable(path: ProtocolPath, executable: Boolean) = io {
    val file = path.nio().toFile()
    if (!file.setExecutable(executable, false)) throw IOException("can't set executable: $file")
  }

  override suspend fun createFile(
    path: ProtocolPath,
    byteStream: ReceiveChannel<Blob>?,
    completion: SendChannel<RpcResult<Unit, IOError>>,
  ) {
    val bytes = byteStream.readAll()
    completion.send(io { Files.write(path.nio(), bytes, CREATE_NEW); Unit })
  }

  override suspend fun createDirectoryAll(path: ProtocolPath) = io { Files.createDirectories(path.nio()); Unit }

  override suspend fun delete(path: ProtocolPath, recursive: Boolean) = io {
    if (recursive) {
      Files.walk(path.nio()).use { files -> files.sorted(Comparator.reverseOrder()).forEach(Files::delete) }
    } else {
      Files.delete(path.nio())
    }
  }

  override suspend fun readSymlink(path: ProtocolPath) =
    io { path.nio().let { it.resolveSibling(Files.readSymbolicLink(it)) }.protocol() }

  override suspend fun moveFile(source: ProtocolPath, target: ProtocolPath, openMode: OpenMode) =
    transfer(target, openMode) { path, options -> Files.move(source.nio(), path, *options) }

  override suspend fun sameFile(source: ProtocolPath, target: ProtocolPath) =
    io { Files.isSameFile(source.nio(), target.nio()) }

  override suspend fun copyFile(source: ProtocolPath, target: ProtocolPath, openMode: OpenMode) =
    transfer(target, openMode) { path, options -> Files.copy(source.nio(), path, *options) }

  override suspend fun copyDirectory(source: ProtocolPath, target: ProtocolPath) = io {
    val from = source.nio()
    val to = target.nio()
    Files.walk(from).use { files ->
      files.forEach { Files.copy(it, to.resolve(from.relativize(it).toString())) }
    }
  }

  override suspend fun readFile(path: ProtocolPath, byteStream: SendChannel<RpcResult<Blob, IOError>>) =
    try {
      when (val content = io { Blob(Files.readAllBytes(path.nio())) }) {
        is RpcResult.Ok -> RpcResult.Ok(Unit).also { byteStream.send(content) }
        is RpcResult.Err -> content
      }
    } finally {
      byteStream.close()
    }

  override suspend fun readFileWithAttributes(
    path: ProtocolPath,
    byteStream: SendChannel<RpcResult<Blob, IOError>>,
  ) = when (val read = readFile(path, byteStream)) {
    is RpcResult.Ok -> fileAttributes(path, followSymlinks = true)
    is RpcResult.Err -> read
  }

  override suspend fun writeFile(
    path: ProtocolPath,
    byteStream: ReceiveChannel<Blob>,
    expectedHash: Blob?,
    openMode: OpenMode,
    completion: SendChannel<RpcResult<Blob, IOError>>,
  ) {
    val bytes = byteStream.readAll()
    completion.send(io {
      val file = path.nio()
      if (expectedHash != null && expectedHash != hash(Files.readAllBytes(file))) throw IOException("hash differs: $file")
      when (openMode) {
        OpenMode.Existing -> Files.write(file, bytes, TRUNCATE_EXISTING)
        OpenMode.Create -> Files.write(file, bytes, CREATE, TRUNCATE_EXISTING)
        OpenMode.CreateNew -> Files.write(file, bytes, CREATE_NEW)
      }
      hash(bytes)
    })
  }

  override suspend fun detectCharset(path: ProtocolPath) = io {
    val bytes = Files.readAllBytes(path.nio())
    fun startsWith(vararg bom: Int) = bytes.size >= bom.size && bom.indices.all { bytes[it] == bom[it].toByte() }
    when {
      startsWith(0xEF, 0xBB, 0xBF) -> DetectedCharset("UTF-8", true)
      startsWith(0xFF, 0xFE) -> DetectedCharset("UTF-16LE", true)
      startsWith(0xFE, 0xFF) -> DetectedCharset("UTF-16BE", true)
      runCatching { Charsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)) }.isSuccess -> DetectedCharset("UTF-8", false)
      else -> DetectedCharset("ISO-8859-1", false)
    }
  }

  override suspend fun getVersion() = Runtime.version().toString()

  override suspend fun startProcess(
    executable: String,
    args: List<String>,
    workingDirectory: ProtocolPath?,
    environment: Map<String, String>,
    output: SendChannel<Blob>,
  ) = io {
    val builder = ProcessBuilder(listOf(executable) + args).redirectErrorStream(true)
    workingDirectory?.let { builder.directory(it.nio().toFile()) }
    builder.environment().putAll(environment)
    val process = builder.start()
    processes[process.pid()] = process
    thread {
      val buffer = ByteArray(8192)
      process.inputStream.use { stream ->
        generateSequence { stream.read(buffer) }.takeWhile { it >= 0 }.forEach { output.trySendBlocking(Blob(buffer.copyOf(it))) }
      }
      output.close()
    }
    process.pid()
  }

  override suspend fun awaitExit(pid: Long) = runInterruptible(Dispatchers.IO) { processes.getValue(pid).waitFor() }
}
