/*
 * Makes one image.segment call through ThorManager and returns the segmented image URL, or throws
 * a RuntimeException when none comes back. The request is sent as given, and setType asks for the
 * reply as a SegmentResult.
 */
package com.jalnelix.android.lib.media.imagesegment;

import android.text.TextUtils;

import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorResult;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.io.Serializable;

class WDImageSegmentApi {
    public static final String API_NAME="image.segment";
    public static final String API_VERSION="1.0";
    public static final String API_SCOPE="elephant";
    public static String segmentImage(final SegmentRequest request)throws Exception{
        final ThorBuilder builder = ThorBuilder.newThorBuilder();
        final ThorResult result=ThorManager.getInstance().executeAPI(
                builder.setScope(API_SCOPE).setName(API_NAME).setVersion(API_VERSION)
                        .setRequest(request).setType(SegmentResult.class));
        // Null when the result, its payload or its imageUrl is missing or empty; the cast relies
        // on setType having asked for SegmentResult.
        final String segmentImageUrl = (result==null||result.getResult()==null|| TextUtils.isEmpty(((SegmentResult) result.getResult()).imageUrl)?null
                :((SegmentResult) result.getResult()).imageUrl);
        if(segmentImageUrl != null){
            return segmentImageUrl;
        }
        // The status is read only when no URL came back; with no result or no status the error
        // says the response is empty.
        final ThorStatus dubboStatus = result == null ? null : result.getStatus();
        if(dubboStatus == null){
            throw new RuntimeException("segment image response is empty");
        }else{
            // Puts the status code and message into the exception text.
            throw new RuntimeException("segment image response code: "+dubboStatus.getCode()+
                    ", description: "+dubboStatus.getMessage()+", message: "+dubboStatus.getMessage());
        }
    }
    static class SegmentRequest implements Serializable{
        public static String RETURN_FORM_MASK="mask";
        public static String RETURN_FORM_RGBA;
        public static String RETURN_FORM_WHITE_BK="whiteBK";
        public String imageUrl;
        public String returnForm;
    }
    static class SegmentResult implements Serializable{
        public String imageUrl;
    }
}
