package melrelor.album;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The albums the media loader fills, in the order they were first met; an album name is added
 * once.
 */
public class AlbumList {

    private final List<Album> albums = new ArrayList<>();

    /**
     * Adds an album of that name unless one exists already.
     */
    public Album addAlbum(String name, String path, String coverFilePath, Uri coverUri) {
        Album album = getAlbum(name);
        if (album == null) {
            album = new Album(name, path, coverFilePath, coverUri);
            albums.add(album);
        }
        return album;
    }

    public Album getAlbum(String name) {
        for (Album album : albums) {
            if (name == null ? album.getName() == null : name.equals(album.getName())) {
                return album;
            }
        }
        return null;
    }

    public Album getAlbum(int index) {
        return getAlbumAt(index);
    }

    public Album getAlbumAt(int index) {
        return index >= 0 && index < albums.size() ? albums.get(index) : null;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    /**
     * The albums, first of them the recent items.
     */
    public List<Album> first() {
        return albums;
    }

    public boolean isEmpty() {
        return albums.isEmpty();
    }

    public void clear() {
        albums.clear();
    }
}
