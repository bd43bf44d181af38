/*
 * Wraps a single Kafka producer or consumer, chosen by a ClientMode and configured from Properties
 * that are either passed in or loaded from a file. The underlying Kafka client is not built in the
 * constructors. It is built the first time validateProducer or validateConsumer runs, so
 * properties set before the first produce or consume call reach it. Consumed records are appended
 * to a bounded in-memory queue that drops its oldest entries when full, and each record is then
 * passed to the overridable runConsumerAction hook. In debug mode, sends record their outcome in
 * SendProcessor's shared connection flag. Selected client metrics are formatted into a debug log
 * summary.
 */
package com.ibm.zapm.utility.kafka;

import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.Metric;
import org.apache.kafka.common.MetricName;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * T is the record key type and V the record value type, shared by the producer, the consumer and
 * the queued records.
 */
public class KafkaClient<T, V> {

    private final Logger log = LogManager.getLogger(KafkaClient.class);
    private Properties clientProps = new Properties();
    /**
     * Becomes true only when create() builds a client; with a null mode it stays false, so
     * create() is retried on each validate call and the validate call then throws.
     */
    private boolean created = false;
    private ClientMode clientMode = null;
    protected KafkaProducer<T, V> producer;
    protected KafkaConsumer<T, V> consumer;
    /**
     * Created together with the consumer, so it stays null in producer mode and before the first
     * consume call.
     */
    protected LinkedBlockingQueue<ConsumerRecord<T, V>> recordQueue;
    /**
     * Filled lazily by consumeNextBatch from the topic property and reused on later calls;
     * runConsumer does not read it.
     */
    protected List<String> topics;

    public KafkaClient() {
        log.trace("New KafkaClient created");
    }

    public KafkaClient(String filePath, ClientMode mode) throws IOException {
        this();
        loadFromFile(filePath, mode);
    }

    /**
     * Keeps the caller's Properties object itself, so later setProperty and removeProperty calls
     * change that same object.
     */
    public KafkaClient(Properties props, ClientMode mode) {
        this();
        this.clientProps = props;
        this.clientMode = mode;
    }

    /**
     * The mode is set before the file is opened, so it changes even when loading fails; keys read
     * from the file are added to the existing properties and replace equal keys.
     */
    public void loadFromFile(String filePath, ClientMode mode) throws IOException {
        this.clientMode = mode;
        try (FileInputStream input = new FileInputStream(filePath)) {
            clientProps.load(input);
        }
    }

    private void create() {
        if (clientMode == ClientMode.CONSUMER) {
            consumer = new KafkaConsumer<T, V>(clientProps);
            recordQueue = new LinkedBlockingQueue<ConsumerRecord<T, V>>();
            created = true;
        } else if (clientMode == ClientMode.PRODUCER) {
            producer = new KafkaProducer<T, V>(clientProps);
            created = true;
        }
    }

    public void setProperty(String key, String value) {
        log.trace("{} <- {}", key, value);
            clientProps.setProperty(key, value);
    }

    public String getProperty(String key) {
        return clientProps.getProperty(key);
    }

    public void removeProperty(String key) {
        clientProps.remove(key);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well, so both a missing key and a
     * non-numeric value yield -1, which runConsumer treats as "no limit".
     */
    public int getIntProperty(String key) {
        String value = getProperty(key);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            log.debug("The value of {} is not an integer!", key);
            return -1;
        }
    }

    /**
     * Example: "500" gives 500, while "0", "-3" or "abc" (which parses to -1) all fall back to
     * 100000.
     */
    private int getRecordQueueLimit() {
        int defaultLimit = 100000;
        if (getProperty(KafkaConfig.RECORD_LIMIT) != null) {
            int configuredLimit = getIntProperty(KafkaConfig.RECORD_LIMIT);
            if (configuredLimit > 0) {
                return configuredLimit;
            }
            else {
                return defaultLimit;
            }
        }
        else {
            return defaultLimit;
        }
    }

