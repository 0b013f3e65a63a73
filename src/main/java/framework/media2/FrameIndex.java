/*
 * Immutable holder for one int index, which is set only through the package-private constructor.
 */
package framework.media2;

@SuppressWarnings("WeakerAccess")
public class FrameIndex {
    private final int index;
    FrameIndex(int index){
        this.index = index;
    }
    public int getIndex() {
        return index;
    }
}
