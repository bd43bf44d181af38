package com.ibm.zapm.utility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Environment {

    private static final Logger log = LogManager.getLogger(Environment.class);

    public static final boolean IS_REQUIRED = true;

    public static final boolean NOT_REQUIRED = false;

    /**
     * Shared by every load call and only ever cleared, never set back to true, so one missing
     * required variable keeps requiredFieldsAreSet() false for the rest of the process.
     */
    protected static boolean requiredFieldsSet = true;

    /**
     * Return the value of the named environment variable, or the default if not set.
     *
     * @param envName      environment variable name
     * @param defaultValue default value 
     * @param isRequired   whether the variable is required to have a value (IS_REQUIRED) or not (NOT_REQUIRED)
     * @return the environment variable value
     */
    public static String loadString(String envName, String defaultValue, boolean isRequired) {

        String value = System.getenv(envName);
        // A required variable that is missing still returns the default. The caller learns of it
        // only through requiredFieldsAreSet(). An empty value counts as set.
        if (value == null && isRequired) {
            log.error("AGMT1114E - Required environment variable '{}' is not set", envName);
            requiredFieldsSet = false;
        }
        value = value == null ? defaultValue : value;
        log.debug("Loaded {}={}", envName, value);
        return value;
    }

    /**
     * Return the value of the named environment variable, or the default value if the variable is not set,
     * or contains an invalid value.
     * 
     * @param envName      environment variable name
     * @param defaultValue default value
     * @param isRequired   whether the variable is required to have a value (IS_REQUIRED) or not (NOT_REQUIRED)
     * @return the environment variable value
     */
    public static long loadLong(String envName, long defaultValue, boolean isRequired) {

        long valLong;
        String value = System.getenv(envName);
        if (value == null) {
            if (isRequired) {
                log.error("AGMT1114E - Required environment variable '{}' is not set", envName);
                requiredFieldsSet = false;
            }
            valLong = defaultValue;
            log.debug("Using default value {}={}", envName, valLong);
        } else {
            try {
                valLong = Long.parseLong(value);
            } catch (NumberFormatException e) {
                // A value that is present but not a valid long is handled like a missing one: a
                // required variable clears the flag and logs the same not-set message.
                if (isRequired) {
                    log.error("AGMT1114E - Required environment variable '{}' is not set", envName);
                    requiredFieldsSet = false;
                }
                valLong = defaultValue;
                log.debug("Invalid value ({}) specified, using default: {}={}", value, envName, valLong);
                return valLong;
            }
            log.debug("Loaded {}={}", envName, valLong);
        }

        return valLong;
    }

    /**
     * Return the value of the named environment variable, or the default value if the variable is not set,
     * or contains an invalid value.
     *
     * @param envName      environment variable name
     * @param defaultValue a default value
     * @param isRequired   whether the variable is required to have a value (IS_REQUIRED) or not (NOT_REQUIRED)
     * @return the environment variable value
     *
     * @see #loadLong(String, long, boolean)
     */
    public static int loadInt(String envName, int defaultValue, boolean isRequired) {
        // Shares loadLong's default and required-flag handling; a parsed long outside the int
        // range gives the default value.
        long value = loadLong(envName, defaultValue, isRequired);
        return value == (int) value ? (int) value : defaultValue;
    }

    /**
     * Indicate whether all required variables passed to loadString(), loadLong() and loadInt() had a value
     * @return true if all required fields have been set, false otherwise
     */
    public static boolean requiredFieldsAreSet() {
        // Covers every load call made so far in the whole process, not just the latest.
        return requiredFieldsSet;
    }
}
