/*
 * Request body provider for this client, inheriting all behavior from the core default provider.
 */
package com.jalnelix.android.lib.client.httpurlconnection;

final class HttpUrlConnectionRequestBodyProvider extends com.jalnelix.android.lib.client.core.DefaultRequestBodyProvider {

}
