/*
 * Strategy contract: each implementation receives a WdFetcher and fetches an image from it.
 */
package com.qualator.wdimage.imagelib.fetch;

public interface FetchImageBehavior {
    void fetchImage(WdFetcher fetcher);
}
