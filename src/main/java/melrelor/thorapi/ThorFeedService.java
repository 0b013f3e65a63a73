/*
 * Declares three remote calls for feed and navigation badges and third-party guide rules. Each
 * call is described by a ThorApi annotation giving its name, scope and version. Results are
 * delivered to the ThorCallback typed with the expected response bean.
 */
package melrelor.thorapi;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.main.thor.model.DrainageRequest;
import com.jalnelix.android.wdb.main.thor.model.NavBarNotice;
import com.jalnelix.android.wdb.main.thor.model.NewFeedCountBean;
import com.jalnelix.android.wdb.main.ui.model.CommandResultBean;

/**
 * Only requestThirdFlowGuide takes a request body, and it is the only call with version "3.0".
 */
public interface ThorFeedService {

    //获取feed红点数量
    @ThorApi(name = "feed.newFeedCount", scope = "feedserver", version = "1.0")
    void getNewFeedCount(ThorCallback<NewFeedCountBean> thorCallback);

    //获取个人页红点.
    @ThorApi(name = "my.navigationBarCommentNotice", scope = "ares", version = "1.0")
    void getNavBarCommentNotice(ThorCallback<NavBarNotice> thorCallback);

    //获取第三方引流跳转规则
    @ThorApi(name = "growth.thirdflow.guide", scope = "growth", version = "3.0")
    void requestThirdFlowGuide(DrainageRequest drainageRequest, ThorCallback<CommandResultBean> thorCallback);
}
