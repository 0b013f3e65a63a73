/*
 * Mutable outcome of a request: a success flag, false by default, and the parsed data.
 */
package melrelor.result;

public class Result2<T> {
    public boolean success;
    public T data;
}
