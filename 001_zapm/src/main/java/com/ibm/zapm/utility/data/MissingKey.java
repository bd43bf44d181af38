/*
 * Holds a byte-array key with its KeyType and start and finish times, and renders itself as JSON
 * through toString. Jackson names the properties k, t, s and f from the getters and writes the key
 * array as a Base64 string. It omits the key or the type when either is null.
 */
package com.ibm.zapm.utility.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class MissingKey implements Serializable {
    private static final ObjectWriter OBJECT_WRITER = new ObjectMapper().writer();

    private byte[] key;
    private KeyType keyType;
    private long startTime;
    private long finishTime;

    public MissingKey() {
    }

    /**
     * Stores the array reference as passed, so later changes to the caller's array show up in the
     * JSON.
     */
    public MissingKey(byte[] key, KeyType keyType, long startTime, long finishTime) {
        this.key = key;
        this.keyType = keyType;
        this.startTime = startTime;
        this.finishTime = finishTime;
    }

    /**
     * On a serialization failure the stack trace is printed and an empty string is returned, which
     * toString passes on.
     */
    public String toJson() {
        String json = "";
        try {
            json = OBJECT_WRITER.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson();
    }

    @JsonProperty("s")
    public long getStartTime() {
        return startTime;
    }

    @JsonProperty("f")
    public long getFinishTime() {
        return finishTime;
    }

    @JsonProperty("k")
    public byte[] getKey() {
        return key;
    }

    @JsonProperty("t")
    public KeyType getKeyType() {
        return keyType;
    }

    public enum KeyType {
        A, D, I, L, M
    }
}
