/*
 * Runs the Kafka client classes against a local broker. A producer serializes TtapiEvents or raw
 * records, and a consumer polls them back under message, time or event limits. clientProps
 * supplies the topic, byte-array serializers and a fresh consumer group starting at the earliest
 * offset, so each consumer reads everything the test sent. The tests check when runConsumer stops,
 * what the event and record queues keep, how a record with no value is handled, and that a
 * producer cannot consume.
 */
package com.ibm.zapm.utility.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.zapm.utility.data.CallerType;
import com.ibm.zapm.utility.data.EventType;
import com.ibm.zapm.utility.data.TtapiEvent;
import com.ibm.zapm.utility.serialization.TtapiDeserializer;
import com.ibm.zapm.utility.serialization.TtapiSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Against the project's broker on localhost:9092; each test uses a topic of its own. */
@Timeout(120)
class KafkaClientTest {

	private static final String BROKER = "localhost:9092";

	/**
	 * JUnit creates a new instance for each test method, so this field gives every test its own
	 * topic and nothing sent by one test is read by another.
	 */
	private final String topic = "test-" + UUID.randomUUID();

	private Properties clientProps() {
		Properties props = new Properties();
		props.put(KafkaConfig.BOOTSTRAP_SERVERS, BROKER);
		props.put(KafkaConfig.MESSAGE_TOPIC, topic);
		props.put(KafkaConfig.KEY_SERIALIZER, "org.apache.kafka.common.serialization.ByteArraySerializer");
		props.put(KafkaConfig.VALUE_SERIALIZER, "org.apache.kafka.common.serialization.ByteArraySerializer");
		props.put(KafkaConfig.KEY_DESERIALIZER, "org.apache.kafka.common.serialization.ByteArrayDeserializer");
		props.put(KafkaConfig.VALUE_DESERIALIZER, "org.apache.kafka.common.serialization.ByteArrayDeserializer");
		// A random group id has no committed offsets, so OFFSET_RESET "earliest" makes the
		// consumer start at the topic's first record.
		props.put(KafkaConfig.GROUP_ID, "test-" + UUID.randomUUID());
		props.put(KafkaConfig.OFFSET_RESET, "earliest");
		return props;
	}

	/** Sends count events, numbered by their timestamp seconds, and waits until all are written. */
	private void sendEvents(int count) {
		// The producer is closed in finally so a failed send still releases its connection;
		// flushEvents comes first so every event is written before close.
		TtapiSerializer<byte[]> producer = new TtapiSerializer<>(clientProps());
		try {
			for (int i = 0; i < count; i++) {
				TtapiEvent event = new TtapiEvent(EventType.STARTED_INBOUND);
				event.setTimestamp(i, 0);
				event.setVerticalCallerType(CallerType.CTG);
				event.setVerticalLink(("LINK" + i).getBytes());
				producer.sendEvent(event.getVerticalKey(), event, TtapiSerializer.NO_DEBUG);
			}
			producer.flushEvents();
		} finally {
			producer.close();
		}
	}

	private static List<Long> seconds(TtapiDeserializer<byte[]> consumer) {
		List<Long> seconds = new ArrayList<>();
		// Event i was stamped with i seconds, so these values show which events the queue kept.
		consumer.getEventQueue().forEach(e -> seconds.add(e.getTimestampSec()));
		return seconds;
	}

	@Test
	void runConsumerStopsAfterTheMessageLimit() {
		sendEvents(5);
		TtapiDeserializer<byte[]> consumer = new TtapiDeserializer<>(clientProps());
		consumer.setProperty(KafkaConfig.MESSAGE_LIMIT, "3");
		consumer.runConsumer();
		consumer.close();
		// The check is at least 3, not exactly 3: a poll can return more records than the limit
		// still allows.
		assertTrue(consumer.getEventQueue().size() >= 3);
	}

	@Test
	void runConsumerStopsAfterTheTimeLimitOfEmptyPollsAndTheQueueKeepsTheNewestEvents() {
		sendEvents(5);
		TtapiDeserializer<byte[]> consumer = new TtapiDeserializer<>(clientProps());
		consumer.setProperty(KafkaConfig.TIME_LIMIT, "2");
		consumer.setProperty(KafkaConfig.EVENT_LIMIT, "2");
		consumer.runConsumer();
		consumer.close();
		// Five records are read, yet with an event limit of 2 only the two newest events, seconds
		// 3 and 4, stay in the event queue, while the record queue keeps all five.
		assertEquals(List.of(3L, 4L), seconds(consumer));
		assertEquals(5, consumer.getRecordQueue().size());
	}

	@Test
	void recordsAreOutputAndARecordWithoutValueDoesNotStopTheBatch() {
		KafkaClient<byte[], byte[]> producer = new KafkaClient<>(clientProps(), KafkaClient.ClientMode.PRODUCER);
		// A record with neither key nor value is sent ahead of a normal one, to show it does not
		// stop the batch.
		producer.produceRecord(null, null, false);
		producer.produceRecord(null, "after".getBytes(), false);
		producer.flush();
		producer.close();

		KafkaClient<byte[], byte[]> consumer = new KafkaClient<>(clientProps(), KafkaClient.ClientMode.CONSUMER);
		consumer.setProperty(KafkaConfig.OUTPUT_RECORDS, "true");
		// The record queue can be null before the first record arrives, so it is null-checked, and
		// polling stops after 60 tries or once both records are queued.
		for (int poll = 0; poll < 60 && (consumer.getRecordQueue() == null || consumer.getRecordQueue().size() < 2); poll++) {
			consumer.consumeNextBatch(false);
		}
		consumer.close();
		List<ConsumerRecord<byte[], byte[]>> records = new ArrayList<>(consumer.getRecordQueue());
		assertEquals(2, records.size());
		assertNull(records.get(0).value());
		assertEquals("after", new String(records.get(1).value()));
	}

	@Test
	void consumeNextBatchWithoutRetryReturnsAfterOnePollOfAnEmptyTopic() {
		TtapiDeserializer<byte[]> consumer = new TtapiDeserializer<>(clientProps());
		// Without retry, an empty topic gives one poll and an empty result instead of blocking.
		assertEquals(0, consumer.consumeNextBatch(false).count());
		consumer.close();
	}

	@Test
	void aProducerRefusesToConsume() {
		TtapiSerializer<byte[]> producer = new TtapiSerializer<>(clientProps());
		assertThrows(IllegalStateException.class, () -> producer.consumeNextBatch(false));
		producer.close();
	}
}
