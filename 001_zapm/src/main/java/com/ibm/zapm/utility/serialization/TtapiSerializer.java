package com.ibm.zapm.utility.serialization;

import com.ibm.zapm.utility.data.TtapiEvent;
import com.ibm.zapm.utility.kafka.KafkaClient;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.Future;

import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 *  Producer.
 *  TtapiSerializer serializes TtapiEvents and sends them to Kafka.
 */
public class TtapiSerializer<T> extends KafkaClient<T, byte[]>{
	/**
	 * Capacity of the body buffer; a larger body makes put throw BufferOverflowException. The
	 * header length field also limits the body to 65535 bytes.
	 */
	public static int MAXIMUM_MESSAGE_SIZE = 8196;

	/** MESSAGE FORMAT: Section Header Byte Flags **/
	private static final int DEF_INSTANCE_ID = 1;
	private static final int DEF_HORIZONTAL_ID = 1<<1;
	private static final int DEF_VERTICAL_ID = 1<<2;
	private static final int DEF_HORIZONTAL_CONTEXT = 1<<3;
	private static final int DEF_VERTICAL_CONTEXT = 1<<4;
	private static final int MESSAGE_HEADER_SIZE = 4; // Event type, 1 byte; version, 1 byte; length bytes, 2 bytes

	private static final Logger log = LogManager.getLogger(TtapiSerializer.class);

	public static final boolean DEBUG_MESSAGE = true;
	public static final boolean NO_DEBUG = false;
	
	
	/******************** USER-AVAILABLE API ********************/
	
	/** Default constructor **/
	public TtapiSerializer() {
		super(); 
		log.trace("New serializer created"); 
	}
	
	/** 
	 * Convenience method, initializes Kafka Producer with corresponding configurations
	 * @param confLocation configuration file location
	 * @throws IOException
	 */
	public TtapiSerializer(String confLocation) throws IOException {
		super(confLocation, ClientMode.PRODUCER); 
		log.trace("New serializer created"); 
	}
	
	/** Convenience method, initializes Kafka Producer with corresponding configurations **/
	public TtapiSerializer(Properties props) {
		super(props, ClientMode.PRODUCER); 
		log.trace("New serializer created");
	}
	
	/** 
	 * Serializes event, populates it with given key, then sends Producer Record to out stream
	 * @param key to tag the TtapiEvent
	 * @param event TtapiEvent to be serialized
	 * @param isDebug DEBUG_MESSAGE or NO_DEBUG
	 * @return Future<RecordMetadata> result of event processing
	 * @throws IllegalArgumentException if event has missing attributes
	 */
	public Future<RecordMetadata> sendEvent(T key, TtapiEvent event, boolean isDebug){
		// An invalid event throws before anything is produced.
		byte[] eventBytes = getSerializedBytes(event);

		return produceRecord(key, eventBytes, isDebug);
	}
	
