/*
 * Receives whether the user checked by AdminChecker is an admin.
 */
package melrelor.admin

interface AdminCallback {
    fun onResult(isAdmin: Boolean)
}
