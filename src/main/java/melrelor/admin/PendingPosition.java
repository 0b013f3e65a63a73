/*
 * Holds a one-shot position, where -1 means no index and Integer.MIN_VALUE means no value.
 * takeIndex returns the index and clears it, and setIndex also clears the value.
 */
package melrelor.admin;

public final class PendingPosition {
    private int index = -1;
    private int value = Integer.MIN_VALUE;

    public void setIndex(int value) {
        this.index = value;
        this.value = Integer.MIN_VALUE;
    }

    public void setIndexAndValue(int index,int value){
        this.index = index;
        this.value = value;
    }

    public int getValue(){
        return this.value;
    }

    public void clearIndex(){
        this.index = -1;
    }

    public int takeIndex(){
        int index = this.index;
        this.index = -1;
        return index;
    }
}
