/*
 * Turns network responses into a paged list shown by a Template. onRequestSuccess and
 * onRequestError pass on only responses of the matching request type, to handleLoadResult or
 * handleError. A result is first converted by the subclass into a LoadResult, whose config lazily
 * builds the template and adapter; its items then replace or extend the adapter's rows, and the
 * subclass hooks run. onDestroyView clears the shared template and adapter fields, so the next
 * result rebuilds them.
 */
package com.fenvolin.qualator.buyer.template.fragment;

import android.os.Handler;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.fragment.CacheFragment;
import com.fenvolin.qualator.buyer.model.TemplateConfig;
import com.fenvolin.qualator.buyer.template.Template;
import com.fenvolin.qualator.buyer.template.TemplateAdapter;
import com.fenvolin.qualator.buyer.template.TemplateItem;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.List;

public abstract class TemplateFragment<T extends TemplateItem, R> extends CacheFragment<T>
        implements Template.ViewBinder, Template.ViewFilter, Template.LifecycleListener {
    /**
     * Responses are handled only when their message type equals requestType; loadType picks how: 0
     * resets to the first page, any other value appends.
     */
    private int requestType = 0;
    private int loadType;
    private Template template;
    TemplateAdapter<T> adapter;
    private Template.Position savedPosition;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public final Template getTemplate() {
        return template;
    }
    public final TemplateAdapter<T> getAdapter() {
        return adapter;
    }

    /**
     * 加载更多（翻页）完成时调用此接口
     *
     * @param r 后台返回的数据对象
     */
    protected abstract void onResultAppended(R r);

    /**
     * 新加载完后会调用此接口
     *
     * @param r 后台返回的数据对象
     */
    protected abstract void onResultLoaded(R r);

    /**
     * 加载完后数据为空的时候调用此接口
     *
     * @param r 后台返回的数据对象
     */
    protected abstract void onEmpty(R r);

    /**
     * 加载完后数据不为空的时候调用此接口
     */
    protected abstract void onLoadFinished();

    /**
     * 创建装载页面的模板view
     *
     * @param config 页面业务参数和服务端返回的页面数据
     * @return 模板view
     */
    protected abstract Template createTemplate(TemplateConfig config);

    /**
     * 模板view创建好后会调用此接口
     *
     * @param template 模板view
     */
    protected void onTemplateReady(Template template) {}

    /**
     * 当模板view关联进来后会被调用此接口
     *
     * @param template 模板view
     */
    protected abstract void onTemplateAttached(Template template);

    /**
     * 创建TemplateAdapter
     *
     * @param config 页面业务参数和服务端返回的页面数据
     * @return 适配器
     * <p>该方法在{@link #createTemplate(TemplateConfig)}之后被调用</p>
     */
    protected abstract TemplateAdapter<T> createAdapter(TemplateConfig config);

    protected abstract LoadResult<T> convertResult(R r, boolean isReset);

    protected abstract boolean isCacheValid();

    @Override
    protected void onRequestSuccess(int msgType, Object resp) {
        if (msgType == requestType) {
            // The cast is unchecked, so a response of the wrong type fails later, where a subclass
            // uses it as R.
            handleLoadResult(loadType, (R) resp);
        }
    }

    @Override
    protected void onRequestError(int msgType, NetError error) {
        if (msgType == requestType) {
            handleError(loadType, error);
        }
    }

    /**
     * Builds each piece only when it is missing, so this runs on the first result and again after
     * onDestroyView. The template comes first because the adapter is handed to it, and config must
     * be non-null whenever the adapter is built.
     */
    private void setupTemplate(TemplateConfig config) {
        if (template == null) {
            template = createTemplate(config);
            // This fragment is wired in as listener, binder and filter before onTemplateAttached
            // and then onTemplateReady run.
            template.setLifecycleListener(this);
            template.setViewBinder(this);
            template.setViewFilter(this);
            template.setPullToRefresh(isLoadingMore());
            template.setLoadMoreEnabled(isRefreshEnabled());
            onTemplateAttached(template);
            onTemplateReady(template);
        }
        if (adapter == null) {
            adapter = createAdapter(config);
            // 将业务参数设置到 adapter 里，这样 adapter 才可以访问页面的业务参数
            adapter.setSettings(config.getSettings());
            adapter.setEnabled(true);
            template.setAdapter(adapter);
        }
    }

    private void handleLoadResult(int type, R result) {
        // Worked cases: type 0 with a valid cache clears the adapter and then adds, so cached rows
        // are replaced; type 0 without a cache calls setItems; type 1 appends. A null or empty
        // item list leaves the adapter unchanged, which can lead to onEmpty.
        LoadResult<T> loadResult = convertResult(result, type == 0);
        setupTemplate(loadResult.config);
        if (type == 0) {
            template.setPageIndex(0);
            template.resetLoadState();// 重置分页状态
        } else {
            template.appendLoadState();// 下一页状态
        }
        boolean cacheValid = isCacheValid();
        if (type == 0 && cacheValid) {
            // 当刷新页面显示数据的时候且是缓存获取的时候清除缓存数据
            adapter.clear();
        }

        List<T> items = loadResult.items;

        if (items != null && items.size() > 0) {
            if (type == 1 || cacheValid) {
                adapter.addItems(items);
            } else {
                adapter.setItems(items);
            }
        }
        // For example, canShowMore false on the last page turns load-more off even when the
        // subclass allows it.
        boolean enableLoadMore = isRefreshEnabled() && loadResult.canShowMore;
        template.setLoadMoreEnabled(enableLoadMore);
        // onResultLoaded or onResultAppended always runs before onEmpty or onLoadFinished, and
        // emptiness counts every row in the adapter, not just this batch.
        if (type == 0) {
            onResultLoaded(result);
        } else {
            onResultAppended(result);
        }
        if (adapter.getCount() == 0) {
            onEmpty(result);
        } else {
            onLoadFinished();
        }
    }

    private void handleError(int type, NetError error) {
        // With nothing on screen the subclass shows a full network error; otherwise existing rows
        // stay, paging state is restored and only error code 11 adds a toast.
        if (template == null || adapter == null || adapter.getCount() == 0) {
            showNetworkError(error);
        } else {
            if (type == 0) {
                template.resetLoadState();// 重置分页状态
            } else {
                template.appendLoadState();// 下一页状态
            }
            if (error.getCode() == 11) {
                if (adapter != null && adapter.getCount() > 0) {
                    AppUtil.makeToast(getActivity(), "内容加载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 加载失败且没有可显示的内容时调用
     */
    protected abstract void showNetworkError(NetError error);

    /**
     * 显示下拉刷新
     */
    protected abstract boolean isLoadingMore();

    /**
     * 显示上拉加载
     */
    protected abstract boolean isRefreshEnabled();

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.setUserVisible(isPageVisible());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // The Handler uses the calling thread's Looper; nothing in this class cancels the 2000
            // ms task.
            new Handler().postDelayed(new DelayedRefresh(this), 2000);
        }
    }

    @Override
    public void onPageVisible() {
        super.onPageVisible();
        if (adapter != null) {
            adapter.setUserVisible(isPageVisible());
        }
    }

    @Override
    public void onPageInvisible() {
        super.onPageInvisible();
        if (adapter != null) {
            adapter.setUserVisible(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (template != null && adapter != null) {
            // Keeps the scroll position before the adapter is removed from the template.
            savedPosition = template.getPosition();
            template.setAdapter(null);
            template = null;
            adapter = null;
        }
    }

    /**
     * Returned by convertResult; items may be null.
     */
    public static final class LoadResult<T> {
        public TemplateConfig config;
        public boolean canShowMore;
        public List<T> items;

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }
}
