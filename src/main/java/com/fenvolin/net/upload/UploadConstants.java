package com.fenvolin.net.upload;

/**
 * Fixed defaults that seed the mutable image and audio URLs in UploadConfig. The server is
 * upload.example unless the settings "upload.host" (host[:port]) and "upload.scheme" name
 * another, as the app's other uploads do.
 */
class UploadConstants {
    public static final String IMAGE_UPLOAD_URL = baseUrl() + "/image";
    public static final String AUDIO_UPLOAD_URL = baseUrl() + "/audio";

    private static String baseUrl() {
        String host = System.getProperty("upload.host");
        String scheme = "http".equalsIgnoreCase(System.getProperty("upload.scheme")) ? "http" : "https";
        return scheme + "://" + (host == null || host.length() == 0 ? "upload.example" : host);
    }
}
