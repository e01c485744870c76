/*
 * Filters a song list by search text on a background thread and shows the result in a ListView.
 * onPreExecute shows a spinner, doInBackground narrows the list held in the songs field, and
 * onPostExecute either shows a short notice when nothing matched or installs a SongAdapter, then
 * dismisses the spinner. Each row loads its album art through the ContentResolver, and its option
 * icon opens a dialog with art, title and artist. Tapping that dialog's button saves the song to
 * the "rendaVel" preferences and shows a confirmation for three seconds. The context is cast to
 * Activity throughout, so it must be an Activity.
 */
package app.rendavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galtetia.smartPowermanagement.R;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import music.SongInfo;

public class SongListTask extends AsyncTask {
    private Context context;
    private ListView listView;
    private ProgressDialog progressDialog;
    /**
     * Starts as the caller's list; filterSongs replaces it with a new list of matches, leaving the
     * caller's list unchanged.
     */
    private List songs;

    public SongListTask(Context context, ListView listView, List songList) {
        this.context = context;
        this.listView = listView;
        songs = songList;
    }

    // Keeps only songs whose artist or title contains the search text (case-insensitive)
    protected List filterSongs(String... songNames) {
        // A null argument array or an empty search string returns the whole list. A null first
        // entry passes this check and becomes "", which matches every song with a non-null artist
        // or title.
        if (songNames != null && !"".equals(songNames[0])) {
            // For example, "Bea" becomes "bea" and matches an artist named "The Beatles".
            String str = songNames[0] != null && songNames[0].length() >= 1 ? songNames[0].toLowerCase() : "";
            ArrayList filtered = new ArrayList();
            for (int i = 0; i < songs.size(); i++) {
                SongInfo songInfo = (SongInfo) songs.get(i);
                if (songInfo != null && (songInfo.getArtist() != null && songInfo.getArtist().toLowerCase().contains(str)
                        || songInfo.getTitle() != null && songInfo.getTitle().toLowerCase().contains(str))) {
                    // A null artist or title on a matching song is set to "" on the same SongInfo
                    // object, so the change also shows through the caller's list.
                    if (songInfo.getArtist() == null) {
                        songInfo.setArtist("");
                    }
                    if (songInfo.getTitle() == null) {
                        songInfo.setTitle("");
                    }
                    filtered.add(songInfo);
                }
            }
            songs = filtered;
        }
        return this.songs;
    }

    /**
     * Yields null when the URI cannot be opened or decoding throws, since both exceptions are
     * swallowed; callers must handle a null bitmap.
     */
    public Bitmap loadAlbumArt(Uri albumArtUrl) {
        ContentResolver contentResolver = this.context.getContentResolver();
        Bitmap bitmap = null;
        try {
            InputStream inputStream = contentResolver.openInputStream(albumArtUrl);
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch(Exception e) {
            }
        } catch(FileNotFoundException fileNotFoundException) {
        }
        return bitmap;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return filterSongs((String[]) params);
    }

    protected void showSongs(List list) {
        super.onPostExecute(list);
        try {
            // An empty result shows an info notice and leaves the list view's current adapter in
            // place.
            if (list.size() < 1) {
                if (this.context != null && !((Activity) this.context).isFinishing()) {
                    final Dialog dialog = new Dialog(this.context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_smart_guide);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    ((TextView) dialog.findViewById(R.id.txtContent)).setText(R.string.content_txt_99);
                    ((TextView) dialog.findViewById(R.id.txtTitle)).setText(R.string.info_info_text);
                    dialog.show();
                    // The Timer runs its task once after 3000 ms on its own thread, and the task
                    // cancels the Timer first so that thread ends after the single run.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            if (!((Activity) SongListTask.this.context).isFinishing() && dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }, 3000L);
                }
            } else {
                this.listView.clearAnimation();
                this.listView.setAdapter(null);
                this.listView.setAdapter(new SongAdapter(this.context, R.layout.music_item_row, list));
            }
            // The spinner is dismissed only while the activity is still alive; the finally block
            // nulls the field either way.
            if (this.progressDialog != null && this.progressDialog.isShowing() && !((Activity) this.context).isFinishing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.progressDialog = null;
        }
    }

    @Override
    protected void onPostExecute(final Object obj) {
        showSongs((List) obj);
    }

    @Override
    protected void onPreExecute() {
        // When the activity is finishing, no spinner is created, so showSongs finds progressDialog
        // null and skips the dismissal.
        if (this.context != null && !((Activity) this.context).isFinishing()) {
            this.progressDialog = new ProgressDialog(this.context, AlertDialog.THEME_HOLO_DARK);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setMessage(this.context.getResources().getString(R.string.info_scan_text));
            // Touches outside the spinner do not close it, so it stays up until showSongs
            // dismisses it.
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
        }
        super.onPreExecute();
    }
    
    private void showSongDialog(final SongInfo songInfo) {
        final Dialog dialog = new Dialog(this.context);
        
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_view_song);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.albumImageView);
        TextView subjectTextView = (TextView) dialog.findViewById(R.id.subjectTextView);
        TextView singerTextView = (TextView) dialog.findViewById(R.id.singerTextView);
        RelativeLayout mainLayout = (RelativeLayout) dialog.findViewById(R.id.musicMainLayout);

