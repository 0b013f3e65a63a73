/*
 * Callbacks for a media operation's lifecycle and outcome; the result and error lists may hold
 * null entries.
 */
package melrelor.listener

interface MediaListener {

    fun onStart()

    fun onError(msg: String)

    fun onResult(pathList: List<String?>, errorList: List<String?>)

    fun onToggle(withFlash: Boolean)
    fun onPause()
    fun onStop()

}
