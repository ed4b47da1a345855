/*
 * Home-screen widget whose onUpdate binds four image views in the widget layout to launch
 * RecordActivity, TalkRecordActivity, RefuserActivity and the Voice360 activity. The other
 * callbacks only log and pass the call on to AppWidgetProvider.
 */
package com.sollevex.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.sollevex.activitys.RecordActivity;
import com.sollevex.activitys.TalkRecordActivity;
import com.sollevex.activitys.refuser.RefuserActivity;
import com.sollevex.common.util.LogManager;
import com.sollevex.R;
import com.sollevex.main.Voice360;

public class Widget extends AppWidgetProvider {

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		LogManager.i("AppWidgetProvider", "onDeleted");
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		LogManager.i("AppWidgetProvider", "onDisabled");
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		LogManager.i("AppWidgetProvider", "onEnabled");
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive dispatches the update, enable, disable and delete broadcasts to the
		// callbacks in this class.
		super.onReceive(context, intent);
		LogManager.i("AppWidgetProvider", "onReceive");

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		LogManager.i("AppWidgetProvider", "onUpdate");
		LogManager.i("AppWidgetProvider", "onUpdate" + "id count:"
				+ appWidgetIds.length);
		
		// Every id gets the same RemoteViews setup; an empty id array does nothing beyond logging.
		for (int i = 0; i < appWidgetIds.length; i++) {

			LogManager.d("AppWidgetProvider",
					"onUpdate" + "cur id:" + appWidgetIds[i]);
			RemoteViews widgetView = new RemoteViews(context.getPackageName(),
					R.layout.widget);

			Intent intent = new Intent(context, RecordActivity.class);
			// All four PendingIntents use request code 0 but target different activities, so the
			// system keeps them apart; FLAG_UPDATE_CURRENT reuses the existing PendingIntent for
			// the same activity.
			widgetView.setOnClickPendingIntent(R.id.Widget_img0,
					PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));
			// Each update pushes the views built so far, so only the last push, after all four
			// bindings, carries every click target.
			appWidgetManager.updateAppWidget(appWidgetIds[i], widgetView);

			intent = new Intent(context, TalkRecordActivity.class);
			widgetView.setOnClickPendingIntent(R.id.Widget_img1,
					PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));
			appWidgetManager.updateAppWidget(appWidgetIds[i], widgetView);
			intent = new Intent(context, RefuserActivity.class);
			widgetView.setOnClickPendingIntent(R.id.Widget_img2,
					PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));
			appWidgetManager.updateAppWidget(appWidgetIds[i], widgetView);

			intent = new Intent(context, Voice360.class);
			widgetView.setOnClickPendingIntent(R.id.Widget_img3,
					PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));
			appWidgetManager.updateAppWidget(appWidgetIds[i], widgetView);
		}
	}
}
