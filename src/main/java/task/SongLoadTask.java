/*
 * In doInBackground, queries the external audio store for rows flagged as music, sorted by title.
 * Each row becomes a SongInfo appended to the list it shares with SongListTask, and that same list
 * is returned to the superclass.
 */
package task;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import java.util.List;

import app.rendavel.SongListTask;
import music.SongInfo;

/**
 * Loads the device's songs from the media store into the given list, then shows them in the
 * ListView as SongListTask does.
 */
public class SongLoadTask extends SongListTask {
    private final Context context;
    private final List songs;

    public SongLoadTask(Context context, ListView listView, List songList) {
        super(context, listView, songList);
        this.context = context;
        this.songs = songList;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        // Each song's album-art URI is this base with the row's ALBUM_ID appended.
        Uri albumArt = Uri.parse("content://media/external/audio/albumart");
        // The getLong and getString indexes below follow this column order, so reordering it
        // breaks the mapping.
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)) {
            // A null cursor adds no songs. Rows are appended to whatever the list already holds,
            // without clearing it first.
            while (cursor != null && cursor.moveToNext()) {
                songs.add(new SongInfo(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)),
                        cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        ContentUris.withAppendedId(albumArt, cursor.getLong(4))));
            }
        }
        // The list object given to the constructor, not a copy.
        return songs;
    }
}
