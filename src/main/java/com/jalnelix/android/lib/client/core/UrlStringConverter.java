/*
 * Adapts UrlConverter for subclasses that work on parsed URLs: convert parses the string with
 * HttpUrl.parse and passes the result to convertUrl.
 */
package com.jalnelix.android.lib.client.core;

import java.io.IOException;

public abstract class UrlStringConverter implements UrlConverter {

    @Override
    public String convert(String originUrl) throws IOException {
        return convertUrl(HttpUrl.parse(originUrl));
    }

    public abstract String convertUrl(HttpUrl originUrl) throws IOException;
}
