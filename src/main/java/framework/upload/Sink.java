/*
 * Declares an empty, package-private interface with no members.
 */
package framework.upload;

interface Sink {

}