    /**
     * Chooses the metrics source from the mode alone, so it must run after the matching client has
     * been created.
     */
    private Map<MetricName, ? extends Metric> getMetrics() {
        if (clientMode == ClientMode.CONSUMER) {
            return consumer.metrics();
        } else if (clientMode == ClientMode.PRODUCER) {
            return producer.metrics();
        } else {
            throw new IllegalStateException("Client has not been initialized");
        }
    }

    public void flush() {
        if (clientMode == ClientMode.PRODUCER) {
            producer.flush();
        }
    }

    public LinkedBlockingQueue<ConsumerRecord<T, V>> getRecordQueue() {
        return recordQueue;
    }

    /**
     * Returns the send Future without waiting on it; a null key builds a record that carries no
     * key.
     */
    public Future<RecordMetadata> produceRecord(String topic, T key, V value, boolean isDebug){
        validateProducer();

        ProducerRecord<T, V> record = null;
        Future<RecordMetadata> returnedFuture;

        if(key == null) {
            record = new ProducerRecord<T, V>(topic, value);
        } else {
            record = new ProducerRecord<T, V>(topic, key, value);
        }

        if (isDebug) {
            // The callback runs when the send completes, and it sets the static SendProcessor flag
            // to false on failure or true on success.
            returnedFuture = producer.send(record, new Callback() {
                @Override
                public void onCompletion(RecordMetadata metadata, Exception e) {
                    if(e != null) {
                        log.error("AGMC0011E Connection to kafka failed: {}", e.getMessage());
                        SendProcessor.setConnectionValidatedKafka(false);
                        e.printStackTrace();
                    } else {
                        log.trace("Message {} sent successfully.", metadata);
                        SendProcessor.setConnectionValidatedKafka(true);
                    }
                }
            });
        } else {
            returnedFuture = producer.send(record);
        }
        return returnedFuture;
    }

    /**
     * Sends to the topic named by the MESSAGE_TOPIC property.
     */
    public Future<RecordMetadata> produceRecord(T key, V value, boolean isDebug){
        return produceRecord(getProperty(KafkaConfig.MESSAGE_TOPIC), key, value, isDebug);
    }

    public ConsumerRecords<T, V> consumeNextBatch() {
        return consumeNextBatch(true);
    }

    /**
     * With retry true this polls in one-second waits until a non-empty batch arrives; with retry
     * false it polls once and may return an empty batch.
     */
    public ConsumerRecords<T, V> consumeNextBatch(boolean retry) {
        validateConsumer();

        // Set up topics
        ConsumerRecords<T, V> consumerRecords;
        if (topics == null) {
            String topicList = getProperty(KafkaConfig.MESSAGE_TOPIC);
            if (topicList == null) {
                throw new IllegalArgumentException("No topic specified when trying to consume messages.");
            } else {
                // The property is split on single spaces, so "a b" subscribes to topics a and b.
                topics = new ArrayList<>(Arrays.asList(topicList.split(" ")));
            }
        }
        if (log.isTraceEnabled()) {
            log.trace("Consuming from topic{}: '{}'.", (topics.size() == 1) ? "" : "s", topics, getProperty(KafkaConfig.MESSAGE_TOPIC));
        }
        // Subscribes again on every call, using the cached topic list.
        consumer.subscribe(topics);

        // Consume
        do {
            consumerRecords = consumer.poll(Duration.ofSeconds(1));
            Iterator<ConsumerRecord<T, V>> recordIterator = consumerRecords.iterator();
            if (consumerRecords.count() > 0) {
                // Offsets for the whole batch are committed asynchronously before its records are
                // queued or acted on.
                consumer.commitAsync();
                while (recordIterator.hasNext()) {
                    ConsumerRecord<T, V> nextRecord = recordIterator.next();

                    // Queue or remove if at max
                    while (recordQueue.size() >= getRecordQueueLimit()) {
                        recordQueue.remove(); // pop it off the front
                    }
                    recordQueue.add(nextRecord);

                    runConsumerAction(nextRecord);
                }
                return consumerRecords;
            } else {
                log.trace("Consumer poll returned empty");
            }
        } while (retry);
        return consumerRecords;
    }

