/*
 * Turns metrics on through system properties pointing at a temp folder, records a counter, a
 * histogram and a span, shuts telemetry down, then expects both metric names in metrics.log.
 */
package fleet.util.tracing

import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertTrue

class FleetTelemetryTest {
    @Test
    fun `metrics reach the log folder and spans have a valid context`() {
        val dir = Files.createTempDirectory("metrics")
        // Both properties are set before setupTelemetry so that they are in place when it runs.
        System.setProperty("fleet.metric.enabled", "true")
        System.setProperty("fleet.metric.log", dir.toString())
        setupTelemetry()

        meter.counterBuilder("req.count").build().add(2)
        meter.histogramBuilder("req.histogram").build().record(3.0)
        val span = tracer.spanBuilder("op").startSpan()
        assertTrue(span.spanContext.isValid)
        span.end()
        shutdownTelemetryBlocking()

        val log = Files.readString(dir.resolve("metrics.log"))
        assertContains(log, "req.count")
        assertContains(log, "req.histogram")
    }

    @Test
    fun `blocking shutdown returns normally once the timeout elapses`() {
        // A zero timeout must not throw, even when shutdown has not yet finished.
        shutdownTelemetryBlocking(timeoutMs = 0)
    }
}
