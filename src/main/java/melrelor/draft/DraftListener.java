/*
 * Package-private listener receiving a position, a key, or both together.
 */
package melrelor.draft;

interface DraftListener {


    void onPosition(int position);

    void onKey(String key);

    void onKeyPosition(String key, int position);
}
