// Stand-in for the EasyAR Sense SDK (cn.easyar), an AR engine with a licence check, not rebuilt here: the engine never initializes and no camera is available.
package cn.easyar;

public class Buffer {
    private final byte[] bytes = new byte[0];

    public int size() {
        return bytes.length;
    }

    public void copyToByteArray(byte[] dest) {
        System.arraycopy(bytes, 0, dest, 0, Math.min(bytes.length, dest.length));
    }

    public void dispose() {
    }
}
