/*
 * Declares remote procedure endpoints as annotated interface methods. Each @ThorApi gives the
 * remote API name, its service scope and version, and each method takes a request model and
 * reports the outcome asynchronously through a ThorCallback. The methods have no bodies here;
 * ThorServiceLocator fetches an implementation of this interface from the ThorManager singleton.
 */
package melrelor.api5;

import com.jalnelix.android.lib.media.create.identifypic.model.IdentifyPicRequest;
import com.jalnelix.android.lib.media.create.identifypic.model.IdentifyPicResponse;
import com.jalnelix.android.lib.media.create.lifefourbox.models.LifeBoxResourceRequest;
import com.jalnelix.android.lib.media.create.lifefourbox.models.LifeBoxResourceResponse;
import com.jalnelix.android.lib.media.create.lifefourbox.models.LifeBoxTakePost;
import com.jalnelix.android.lib.media.create.lifefourbox.models.LifeBoxTakePostResponse;
import com.jalnelix.android.lib.media.create.mapcheck.AddFeedRequest;
import com.jalnelix.android.lib.media.create.mapcheck.AddFeedResponse;
import com.jalnelix.android.lib.media.upload.bean.FeedVideoAddRequest;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

public interface ThorMediaApi {
    /**
     * The callback here is a raw ThorCallback. Unlike the other four methods, no response type is
     * declared, so the result it delivers is untyped.
     */
    @ThorApi(name = "media.addMedia", scope = "media", version = "1.0")
    void addMedia(FeedVideoAddRequest request, ThorCallback callback);

    @ThorApi(name = "feed.addFeed", scope = "feedserver", version = "1.0")
    void addFeed(AddFeedRequest request, ThorCallback<AddFeedResponse> callback);

    /**
     * capture and join share the elephant scope. They differ in API name and in request and
     * response models.
     */
    @ThorApi(name = "fouraspects.capture", scope = "elephant", version = "1.0")
    void captureLifeBox(LifeBoxResourceRequest request, ThorCallback<LifeBoxResourceResponse> callback);

    @ThorApi(name = "fouraspects.join", scope = "elephant", version = "1.0")
    void joinLifeBox(LifeBoxTakePost request, ThorCallback<LifeBoxTakePostResponse> callback);

    @ThorApi(name = "subject.identification", scope = "wukong", version = "1.0")
    void identifyPicture(IdentifyPicRequest request, ThorCallback<IdentifyPicResponse> callback);
}
