package com.cydevia.maven.plugins.scrum;

import java.util.Map;

/**
 * Read-only lookup of configuration values by key. Missing single values fall back to the caller's
 * default.
 */
public interface IConfig {

    /** Return a value for the named key or the default value if one does not exist.
     * @param key The key to look up
     * @param defaultValue The value to return if one cannot be found
     * @return a String containing the value
     */
    String getValue(String key, String defaultValue);

    /** Return an array of values for the named key or null if one does not exist.
     * @param key The key to look up
     * @return a String[] containing the values, or null.
     */
    String[] getArrayValue(String key);

    /** Return a map of values for the named key prefix.
     * Name format: 'KEY.1=VALUE1', 'KEY.2=VALUE2'
     * @param key The key to look up
     * @return a Map containing the values
     */
    Map <String, String> getMapValue(String key);
}
