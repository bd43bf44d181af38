/*
 * Checks that a RunnableMetricsReporter runs its subclass's run() on a thread named after the
 * subclass, and that its metrics reach per-metric CSV files or, when ZAPM_METRICS_TO_LOG is set,
 * the console. ProbeReporter increments one counter whose name is unique to each instance. The
 * test reads the CSV file named after that counter. The console case runs in a child JVM and
 * parses the counter name from the child's output.
 */
package com.ibm.zapm.utility.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.zapm.utility.ChildJvm;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class RunnableMetricsReporterTest {

	private static final Path METRICS = Path.of("/zapm/logs/metrics");

	/** A reporter whose run() counts one call and remembers the thread it ran on. */
	static class ProbeReporter extends RunnableMetricsReporter {
		final String counter = "probe-" + UUID.randomUUID();
		/**
		 * Written on the reporter's thread and read by the test thread, so it is volatile for the
		 * read to see the write.
		 */
		volatile String threadName;

		@Override
		public void run() {
			threadName = Thread.currentThread().getName();
			metrics.counter(counter).inc();
		}

		@Override
		public void shutdown() {
		}
	}

	/** In a child JVM: starts a reporter every 100 ms and prints its counter's name. */
	public static void main(String[] args) throws Exception {
		ProbeReporter reporter = new ProbeReporter();
		reporter.start(100, TimeUnit.MILLISECONDS);
		reporter.join();
		// The counter name is printed so the parent test can find this counter's lines in the
		// report output.
		System.out.println("counter=" + reporter.counter);
		Thread.sleep(2000);
		// System.exit ends the child JVM even while reporter threads are still running.
		System.exit(0);
	}

	@Test
	void runRunsOnItsNamedThreadAndMetricsAreWrittenAsCsvAtEachInterval() throws Exception {
		Files.createDirectories(METRICS);
		ProbeReporter reporter = new ProbeReporter();
		reporter.start(100, TimeUnit.MILLISECONDS);
		reporter.join();
		// The expected name is the subclass's simple name.
		assertEquals("ProbeReporter", reporter.threadName);

		Path csv = METRICS.resolve(reporter.counter + ".csv");
		// Waits up to 100 tries of 100 ms for the header and at least two data rows. The second
		// data row must already show count 1, so it must be written after the run.
		for (int wait = 0; wait < 100 && (!Files.exists(csv) || Files.readAllLines(csv).size() < 3); wait++) {
			Thread.sleep(100);
		}
		List<String> lines = Files.readAllLines(csv);
		assertEquals("t,count", lines.get(0));
		assertTrue(lines.size() >= 3);
		assertTrue(lines.get(2).endsWith(",1"));
	}

	@Test
	void withMetricsToLogTheReportIsPrintedToTheConsole() throws Exception {
		Files.createDirectories(METRICS);
		String output = ChildJvm.run(RunnableMetricsReporterTest.class, Map.of("ZAPM_METRICS_TO_LOG", "true"));
		// "counter=" is 8 characters long; the name is the first whitespace-delimited token after
		// it.
		String counter = output.substring(output.indexOf("counter=") + 8).trim().split("\\s")[0];
		assertTrue(output.contains("-- Counters"), output);
		assertTrue(output.contains(counter + "\n             count = 1"), output);
	}
}
