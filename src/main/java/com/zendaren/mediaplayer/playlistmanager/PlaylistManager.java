/*
 * Declares the single call used to build a playlist of song entries from a context.
 */
package com.zendaren.mediaplayer.playlistmanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public interface PlaylistManager {
	public ArrayList<HashMap<String, String>> getPlayList(Context context);
}
