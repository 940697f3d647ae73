package com.zendaren.mediaplayer.playlistmanager;

import android.content.Context;
import android.util.Log;

import com.zendaren.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AssetPlaylistManager implements PlaylistManager{

	/**
	 * Each call appends to this same list and returns it.
	 */
	private ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
	private static final String FOLDER_NAME = "songs";

	@Override
	public ArrayList<HashMap<String, String>> getPlayList(Context context) {
		// getting list of songs from assets/songs
		try {
			String[] listOfSongs = context.getAssets().list(FOLDER_NAME);
			if (listOfSongs.length > 0) {

				// loop through each song file
				for (String songName : listOfSongs) {

					// create each hashMap for song item
					HashMap<String, String> song = new HashMap<String, String>();
					song.put("songTitle", songName);
					// Path is relative to the assets root, e.g. "songs/a.mp3", which WidgetAction
					// opens with AssetManager.openFd.
					song.put("songPath", FOLDER_NAME + "/" + songName);

					// add each song to the list
					songsList.add(song);
				}

			}
		} catch (IOException e) {
			Log.e(context.getString(R.string.app_name), "Missing Assests!");
		}
		return songsList;
	}	

}
