package com.belretra.facesdk.net

import android.content.Context
import com.belretra.facesdk.net.request.CheckRequest
import com.belretra.facesdk.net.request.FaceResultRequest
import com.belretra.facesdk.net.request.WakeUpFaceRequest
import com.belretra.facesdk.net.response.FaceResultResponse
import com.belretra.facesdk.net.response.WakeUpResponse
import io.reactivex.Observable
import melrelor.face.FaceApi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The face server client: each call posts its body to the full address it is given, and every
 * failure reaches the subscriber as a BaseException with a code and a user-facing text.
 */
object ApiClient {

    private var baseUrl: String? = null

    private var service: Service? = null

    /**
     * Rebuilds the client only when the host changes.
     */
    @Synchronized
    fun setBaseUrl(context: Context, baseUrl: String) {
        if (baseUrl == this.baseUrl && service != null) {
            return
        }
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
        val retrofit = Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        this.baseUrl = baseUrl
        service = Service(retrofit.create(FaceApi::class.java))
    }

    @Synchronized
    fun service(): Service = service ?: throw BaseException(ErrorMessages.serviceError)

    class Service internal constructor(private val api: FaceApi) {

        /** SDK check; the body comes back as the encrypted text. */
        fun post(url: String, body: CheckRequest): Observable<String> = api.check(url, body).mapError()

        fun post(url: String, body: WakeUpFaceRequest): Observable<WakeUpResponse> = api.postWakeUp(url, body).mapError()

        fun post(url: String, body: FaceResultRequest): Observable<FaceResultResponse> =
            api.postFaceResult(url, body).mapError()

        private fun <T> Observable<T>.mapError(): Observable<T> =
            onErrorResumeNext { e: Throwable -> Observable.error<T>(BaseException.create(e)) }
    }
}
