/*
 * Declares an empty package-private marker interface with no members.
 */
package melrelor.logstore;

interface LogMarker {
}
