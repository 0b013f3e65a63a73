package com.jalnelix.android.lib.media.image.util.gif;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the blocks of a GIF (87a/89a) without decoding pixels: the screen size, where each frame's
 * bytes lie and each frame's delay. Invalid data leaves a header with no frames.
 */
public class GifDecoder {

    private Header header = new Header();

    public Header getHeader() {
        return header;
    }

    public void read(byte[] data) {
        header = new Header();
        if (data == null || data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            return;
        }
        try {
            header.width = u16(data, 6);
            header.height = u16(data, 8);
            int pos = 13;
            int packed = data[10] & 0xFF;
            if ((packed & 0x80) != 0) {
                pos += 3 * (1 << ((packed & 7) + 1));
            }
            int segStart = -1;
            int gcePos = -1;
            while (pos < data.length) {
                int block = data[pos] & 0xFF;
                if (block == 0x21) {
                    if ((data[pos + 1] & 0xFF) == 0xF9) {
                        gcePos = pos;
                        if (header.headEnd < 0) {
                            header.headEnd = pos;
                        }
                    }
                    pos = skipSubBlocks(data, pos + 2);
                } else if (block == 0x2C) {
                    if (header.headEnd < 0) {
                        header.headEnd = pos;
                    }
                    int start = segStart < 0 ? header.headEnd : segStart;
                    int imgPacked = data[pos + 9] & 0xFF;
                    pos += 10;
                    if ((imgPacked & 0x80) != 0) {
                        pos += 3 * (1 << ((imgPacked & 7) + 1));
                    }
                    // LZW minimum code size, then the image data sub-blocks.
                    pos = skipSubBlocks(data, pos + 1);
                    header.frames.add(new Frame(start, pos, gcePos));
                    segStart = pos;
                    gcePos = -1;
                } else {
                    // 0x3B is the trailer; anything else means the data is cut or broken.
                    break;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // A truncated last frame is left out; the complete ones before it stay.
        }
    }

    private static int skipSubBlocks(byte[] data, int pos) {
        int size = data[pos] & 0xFF;
        while (size != 0) {
            pos += size + 1;
            size = data[pos] & 0xFF;
        }
        if (pos >= data.length) {
            throw new ArrayIndexOutOfBoundsException(pos);
        }
        return pos + 1;
    }

    static int u16(byte[] data, int pos) {
        return (data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8);
    }

    public static class Header {
        int width;
        int height;
        /** End of the file header, color table and leading extensions; -1 without frames. */
        int headEnd = -1;
        final List<Frame> frames = new ArrayList<>();

        public int getFrameCount() {
            return frames.size();
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /** A frame's bytes [start, end) with its extensions, and its graphic control block (-1: none). */
    static class Frame {
        final int start;
        final int end;
        final int gcePos;

        Frame(int start, int end, int gcePos) {
            this.start = start;
            this.end = end;
            this.gcePos = gcePos;
        }

        /** Delay in hundredths of a second; 0 without a graphic control block. */
        int getDelay(byte[] data) {
            return gcePos < 0 ? 0 : u16(data, gcePos + 4);
        }
    }
}
