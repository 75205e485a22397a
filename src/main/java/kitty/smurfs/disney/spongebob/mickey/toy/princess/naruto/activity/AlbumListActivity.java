/*
 * Turns the album list JSON from the launching intent into AlbumListItems, shows them through the
 * inner adapter, and starts a background task that loads their covers. albumListItems is the
 * shared state: onCreate fills it on the UI thread before the adapter is attached and the task is
 * started, and after that the adapter, the click listener and AlbumsDownLoader all read the same
 * list by position. The task passes no bitmaps around; it only asks the list to redraw, and each
 * row then shows whatever bitmap its item holds at that moment.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.LaunchActivity;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.R;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain.Album;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain.AlbumListItem;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain.JsonResult;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain.ListViewCache;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.AlbumsDownLoader;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.Constants;

/**
 * Lists the albums of the list that LaunchActivity downloaded. The covers load in the background
 * and show as each arrives; a tap opens that album's level list.
 */
public class AlbumListActivity extends Activity {

	public static final String ALBUM_NAME = "albumName";
	public static final String ALBUM_DOMAIN = "albumDomain";
	public static final String ALBUM_TITLE = "albumTitle";
	/**
	 * The count travels as an int extra, though AlbumListItem keeps it as a String.
	 */
	public static final String MAX_ALBUM_PIC_NUM = "maxAlbumPicNum";

	/**
	 * Row position, adapter position and click position all index this list directly, since the
	 * adapter adds no header rows; only onCreate adds to it.
	 */
	private List<AlbumListItem> albumListItems = new ArrayList<AlbumListItem>();
	private AlbumListAdapter albumListAdapter = new AlbumListAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_list_view);
		try {
			// If the reply can't be parsed, or an album lacks a required field, the constructor
			// throws before any album is added, so the screen opens with an empty list rather than
			// a partial one.
			JsonResult jsonResult = new JsonResult(getIntent().getStringExtra(LaunchActivity.JSON_STRING));
			// The cover URL is the list's domain plus the album's picUrl, so AlbumsDownLoader can
			// name its cache file after what follows that prefix.
			for (Album album : jsonResult.getAlbums()) {
				// maxPicNum becomes a String here and is parsed back on tap: 6 becomes "6", the
				// row shows "6 pictures", and the extra is 6 again. The bitmap starts as null.
				albumListItems.add(new AlbumListItem(Constants.DOMAIN + album.getPicUrl(), album.getUpdateTime(),
						album.getAlbumName(), String.valueOf(album.getMaxPicNum()), null, album.getAlbumTitle(),
						album.getAlbumDomain()));
			}
		} catch (JSONException e) {
			Log.e("AlbumListActivity", "The album list could not be read", e);
		}
		ListView listView = (ListView) findViewById(R.id.ListView_Album);
		listView.setAdapter(albumListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AlbumListItem item = albumListItems.get(position);
				Intent intent = new Intent(AlbumListActivity.this, ImageListActivity.class);
				intent.putExtra(ALBUM_NAME, item.getAlbumName());
				intent.putExtra(ALBUM_DOMAIN, item.getAlbumDomain());
				intent.putExtra(ALBUM_TITLE, item.getAlbumTitle());
				intent.putExtra(MAX_ALBUM_PIC_NUM, Integer.parseInt(item.getMaxPicNum()));
				startActivity(intent);
			}
		});
		// Started last, so the downloader sees the complete list; a recreated activity starts a
		// new task on a new list.
		new DownloadCoversTask().execute();
	}

	/**
	 * Each cover is handed over as soon as it is loaded, and the list is redrawn on the UI thread.
	 */
	class DownloadCoversTask extends AsyncTask<Void, AlbumListItem, Void> implements AlbumListItem.AlbumListDownloadListener {

		@Override
		protected Void doInBackground(Void... nothing) {
			AlbumsDownLoader.getInstance(albumListItems, Constants.DOMAIN).downLoadImage(this);
			return null;
		}

		/**
		 * Called on the downloader's thread; publishProgress moves the redraw to the UI thread,
		 * where adapter notifications must happen.
		 */
		public void onAlbumListDownloadListener(AlbumListItem albumListItem) {
			publishProgress(albumListItem);
		}

		@Override
		protected void onProgressUpdate(AlbumListItem... items) {
			// The passed item is ignored: the whole list is redrawn, which rebinds each visible
			// row to its item's current bitmap.
			albumListAdapter.notifyDataSetChanged();
		}
	}

	class AlbumListAdapter extends BaseAdapter {

		public int getCount() {
			return albumListItems.size();
		}

		public Object getItem(int position) {
			return albumListItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewCache viewCache;
			// Rows are recycled: the layout is inflated and its views looked up once, and the
			// ListViewCache rides along in the view's tag for later reuse.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.album_list_item, null);
				viewCache = new ListViewCache(convertView);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ListViewCache) convertView.getTag();
			}
			AlbumListItem item = albumListItems.get(position);
			// Rows whose cover has not arrived show the app icon.
			if (item.getBm() != null) {
				viewCache.getImageView().setImageBitmap(item.getBm());
			} else {
				// Because rows are reused, this branch must reset the image, or a recycled row
				// would keep the cover of the album it showed before.
				viewCache.getImageView().setImageResource(R.drawable.icon);
			}
			viewCache.getAlbumNameView().setText(item.getAlbumTitle());
			viewCache.getMaxPicNumView().setText(item.getMaxPicNum() + " pictures");
			return convertView;
		}
	}
}
