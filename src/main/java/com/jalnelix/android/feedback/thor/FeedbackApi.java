package com.jalnelix.android.feedback.thor;

import com.jalnelix.android.feedback.thor.model.CreateFeedbackRequest;
import com.jalnelix.android.feedback.thor.model.CreateFeedbackResponse;
import com.jalnelix.android.feedback.thor.model.QueryFeedbackRequest;
import com.jalnelix.android.feedback.thor.model.QueryFeedbackResponse;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

/**
 * The feedback talk's gateway calls.
 */
public interface FeedbackApi {

    @ThorApi(scope = "feedback", name = "feedback.query", version = "1.0")
    void queryFeedback(QueryFeedbackRequest request, ThorCallback<QueryFeedbackResponse> callback);

    @ThorApi(scope = "feedback", name = "feedback.create", version = "1.0")
    void createFeedback(CreateFeedbackRequest request, ThorCallback<CreateFeedbackResponse> callback);
}
