/*
 * Picks a PageLoader for a view: only a RecyclerView is matched, and any other view throws a
 * RuntimeException naming its class.
 */
package framework.pageloader;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.utils.loader.page.PageLoader;

public class PageLoaderFactory {

    public static PageLoader create(View view) {
        if (view instanceof RecyclerView) {
            return new RecyclerPageLoader((RecyclerView) view);
        }
        throw new RuntimeException("类型:" + view.getClass().getName() + " 未匹配到PageLoader!");
    }
}
