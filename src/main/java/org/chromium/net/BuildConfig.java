package org.chromium.net;

final public class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "org.chromium.net";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
    public static final String REMOTE_JSON = "{\"x86_64\":{\"name\":\"libcronet.73.0.3653.0.so\",\"url\":\"https://assets.cdn.example/res/78dec7aa\",\"md5\":\"710135af6324d5de2155c81ec4f724b6\"},\"x86\":{\"name\":\"libcronet.73.0.3653.0.so\",\"url\":\"https://assets.cdn.example/res/25d92687\",\"md5\":\"a44796d909c20eed36d4385b55079e88\"},\"armeabi-v7a\":{\"name\":\"libcronet.73.0.3653.0.so\",\"url\":\"https://assets.cdn.example/res/3823fce2\",\"md5\":\"d1e10a5694ea538ae80bb655cb31f298\"},\"armeabi\":{\"name\":\"libcronet.73.0.3653.0.so\",\"url\":\"https://assets.cdn.example/res/73cc557a\",\"md5\":\"3bb0a3f59e6e865708cff63009cff2c1\"},\"arm64-v8a\":{\"name\":\"libcronet.73.0.3653.0.so\",\"url\":\"https://assets.cdn.example/res/36d82b56\",\"md5\":\"b89674bdda3e41f4fe0bbd95a22ddf5d\"}}";
}
