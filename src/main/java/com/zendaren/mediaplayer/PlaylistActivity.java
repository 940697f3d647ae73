/*
 * Shows the titles from the player panel's song list and, when a row is tapped, returns its
 * position as "songIndex" with result code 100, then closes.
 */
package com.zendaren.mediaplayer;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zendaren.Divine;

/**
 * Lists the player's songs; a tap returns the song's index to the player.
 */
public class PlaylistActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Divine.getPanel() must be non-null when this runs. Each song map's "songTitle" value
		// fills the one text view of a plain list row.
		setListAdapter(new SimpleAdapter(this, Divine.getPanel().getSongsList(),
				android.R.layout.simple_list_item_1, new String[] { "songTitle" },
				new int[] { android.R.id.text1 }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Divine.onActivityResult plays the song for result code 100.
		Intent result = new Intent();
		// Because the adapter is built directly on songsList, a row's position is the same as the
		// song's index in that list.
		result.putExtra("songIndex", position);
		setResult(100, result);
		finish();
	}
}
