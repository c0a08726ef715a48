/*
 * Receives Firebase data messages and turns them into notifications, background refreshes or
 * schedule registrations. onMessageReceived converts the data payload to a NotificationData, then
 * by notification type either wakes the screen and shows a market or betslip notification, or
 * silently asks the Manager to refresh and updates the local database. Each visible notification
 * is assembled by NotificationBuilder, which applies the user's sound and vibration preferences
 * and posts on one shared channel. The database field is assigned at the start of every message,
 * so the show methods depend on being called from onMessageReceived.
 */
package com.bellevik.mbc.FCM;

import africabet.zimbabwe.mbc.R;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.bellevik.mbc.AppWidget.MyMatchesAppWidgetProvider;
import com.bellevik.mbc.BetslipDetails.BetslipDetailsActivity;
import com.bellevik.mbc.FormatUtils;
import com.bellevik.mbc.MainActivity;
import com.bellevik.mbc.Manager;
import com.bellevik.mbc.MarketDetails.MarketDetailsActivity;
import com.bellevik.mbc.ObjectModels.Betslip.Betslip;
import com.bellevik.mbc.ObjectModels.Market.Market;
import com.bellevik.mbc.ObjectModels.Notification.NotificationData;
import com.bellevik.mbc.ObjectModels.Requests.GetLeagueOrTeamRequest;
import com.bellevik.mbc.database.AppDatabaseHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * FCM messaging service.
 */

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	/**
	 * Translation ids of goals seen in silent market messages, shared across the process through a
	 * static list.
	 */
	public static ArrayList<Long> goalIds = new ArrayList<>();
	private final Manager manager = Manager.getInstance();
	private AppDatabaseHelper database;
	
	private CharSequence buildScoreText(String competitor1Name, String competitor2Name, String score) {
		CharSequence text;
		// Yields for example Home <strong>2-1</strong> Away, which FormatUtils.fromHtml renders
		// with the score in bold.
		text = competitor1Name + " " + "<strong>" + score + "</strong>" + " " + competitor2Name;
		return FormatUtils.fromHtml(text.toString());
	}
	
	private void showMarketNotification(NotificationData notificationData) {
		String translationId = String.valueOf(notificationData.getTranslationId());
		Market market = this.database.getMarketById(translationId);
		Intent marketIntent = new Intent(this, MarketDetailsActivity.class);
		// The market may be null here; this intent is only used when the market was found.
		marketIntent.putExtra("MARKET_KEY", market);
		
		// Open the market when it is known, otherwise the main activity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		if (market != null) {
			// Using the translation id as request code gives each market its own PendingIntent,
			// since FLAG_UPDATE_CURRENT would otherwise replace the extras of an earlier
			// notification sharing the same request code.
			contentIntent = PendingIntent.getActivity(this, Integer.parseInt(translationId), marketIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		// Event types not handled below leave icon 0 and an empty title and text.
		int icon = 0;
		Bitmap largeIcon = null;
		CharSequence title = "";
		CharSequence text = "";
		int color = 0;
		String eventTypeString = notificationData.getEventType().getValue();
		String competitor1Name = notificationData.getCompetitor1();
		String competitor2Name = notificationData.getCompetitor2();
		String score = notificationData.getScore();
		int minute = notificationData.getMinute();
		String playerName = notificationData.getPlayerName();
		switch (notificationData.getEventType()) {
			case GOAL:
				icon = R.drawable.notification_soccerball;
				largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.notification_soccerball_green);
				color = ContextCompat.getColor(this, R.color.betslip_won);
				// For minute 23 this gives a title of 23' followed by the event type's value and
				// the player name.
				title = minute + "' " + eventTypeString + " " + playerName;
				text = buildScoreText(competitor1Name, competitor2Name, score);
				break;
			case RED:
			case YELLOW_RED:
				icon = R.drawable.notification_card;
				largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.notification_card_red);
				color = ContextCompat.getColor(this, R.color.betslip_lost);
				title = minute + "' " + eventTypeString + " " + playerName;
				text = buildScoreText(competitor1Name, competitor2Name, score);
				break;
			case STARTED:
				icon = R.drawable.notification_whistle;
				largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.notification_whistle_orange);
				color = ContextCompat.getColor(this, R.color.betslip_placed);
				title = eventTypeString;
				text = competitor1Name + " - " + competitor2Name;
				break;
			case AET:
			case HT:
			case FT:
			case AP:
			case FIRST_EXTRA:
			case PENALTIES:
			case SECOND_EXTRA:
			case SECOND_HALF:
				icon = R.drawable.notification_whistle;
				largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.notification_whistle_orange);
				color = ContextCompat.getColor(this, R.color.betslip_placed);
				title = eventTypeString;
				text = buildScoreText(competitor1Name, competitor2Name, score);
				break;
		}
		
		boolean autoCancel = true;
		String group = null;
		// The notification id comes from the data object's hashCode, and the null group leaves the
		// notification ungrouped.
		MyFirebaseMessagingService.NotificationBuilder builder = new MyFirebaseMessagingService.NotificationBuilder(
				this, notificationData.hashCode(), icon, largeIcon, color, title, text, contentIntent, autoCancel, group);
		
		builder.show();
	}
	
	@SuppressWarnings("deprecation")
	private void wakeScreen() {
		// Turn screen on if required
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			// isInteractive needs API 20 (KITKAT_WATCH), so older devices skip waking entirely.
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			Log.d("MyFirebaseMsgService", "pm.isInteractive(): " + pm.isInteractive());
			if (!pm.isInteractive()) {
				// Only when the screen is off: a bright screen lock that turns the screen on and a
				// partial CPU lock are each held for at most 10000 ms and then released by their
				// timeouts, with ON_AFTER_RELEASE keeping the screen lit briefly afterwards.
				PowerManager.WakeLock wl = pm.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
								PowerManager.ACQUIRE_CAUSES_WAKEUP |
								PowerManager.ON_AFTER_RELEASE, "MyFirebaseMsgService");
				wl.acquire(10000);
				PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyFirebaseMsgService");
				wl_cpu.acquire(10000);
			}
		}
	}
	
	private void showBetslipNotification(NotificationData notificationData) {
		int icon = 0;
		CharSequence title = "";
		CharSequence text = "";
		Bitmap largeIcon = null;
		int color = 0;
		boolean autoCancel = true;
		// group starts empty and receives the localized name of the outcome, so notifications of
		// the same outcome are grouped together.
		String group = "";
		
		switch (notificationData.getEventType()) {
			case CANCELLED:
				icon = R.drawable.notification_cancel;
				// color holds a resource id here and is resolved with ContextCompat.getColor when
				// the builder is created.
				color = R.color.betslip_cancelled;
				group = this.getString(R.string.st_sn_cancelled);
				largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_betslip_voided);
				break;
			case LOST:
				icon = R.drawable.notification_lost;
				color = R.color.betslip_lost;
				group = this.getString(R.string.st_sn_lost);
				largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_betslip_lost);
				break;
			case PLACED:
				icon = R.drawable.notification_placed;
				color = R.color.betslip_placed;
				group = this.getString(R.string.st_sn_placed);
				largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_betslip_pending);
				break;
			case WON:
				icon = R.drawable.notification_won;
				color = R.color.betslip_won;
				group = this.getString(R.string.st_sn_won);
				largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_betslip_won);
				break;
		}
		
		// Get game betslip by maltaId (the last 10 digits of the translation id)
		String maltaId = String.valueOf(notificationData.getTranslationId());
		// Keeps the last 10 characters, so translation id 12345678901234 gives maltaId 5678901234.
		maltaId = maltaId.substring(maltaId.length() - 10);
		Betslip betslip = this.database.getBetslipByMaltaId(maltaId);

		// If betslip is not in local storage, query it to the server
		int count = 0;
		// Up to 3 server refreshes, each followed by a fresh database lookup and a 10 ms pause;
		// the loop ends early once the betslip appears.
		while ((betslip == null) && (count < 3)) {
			count++;
			this.manager.getBettingHistory(true, true);
			betslip = this.database.getBetslipByMaltaId(maltaId);
			try {
				Thread.sleep(10); // Wait for 10ms
			} catch (InterruptedException e) {
				// An interrupt is only printed, and the loop goes on to the next attempt.
				e.printStackTrace();
			}
		}
		// Create an intent with gameObject
		Intent gameInfo = new Intent(this, BetslipDetailsActivity.class);
		gameInfo.putExtra("BETSLIP_KEY", betslip);
		// Open the betslip when it is known, otherwise the main activity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		if (betslip != null) {
			// The cast keeps the low 32 bits, so maltaId 5678901234 gives request code 1383933938;
			// the same value is the notification id, so a later message for the same betslip
			// replaces the earlier notification.
			contentIntent = PendingIntent.getActivity(this, (int) Long.parseLong(maltaId), gameInfo, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		title = notificationData.getEventType().getValue();
		// The text joins the event type's value with the full translation id, not the shortened
		// maltaId.
		text = notificationData.getEventType().getValue() + ": " + notificationData.getTranslationId();
		
		MyFirebaseMessagingService.NotificationBuilder builder = new MyFirebaseMessagingService.NotificationBuilder(
				this, (int) Long.parseLong(maltaId), icon, largeIcon, ContextCompat.getColor(this, color), title,
				text,
				contentIntent, autoCancel, group);
		
		builder.show();
	}
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Check if message contains a data payload.
		this.database = AppDatabaseHelper.getInstance(this.getApplicationContext());
		// The database was fetched just above on every message because the show methods and silent
		// branches read that field; an empty data payload does nothing further.
		if (remoteMessage.getData().size() > 0) {
			Gson gson = new Gson();
			// The data map is serialized to JSON and parsed again so Gson can fill
			// NotificationData from its string key-value pairs.
			NotificationData notificationData = gson.fromJson(gson.toJson(remoteMessage.getData()), NotificationData.class);
			switch (notificationData.getNotificationType()) {
				case MARKET:
					if (!notificationData.isSilent()) {
						this.wakeScreen();
						this.showMarketNotification(notificationData);
					} else {
						AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
						int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(this, MyMatchesAppWidgetProvider.class));
						// Silent market updates are processed only when at least one
						// MyMatchesAppWidgetProvider widget is placed or MainActivity has a live
						// instance.
						if ((widgetIds.length > 0) || (MainActivity.getInstance() != null)) {
							// The contains check keeps repeated goal messages for the same
							// translation id from adding it twice.
							if ((notificationData.getEventType() == NotificationData.EventType.GOAL) && (!goalIds.contains(notificationData.getTranslationId()))) {
								goalIds.add(notificationData.getTranslationId());
							}
							this.manager.getMarketUpdates(true);
							// Only positive translation ids update the markets' last-check date in
							// the database.
							if (notificationData.getTranslationId() > 0) {
								this.database.updateLastCheckDateMarkets(notificationData.getDateReceived(), notificationData.getTranslationId());
							}
						}
					}
					break;
				case BETSLIP:
					if (!notificationData.isSilent()) {
						this.wakeScreen();
						this.showBetslipNotification(notificationData);
					} else {
						// Silent betslip messages refresh both betting history and market updates,
						// and no notification is shown.
						this.manager.getBettingHistory(true, true);
						this.manager.getMarketUpdates(true);
						break;
					}
					break;
				case GET_SCHEDULE:
					ArrayList<Long> leagueIds = this.database.getFollowedLeagueTranslationIds();
					if (!leagueIds.isEmpty()) {
						int count = 0;
						// registerSchedule is retried while it returns false; the call comes
						// before the count check, so a run of failures makes 4 calls in all.
						while (!this.manager.registerSchedule(leagueIds, GetLeagueOrTeamRequest.eApplicationObjectType.League) && count < 3) {
							count++;
						}
					}
					// Teams are registered separately from leagues, and an empty followed list
					// sends no request.
					ArrayList<Long> teamIds = this.database.getFollowedTeamTranslationIds();
					if (!teamIds.isEmpty()) {
						int count = 0;
						while (!this.manager.registerSchedule(teamIds, GetLeagueOrTeamRequest.eApplicationObjectType.Team) && count < 3) {
							count++;
						}
					}
					break;
			}
		}
	}

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("MyFirebaseMsgService", "onCreate");
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d("MyFirebaseMsgService", "onUnbind");
        Log.d("MyFirebaseMsgService", "intent: " + intent);

        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("MyFirebaseMsgService", "onUnbind");
        Log.d("MyFirebaseMsgService", "intent: " + intent);

        return super.onUnbind(intent);
    }

    /*
     * Create and show a simple notification containing the received FCM message.
     */
    private class NotificationBuilder {
        private int id;
        private int smallIcon;
        private CharSequence title;
        private CharSequence text;
        private PendingIntent contentIntent;
        private Bitmap largeIcon;
        private int color;
        private boolean autoCancel;
        private Context context;
        private boolean vibrate;
        private Uri ringtone;
        private String group;

        /**
         * Reads the ringtone and vibrate preferences when built, defaulting to the system
         * notification sound and to vibration on.
         */
        NotificationBuilder(Context context, int ID, int smallIcon, Bitmap largeIcon, int color,
                            CharSequence title, CharSequence text, PendingIntent pendingIntent,
                            boolean autoCancel, String group) {
            // Get notification settings
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            String notificationSound = sharedPref.getString("notifications_new_message_ringtone", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
            this.vibrate = sharedPref.getBoolean("notifications_new_message_vibrate", true);
            this.ringtone = Uri.parse(notificationSound);

            this.context = context;
            this.id = ID;
            this.smallIcon = smallIcon;
            this.largeIcon = largeIcon;
            this.color = color;
            this.title = title;
            this.text = text;
            this.contentIntent = pendingIntent;
            this.autoCancel = autoCancel;
            this.group = group;
        }

        void show() {
            // Get NotificationManager reference
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Instantiate Notification Channel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not reset the user's settings
                // for it, so registering before every show keeps the channel present without
                // overriding user changes.
                String CHANNEL_ID = "notification_channel_id";
                CharSequence name = "My Notifications";

                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                // Register NotificationChannel
                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(channel);
                }
            }

            // The id must match the channel registered above, since on API 26 and later a
            // notification naming an unregistered channel is not shown.
            String CHANNEL_ID = "notification_channel_id";
            // Instantiate builder and set notification elements
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setVibrate(vibrate ? new long[]{0, 1000} : null)
                    .setSound(this.ringtone)
                    .setSmallIcon(this.smallIcon)
                    .setLargeIcon(this.largeIcon)
                    .setColor(this.color)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(contentIntent)
                    .setGroup(group)
                    .setAutoCancel(autoCancel);

            // Issue the notification
            if (mNotificationManager != null) {
                // Posting with an id already in use updates that notification instead of adding a
                // new one.
                mNotificationManager.notify(id, mBuilder.build());
            }
        }
    }

}
