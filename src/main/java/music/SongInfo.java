/*
 * Holds one song's content URI, file path and album-art URI, fixed at construction. Title and
 * artist can be changed after loading. SongLoadTask fills one instance per media-store row.
 */
package music;

import android.net.Uri;

/**
 * One song of the device's media store.
 */
public class SongInfo {
    /**
     * Built by SongLoadTask from the row's _ID appended to the external audio URI.
     */
    private final Uri pathUri;
    private final String dataPath;
    private final Uri albumArtUri;
    /**
     * Title and artist are the only fields that are not final.
     */
    private String title;
    private String artist;

    public SongInfo(Uri pathUri, String dataPath, String title, String artist, Uri albumArtUri) {
        this.pathUri = pathUri;
        this.dataPath = dataPath;
        this.title = title;
        this.artist = artist;
        this.albumArtUri = albumArtUri;
    }

    /**
     * The song's content URI.
     */
    public Uri getPathUri() {
        return pathUri;
    }

    /**
     * The song's file path.
     */
    public String getDataPath() {
        return dataPath;
    }

    public Uri getAlbumArtUri() {
        return albumArtUri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
}