        // Any sTheme value above 0 switches the dialog to the alternate colours; 0 or an unset
        // value keeps the layout's own colours.
        if (this.context.getSharedPreferences("rendaVel", Context.MODE_PRIVATE).getInt("sTheme", 0) > 0) {
            mainLayout.setBackgroundColor(this.context.getResources().getColor(R.color.colorxml_color_41));
            ((LinearLayout) dialog.findViewById(R.id.conTentLayout)).setBackgroundColor(this.context.getResources().getColor(R.color.color_white_thema_1));
            subjectTextView.setTextColor(this.context.getResources().getColor(R.color.colorxml_color_31));
            singerTextView.setTextColor(this.context.getResources().getColor(R.color.color_white_thema_2));
        }
        if (songInfo != null) {
            Bitmap albumArt = loadAlbumArt(songInfo.getAlbumArtUri());
            if (albumArt != null) {
                imageView.setImageBitmap(albumArt);
            } else {
                imageView.setVisibility(View.GONE);
                // With no album art the image is hidden and the layout shrinks to 130 dp, so at
                // density 2.0 this gives 260 px.
                mainLayout.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130.0f, this.context.getResources().getDisplayMetrics());
            }
            String title = songInfo.getTitle();
            // Titles and artists longer than 26 characters are cut to their first 26 plus "...",
            // so a 30-character title shows as 29 characters.
            if (title != null && title.length() > 26) {
                title = title.substring(0, 26) + "...";
            }
            subjectTextView.setText(title);
            String artist = songInfo.getArtist();
            if (artist != null && artist.length() > 26) {
                artist = artist.substring(0, 26) + "...";
            }
            singerTextView.setText(artist);
        }

        LinearLayout btnLayout = (LinearLayout) dialog.findViewById(R.id.btnLayout);
        btnLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((Vibrator) SongListTask.this.context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
                // Saves the choice as "asp" (path of the song URI), "asn" ("artist - title") and
                // "aiu" (album-art URI path), and sets isRingTone to false.
                SharedPreferences.Editor edit = SongListTask.this.context.getSharedPreferences("rendaVel", Context.MODE_PRIVATE).edit();
                edit.putString("asp", songInfo.getPathUri().getPath());
                edit.putString("asn", songInfo.getArtist() + " - " + songInfo.getTitle());
                edit.putString("aiu", songInfo.getAlbumArtUri().getPath());
                edit.putBoolean("isRingTone", false);
                edit.apply();
                if (SongListTask.this.context != null && !((Activity) SongListTask.this.context).isFinishing()) {
                    // This confirmation dialog is a new local that shadows the song dialog only
                    // inside this if block.
                    final Dialog dialog = new Dialog(SongListTask.this.context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_smart_guide);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    ((TextView) dialog.findViewById(R.id.txtContent)).setText(R.string.info_song_complete_text);
                    ((TextView) dialog.findViewById(R.id.txtTitle)).setText(R.string.info_info_text);
                    dialog.show();
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            if (!((Activity) SongListTask.this.context).isFinishing() && dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }, 3000L);
                }
                // Outside the if block, dialog refers to the song dialog again, so it closes while
                // the confirmation stays up for its three seconds.
                if (dialog != null && dialog.isShowing() && !((Activity) SongListTask.this.context).isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Binds each SongInfo to a row; album art is opened and decoded on every getView call, and the
     * albumArt and resolver fields are overwritten each time.
     */
    private class SongAdapter extends ArrayAdapter {
        private Bitmap albumArt;
        LayoutInflater inflater;
        private ContentResolver resolver;
        private List songs;

        public SongAdapter(Context context, int resId, List objects) {
            super(context, resId, objects);
            this.songs = objects;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Child views such as the option icon do not take focus from the row.
            parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            try {
                ImageView imageView;
                TextView txtArtist;
                TextView txtTitle;
                ImageView musicOptionBtn;
                // A recycled row is reused as it is, and only a null convertView is inflated
                // fresh.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.music_row_for_list, parent, false);
                }
                // A null entry skips all binding, so a recycled row keeps its previous content.
                final SongInfo info = (SongInfo) songs.get(position);
                if (info != null) {
                    imageView = (ImageView) convertView.findViewById(R.id.row_album_art);
                    txtArtist = (TextView) convertView.findViewById(R.id.row_artist);
                    txtTitle = (TextView) convertView.findViewById(R.id.row_title);
                    musicOptionBtn = (ImageView) convertView.findViewById(R.id.musicOptionBtn);
                    if (txtArtist != null) {
                        txtArtist.setText(info.getArtist());
                    }
                    if (txtTitle != null) {
                        txtTitle.setText(info.getTitle());
                    }
                    resolver = SongListTask.this.context.getContentResolver();
                    InputStream inputStream = null;
                    try {
                        // Failures to open the art are swallowed, leaving inputStream null, so the
                        // row gets no art.
                        inputStream = resolver.openInputStream(info.getAlbumArtUri());
                    } catch (Exception e) {
                    }
                    albumArt = null;
                    if (inputStream != null) {
                        albumArt = BitmapFactory.decodeStream(inputStream);
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (albumArt != null) {
                        imageView.setImageBitmap(albumArt);
                    } else {
                        // The image is cleared explicitly so that a recycled row does not keep the
                        // previous song's art.
                        imageView.setImageBitmap(null);
                    }
                    // Each bind sets a new listener capturing this position's SongInfo, which
                    // replaces any listener left from the row's earlier use.
                    musicOptionBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            showSongDialog(info);
                        }
                    });
                    // The zoom-in animation starts every time a row is bound, including rows that
                    // come into view while scrolling.
                    convertView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.zoom_in));
                }
            } catch (Exception e2) {
            }
            // Any exception during binding is swallowed, so the row is returned with whatever was
            // bound before the failure.
            return convertView;
        }
    }
}
