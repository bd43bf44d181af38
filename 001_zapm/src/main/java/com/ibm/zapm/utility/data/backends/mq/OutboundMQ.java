/*
 * Expands one outbound WMQ record into one record per put. expand() first builds a reference
 * record per QueueStat triple. It then walks PutStat, where each token is a 1-based queue
 * position, and copies that queue's reference with a rewritten span id, the averaged elapsed time
 * and a key suffixed with the put's position. Every record gets its own map copy, so references
 * stay untouched and can be reused when a queue is put to more than once.
 */
package com.ibm.zapm.utility.data.backends.mq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OutboundMQ implements MQ{
    private static Logger log = LogManager.getLogger(OutboundMQ.class);
    private String key = "";
    private Map<String, String> data = null;
    
    private static final String QUEUE_NAME = "QueueName";
    private static final String GET_COUNT = "GetCount";
    /**
     * Shadows MQ.PUT_COUNT, so here the name means the raw field 'PutCount', not 'Put Count'.
     */
    @SuppressWarnings("hiding")
    private static final String PUT_COUNT = "PutCount"; 
    
    public OutboundMQ(String key, Map<String, String> data) {
        this.key = key;
        this.data = new HashMap<String, String>(data);
    }
    
    @Override
    public Map<String, HashMap<String, String>> expand() {
        log.trace("---> enter expand");

        Map<String, HashMap<String, String>> expandedMQ = new HashMap<String, HashMap<String, String>>();
        
        List<MQ> queueStatReferenceMQs = genReferenceOutboundMQs(data.get("QueueStat"));

        // early exit if MQs cannot be parsed
        if(queueStatReferenceMQs.isEmpty()) {
            log.error("Parsing QueueStat returned empty. QueueStat was likely malformed and should been caught");
            return expandedMQ;
        }
        
        List<MQ> outboundMQs = new ArrayList<MQ>();

        int index = 0;        
        // Example: QueueStat 'A 3 1 B 1 1' with PutStat '2 1' gives key+'0' for queue B and
        // key+'1' for queue A. A token of 0 or above the triple count throws
        // IndexOutOfBoundsException.
        for(String s : data.get("PutStat").split("\\s+")) {
            int putNumber = Integer.parseInt(s);
            int putIndex = putNumber - 1;
            // The copy keeps every field of the original record. ElapsedTime is averaged from the
            // original's totals, so all expanded records get the same value.
            MQ obmq = new OutboundMQ(queueStatReferenceMQs.get(putIndex).getKey(), queueStatReferenceMQs.get(putIndex).getData());
            
            
            //mutate span id
            obmq.getData().put("MQSpanId", mutateSpanId(data.get("MQSpanId"), putNumber, index));

            //mutate the elapsed time
            obmq.getData().put("ElapsedTime",
                    MQFactory.avgElapsedTimeFromTripsCountElapsedTime(data.get("TripsCount"),
                                                                      data.get("ElapsedTime")));

            obmq.setKey(obmq.getKey() + String.valueOf(index));
            outboundMQs.add(obmq);
            
            index++;
        }

        outboundMQs.forEach(mq -> {
            log.debug("Adding new OutboundMQ with key: {} -- data: {}", mq.getKey(), mq.getData());
            // The cast holds because the constructor stores a HashMap copy.
            expandedMQ.put(mq.getKey(), (HashMap<String, String>) mq.getData());
        });

        return expandedMQ;
    }

    private List<MQ> genReferenceOutboundMQs(String queueStat) {
        List<MQ> referenceMQs = new ArrayList<MQ>();
        if(!MQFactory.checkString(queueStat) || !MQFactory.checkQueueStat(queueStat)) {
            log.error("Attempted to construct an OutboundMQ without a valid QueueStat");
            return referenceMQs;
        }
        
        String[] qs = queueStat.split("\\s+");
        for(int i = 0; i < qs.length; i += 3) {
            MQ newObMq = new OutboundMQ(key, data);
            newObMq.getData().put(QUEUE_NAME, qs[i]);
            newObMq.getData().put(GET_COUNT, qs[i+1]);

            // each reference entry stands for a single put
            newObMq.getData().put(PUT_COUNT, "01");
            
            referenceMQs.add(newObMq);
        }
        
        return referenceMQs;
    }
    
    /**
     * Appends '1', the queue number and the two-digit put position to the 12-character prefix:
     * queue 2 at index 0 gives prefix+'1'+'2'+'01'. Queue numbers of 10 or more are not padded,
     * giving 17 characters.
     */
    private String mutateSpanId(String mqSpanId, int queueNum, int index) {

        String mqProtocolId = "1";
        String queueNumber = Integer.toString(queueNum);
        String putNumber = String.format("%02d", index + 1);

        String newSpanId = mqSpanId.substring(0, 12);
        newSpanId = newSpanId.concat(mqProtocolId).concat(queueNumber).concat(putNumber);
        
        return newSpanId;
    }
    
    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
        
    }

    @Override
    public Map<String, String> getData() {
        return this.data;
    }

    @Override
    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
