package melrelor.album;

import android.net.Uri;

import com.jalnelix.android.lib.media.choose.data.PickerAsset;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of the media chooser: its name, directory, cover and the assets found in it. Two
 * albums are the same folder when name and directory match, so a reloaded list finds the album
 * that was current.
 */
public class Album {

    private final String name;
    private final String path;
    private final String coverFilePath;
    private final Uri coverUri;
    private final List<PickerAsset> assets = new ArrayList<>();

    public Album(String name, String path, String coverFilePath, Uri coverUri) {
        this.name = name;
        this.path = path;
        this.coverFilePath = coverFilePath;
        this.coverUri = coverUri;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * The cover to load: the content uri of the album's first asset.
     */
    public Uri getCoverPath() {
        return coverUri;
    }

    public String getCoverFilePath() {
        return coverFilePath;
    }

    public void addAsset(PickerAsset asset) {
        if (asset != null) {
            assets.add(asset);
        }
    }

    public List<PickerAsset> getAssets() {
        return assets;
    }

    public List<PickerAsset> getImages() {
        return assets;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Album)) {
            return false;
        }
        Album other = (Album) o;
        return eq(name, other.name) && eq(path, other.path);
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return (name == null ? 0 : name.hashCode()) * 31 + (path == null ? 0 : path.hashCode());
    }
}
