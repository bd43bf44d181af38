/*
 * Collects the string constants used to build and read Kafka settings. These are fixed topic
 * names, zapm-prefixed keys that KafkaClient reads to control its own behaviour, and standard
 * Kafka client configuration keys put into Properties objects. SendProcessor uses the partitioned
 * topic name as the message topic.
 */
package com.ibm.zapm.utility.kafka;

public class KafkaConfig {

    // ====CONSTANTS====

    public static final String UNPARTITIONED_EVENT_TOPIC_NAME = "unpartitionedevents";
    public static final String PARTITIONED_EVENT_TOPIC_NAME = "partitionedevents";
    public static final String HEADER_SPAN_TOPIC_NAME = "headerspans";
    public static final String COLLECTED_SPAN_TOPIC_NAME = "collectedspans";

    // Client properties
    public static final String MESSAGE_TOPIC = "zapm.message.topic";
    /**
     * Counts consecutive empty one-second polls in runConsumer; a missing or non-integer value
     * yields -1, which means no limit.
     */
    public static final String TIME_LIMIT = "zapm.consumer.timelimit";
    /**
     * Total records after which runConsumer stops; -1 or missing means unlimited.
     */
    public static final String MESSAGE_LIMIT = "zapm.consumer.messagelimit";
    /**
     * Read with Boolean.parseBoolean, so only "true", in any case, enables record logging.
     */
    public static final String OUTPUT_RECORDS = "zapm.consumer.outputrecords";
    /**
     * A value that is not a positive integer falls back to a queue limit of 100000.
     */
    public static final String RECORD_LIMIT = "zapm.recordqueue.limit";
    public static final String EVENT_LIMIT = "zapm.eventqueue.limit";

    // Kafka Properties
    public static final String BOOTSTRAP_SERVERS = "bootstrap.servers";
    public static final String CLIENT_ID = "client.id";
    public static final String GROUP_ID = "group.id";

    public static final String KEY_SERIALIZER = "key.serializer";
    public static final String KEY_DESERIALIZER = "key.deserializer";
    public static final String VALUE_SERIALIZER = "value.serializer";
    public static final String VALUE_DESERIALIZER = "value.deserializer";
    public static final String REQUEST_TIMEOUT = "request.timeout.ms";

    public static final String SSL_ALGORITHM = "ssl.endpoint.identification.algorithm";
    public static final String SECURITY_PROTOCOL = "security.protocol";
    public static final String TRUSTSTORE_LOCATION = "ssl.truststore.location";
    public static final String TRUSTSTORE_PASSWORD = "ssl.truststore.password";
    public static final String KEYSTORE_LOCATION = "ssl.keystore.location";
    public static final String KEYSTORE_PASSWORD = "ssl.keystore.password";
    public static final String KEY_PASSWORD = "ssl.key.password";
    public static final String OFFSET_RESET = "auto.offset.reset"; // earliest | latest | none

   
}
