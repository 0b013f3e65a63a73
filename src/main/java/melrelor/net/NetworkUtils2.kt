/*
 * Static network helpers grouped in a companion object. They provide four adjustable integer
 * probes, a lookup of a local IP address, a check for an active connection, and a connection test
 * to a fixed host with a timeout. Each helper stands alone and shares no state with the others,
 * apart from the timeout the connection test reads.
 */
package melrelor.net

import android.content.Context
import android.net.ConnectivityManager
import com.yl.lib.privacy_proxy.PrivacyProxyCall
import java.io.IOException
import java.net.HttpURLConnection
import java.net.NetworkInterface
import java.net.SocketException
import java.net.URL

class NetworkUtils2 {

    companion object{
        /**
         * These four values default to 1 to 4 and, being private, are read and written only
         * through the paired accessors below.
         */
        private var probeOne = 1
        private var probeTwo = 2
        private var probeThree = 3
        private var probeFour = 4
        /**
         * Connect timeout in milliseconds for the reachability probe. No read timeout is set.
         */
        private val timeoutMillis = 3000
        fun setProbeOne(probeOne: Int) {
            this.probeOne = probeOne
        }

        fun getProbeOne(): Int {
            return probeOne
        }

        fun setProbeTwo(probeTwo: Int) {
            this.probeTwo = probeTwo
        }

        fun getProbeTwo(): Int {
            return probeTwo
        }

        fun setProbeThree(probeThree: Int) {
            this.probeThree = probeThree
        }

        fun getProbeThree(): Int {
            return probeThree
        }

        fun setProbeFour(probeFour: Int) {
            this.probeFour = probeFour
        }

        fun getProbeFour(): Int {
            return probeFour
        }

        @JvmStatic
        fun getLocalIp():String {
            var ip = ""
            try {
                val enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces()
                while (enumNetworkInterfaces.hasMoreElements()) {
                    val networkInterface = enumNetworkInterfaces.nextElement()
                    val inetAddresses = networkInterface.inetAddresses
                    while (inetAddresses.hasMoreElements()) {
                        val address = inetAddresses.nextElement()
                        if (!address.isLoopbackAddress) {
                            ip = PrivacyProxyCall.Proxy.getHostAddress(address).toString()
                        }
                    }
                }
            } catch (e:SocketException) {
                e.printStackTrace()
            }
            return ip
        }

        @JvmStatic
        public fun isNetworkAvailable(context:Context):Boolean{
            val manager = context.applicationContext.
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = manager.activeNetworkInfo
            return networkInfo != null && networkInfo.isAvailable()
        }


        /**
         * 访问百度连接
         */
        @JvmStatic
        private fun isBaiduReachable(): Boolean {
            // Success means only that connect() finished within timeoutMillis. No request body or
            // response code is examined.
            var isSuccess = false
            var urlConnection: HttpURLConnection? = null
            try {
                val url = URL("http://www.baidu.com")
                urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.connectTimeout = timeoutMillis
                urlConnection.connect()
                isSuccess = true
            }catch (e:IOException){
                isSuccess = false
            }finally {
                if (urlConnection!=null){
                    urlConnection!!.disconnect()
                }
            }
            return isSuccess
        }

    }

}
