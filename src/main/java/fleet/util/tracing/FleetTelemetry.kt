package fleet.util.tracing

import io.opentelemetry.api.OpenTelemetry
import io.opentelemetry.api.metrics.GlobalMeterProvider
import io.opentelemetry.api.metrics.Meter
import io.opentelemetry.api.trace.Tracer
import io.opentelemetry.api.trace.propagation.W3CTraceContextPropagator
import io.opentelemetry.context.propagation.ContextPropagators
import io.opentelemetry.context.propagation.TextMapPropagator
import io.opentelemetry.sdk.OpenTelemetrySdk
import io.opentelemetry.sdk.metrics.SdkMeterProvider
import io.opentelemetry.sdk.metrics.common.InstrumentType
import io.opentelemetry.sdk.metrics.data.AggregationTemporality
import io.opentelemetry.sdk.metrics.export.PeriodicMetricReader
import io.opentelemetry.sdk.metrics.view.Aggregation
import io.opentelemetry.sdk.metrics.view.InstrumentSelector
import io.opentelemetry.sdk.metrics.view.View
import io.opentelemetry.sdk.trace.SdkTracerProvider
import io.opentelemetry.sdk.trace.export.BatchSpanProcessor
import java.time.Duration
import java.util.ServiceLoader
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

var meterProvider: SdkMeterProvider? = null

/**
 * tracer will be initialized on first invocation retrieval
 * - if setupTelemetry function is invoked, it shall wait until the setupTelemetry function completes before providing a Tracer
 * - if setupTelemetry is never invoked, no wait and instead a default noop Tracer is provided
 */
val tracer: Tracer by lazy {
    // Read once and cached, so a first access before setupTelemetry sees 0 and keeps the noop
    // tracer even after setup. With 1 or 2 it waits for setup to finish.
    if (isTracingEnabled && telemetrySetupState.value != 0) {
        waitForTelemetrySetup()
        // openTelemetry stays null if setup threw, so this falls back to noop.
        openTelemetry?.getTracer(INSTRUMENTER_NAME)
            ?: OpenTelemetry.noop().getTracer(INSTRUMENTER_NAME)
    } else {
        OpenTelemetry.noop().getTracer(INSTRUMENTER_NAME)
    }
}

/**
 * meter will be initialized on first invocation retrieval
 * - if setupTelemetry function is invoked, it shall wait until the setupTelemetry function completes before providing a Meter
 * - if setupTelemetry is never invoked, no wait and instead a default noop Meter is provided
 */
val meter: Meter by lazy {
    if (isMetricEnabled && telemetrySetupState.value != 0) {
        // Waits so that buildAndRegisterGlobal has run before the global provider is read.
        waitForTelemetrySetup()
        GlobalMeterProvider.get().get(INSTRUMENTER_NAME)
    } else {
        GlobalMeterProvider.get().get(INSTRUMENTER_NAME)
    }
}

/**
 * contextPropagator will be initialized on first invocation retrieval
 * - if setupTelemetry function is invoked, it shall wait until the setupTelemetry function completes before providing a TextMapPropagator
 * - if setupTelemetry is never invoked, no wait and instead a default noop TextMapPropagator is provided
 */
val contextPropagator: TextMapPropagator by lazy {
    if (isTracingEnabled && telemetrySetupState.value != 0) {
        waitForTelemetrySetup()
        openTelemetry?.propagators?.textMapPropagator
            ?: OpenTelemetry.noop().propagators.textMapPropagator
    } else {
        OpenTelemetry.noop().propagators.textMapPropagator
    }
}

/**
 * Any value other than "true" (case-insensitive) disables tracing; metrics are off unless set.
 */
val isTracingEnabled: Boolean by lazy { System.getProperty("fleet.tracing.enabled", "true").toBoolean() }
val isMetricEnabled: Boolean by lazy { System.getProperty("fleet.metric.enabled", "false").toBoolean() }

private const val INSTRUMENTER_NAME: String = "test.instrumenter.whatever"

/**
 * Copy-on-write lets shutdownTelemetry iterate while setup is still adding routines.
 */
private val shutdownRoutines = CopyOnWriteArrayList<() -> Unit>()

/**
 * for access and initialized OpenTelemetry once setupTelemetry succeeds
 */
