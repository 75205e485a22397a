/*
 * Parses the album list reply into Album objects, in array order, ready for AlbumListActivity to
 * turn into rows.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 相册列表的返回结果<br/>
 * The album list reply, for example {"success": true, "albumCount": 1, "albums": [{"albumName":
 * "allinonepro", "albumTitle": ..., "albumDomain": ..., "maxPicNum": 32, "picUrl": ..., "updateTime":
 * ...}]}. A reply without "albums" holds no albums.
 */
public class JsonResult {

	private List<Album> albums = new ArrayList<Album>();

	public JsonResult(String jsonString) throws JSONException {
		JSONArray albumArray = new JSONObject(jsonString).optJSONArray("albums");
		// A missing or non-array albums field gives an empty list. albumName, albumDomain,
		// maxPicNum and picUrl are read with get, so a single album without one of them throws and
		// the whole parse fails; title and updateTime fall back to an empty string.
		for (int i = 0; albumArray != null && i < albumArray.length(); i++) {
			JSONObject albumJson = albumArray.getJSONObject(i);
			Album album = new Album();
			album.setAlbumName(albumJson.getString("albumName"));
			album.setAlbumTitle(albumJson.optString("albumTitle"));
			album.setAlbumDomain(albumJson.getString("albumDomain"));
			album.setMaxPicNum(albumJson.getInt("maxPicNum"));
			album.setPicUrl(albumJson.getString("picUrl"));
			album.setUpdateTime(albumJson.optString("updateTime"));
			albums.add(album);
		}
	}

	public List<Album> getAlbums() {
		return albums;
	}
}
