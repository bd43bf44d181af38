package com.ibm.zapm.examples;

import com.ibm.zapm.ctg.util.ExitHelper;
import com.ibm.zapm.utility.data.TtapiEvent;
import com.ibm.zapm.utility.data.TtapiSpan;
import com.ibm.zapm.utility.kafka.KafkaConfig;
import com.ibm.zapm.utility.serialization.TtapiDeserializer;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Reads every event on partitionedevents, prints it, and prints the JSON of the span that each
 * inbound event makes with the outbound event of the same vertical link.
 */
public class PrintSpans {

	public static void main(String[] args) {
		Properties props = new Properties();
		props.put(KafkaConfig.BOOTSTRAP_SERVERS, args.length > 0 ? args[0] : "localhost:9092");
		props.put(KafkaConfig.GROUP_ID, "examples-" + UUID.randomUUID());
		props.put(KafkaConfig.OFFSET_RESET, "earliest");
		props.put(KafkaConfig.KEY_DESERIALIZER, "org.apache.kafka.common.serialization.ByteArrayDeserializer");
		props.put(KafkaConfig.VALUE_DESERIALIZER, "org.apache.kafka.common.serialization.ByteArrayDeserializer");
		props.put(KafkaConfig.MESSAGE_TOPIC, KafkaConfig.PARTITIONED_EVENT_TOPIC_NAME);
		// stop after three polls in a row find nothing new
		props.put(KafkaConfig.TIME_LIMIT, "3");

		TtapiDeserializer<byte[]> reader = new TtapiDeserializer<>(props);
		reader.runConsumer();
		reader.close();

		Map<String, TtapiEvent> inbound = new HashMap<>();
		for (TtapiEvent event : reader.getEventQueue()) {
			System.out.println(ExitHelper.getEventDebug(event, event.getEventType() + " event at %s"));
			if (event.isStartedEvent()) {
				inbound.put(event.getVerticalLink(), event);
			} else if (inbound.containsKey(event.getVerticalLink())) {
				System.out.println("Span: " + new TtapiSpan(inbound.remove(event.getVerticalLink()), event).toJson());
				System.out.println();
			}
		}
	}
}
