package melrelor.binding;

import melrelor.holder.GroupClickableViewHolder;
import melrelor.holder.ItemClickableViewHolder;

/**
 * 视图类型注册器
 */
public interface ViewTypeRegistry<G, C> {


    /**
     * @param gtViewType    父ViewType
     * @param gtPosition    父数组Position
     * @param groupData     父实体
     * @return 视图类型id
     */
    int getViewType(int gtViewType, int gtPosition, G groupData);

    /**
     * @param gtViewType       父ViewType
     * @param ctViewType       子ViewType
     * @param childArrPosition 子在数组中的Position
     * @param childData        子元素实体
     * @return 视图类型id
     */
    int getViewType(int gtViewType, int ctViewType, int childArrPosition, C childData);

    /**
     * 根据typeId拿到Binder
     */
    Class<? extends GroupClickableViewHolder<? extends G, ? extends C>> getBinderClass(int viewType);

    /**
     * 根据typeId拿到ExpandBinder
     */
    Class<? extends ItemClickableViewHolder<? extends G, ? extends C>> getExtendedBinderClass(int viewType);

}
