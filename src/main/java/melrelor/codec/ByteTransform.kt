/*
 * Declares one buffer transform: input bytes and length in, output buffer and limit, Int result.
 */
package melrelor.codec

interface ByteTransform {
    fun process(dataType: Int, inBuffer: ByteArray, len: Int, outBuffer: ByteArray, maxOutLen: Int): Int
}
