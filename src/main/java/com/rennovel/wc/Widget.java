/*
 * Turns a home screen widget into a button that plays one of ten short raw sound clips. For each
 * widget id, onUpdate reads the stored choice from the "wcpro" preferences, and update points the
 * widget image at a broadcast to this class whose action names that choice. onReceive maps the
 * action back to a clip, or picks one at random for RANDOM, and plays it. A five second timer then
 * stops and releases the player. If no value is stored for an id, update leaves that widget
 * untouched.
 */
package com.rennovel.wc;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.widget.RemoteViews;

import java.util.Random;

public class Widget extends AppWidgetProvider{
	public TimesDB times;
	/**
	 * Holds the clip started by the latest sound action on this receiver object; the timer
	 * scheduled in onReceive stops and releases whatever player this field holds when the timer
	 * fires.
	 */
	public MediaPlayer mMediaPlayer = null;
	/**
	 * Each constant has two jobs: it is the broadcast action put on the tap intent, and it is the
	 * substring update searches for in the stored preference value.
	 */
	public static String F1 = "F1", F2 = "F2", F3 = "F3", F4 = "F4", F5 = "F5", F6 = "F6", F7 = "F7", F8 = "F8", F9 = "F9", F10 = "F10", RANDOM = "RANDOM";
	/**
	 * Holds the clip last picked by the RANDOM action and starts at the first clip; because it is
	 * static, the pick is kept across receiver objects in the same process.
	 */
	public static int CURRENT_SOUND = R.raw.f1;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Each id in the batch is looked up and redrawn on its own, so one widget's stored choice
		// never affects another.
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			// The key is a space followed by the id, so widget 42 reads the key " 42" from the
			// private "wcpro" file; a missing key yields null.
			SharedPreferences sp = context.getSharedPreferences("wcpro", Context.MODE_PRIVATE);
	        String result = sp.getString( " "  + appWidgetId, null);
	       	update(context, result, appWidgetManager, appWidgetId);
	    }
    }
    
    /**
     * Redraws one widget only when result is non-null. The branches differ only in the action put
     * on the tap intent, so every widget shows the same image and only its click behaviour depends
     * on the stored choice.
     */
    public static void update(Context context, String result, AppWidgetManager appWidgetManager, int appWidgetId){
    	if(result != null){
	    	// "F10" also contains "F1", so it must not be taken as F1
	    	if(result.contains(F1) && !result.contains(F10)){
	    		// Each branch builds a fresh RemoteViews from widlayout and pushes it with
	    		// updateAppWidget, replacing whatever the widget showed before.
	    		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widlayout);
				Intent active = new Intent(context, Widget.class);
				active.setAction(F1); 
				// Every branch uses request code 0, but intents with different actions are not
				// equal under Intent.filterEquals, so each choice gets its own PendingIntent.
				// Widgets that store the same choice share one PendingIntent, and
				// FLAG_UPDATE_CURRENT only refreshes it.
				PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.widimg, actionPendingIntent);
				remoteViews.setImageViewResource(R.id.widimg, R.drawable.widget);
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	    	}else if(result.contains(F2)){
	    		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widlayout);
				Intent active = new Intent(context, Widget.class);
				active.setAction(F2); 
				PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.widimg, actionPendingIntent);
				remoteViews.setImageViewResource(R.id.widimg, R.drawable.widget);
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	    	}else if(result.contains(F3)){
	    		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widlayout);
				Intent active = new Intent(context, Widget.class);
				active.setAction(F3); 
				PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.widimg, actionPendingIntent);
				remoteViews.setImageViewResource(R.id.widimg, R.drawable.widget);
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	    	}else if(result.contains(F4)){
	    		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widlayout);
				Intent active = new Intent(context, Widget.class);
				active.setAction(F4); 
				PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.widimg, actionPendingIntent);
				remoteViews.setImageViewResource(R.id.widimg, R.drawable.widget);
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	    	}else if(result.contains(F5)){
	    		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widlayout);
				Intent active = new Intent(context, Widget.class);
				active.setAction(F5); 
				PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.widimg, actionPendingIntent);
				remoteViews.setImageViewResource(R.id.widimg, R.drawable.widget);
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	    	}else if(result.contains(F6)){
	    		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widlayout);
				Intent active = new Intent(context, Widget.class);
				active.setAction(F6); 
				PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.widimg, actionPendingIntent);
				remoteViews.setImageViewResource(R.id.widimg, R.drawable.widget);
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	    	}else if(result.contains(F7)){
	    		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widlayout);
				Intent active = new Intent(context, Widget.class);
				active.setAction(F7); 
				PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.widimg, actionPendingIntent);
				remoteViews.setImageViewResource(R.id.widimg, R.drawable.widget);
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	    	}else if(result.contains(F8)){
	    		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widlayout);
				Intent active = new Intent(context, Widget.class);
				active.setAction(F8); 
				PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.widimg, actionPendingIntent);
				remoteViews.setImageViewResource(R.id.widimg, R.drawable.widget);
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	    	}else if(result.contains(F9)){
	    		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widlayout);
				Intent active = new Intent(context, Widget.class);
				active.setAction(F9); 
				PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.widimg, actionPendingIntent);
				remoteViews.setImageViewResource(R.id.widimg, R.drawable.widget);
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	    	}else if(result.contains(F9)){
	    		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widlayout);
				Intent active = new Intent(context, Widget.class);
				active.setAction(F9); 
				PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.widimg, actionPendingIntent);
				remoteViews.setImageViewResource(R.id.widimg, R.drawable.widget);
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	    	}else if(result.contains(F10)){
	    		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widlayout);
				Intent active = new Intent(context, Widget.class);
				active.setAction(F10); 
				PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.widimg, actionPendingIntent);
				remoteViews.setImageViewResource(R.id.widimg, R.drawable.widget);
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	    	}else if(result.contains(RANDOM)){
	    		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widlayout);
				Intent active = new Intent(context, Widget.class);
				active.setAction(RANDOM); 
				PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.widimg, actionPendingIntent);
				remoteViews.setImageViewResource(R.id.widimg, R.drawable.widget);
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	    	}else{
	    		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widlayout);
				Intent active = new Intent(context, Widget.class);
				active.setAction(F1); 
				PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.widimg, actionPendingIntent);
				remoteViews.setImageViewResource(R.id.widimg, R.drawable.widget);
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	    	}

    	}
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
      // Every broadcast for this provider arrives here, both the widget's own tap actions and the
      // system's widget broadcasts.
      final String action = intent.getAction();
      if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
         // A deletion carries the removed id as an extra. The INVALID default covers a missing
         // extra, so onDeleted is called only with a real id.
         final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
         if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // This path returns without starting the release timer below.
            onDeleted(context, new int[] { appWidgetId });
         }
      } else {
    	  // Tap actions are matched by exact equality, unlike the substring tests in update, so
    	  // "F1" and "F10" are told apart here with no extra check.
    	  if (intent.getAction().equals(F1)){
    		  mMediaPlayer = MediaPlayer.create(context, R.raw.f1);
    		  mMediaPlayer.start();
          } else if (intent.getAction().equals(F2)){
        	  mMediaPlayer = MediaPlayer.create(context, R.raw.f2);
     		  mMediaPlayer.start();
          } else if (intent.getAction().equals(F3)){
        	  mMediaPlayer = MediaPlayer.create(context, R.raw.f3);
     		  mMediaPlayer.start();
          } else if (intent.getAction().equals(F4)){
        	  mMediaPlayer = MediaPlayer.create(context, R.raw.f4);
     		  mMediaPlayer.start();
          } else if (intent.getAction().equals(F5)){
        	  mMediaPlayer = MediaPlayer.create(context, R.raw.f5);
     		  mMediaPlayer.start();
          } else if (intent.getAction().equals(F6)){
        	  mMediaPlayer = MediaPlayer.create(context, R.raw.f6);
     		  mMediaPlayer.start();
          } else if (intent.getAction().equals(F7)){
        	  mMediaPlayer = MediaPlayer.create(context, R.raw.f7);
     		  mMediaPlayer.start();
          } else if (intent.getAction().equals(F8)){
        	  mMediaPlayer = MediaPlayer.create(context, R.raw.f8);
     		  mMediaPlayer.start();
          } else if (intent.getAction().equals(F9)){
        	  mMediaPlayer = MediaPlayer.create(context, R.raw.f9);
     		  mMediaPlayer.start();
          } else if (intent.getAction().equals(F10)){
        	  mMediaPlayer = MediaPlayer.create(context, R.raw.f10);
     		  mMediaPlayer.start();
          } else if (intent.getAction().equals(RANDOM)){
        	  // nextInt(10) returns a value from 0 to 9 inclusive, one per clip; for example, v =
        	  // 3 selects f4.
        	  Random r = new Random();
        	  int v = r.nextInt(10);
        	  if (v == 0){
        		  CURRENT_SOUND = R.raw.f1;
        	  } else if (v == 1){
        		  CURRENT_SOUND = R.raw.f2;
        	  } else if (v == 2){
        		  CURRENT_SOUND = R.raw.f3;
        	  } else if (v == 3){
        		  CURRENT_SOUND = R.raw.f4;
        	  } else if (v == 4){
        		  CURRENT_SOUND = R.raw.f5;
        	  } else if (v == 5){
        		  CURRENT_SOUND = R.raw.f6;
        	  } else if (v == 6){
        		  CURRENT_SOUND = R.raw.f7;
        	  } else if (v == 7){
        		  CURRENT_SOUND = R.raw.f8;
        	  } else if (v == 8){
        		  CURRENT_SOUND = R.raw.f9;
        	  } else if (v == 9){
        		  CURRENT_SOUND = R.raw.f10;
        	  } else {
        		  CURRENT_SOUND = R.raw.f10;
        	  }
        	  // The random pick goes through CURRENT_SOUND before playback, so it stays readable
        	  // after this broadcast ends.
        	  mMediaPlayer = MediaPlayer.create(context, CURRENT_SOUND);
    		  mMediaPlayer.start();
          } else{
        	  // Any other action goes to the base class, including the system update broadcast
        	  // that leads to onUpdate; the release timer below is still started for it.
        	  super.onReceive(context, intent);  
          }
    	  // stop and release the player after five seconds
    	  CountDownTimer cdt = new CountDownTimer(5000, 5000) {
    	     // onTick is left empty because the interval equals the whole duration; only the end
    	     // of the five seconds matters.
    	     public void onTick(long millisUntilFinished) {
    	     }
    	     public void onFinish() {
    	    	  // On broadcasts where no clip was started and the field was never assigned, this
    	    	  // check turns onFinish into a no-op.
    	    	  if (mMediaPlayer != null){
    	    		  mMediaPlayer.stop();
    	    		  // A released player cannot be restarted; the next tap creates a new one
    	    		  // through MediaPlayer.create.
    	    		  mMediaPlayer.release();
    	    	  }
    	     }
    	  };
    	  // start() schedules the callbacks; without it onFinish never runs and the player keeps
    	  // its resources.
    	  cdt.start();
      }
   }
}
