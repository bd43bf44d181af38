/*
 * Contract for a WMQ backend record: a string key plus a field map, which expand() splits into
 * several records keyed by new keys.
 */
package com.ibm.zapm.utility.data.backends.mq;

import java.util.HashMap;
import java.util.Map;

public interface MQ {
    public static final String PUT_COUNT = "Put Count";
    public static final String COMPONENT_NAME = "WMQ";
    public String getKey();
    public void setKey(String key);
    public Map<String, String> getData();
    public void setData(Map<String, String> data);
    public Map<String, HashMap<String, String>> expand();
}
