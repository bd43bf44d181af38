package com.ibm.zapm.utility.serialization;

import com.ibm.zapm.utility.data.CallerType;
import com.ibm.zapm.utility.data.EventType;
import com.ibm.zapm.utility.data.TtapiEvent;
import com.ibm.zapm.utility.kafka.KafkaClient;
import com.ibm.zapm.utility.kafka.KafkaConfig;
import com.ibm.zapm.utility.logging.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 *  Consumer.
 *  TtapiDeserializer deserializes TtapiEvents from Kafka records into an event queue.
 */
public class TtapiDeserializer<T> extends KafkaClient<T, byte[]> {
	/**
	 * Bit masks for the flags byte; they must match the serializer's values.
	 */
	private static final int DEF_INSTANCE_ID = 1;
	private static final int DEF_HORIZONTAL_ID = 2;
	private static final int DEF_VERTICAL_ID = 4;
	private static final int DEF_HORIZONTAL_CONTEXT = 8;
	private static final int DEF_VERTICAL_CONTEXT = 16;
	
	private final Logger log = LogManager.getLogger(TtapiDeserializer.class);
	
	private LinkedBlockingQueue<TtapiEvent> eventQueue;
	private ByteBuffer payload;
	/**
	 * The platform default is used unless setHorizontalhztlLinkEncoding is called.
	 */
	private Charset hztlLinkEncoding = Charset.defaultCharset();
	

	/******************** USER-AVAILABLE METHODS ********************/

	/** Default constructor, initializes a TtapiEvent queue **/
	public TtapiDeserializer() { 
		super(); 
		eventQueue = new LinkedBlockingQueue<TtapiEvent>();
		log.trace("New Deserializer created"); 
	}

	/** 
	 * Convenience method, only initializes a TtapiEvent queue & creates a consumer client.
	 * @param filePath relative path to config filePath
	 * @throws IOException
	 */
	public TtapiDeserializer(String filePath) throws IOException { 
		super(filePath, ClientMode.CONSUMER);
		eventQueue = new LinkedBlockingQueue<TtapiEvent>();
		log.trace("New Deserializer created"); 
	}
	
	/** 
	 * Convenience method, only initializes a TtapiEvent queue & creates a consumer client.
	 * @param props configuration properties
	 */	
	public TtapiDeserializer(Properties props) { 
		super(props, ClientMode.CONSUMER); 
		eventQueue = new LinkedBlockingQueue<TtapiEvent>();
		log.trace("New Deserializer created"); 
	}
	
	/** Sets the charset used for the horizontal link of deserialized events */
	public void setHorizontalhztlLinkEncoding(Charset encoding) { this.hztlLinkEncoding = encoding; }
	
	/** @return the shared TtapiEvent queue **/
	public LinkedBlockingQueue<TtapiEvent> getEventQueue() { return this.eventQueue; }
	

	/********************* FILTER API *******************/
	
	/** @return current limit of the event queue **/
	private int getEventQueueLimit() {
		// Read on every call. Absent or non-positive values fall back to 100000.
		int defaultLimit = 100000;	
		if (this.getProperty(KafkaConfig.EVENT_LIMIT) != null) {
			int configuredLimit = this.getIntProperty(KafkaConfig.EVENT_LIMIT);
			if (configuredLimit > 0) return configuredLimit; 
		}
		return defaultLimit;
	}
	
	
	/********************* IMPLEMENT ABSTRACT *******************/
	
	/** Implement Client consumer's action : filter, deserialize, and add to queue **/
	@Override
	protected void runConsumerAction(ConsumerRecord<T, byte[]> record) {
		// Undecodable records are logged and dropped. After an add, the queue is trimmed from the
		// head, so the newest events survive; e.g. with the default limit, event 100001 evicts the
		// first.
		TtapiEvent newEvent = deserializeBytes(record.value());
		if (newEvent == null) {
			log.error("AGMT1002E - Deserialization error: invalid event");
			return;
		}
		
		// Enqueue to output
		eventQueue.add(newEvent);
		
		// Maintain size of event queue
		while (eventQueue.size() > this.getEventQueueLimit())
			eventQueue.remove();
	}

	
	/********************* STAND-ALONE PUBLIC METHODS *******************/
	
