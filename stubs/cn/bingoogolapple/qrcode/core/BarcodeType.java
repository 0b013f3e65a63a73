// Stand-in for BGAQRCode's barcode type choice (the camera scanning library isn't served): which formats a scan looks for.
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    ALL, ONE_DIMENSION, TWO_DIMENSION, ONLY_QR_CODE, HIGH_FREQUENCY, CUSTOM
}