private var openTelemetry: OpenTelemetry? = null

/**
 * 0 = setup never called, 1 = setup running, 2 = setup finished, whether it succeeded or failed.
 */
private val telemetrySetupState = MutableStateFlow(0)
/**
 * shutdown method for components that still depend on telemetry for clean up
 * Block until shutdown completes or the timeout elapses
 */
fun shutdownTelemetryBlocking(timeoutMs: Long = 1000) {
    runBlocking {
        // On timeout the cancellation interrupts any routine still blocked in runInterruptible,
        // and this returns normally.
        withTimeoutOrNull(timeoutMs) {
            shutdownTelemetry()
        }
    }
}

suspend fun shutdownTelemetry() {
    // Returns only after every launched routine has finished.
    supervisorScope {
        shutdownRoutines.forEach { shutdown ->
            launch {
                /**
                 *  we use runCatching as other routines shall still wait to complete if one fails
                 **/
                runCatching {
                    runInterruptible(Dispatchers.IO) {
                        shutdown()
                    }
                }
            }
        }
    }
}

fun waitForTelemetrySetup() {
    runBlocking {
        // Returns at once if the state is already 2; otherwise blocks the calling thread.
        telemetrySetupState.first { it == 2 }
    }
}

fun setupTelemetry(
    apiKey: String? = System.getProperty("fleet.newrelic.api", null),
    metricsLogDir: String? = System.getProperty("fleet.metric.log", null)
) {
    if (!isTracingEnabled && !isMetricEnabled) return
    // Set before any building so getters accessed concurrently wait instead of caching noop.
    telemetrySetupState.value = 1

    try {
        val sdkBuilder = OpenTelemetrySdk.builder()
        if (isTracingEnabled) {
            val builder = SdkTracerProvider.builder()

            // Each exporter provider found gets its own batch processor; with none, spans are
            // recorded but never exported.
            ServiceLoader.load(FleetSpanExporterProvider::class.java).stream().forEach { provider ->
                builder.addSpanProcessor(BatchSpanProcessor.builder(provider.get().createExporter()).build())
            }

            val tracerProvider = builder.build()
            shutdownRoutines.add(tracerProvider::close)

            sdkBuilder
                .setTracerProvider(tracerProvider)
                .setPropagators(ContextPropagators.create(W3CTraceContextPropagator.getInstance()))
        }

        if (isMetricEnabled) {
            // Throws IllegalStateException without a log dir; the finally block still releases
            // waiters.
            check(metricsLogDir != null) {
                "Missing metrics log and api key"
            }

            val exporter = FileMetricExporter(metricsLogDir)

            val histogramInstrumentSelector = InstrumentSelector.builder()
                .setInstrumentNameRegex(".*histogram.*")
                .setInstrumentType(InstrumentType.HISTOGRAM)
                .build()

            // Bucket bounds; for example 3.0 lands in (2.5, 5.0].
            val histogramView = View.builder().setAggregation(
                Aggregation.explicitBucketHistogram(
                    AggregationTemporality.DELTA, listOf(1.0, 2.5, 5.0, 10.0, 25.0, 50.0, 100.0)
                )
            ).build()

            // Matches only names with no "histogram" substring: "req.count" matches,
            // "a.histogram.count" does not.
            val percentileInstrumentSelector = InstrumentSelector.builder()
                .setInstrumentNameRegex("((?!histogram).)*")
                .setInstrumentType(InstrumentType.COUNTER)
                .build()

            val percentileView = View.builder().build()

            meterProvider = SdkMeterProvider
                .builder()
                .registerView(histogramInstrumentSelector, histogramView)
                .registerView(percentileInstrumentSelector, percentileView)
                .registerMetricReader(PeriodicMetricReader.create(exporter, Duration.ofSeconds(10)))
                .buildAndRegisterGlobal()
            val provider = meterProvider!!
            shutdownRoutines.add { provider.shutdown().join(10, TimeUnit.SECONDS) }
        }

        openTelemetry = sdkBuilder.buildAndRegisterGlobal()
    } finally {
        // Always reached, so waitForTelemetrySetup never blocks forever after a failed setup.
        telemetrySetupState.value = 2
    }
}
