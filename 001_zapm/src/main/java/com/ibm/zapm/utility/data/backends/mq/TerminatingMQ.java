/*
 * Turns one terminating WMQ record into one record per queue that was put to but never named in
 * PutStat. genReferenceTerminatingMQs() makes a copy of the whole record per QueueStat triple.
 * genTerminatingMQs() filters those copies by comparing each triple's put count with how often its
 * 1-based position occurs in PutStat. expand() then averages ElapsedTime from each survivor's
 * copied totals and keys it as key + ':' + queue name.
 */
package com.ibm.zapm.utility.data.backends.mq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TerminatingMQ implements MQ{
    private static Logger log = LogManager.getLogger(TerminatingMQ.class);
    private String key = "";
    private Map<String, String> data = null;

    private static final String QUEUE_NAME = "QueueName";
    private static final String GET_COUNT = "GetCount";
    @SuppressWarnings("hiding")
    private static final String PUT_COUNT = "PutCount"; 
    /**
     * Fields stripped from kept records, so terminating output carries no span id.
     */
    List<String> restricted = Arrays.asList(
            "MQSpanId"
            );
    
    public TerminatingMQ(String key, Map<String, String> data) {
        this.key = key;
        this.data = new HashMap<String, String>(data);
    }
    
    @Override
    public Map<String, HashMap<String, String>> expand() {
        log.trace("---> enter expand");
        Map<String, HashMap<String, String>> expandedMQ = new HashMap<String, HashMap<String, String>>();

        List<MQ> terminatingMQs = genTerminatingMQs(data.get("QueueStat"), data.get("PutStat"));

        terminatingMQs.forEach(mq -> {
            //mutate the elapsed time
            mq.getData().put("ElapsedTime",
                    MQFactory.avgElapsedTimeFromTripsCountElapsedTime(mq.getData().get("TripsCount"),
                                                                      mq.getData().get("ElapsedTime")));

            // attach queue name to the key 
            log.debug("Adding new Terminating MQ with key: {} -- data: {}", mq.getKey() + ":" + mq.getData().get(QUEUE_NAME), mq.getData());
            // Two triples with the same queue name produce the same key, and the later one
            // replaces the earlier.
            expandedMQ.put(mq.getKey() + ":" + mq.getData().get(QUEUE_NAME), (HashMap<String, String>) mq.getData());
        });

        return expandedMQ;
    }

    /**
     * A triple survives only when its position never appears in PutStat and its put count is
     * positive. A nonzero frequency either mismatches and is skipped, or equals the count and
     * leaves diff 0. Example: QueueStat 'A 2 3 B 0 1' with PutStat '1 1 1' drops A (3 of 3) and
     * keeps B (0 of 1).
     */
    private List<MQ> genTerminatingMQs(String queueStat, String putStat) {
        List<MQ> terminatingMQs = new ArrayList<MQ>();
        
        List<MQ> queueStatReferenceMQs = genReferenceTerminatingMQs(queueStat);
        
        for(int i = 0; i < queueStatReferenceMQs.size(); i++) {
            int qsIx = i + 1;
            // A non-numeric third token in the triple throws NumberFormatException.
            int putCount = Integer.parseInt(queueStatReferenceMQs.get(i).getData().get(PUT_COUNT));
            int putStatFreq = countPutStatFrequency(putStat, qsIx);
            if(putStatFreq > 0 && putStatFreq != putCount) {
                log.debug("mismatch between put count ({}) and putStatFreq ({}), skipping this entry", putCount, putStatFreq);
                continue;
            }
            int diff = putCount - putStatFreq;
            
            if(diff > 0) {
                // we should keep it 
                queueStatReferenceMQs.get(i).setData(filterDeleteKeys(restricted, queueStatReferenceMQs.get(i).getData()));
                terminatingMQs.add(queueStatReferenceMQs.get(i));
            }
        }
        
        return terminatingMQs;
    }
    
    private List<MQ> genReferenceTerminatingMQs(String queueStat) {
        List<MQ> referenceMQs = new ArrayList<MQ>();
        if(!MQFactory.checkString(queueStat) || !MQFactory.checkQueueStat(queueStat)) {
            return referenceMQs;
        }
        
        String[] qs = queueStat.split("\\s+");
        for(int i = 0; i < qs.length; i += 3) {
            MQ newTMQ = new TerminatingMQ(key, data);
            newTMQ.getData().put(QUEUE_NAME, qs[i]);
            newTMQ.getData().put(GET_COUNT, qs[i+1]);
            newTMQ.getData().put(PUT_COUNT, qs[i+2]);

            referenceMQs.add(newTMQ);
        }
        
        return referenceMQs;
    }
    
    /**
     * Keys are collected first and removed afterwards, so the key set is not changed while it is
     * being streamed.
     */
    private Map<String, String> filterDeleteKeys(List<String> restricted, Map<String, String> map) {
        List<String> filteredKeys = map.keySet()
                .stream()
                .filter(restricted::contains)
                .collect(Collectors.toList());

        filteredKeys.forEach(map::remove);

        return map;
    }
    
    /**
     * Matching is exact string equality, so a token '01' does not count for position 1. An empty
     * PutStat gives a single empty token and a count of 0.
     */
    private int countPutStatFrequency(String putStat, int queueIndex) {
        String[] parts = putStat.split("\\s+");
        int count = 0;
        for(String token : parts) {
            if(token.equals(String.valueOf( queueIndex))) {
                
                count++;
            }
        }
        return count;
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
        return data;
    }

    @Override
    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
