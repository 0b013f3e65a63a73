/*
 * Base for a node in a linked chain of bitmap stages, holding its successor and the parameter that
 * is handed to that successor.
 */
package framework.picmerge;

public abstract class AbstractFilterNode<P, N> implements FilterStage<P, N> {
    private FilterStage next;
    private N payload;

    @Override
    public void setNextAndPayload(FilterStage next, N payload) {
        this.next = next;
        this.payload = payload;
    }

    @Override
    public FilterStage getNext() {
        // A missing successor becomes a passthrough stage, so the end of a chain returns the
        // bitmap as given.
        if (next == null) {
            next = new PassthroughFilterStage();
        }
        return next;
    }

    @Override
    public N getPayload() {
        return payload;
    }
}
