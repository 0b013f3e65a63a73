/*
 * Holds one fingerprint entry: a type tag and a raw value, plus an optional compressed form that,
 * once set to a non-empty string, replaces the raw value in getEffectiveValue.
 */
package melrelor.fingerprint;

/**
 * 指纹数据 - 支持压缩数据
 */
public class FingerprintData {

    /**
     * 指纹类型：数美
     */
    public static final String SHUMEI_TYPE = "shumei";

    private final String type;
    private final String value;

    /**
     * 压缩后的数据
     */
    private String compressedData;

    public FingerprintData(String type, String value) {

        this.type = type;
        this.value = value;

    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    /**
     * 获取压缩后的数据
     * @return 压缩数据，未设置时返回null
     */
    public String getCompressedData() {
        return compressedData;
    }

    /**
     * 设置压缩后的数据
     */
    public void setCompressedData(String compressedData) {
        this.compressedData = compressedData;
    }

    /**
     * Compressed data wins only when non-empty, so setting an empty string falls back to the raw
     * value, which may itself be null.
     */
    public String getEffectiveValue() {
        if (compressedData != null && !compressedData.isEmpty()) {
            return compressedData;
        }
        return value;
    }

    public boolean hasValue() {
        return value != null && !value.isEmpty();
    }

    public boolean isCompressed() {
        return compressedData != null && !compressedData.isEmpty();
    }

    /**
     * Reports only whether a value exists and whether it is compressed, never the value itself, so
     * the identifier does not reach logs through toString.
     */
    @Override
    public String toString() {
        return "FingerprintData{" +
                "type='" + type + "'" +
                ", hasFingerprint=" + hasValue() +
                ", isCompressed=" + isCompressed() +
                "}";
    }
}
