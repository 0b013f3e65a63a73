/*
 * Base for filter stages that holds the next stage and the parameter this stage passes on to it.
 */
package melrelor.imagefilter;

/**
 * filter 抽象实现类
 */

public abstract class AbstractFilterStage<P, N> implements FilterStage<P, N> {

    private FilterStage next;
    private N param;

    @Override
    public void setNextAndParam(FilterStage next, N param) {
        this.next = next;
        this.param = param;
    }

    @Override
    public FilterStage getNext() {
        if (next == null) {
            // If no next stage was set, the chain ends with a stage that returns the bitmap
            // unchanged.
            next = new PassThroughFilterStage();
        }
        return next;
    }

    @Override
    public N getParam() {
        return param;
    }
}