	/**
	 * Loads a byte[] from a specified filename into memory
	 * @param filename
	 * @return byte[] read from file
	 */
	public byte[] loadBytesFromDisk(String filename) {
		File file = new File(filename);
		byte[] bytes = null;

		// Returns null if the file cannot be opened, and an array of the file's length if reading
		// fails afterwards.
		try (FileInputStream fis =  new FileInputStream(file)) {
			bytes = new byte[(int) file.length()];
			fis.read(bytes);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Saves a byte[] to a specified filename
	 * @param bytes a byte[] to be saved to disk
	 */
	public void saveBytesToDisk(byte[] bytes, String filename) {
		File file = new File(filename);

		// An existing file is overwritten. Errors are printed, not thrown.
		try (FileOutputStream fos =  new FileOutputStream(file)) {
			fos.write(bytes);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts byte[] to TtapiEvent
	 * @param bytes byte[] serialized from TtapiEvent, header must match API Spec
	 * @return TtapiEvent deserialized from byte[]
	 */
	public TtapiEvent deserializeBytes(byte[] bytes) {
		if(bytes == null) {
            this.log.debug("Byte array is null");
            return null;
        }

		// Header: byte 0 event type, byte 1 version, bytes 2–3 payload length.
		if (bytes.length < 4) { // 4 header bytes: event type, version and two length bytes
			this.log.debug("Byte array is shorter than the message header.");
			return null;
		}

		//Find the version number and event type
		//The first byte of the header is the event type, all messages should be of eventType 1
		int headerEventType = bytes[0];
		//The second byte is the message version
		byte msgVersion = bytes[1];

		//if the headerEventType does not match it is not a valid event, return null
		if (headerEventType != (byte) 1) {
			// Only type 1 is accepted, which is the value the serializer writes at offset 0.
			log.debug("Wrong event type ({}) in header.", headerEventType);
			return null;
		}

		if (log.isTraceEnabled()) {
			log.trace("Decoding event (type {}, version {})", headerEventType, msgVersion);
			log.trace("{}", LogUtil.byteArrayToHexString(bytes));
		}
        // Big-endian unsigned length. Masking stops bytes ≥ 0x80 from sign-extending; e.g. 0x01
        // 0x2C gives 300, so the array must be exactly 304 bytes.
        ByteBuffer tmp = ByteBuffer.wrap(bytes, 2, 2);
        int length = (tmp.get() & 0xFF) << 8;
        length |= (tmp.get() & 0xFF);

        if(length + 4 != bytes.length) { // 4 header bytes: event type, version and two length bytes
            this.log.debug("Byte array length field does not match size of array.");
            return null;
        }

        // The view is limited to the declared length, so any read past it throws
        // BufferUnderflowException and yields null.
        try {
        // deserializeBytes and nextBytesToMap share this field, so one instance must not decode on
        // two threads at once.
        payload = ByteBuffer.wrap(bytes, 4, length);

        // Payload layout: padding, event type, padding, flags, then two big-endian 4-byte
        // timestamps.
        payload.get();

        EventType eventType = EventType.fromInt(payload.get() & 0xFF);
		// we are doing this now with the Event Type known
		TtapiEvent eventContainer = new TtapiEvent(eventType, this.hztlLinkEncoding);
        eventContainer.setMsgVersion(msgVersion);
        
        payload.get(); // message padding 
        byte flags = payload.get();
        int timestampSec = payload.getInt();
        int timestampUsec = payload.getInt();
        eventContainer.setTimestamp(timestampSec, timestampUsec);
        eventContainer.setEventType(eventType);

		boolean instanceIdIncl = (flags & DEF_INSTANCE_ID) == DEF_INSTANCE_ID;
		if (instanceIdIncl) {
			// Get instance ID
			int instanceIdLength = (payload.get() & 0xFF) << 8;
			instanceIdLength |= (payload.get() & 0xFF);

			byte[] instanceId = new byte[instanceIdLength];

			if (instanceIdLength > 0) {
				for (int i = 0; i < instanceIdLength; i++)
					instanceId[i] = payload.get();
			}
			if (msgVersion == (byte) 0x01)
				payload.getShort(); // header padding v1
			else
				payload.get(); // header padding v0
			
			eventContainer.setInstanceId(instanceId);
		}

		boolean horizontalLinkIncl = (flags & DEF_HORIZONTAL_ID) == DEF_HORIZONTAL_ID;
		if (horizontalLinkIncl) {
			// An unknown horizontal caller type drops the whole event.
			CallerType horizontalCallerType = CallerType.fromInt(payload.get()&0xFF);
			if (horizontalCallerType == null) {
				log.debug("Unknown caller type. Dropping event.");
				return null;
			}
			
			// One-byte length, so at most 255 link bytes.
			int horizontalLinkLength = payload.get() & 0xFF;
			byte[] hztlLinkBytes = new byte[0];
			if (horizontalLinkLength > 0) {
				hztlLinkBytes = new byte[horizontalLinkLength];
				for (int i = 0; i < horizontalLinkLength; i++) {
					hztlLinkBytes[i] = payload.get();
				}
			}
			

			// The stitch map always follows the horizontal link, even when it is empty.
			HashMap<String, String> horizontalStitch = nextBytesToMap(msgVersion);

			eventContainer.setHorizontalCallerType(horizontalCallerType);
			eventContainer.setHorizontalLink(hztlLinkBytes);
			eventContainer.setHorizontalStitch(horizontalStitch);
		}

		boolean verticalLinkIncl = (flags & DEF_VERTICAL_ID) == DEF_VERTICAL_ID;
		// The vertical section is mandatory; without its flag the event is dropped even though
		// earlier sections were parsed.
		if (!verticalLinkIncl) {
			log.debug("Vertical Link flag is not set!");
			return null;
		}
		CallerType verticalCallerType = CallerType.fromInt(payload.get()&0xFF);
		eventContainer.setVerticalCallerType(verticalCallerType);

		int verticalLinkLength = payload.get() & 0xFF;
		byte[] vtclLinkBytes = new byte[verticalLinkLength];

		for (int i = 0; i < verticalLinkLength; i++) {
			vtclLinkBytes[i] = payload.get();
		}
		eventContainer.setVerticalLink(vtclLinkBytes);
		
		if (msgVersion == (byte) 0x01)
			payload.getShort(); // header padding v1
		else
			payload.get(); // header padding v0

		// The contexts follow in fixed order: horizontal, then vertical.
		boolean horizContextIncl = (flags & DEF_HORIZONTAL_CONTEXT) == DEF_HORIZONTAL_CONTEXT;
		if(horizContextIncl) {
			eventContainer.setHorizontalContext(nextBytesToMap(msgVersion));
		}

		boolean vertContextIncl = (flags & DEF_VERTICAL_CONTEXT) == DEF_VERTICAL_CONTEXT;
		if(vertContextIncl) {
			eventContainer.setVerticalContext(nextBytesToMap(msgVersion));
		}

		if (log.isDebugEnabled()) {
			log.debug("Finished deserialization of event type {}. Vertical link: {}",
					eventType, LogUtil.byteArrayToHexString(vtclLinkBytes));
		}

		return eventContainer;
        } catch (BufferUnderflowException e) {
            this.log.debug("Byte array ends before the end of the event.");
            return null;
        }
	}

	/********************* PRIVATE UTILITY METHODS *******************/
	
	/**
	 * Creates HashMap<String, String> from the next set of bytes in ByteBuffer
	 * @param msgVersion
	 * @return HashMap containing key-value pairs parsed from next section of bytes
	 */
	private HashMap<String, String> nextBytesToMap(int msgVersion) {
		int mapSize = 0;
		// The count is 2 bytes in version 1 and 1 byte otherwise. All (key length 1 byte, value
		// length 2 bytes) pairs come first, then the key and value bytes in the same order. For
		// example, v1 {"ab":"xyz"} is 00 01 | 02 00 03 | 61 62 78 79 7A.
		if (msgVersion == (byte) 0x01)
			mapSize = payload.getShort() & 0xFFFF;
		else
			mapSize = payload.get() & 0xFF;
		int[] keyNameLength = new int[mapSize];
		int[] keyValueSize = new int[mapSize];
    	
		for (int i = 0; i < mapSize; i++) {
			keyNameLength[i] = payload.get() & 0xFF;
			keyValueSize[i] = payload.getShort() & 0xFFFF;
		}
    	
		HashMap<String, String> kvMap = new HashMap<String, String>();
		for (int i = 0; i < mapSize; i++) {	
			byte[] keyNameBytes = new byte[keyNameLength[i]];
			for (int j = 0; j < keyNameLength[i]; j++)
				keyNameBytes[j] = payload.get();
			// Keys and values use the platform default charset, not hztlLinkEncoding. For a
			// repeated key the later value wins.
			String keyName = new String(keyNameBytes);

			byte[] keyValueBytes = new byte[keyValueSize[i]];
			for (int j = 0; j < keyValueSize[i]; j++)
				keyValueBytes[j]= payload.get();
			String keyValue = new String(keyValueBytes);
    		
			kvMap.put(keyName, keyValue);
		}
		
		return kvMap;
	}
}
