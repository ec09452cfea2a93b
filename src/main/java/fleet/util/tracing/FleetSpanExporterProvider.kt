package fleet.util.tracing

import io.opentelemetry.sdk.trace.export.SpanExporter

/**
 * Found by setupTelemetry through ServiceLoader; callers register their own.
 */
interface FleetSpanExporterProvider {
    fun createExporter(): SpanExporter
}
