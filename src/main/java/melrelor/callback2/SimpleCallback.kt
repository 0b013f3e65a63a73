/*
 * Single-method callback; implementers receive onDismiss when a dismissal happens.
 */
package melrelor.callback2

interface SimpleCallback {

    fun onDismiss()

}
