/*
 * Maps each flat-list item to a view type, and view types to TouchHolder classes.
 */
package framework.typeresolve;

import framework.holder.TouchHolder;

public interface ItemTypeResolver<T> {

    int getItemViewType(int position, T data);

    Class<? extends TouchHolder<? extends T>> getHolderClass(int viewType);
}
