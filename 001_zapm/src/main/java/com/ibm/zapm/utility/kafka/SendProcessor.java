package com.ibm.zapm.utility.kafka;

import com.ibm.zapm.utility.data.TtapiEvent;
import com.ibm.zapm.utility.logging.LogUtil;
import com.ibm.zapm.utility.serialization.TtapiSerializer;

import java.time.Duration;
import java.util.LinkedList;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class provides an encapsulation of all TTAPI Send Processor needs
 * to do in order to send messages to Kafka. 
 */
public class SendProcessor implements Runnable {

    /**
     * send uses offer, so once this many events are pending it returns false instead of blocking.
     */
    private static final int QUEUE_MAX_SIZE = 100000;

    private static final Logger log = LogManager.getLogger(SendProcessor.class);
    /**
     * Static, so across all instances in the JVM only one event is sent with the debug callback.
     */
    private static final AtomicBoolean firstMessageSent = new AtomicBoolean(false);

    private LinkedBlockingQueue<TtapiEvent> messages;
    private AtomicBoolean keepRunning;

    private TtapiSerializer<byte[]> partitionedSerializer;

    private boolean connectionValidated = false;
    /**
     * Shared by all instances. It is set by a successful connection test and by KafkaClient's
     * debug send callbacks.
     */
    private static boolean connectionValidatedKafka;

    public SendProcessor() {
        this.keepRunning = new AtomicBoolean(true);
        this.messages = new LinkedBlockingQueue<TtapiEvent>(QUEUE_MAX_SIZE);
    }


    public boolean getConnectionValidatedKafka() {
        return connectionValidatedKafka;
    }

    public static void setConnectionValidatedKafka(boolean validCheck) {
        connectionValidatedKafka = validCheck;
    }


    /**
     * Sets the serializer for serializing and sending TTAPI messages asynchronously
     *
     * @return true if the connection succeeds, false otherwise.
     */
    public boolean setSerializer(Properties props) {

        //Validate the connection
        if (!connectionValidated) {
            // The probe runs only until it first succeeds. On failure, no serializer is built and
            // false is returned, so a later call repeats the check, waiting up to 10 seconds for
            // listTopics.
            Properties testProps = new Properties();
            testProps.putAll(props);

            testProps.put(KafkaConfig.BOOTSTRAP_SERVERS,
                    props.getProperty(KafkaConfig.BOOTSTRAP_SERVERS));
            testProps.put(KafkaConfig.GROUP_ID, "connectionTestGroup");
            testProps.put(KafkaConfig.KEY_DESERIALIZER, "org.apache.kafka.common.serialization.StringDeserializer");
            testProps.put(KafkaConfig.VALUE_DESERIALIZER, "org.apache.kafka.common.serialization.StringDeserializer");
            testProps.put(KafkaConfig.CLIENT_ID, "test-client");
            testProps.put(KafkaConfig.GROUP_ID, "test-group");
            testProps.put(KafkaConfig.REQUEST_TIMEOUT, "5000");
            testProps.put("session.timeout.ms", "4000");

            try (KafkaConsumer<String, String> connectionTestConsumer = new KafkaConsumer<String, String>(testProps)) {
                connectionTestConsumer.listTopics(Duration.ofMillis(10000));
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    e.printStackTrace(); 
                }
                log.error("AGMT1003E - Error connecting to Kafka", e);
                return false;
            }
            connectionValidated = true;
            connectionValidatedKafka = true;
        }

        // Set properties to the partitioned topic
        Properties sortedProps = new Properties();
        // The caller's props are copied, so they stay unchanged. Events always go to the
        // partitioned topic with byte-array serializers.
        sortedProps.putAll(props);

        sortedProps.put(KafkaConfig.MESSAGE_TOPIC, KafkaConfig.PARTITIONED_EVENT_TOPIC_NAME );

        sortedProps.put(KafkaConfig.BOOTSTRAP_SERVERS,
                props.getProperty(KafkaConfig.BOOTSTRAP_SERVERS));
        sortedProps.put(KafkaConfig.CLIENT_ID, "sorted-client");
        sortedProps.put(KafkaConfig.GROUP_ID, "sorted-group");
        sortedProps.put(KafkaConfig.KEY_SERIALIZER,
                "org.apache.kafka.common.serialization.ByteArraySerializer");
        sortedProps.put(KafkaConfig.VALUE_SERIALIZER,
                "org.apache.kafka.common.serialization.ByteArraySerializer");

        partitionedSerializer = new TtapiSerializer<byte[]>(sortedProps);
        return true;
    }

    /**
     * This method enqueues a TtapiEvent to be sent to Kafka by this SendProcessor.
     * 
     * @param e the TTAPI Event to send
     * 
     * @return true if the event was enqueued correctly, false otherwise.
     */
    public boolean send(TtapiEvent e) {
        // Events are refused after shutdown and when the queue is full.
        if (keepRunning.get() && messages.offer(e)) {
            return true;
        }
        return false;
    }

    /**
     * This method signals this processor to stop; the serializer is closed
     * once the run loop has sent the remaining events.
     */
    public void shutdown() {
        log.debug("SendProcessor shutting down...");
        keepRunning.set(false);
    }

    /***
     * This run method will execute this SendProcessor on a thread and keep it running
     * to send messages that it receives from instrumentation.
     * When shut down, this thread sends the remaining queued events and closes the serializer.
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        LinkedList<TtapiEvent> events = new LinkedList<TtapiEvent>();
        int eventsAdded = 0;
        while (keepRunning.get()) {
            events.clear();
            eventsAdded = messages.drainTo(events);

            if (eventsAdded == 0) {
                // this means the queue was empty.
                // wait 1 second and continue
                try {
                    // An empty queue waits one second, so a new event may be sent up to a second
                    // late. An interrupt only shortens the wait.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // If the sleep was interrupted, we still need to try again
                }
                continue;
            }

            if (firstMessageSent.compareAndSet(false, true)) {
                log.debug("Sending first event.");
                // Removed from the batch so that it is not sent a second time in the loop below.
                sendEvent(events.removeFirst(), true);
            }

            for (TtapiEvent e : events) {
                log.debug("Sending queued event.");
                sendEvent(e, false);
            }
        }
        events.clear();

        // Drains until a round comes back empty, so events queued before shutdown are sent before
        // the serializer closes.
        while (messages.drainTo(events) != 0) {
            for (TtapiEvent e : events) {
                sendEvent(e, false);
            }
            events.clear();
        }
        partitionedSerializer.close();
    }

    private void sendEvent(TtapiEvent event, boolean isDebug) {
        if (event == null) {
            return;
        }        
        if (log.isTraceEnabled()) {
            log.trace("Sending event to 'partitionedevents' with key: 0x" + LogUtil.byteArrayToHexString(event.getVerticalKey()));
        }
        // At trace level, every send uses the callback path, so each send's outcome is reported.
        partitionedSerializer.sendEvent(event.getVerticalKey(), event, isDebug || log.isTraceEnabled()); 
    }
}
