package com.calbedor.club.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.calbedor.club.model.Album;
import com.calbedor.club.model.Photo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's picture albums: MediaStore's images grouped by their folder (bucket), newest first.
 */
public class AlbumManager {

	private static AlbumManager instance;
	private Context context;
	private List<Album> albums;

	public static synchronized AlbumManager getInstance() {
		if (instance == null)
			instance = new AlbumManager();
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	/** The albums, read again from MediaStore when reload is set or when none were read yet. */
	public List<Album> getAlbums(boolean reload) {
		if (reload || albums == null) {
			Map<String, Album> byName = new LinkedHashMap<String, Album>();
			Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Album album = byName.get(cursor.getString(1));
					if (album == null)
						byName.put(cursor.getString(1), album = new Album(cursor.getString(1)));
					album.photos.add(new Photo(cursor.getString(0)));
				}
				cursor.close();
			}
			albums = new ArrayList<Album>(byName.values());
		}
		return albums;
	}
}
