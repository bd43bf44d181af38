package com.ibm.zapm.ctg.exit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.ctg.monitoring.RequestExit;
import com.ibm.zapm.utility.data.CallerType;
import com.ibm.zapm.utility.data.EventType;
import com.ibm.zapm.utility.data.TtapiEvent;
import com.ibm.zapm.utility.kafka.KafkaConfig;
import com.ibm.zapm.utility.serialization.TtapiDeserializer;

import gateway.Gateway;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Collectors;

/** Runs exits under the gateway stand-in and reads their events back from the broker. */
final class ExitTestSupport {

	static final String BROKER = "localhost:9092";
	static final String CONF_PROPERTY = "AGM.CONF.LOCATION";

	private ExitTestSupport() {
	}

	/** A new configuration folder whose agmconfig.properties holds the given lines. */
	static Path confDir(String... lines) throws Exception {
		Path dir = Files.createTempDirectory("agmconf");
		Files.write(dir.resolve("agmconfig.properties"), Arrays.asList(lines));
		return dir;
	}

	/** A token that no other run has sent. */
	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
	}

	/** A full tracking token carrying the given one-character stakeholders. */
	static String trackingToken(String token, String stakeholders) {
		return String.format("CTG1%02d%s%d1%s", token.length(), token, stakeholders.length(), stakeholders);
	}

	/**
	 * Creates the exit as the gateway does, fires the request lines, then ShutDown. A null conf
	 * leaves AGM.CONF.LOCATION unset.
	 */
	static RequestExit drive(String exitClass, Path conf, String... lines) throws Exception {
		if (conf == null) {
			System.clearProperty(CONF_PROPERTY);
		} else {
			System.setProperty(CONF_PROPERTY, conf.toString());
		}
		Path requests = Files.createTempFile("requests", ".txt");
		Files.write(requests, Arrays.asList(lines));
		return Gateway.run(exitClass, requests);
	}

	/**
	 * Reads partitionedevents from the start until the given number of events with the marker's
	 * vertical link has arrived; everything sent before them is read too.
	 */
	static List<TtapiEvent> eventsUntil(String marker, int count) {
		Properties props = new Properties();
		props.put(KafkaConfig.BOOTSTRAP_SERVERS, BROKER);
		props.put(KafkaConfig.GROUP_ID, "test-" + UUID.randomUUID());
		props.put(KafkaConfig.OFFSET_RESET, "earliest");
		props.put(KafkaConfig.KEY_DESERIALIZER, "org.apache.kafka.common.serialization.ByteArrayDeserializer");
		props.put(KafkaConfig.VALUE_DESERIALIZER, "org.apache.kafka.common.serialization.ByteArrayDeserializer");
		props.put(KafkaConfig.MESSAGE_TOPIC, KafkaConfig.PARTITIONED_EVENT_TOPIC_NAME);
		TtapiDeserializer<byte[]> reader = new TtapiDeserializer<>(props);
		try {
			for (int poll = 0; poll < 120 && linked(new ArrayList<>(reader.getEventQueue()), marker).size() < count; poll++) {
				reader.consumeNextBatch(false);
			}
		} finally {
			reader.close();
		}
		return new ArrayList<>(reader.getEventQueue());
	}

	/**
	 * Asserts that the pair is one inbound event at the start time and one outbound event at the
	 * finish time (seconds and microseconds), both with the given vertical caller type.
	 */
	static void assertPair(List<TtapiEvent> pair, CallerType verticalCallerType, long startSec, int startUsec,
			long finishSec, int finishUsec) {
		assertEquals(2, pair.size());
		assertEquals(EventType.STARTED_INBOUND, pair.get(0).getEventType());
		assertEquals(startSec, pair.get(0).getTimestampSec());
		assertEquals(startUsec, pair.get(0).getTimestampUSec());
		assertEquals(verticalCallerType, pair.get(0).getVerticalCallerType());
		assertEquals(EventType.OUTBOUND_FINISHED, pair.get(1).getEventType());
		assertEquals(finishSec, pair.get(1).getTimestampSec());
		assertEquals(finishUsec, pair.get(1).getTimestampUSec());
		assertEquals(verticalCallerType, pair.get(1).getVerticalCallerType());
	}

	/** The events whose vertical link is the token. */
	static List<TtapiEvent> linked(List<TtapiEvent> events, String token) {
		return events.stream().filter(e -> token.equals(e.getVerticalLink())).collect(Collectors.toList());
	}

	/** The events whose vertical context holds the value under the key. */
	static List<TtapiEvent> withContext(List<TtapiEvent> events, String key, String value) {
		return events.stream().filter(e -> value.equals(e.getVerticalContext().get(key))).collect(Collectors.toList());
	}
}
