/*
 * Supplies one still image as frames. The bitmap is decoded at the output size and handed to the
 * shared frame texture only when the scaled output size changes. Drawing, seeking and advancing
 * therefore do nothing per frame, and the source never reports that it has ended.
 */
package framework.media2;

import android.graphics.Bitmap;

import framework.source.BitmapSource2;
import framework.util2.BitmapUtils;

public class BitmapFrameDecoder extends ScaledFrameSource<BitmapSource2> {

    private int cacheKey;

    public BitmapFrameDecoder(BitmapSource2 source, DecoderConfig config) {
        super(source, config);
        // Computed once from the source image and passed with every texture upload in
        // onSizeChanged.
        cacheKey = BitmapUtils.cacheKeyOf(source.getImage());
    }

    @Override
    protected void drawFrame(TextureFrame frame) {

    }

    @Override
    protected void onSizeChanged(int width, int height) {
        Bitmap bitmap = BitmapUtils.decodeScaled(getSource().getImage(), width, height);
        frame.getTexture().setBitmap(bitmap, cacheKey);
        BitmapUtils.recycle(bitmap);
    }

    @Override
    protected void onSeek(int positionMillis) {

    }

    @Override
    protected void onAdvance(int diffMillis, int newPositionMillis) {

    }

    @Override
    protected boolean isSourceEnded() {
        return false;
    }
}
