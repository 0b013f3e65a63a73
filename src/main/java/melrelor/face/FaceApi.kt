/*
 * Declares three POST calls for face wake-up, face result upload and a check request, each
 * returning an RxJava Observable. Every call takes its full target address through @Url, so
 * callers must supply the complete URL each time.
 */
package melrelor.face

import com.belretra.facesdk.net.request.CheckRequest
import com.belretra.facesdk.net.request.FaceResultRequest
import com.belretra.facesdk.net.request.WakeUpFaceRequest
import com.belretra.facesdk.net.response.FaceResultResponse
import com.belretra.facesdk.net.response.WakeUpResponse
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url
import io.reactivex.Observable

/**
 * Retrofit builds the implementation, and the Observable sends nothing until something subscribes
 * to it.
 */
interface FaceApi {


    /*人脸识别请求唤醒*/
    @POST
    fun postWakeUp(@Url url:String,@Body body:WakeUpFaceRequest): Observable<WakeUpResponse>

    /*人脸检测结果上传*/
    @POST
    fun postFaceResult(@Url url:String,@Body body:FaceResultRequest):Observable<FaceResultResponse>

    /*校验请求*/
    @POST
    fun check(@Url url:String,@Body body: CheckRequest):Observable<String>

}
