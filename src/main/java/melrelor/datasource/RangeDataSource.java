/*
 * DataSource of consecutive integers from start to end inclusive; the default range 0..9 holds ten
 * values.
 */
package melrelor.datasource;

public class RangeDataSource implements DataSource {
    private static final int MIN_START = 0;
    public static final int MAX_END = 9;

    private int start;
    private int end;

    public RangeDataSource() {
        this(MIN_START, MAX_END);
    }

    public RangeDataSource(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public Object get(int index) {
        if (index < 0 || index >= size()) {
            return 0;
        }
        // With start 5, index 3 gives 8; an out-of-range index gives 0.
        return start + index;
    }

    @Override
    public int size() {
        return end - start + 1;
    }

    @Override
    public int indexOf(Object value) {
        try {
            // Unboxing needs an Integer, and any other type or null throws and returns -1. With
            // start 5, value 8 gives index 3.
            return ((int) value) - start;
        } catch (Exception e) {
            return -1;
        }
    }
}
