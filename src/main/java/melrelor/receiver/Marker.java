/*
 * Declares no methods and is visible only inside the receiver package.
 */
package melrelor.receiver;

interface Marker {
}
