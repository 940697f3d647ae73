/*
 * Home-screen widget provider that, on each update, builds the widget layout with the launcher
 * icon as thumbnail and wires its play, next and previous buttons to broadcasts handled by
 * WidgetAction. Each button sends an intent whose action string selects the command in
 * WidgetAction.onReceive.
 */
package com.zendaren.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zendaren.R;

public class DivineWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.divine_widget);
		remoteViews
				.setImageViewResource(R.id.thumbnail, R.drawable.ic_launcher);

		Intent playIntent = new Intent(context, WidgetAction.class);
		playIntent.setAction("com.zendaren.PLAY");

		Intent nextIntent = new Intent(context, WidgetAction.class);
		nextIntent.setAction("com.zendaren.NEXT");

		Intent previousIntent = new Intent(context, WidgetAction.class);
		previousIntent.setAction("com.zendaren.PREVIOUS");

		// The three pending intents share request code 0 but stay distinct because their actions
		// differ, so each button triggers its own command.
		remoteViews.setOnClickPendingIntent(R.id.btnPlay,
				PendingIntent.getBroadcast(context, 0, playIntent, 0));
		remoteViews.setOnClickPendingIntent(R.id.btnNext,
				PendingIntent.getBroadcast(context, 0, nextIntent, 0));
		remoteViews.setOnClickPendingIntent(R.id.btnPrevious,
				PendingIntent.getBroadcast(context, 0, previousIntent, 0));

		appWidgetManager.updateAppWidget(
				new ComponentName(context, DivineWidget.class), remoteViews);

	}
}
