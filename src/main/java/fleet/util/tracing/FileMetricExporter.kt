/*
 * A MetricExporter that appends each exported metric's toString as one line of metrics.log,
 * creating the given folder when it is constructed.
 */
package fleet.util.tracing

import io.opentelemetry.sdk.common.CompletableResultCode
import io.opentelemetry.sdk.metrics.data.MetricData
import io.opentelemetry.sdk.metrics.export.MetricExporter
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardOpenOption.APPEND
import java.nio.file.StandardOpenOption.CREATE

/**
 * Appends a line per exported metric to metrics.log in metricsLogDir.
 */
class FileMetricExporter(metricsLogDir: String) : MetricExporter {
    private val file = Files.createDirectories(Paths.get(metricsLogDir)).resolve("metrics.log")

    override fun export(metrics: Collection<MetricData>): CompletableResultCode {
        // CREATE with APPEND makes the file on the first export and adds to it after; a write
        // error propagates as an exception, not as a failed result code.
        Files.write(file, metrics.map { it.toString() }, CREATE, APPEND)
        return CompletableResultCode.ofSuccess()
    }

    override fun flush(): CompletableResultCode = CompletableResultCode.ofSuccess()

    override fun shutdown(): CompletableResultCode = CompletableResultCode.ofSuccess()
}