	/**
	 * Converts TtapiEvent object into byte array following API Specification
	 * @param event TtapiEvent to be serialized
	 * @return byte[] Byte array that represents the TtapiEvent object in serialized form
	 * @throws IllegalArgumentException if event has missing attributes
	 */
	public byte[] getSerializedBytes(TtapiEvent event) {
		log.trace("Started serialization");
		// Validation happens before any bytes are written.
		if (!TtapiEvent.isValid(event)) {
			log.error("AGMT1005E - Serialization error: event is null or missing attributes");
			throw new IllegalArgumentException("Event is invalid (Check log)");
		}

		ByteBuffer payload = ByteBuffer.allocate(MAXIMUM_MESSAGE_SIZE);

		// Package event into a ByteBuffer
		byte msgVersion = event.getMsgVersion();
		byte[] instanceId = event.getInstanceIdBytes();
		int verticalCallerType = event.getVerticalCallerType().getType();
		byte[] verticalLink = event.getVerticalLinkBytes();
		HashMap<String, String> verticalContext = event.getVerticalContext();

		int horizontalCallerType = -1;
		if (event.getHorizontalCallerType() != null)
			horizontalCallerType = event.getHorizontalCallerType().getType();

		byte[] horizontalLink = event.getHorizontalLinkBytes();
		HashMap<String, String> horizontalContext = event.getHorizontalContext();
		HashMap<String, String> horizontalStitch = event.getHorizontalStitch();

		// Non-optional fields set to defaults
		payload.put((byte) 0); // message padding
		payload.put((byte) (event.getEventType().getType() & 0xFF));
		payload.put((byte) 0); // message padding

		byte flags = 0;
		boolean instanceIdIncl = instanceId != null;
		if (instanceIdIncl)
			flags |= DEF_INSTANCE_ID;
		
		// The horizontal section is written when either the link or the stitch map is non-empty.
		boolean horizontalLinkIncl = (horizontalLink != null && horizontalLink.length>0) 
				|| (horizontalStitch != null && horizontalStitch.size() > 0);
		if (horizontalLinkIncl)
			flags |= DEF_HORIZONTAL_ID;
		
		// Always set, because the deserializer drops events without a vertical section.
		flags |= DEF_VERTICAL_ID;
		
		// Empty contexts are omitted and their flags left clear.
		boolean horizContextIncl = horizontalContext.size() > 0;
		if (horizContextIncl)
			flags |= DEF_HORIZONTAL_CONTEXT;

		boolean vertContextIncl = verticalContext.size() > 0;
		if (vertContextIncl)
			flags |= DEF_VERTICAL_CONTEXT;
		payload.put(flags);
		
		payload.putInt((int)event.getTimestampSec());
		payload.putInt(event.getTimestampUSec());

		// Optional fields start here
		if (instanceIdIncl) {
			// Big-endian 2-byte length, e.g. 300 becomes 0x01 0x2C.
			payload.put((byte) ((instanceId.length >> 8) & 0xFF));
			payload.put((byte) (instanceId.length & 0xFF));
			payload.put(instanceId);
			if(msgVersion == (byte) 0x01)
				payload.putShort((short) 0); // header padding
			else
				payload.put((byte) 0); // header padding
		}

		if (horizontalLinkIncl) {
			payload.put((byte) (horizontalCallerType & 0xFF));
			// Only the low 8 bits are written, matching the 1-byte length the deserializer reads.
			payload.put((byte) (horizontalLink.length & 0xFF));
			if (horizontalLink.length > 0)
				payload.put(horizontalLink);
			
			payload.put(mapToBytes(horizontalStitch, msgVersion));
		}

		payload.put((byte) (verticalCallerType & 0xFF));
		payload.put((byte) (verticalLink.length & 0xFF));
		payload.put(verticalLink);
		
		if(msgVersion == (byte) 0x01)
			payload.putShort((short) 0); // header padding
		else
			payload.put((byte) 0); // header padding
		
		if (horizContextIncl) {
			payload.put(mapToBytes(horizontalContext, msgVersion));
		}

		if (vertContextIncl) {
			payload.put(mapToBytes(verticalContext, msgVersion));
		}
			
		// Sets the limit to the bytes written and the position to 0.
		payload.flip();

		int limit = payload.limit();
		int offset = payload.arrayOffset();
		// arrayOffset is 0 for allocate(), so this is the body size. For example, v1 with an
		// 8-byte vertical link and no optional sections: 4+8+2+8+2 = 24, giving a 28-byte message.
		int payloadSize = limit - offset;
		ByteBuffer message = ByteBuffer.allocate(MESSAGE_HEADER_SIZE + payloadSize);

		// Create final message header
		message.put((byte) 0x01);
		message.put(msgVersion);
		// Read back as unsigned 16 bits.
		message.putShort((short) payloadSize);
		message.put(payload.array(), offset, limit);

		log.trace("Finished serialization");

		// The backing array is exactly header plus body in size.
		return message.array();
	}
	
	/** Utility method to convert HashMap<String, String> to byte[] **/
	private static byte[] mapToBytes(HashMap<String, String> map, byte msgVersion) {
		// Null values are replaced by "" in the caller's map itself.
		for (String key : map.keySet()){
			if (map.get(key) == null)
				map.replace(key, "");
		}
		String[] ks = map.keySet().toArray(new String[map.size()]);
		int totalSize;
		// Count field (2 or 1 bytes) plus 3 per entry, plus the key and value bytes in the default
		// charset; e.g. v1 {"ab":"xyz"} gives 2+3+2+3 = 10.
		if (msgVersion == (byte) 0x01)
			totalSize = 2 + ks.length * 3;
		else
			totalSize = 1 + ks.length * 3;
		
		for (int i = 0; i < ks.length; i++) {
			totalSize += ks[i].getBytes().length;
			totalSize += map.get(ks[i]).getBytes().length;
		}
		
		ByteBuffer bb = ByteBuffer.allocate(totalSize);
		if (msgVersion == (byte) 0x01)
			bb.putShort((short) map.size());
		else
			bb.put((byte) map.size());
		for (int i = 0; i < ks.length; i++) {
			bb.put((byte) ks[i].getBytes().length);
			bb.putShort((short) map.get(ks[i]).getBytes().length);
		}
		for (int i = 0; i < ks.length; i++) {
			// Bytes follow all length entries, in the same key order, since ks is fixed.
			bb.put(ks[i].getBytes());
			bb.put(map.get(ks[i]).getBytes());
		}

		return bb.array();
	}

	/** A wrapper method to force synchronous sending of events **/
	public void flushEvents() {
		// Blocks until all records sent so far have completed.
		producer.flush();
		log.trace("Events flushed");
	}
}
