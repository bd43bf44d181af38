package com.ibm.zapm.utility.metrics;

import com.codahale.metrics.ConsoleReporter;
import com.codahale.metrics.CsvReporter;
import com.codahale.metrics.MetricRegistry;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Subclasses supply run(), which executes on its own thread named after the concrete class.
 * Anything registered in metrics is reported to CSV and optionally to the console.
 */
public abstract class RunnableMetricsReporter implements Runnable {

	private static final Logger log = LogManager.getLogger(RunnableMetricsReporter.class);

	private static final long defaultReportInterval = 1;
	private static final TimeUnit defaultReportUnits = TimeUnit.MINUTES;
	private static boolean metricsToLog;
	static {
		// Read once at class load. Only "true" (any case) enables console output; any other set
		// value is ignored with a warning.
		final String metricsToLogEnv = System.getenv("ZAPM_METRICS_TO_LOG");
		if (metricsToLogEnv != null && metricsToLogEnv.toLowerCase().equals("true")) {
			metricsToLog = true;
			log.info("Sending metric report to container output.");
		} else {
			if (metricsToLogEnv != null)
				log.warn("Ignoring 'ZAPM_METRICS_TO_LOG'. It was set but not to true: {}", metricsToLogEnv);
			metricsToLog = false;
		}
	}
	
	/** Metrics to report on an interval set in start() **/
	protected final MetricRegistry metrics = new MetricRegistry();
	
	private Thread workerThread;
	private String className = this.getClass().getSimpleName(); // for thread naming

	
	public RunnableMetricsReporter () {
		// className is already set here because field initialisers run before the constructor
		// body. The thread starts only in start().
		workerThread = new Thread(this);
		workerThread.setName(className);
	}
	

	/** Starts thread and metric reporters **/
	public void start(long reportInterval, TimeUnit reportUnits) {
		// Thread.start allows one call, so calling start a second time throws
		// IllegalThreadStateException.
		workerThread.start();
		
		final CsvReporter csvReporter = CsvReporter.forRegistry(metrics)
				.formatFor(Locale.US)
				.convertRatesTo(TimeUnit.SECONDS)
				.convertDurationsTo(TimeUnit.MILLISECONDS)
				.build(new File("/zapm/logs/metrics"));
		csvReporter.start(reportInterval, reportUnits);

		if(metricsToLog){
		 final ConsoleReporter consoleReporter = ConsoleReporter.forRegistry(metrics)
				.convertRatesTo(TimeUnit.SECONDS)
				.convertDurationsTo(TimeUnit.MILLISECONDS)
				.build();
		 consoleReporter.start(reportInterval, reportUnits);
		}
		log.info("Metrics reporting started.");
	}
	
	/** Starts thread and metric reporters with default timing **/
	public void start() {
		start(defaultReportInterval, defaultReportUnits);
	}
	
	public void join() {
		try {
			// If interrupted, the trace is printed, the interrupt status is restored and this
			// returns without waiting.
			workerThread.join();
		} catch (InterruptedException e) {
			 e.printStackTrace();
			 Thread.currentThread().interrupt();
		}
	}
	
	/** User must implement run method **/
	@Override
	public abstract void run();
	
	/** Override to do suff to gracefully shutdown. Make sure to join threads **/
	public abstract void shutdown();

	public Thread getThread() {
		return workerThread;
	}
	public String getClassName() {
		return className;
	}


}
