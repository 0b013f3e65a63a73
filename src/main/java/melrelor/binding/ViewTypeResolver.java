package melrelor.binding;

import melrelor.holder.ClickableViewHolder;

/**
 * 视图类型解释器
 */
public interface ViewTypeResolver<T> {

    /**
     * @param position 绝对位置
     * @return 视图类型id
     */
    int getViewType(int position, T t);

    /**
     * 根据typeId拿到Holder-Class
     */
    Class<? extends ClickableViewHolder<? extends T>> getHolderClass(int viewType);


}