    /**
     * Consumes until a limit is hit, using the whole MESSAGE_TOPIC value as one topic. The time
     * limit counts consecutive empty one-second polls, and tick resets whenever records arrive.
     * Example: with a time limit of 5, the loop stops after five empty polls in a row; with a
     * message limit of 10 and batches of 4, counts go 4, 8, 12 and the loop stops after the third
     * batch, with all 12 records processed. Exceptions are logged rather than rethrown.
     */
    public void runConsumer() {
        validateConsumer();

        // Set up topics
        ConsumerRecords<T, V> consumerRecords;
        consumer.subscribe(Collections.singletonList(getProperty(KafkaConfig.MESSAGE_TOPIC)));

        // Time limit
        int tick = 0;
        int timeLimit = getIntProperty(KafkaConfig.TIME_LIMIT);

        // Record count limit
        int start = 0;
        int messageLimit = getIntProperty(KafkaConfig.MESSAGE_LIMIT);
        int messagesConsumed = start;

        long startTime = System.currentTimeMillis();
        long currentTime = System.currentTimeMillis();
        long elapsedTime = 0;

        try {
            // Continue to consume until a limit is reached
            boolean timeLeft = timeLimit != -1 ? tick < timeLimit : true;
            boolean messagesLeft = messageLimit != -1 ? messagesConsumed < messageLimit : true;
            while (messagesLeft && timeLeft) {
                currentTime = System.currentTimeMillis();
                elapsedTime = currentTime - startTime;

                consumerRecords = consumer.poll(Duration.ofSeconds(1));
                Iterator<ConsumerRecord<T, V>> recordIterator = consumerRecords.iterator();
                messagesConsumed += consumerRecords.count();
                if (consumerRecords.count() == 0) { // guard against infinite running
                    tick++;
                } else {
                    consumer.commitAsync();
                    tick = 0;
                    while (recordIterator.hasNext()) {
                        ConsumerRecord<T, V> nextRecord = recordIterator.next();

                        while (recordQueue.size() >= getRecordQueueLimit()) {
                            recordQueue.remove(); // pop it off the front
                        }
                        recordQueue.add(nextRecord);

                        runConsumerAction(nextRecord);
                    }
                }
                messagesLeft = messageLimit != -1 ? messagesConsumed < messageLimit : true;
                timeLeft = timeLimit != -1 ? tick < timeLimit : true;
                // The summary is printed after every poll and once more in finally; start is
                // always 0 here, so the producer-only percentage never applies.
                outputMetrics(messagesConsumed, elapsedTime, start);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("AGM1001E - Exception while running consumer", e);
        }
        finally {
            outputMetrics(messagesConsumed, elapsedTime, start);
        }
    }

    /**
     * Closes whichever client was created; both are null if none was.
     */
    public void close() {
        if (consumer != null) {
            consumer.close();
        }
        if (producer != null) {
            producer.close();
        }
    }

    /**
     * Base behaviour logs the record only when OUTPUT_RECORDS parses as true.
     */
    protected void runConsumerAction(ConsumerRecord<T, V> record) {
        // Write out the record if configured. Override for more functionality
        if (Boolean.parseBoolean(getProperty(KafkaConfig.OUTPUT_RECORDS))) {
            outputRecord(record);
        }
    }

    /**
     * byte[] values are logged as Base64 and String values as text. For other value types and
     * null values, only the topic is logged.
     */
    private void outputRecord(ConsumerRecord<T, V> record) {
        StringBuilder builder = new StringBuilder();
        builder.append("Received record from topic ");
        builder.append(record.topic());

        if(record.value() instanceof byte[]) {
            builder.append(": Base64 -> ");
            // Binary value
            builder.append(Base64.getEncoder().encodeToString((byte[]) record.value()));
        } 
        // Detect string
        if (record.value() instanceof String) {
            builder.append("\r\n ASCII -> ");
            builder.append((String) record.value());
        }
        log.debug("{}", builder);
    }

    /**
     * index is the record count, and total is used only for the producer percentage. Rate example:
     * 50 records over 2500 ms gives 50 / (2500 / 1000) = 50 / 2 = 25; 1000 ms or less leaves the
     * rate at 0.
     */
    public void outputMetrics(int index, long elapsedTime, int total) {
        Map<MetricName, ? extends Metric> metrics = getMetrics();
        String action = "processed";
        if (clientMode == ClientMode.CONSUMER) {
            action = "consumed";
        } else if (clientMode == ClientMode.PRODUCER) {
            action = "produced";
        }
        double recordsPerSecond = 0;
        if (elapsedTime > 1000) {
            recordsPerSecond = index / (elapsedTime / 1000);
        }

        // Keeps only metrics whose name is in the filter set, keyed by "group.name" in sorted
        // order, and keeps the first entry when two keys collide.
        Map<String, MetricPair> metricsDisplayMap = metrics.entrySet().stream()
                .filter(metricNameEntry -> metricsNameFilter().contains(metricNameEntry.getKey().name()))
                .map(entry -> new MetricPair(entry.getKey(), entry.getValue()))
                .collect(Collectors.toMap(MetricPair::toString, it -> it, (a, b) -> a, TreeMap::new));

        StringBuilder sb = new StringBuilder();
        sb.append("\n-----------------------------------------------------------\n");
        sb.append("|   Message(s) ").append(action).append(": ").append(index);
        if (clientMode == ClientMode.PRODUCER) {
            // Example: 30 of 120 gives (30 * 100.0) / 120 = 25 percent.
            int percentage = (int) ((index * 100.0) / total);
            sb.append(" out of ").append(total);
            sb.append(" (").append(percentage).append("%)");
        }
        sb.append(" (").append(recordsPerSecond).append(" ").append(action)
                .append("/second)\n|\n|");

        metricsDisplayMap.entrySet().forEach(entry -> {
            MetricPair metricPair = entry.getValue();
            String name = entry.getKey();
            sb.append("\n|\t").append(name);
            sb.append("   \t").append(metricPair.metric.metricValue());
            sb.append("\t").append(metricPair.metricName.description());
        });

        sb.append("\n|\n|   ").append(elapsedTime / 1000).append(" seconds elapsed");
        sb.append("\n-----------------------------------------------------------\n");

        // Send a log
        if (log.isDebugEnabled()) {
            log.debug("{}", sb);
        }
    }

    /**
     * Builds a new set on each call, and the stream filter calls it once per metric.
     */
    private static final HashSet<String> metricsNameFilter() {
        HashSet<String> filterSet = new HashSet<>();
        filterSet.add("byte-rate");
        filterSet.add("response-rate");
        filterSet.add("request-rate");

        return filterSet;
    }

    /**
     * Its toString value is the display key and sort key in outputMetrics.
     */
    private class MetricPair {
        private final MetricName metricName;
        private final Metric metric;

        MetricPair(MetricName metricName, Metric metric) {
            this.metricName = metricName;
            this.metric = metric;
        }

        public String toString() {
            return this.metricName.group() + "." + this.metricName.name();
        }
    }


    /**
     * Builds the client lazily, then throws unless the mode is CONSUMER and the consumer exists;
     * validateProducer applies the same rule for producing.
     */
    private void validateConsumer() {
        if (!created) {
            create();
        }

        if (consumer != null && clientMode == ClientMode.CONSUMER) {
            return;
        }

        throw new IllegalStateException("Client is not prepared to consume.");
    }

    private void validateProducer() {
        if (!created) {
            create();
        }

        if (producer != null && clientMode == ClientMode.PRODUCER) {
            return;
        }

        throw new IllegalStateException("Client is not prepared to produce.");
    }

    public enum ClientMode { CONSUMER, PRODUCER }
}
