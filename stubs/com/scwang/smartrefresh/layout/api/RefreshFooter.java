// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh), not served: the view below the content, shown while pulling up.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
}
