/*
 * Holds a map together with a long timestamp, both set at construction.
 */
package appmain;

import java.util.Map;

class TimedMap {
    Map values;
    long timestamp;

    TimedMap(Map values, long timestamp) {
        this.values = values;
        this.timestamp = timestamp;
    }
}
