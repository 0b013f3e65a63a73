/*
 * Timestamp getter and setter shared by Frame and Surface2.
 */
package melrelor.media4;

public interface Timestamped {

    void setTimestamp(long timeUs);

    long getTimestamp();
}
