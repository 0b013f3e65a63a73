package framework.album;

import android.net.Uri;

import melrelor.album.Album;

/**
 * A media folder as the folder list shows it.
 */
public class AlbumItem extends Album {

    public AlbumItem(String name, String path, String coverFilePath, Uri coverUri) {
        super(name, path, coverFilePath, coverUri);
    }

    public Uri getCover() {
        return getCoverPath();
    }
}
