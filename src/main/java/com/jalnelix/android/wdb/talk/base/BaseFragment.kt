/*
 * Base fragment for the talk module. It inflates getLayoutId, runs initUI then initData once the
 * activity is created, and offers a lazily built id-to-view cache that is cleared when the view is
 * destroyed.
 */
package com.jalnelix.android.wdb.talk.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.fenvolin.lib.log.Logger
import com.jalnelix.android.wdb.business.common.base.DefaultFragment
import com.jalnelix.android.wdb.talk.util.UserSession

abstract class BaseFragment : DefaultFragment() {

    val logger: Logger
    /**
     * Created on first lookup, and holds views of the current view hierarchy only.
     */
    private var viewCache: HashMap<Int, View?>?

    init {
        logger = UserSession.logger
        viewCache = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false; the fragment manager adds the returned view to the container.
        return inflater.inflate(getLayoutId(), container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so getView is available for lookups here.
        initUI()
        initData()
    }

    abstract fun getLayoutId(): Int

    abstract fun initUI()

    abstract fun initData()

    fun findCachedViewById(id: Int): View? {
        if (null == viewCache) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (null == view) {
            // With no view yet it returns null without caching. A null findViewById result is
            // stored, but since null counts as a miss it is looked up again next time.
            view = (getView() ?: return null).findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    fun clearFindViewByIdCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing prevents returning views from a destroyed hierarchy after the view is
        // recreated.
        clearFindViewByIdCache()
    }
}
