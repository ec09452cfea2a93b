/*
 * Declares a suspend RPC interface for remote file-system operations, plus the serializable types
 * it exchanges. Most calls return an RpcResult that holds either a value or an IOError. File
 * contents travel as Blob chunks over coroutine channels. createFile and writeFile return nothing
 * and send their outcome on a completion channel, so callers must read that channel to learn
 * whether the call succeeded.
 */
package fleet.api

import fleet.rpc.FleetApi
import fleet.rpc.core.Blob
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.serialization.Serializable

interface FsApi : FleetApi {
  suspend fun createTempDir(): ProtocolPath
  suspend fun userHome(): ProtocolPath
  suspend fun getGreeting(): FsdGreeting
  suspend fun listDirectory(path: ProtocolPath, withAttrs: Boolean): RpcResult<List<FileInfo>, IOError>
  suspend fun canonicalize(path: ProtocolPath): RpcResult<ProtocolPath, IOError>
  /**
   * followSymlinks defaults to false, so callers must pass true explicitly to get the attributes
   * of a link's target.
   */
  suspend fun fileAttributes(path: ProtocolPath, followSymlinks: Boolean = false): RpcResult<FileAttributes, IOError>
  suspend fun fileHash(path: ProtocolPath): RpcResult<Blob, IOError>
  suspend fun setExecutable(path: ProtocolPath, executable: Boolean): RpcResult<Unit, IOError>
  /**
   * byteStream may be null, and it defaults to null; the result is sent on completion rather than
   * returned.
   */
  suspend fun createFile(
    path: ProtocolPath,
    byteStream: ReceiveChannel<Blob>? = null,
    completion: SendChannel<RpcResult<Unit, IOError>>,
  )
  suspend fun createDirectoryAll(path: ProtocolPath): RpcResult<Unit, IOError>
  suspend fun delete(path: ProtocolPath, recursive: Boolean): RpcResult<Unit, IOError>
  suspend fun readSymlink(path: ProtocolPath): RpcResult<ProtocolPath, IOError>
  suspend fun moveFile(source: ProtocolPath, target: ProtocolPath, openMode: OpenMode): RpcResult<Unit, IOError>
  suspend fun sameFile(source: ProtocolPath, target: ProtocolPath): RpcResult<Boolean, IOError>
  suspend fun copyFile(source: ProtocolPath, target: ProtocolPath, openMode: OpenMode): RpcResult<Unit, IOError>
  suspend fun copyDirectory(source: ProtocolPath, target: ProtocolPath): RpcResult<Unit, IOError>
  /**
   * Chunks, or a per-chunk error, are sent on byteStream, while the returned RpcResult reports the
   * overall outcome.
   */
  suspend fun readFile(path: ProtocolPath, byteStream: SendChannel<RpcResult<Blob, IOError>>): RpcResult<Unit, IOError>
  suspend fun readFileWithAttributes(
    path: ProtocolPath,
    byteStream: SendChannel<RpcResult<Blob, IOError>>,
  ): RpcResult<FileAttributes, IOError>

  /**
   * openMode defaults to Existing, so creating a file this way needs Create or CreateNew;
   * completion receives a Blob on success.
   */
  suspend fun writeFile(
    path: ProtocolPath,
    byteStream: ReceiveChannel<Blob>,
    expectedHash: Blob? = null,
    openMode: OpenMode = OpenMode.Existing,
    completion: SendChannel<RpcResult<Blob, IOError>>,
  )
  suspend fun detectCharset(path: ProtocolPath): RpcResult<DetectedCharset, IOError>
}

/**
 * Every RpcResult in FsApi uses this as its error type, and it carries only a message.
 */
@Serializable
data class IOError(val message: String)

@Serializable
data class FileAttributes(
  val isDirectory: Boolean,
  val isSymlink: Boolean,
  val isExecutable: Boolean,
  val size: Long,
  val lastModified: Long,
)

/**
 * attributes are given only when listDirectory is asked withAttrs.
 */
@Serializable
data class FileInfo(val path: ProtocolPath, val attributes: FileAttributes?)

@Serializable
enum class OpenMode {
  /** The target must exist. */
  Existing,
  /** The target is created, or truncated if it exists. */
  Create,
  /** The target must not exist yet. */
  CreateNew,
}

@Serializable
data class DetectedCharset(val charset: String, val hasBom: Boolean)

@Serializable
data class FsdGreeting(val hostId: HostId, val os: String)
