/*
 * An empty package-private interface with no members.
 */
package melrelor.logupload;

interface UploadMarker {
}
