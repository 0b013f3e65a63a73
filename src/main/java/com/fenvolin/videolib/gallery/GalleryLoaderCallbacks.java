package com.fenvolin.videolib.gallery;

import java.util.List;

/**
 * What the video loader hands on: the first full list, then the list again whenever the media store changes.
 */
public interface GalleryLoaderCallbacks {

    void onLoadFinished(List<Video> datas);

    void onLoadChanged(List<Video> newDatas);
}
