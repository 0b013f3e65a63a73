/*
 * Feeds file bytes, bitmap pixels and integers into a MessageDigest the caller supplies, then
 * renders the finished hash as lowercase hex. The update methods may be mixed in any order and
 * number on one digest. digestToHex must come last, because digest() completes the hash and resets
 * the digest.
 */
package com.jalnelix.android.lib.media.imagesegment;

import android.graphics.Bitmap;

import com.jalnelix.android.lib.media.base.util.FileStreams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.security.MessageDigest;

class DigestUtils {

  public static void updateWithFile(MessageDigest digest, File file)
      throws IOException {
    byte[] buffer = new byte[8192];
    InputStream inputStream = null;
    try {
      inputStream = FileStreams.openInputStream(file);
      int read;
      // Reads 8192-byte chunks until read returns 0 or -1, so only the bytes actually read are
      // hashed.
      while ((read = inputStream.read(buffer)) > 0) {
        digest.update(buffer, 0, read);
      }
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (Exception e) {
          // igonore
        }
      }
    }
  }

  public static void updateWithBitmap(MessageDigest digest, Bitmap bitmap) {
    // Holds one row at 4 bytes per ARGB pixel, written big-endian through the int view. Each row
    // reuses the same array, so a width of 3 hashes 12 bytes per row.
    ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getWidth() * 4);
    IntBuffer intBuffer = byteBuffer.asIntBuffer();
    int[] pixels = new int[bitmap.getWidth()];
    for (int h = 0; h < bitmap.getHeight(); h++) {
      bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, h, bitmap.getWidth(), 1);
      // Clearing resets the position to zero, so put overwrites the previous row instead of
      // overflowing the buffer.
      intBuffer.clear();
      intBuffer.put(pixels);
      digest.update(byteBuffer.array());
    }
  }

  public static void updateWithInt(MessageDigest digest, int val) {
    // Big-endian, so 1 is hashed as the bytes 00 00 00 01.
    digest.update(ByteBuffer.allocate(4).putInt(val).array());
  }

  public static String digestToHex(MessageDigest digest) {
    byte[] array = digest.digest();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < array.length; ++i) {
      int v = array[i] & 0xFF;
      // Pads single-digit bytes, e.g. 0x0A becomes "0a", so each byte always gives two characters.
      if (v < 16) {
        sb.append("0");
      }
      sb.append(Integer.toHexString(v));
    }
    return sb.toString();
  }
}
