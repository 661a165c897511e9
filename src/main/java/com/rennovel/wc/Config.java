package com.rennovel.wc;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Configuration screen that Android opens when a widget is placed. The picked choice is stored
 * where Widget.onUpdate reads it, under "wcpro" and the key " " + id, and applied at once.
 */
public class Config extends ListActivity{
	public static String[] CHOICES = {Widget.F1, Widget.F2, Widget.F3, Widget.F4, Widget.F5, Widget.F6, Widget.F7, Widget.F8, Widget.F9, Widget.F10, Widget.RANDOM};
	public int appWidgetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, CHOICES));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String result = CHOICES[position];
		getSharedPreferences("wcpro", MODE_PRIVATE).edit().putString(" " + appWidgetId, result).commit();
		Widget.update(this, result, AppWidgetManager.getInstance(this), appWidgetId);
		setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
		finish();
	}
}
