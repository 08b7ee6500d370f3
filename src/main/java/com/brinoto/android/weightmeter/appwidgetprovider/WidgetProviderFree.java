/*
 * Serves a home-screen widget that shows weight data for one user per widget instance and hands
 * all drawing to WidgetProviderServiceFree. The content provider keeps a widget-to-user setting
 * for each widget. A system update refreshes every instance of this provider through the service.
 * A custom page broadcast moves one widget on to the next user, stores that choice, and restarts
 * the service only when the user actually changes. Deleting widgets removes their stored settings.
 */
package com.brinoto.android.weightmeter.appwidgetprovider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.pojos.WidgetSetting;

public class WidgetProviderFree extends AppWidgetProvider {

	/**
	 * Passes the widget ids to the service in EXTRA_APPWIDGET_IDS so it knows which instances to
	 * redraw.
	 */
	private void startWidgetService(Context context, int[] appWidgetIds) {
		Intent intent = new Intent(context.getApplicationContext(), WidgetProviderServiceFree.class);
        // Update the widgets via the service
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.startService(intent);
	}
	
	@Override
    public void onDeleted(Context context, int[] appWidgetIds) {
		// Deletes settings only for ids that have a row, so widgets that were never paged are
		// skipped.
		if(appWidgetIds != null) {
			WeightMeterDataAccess dataAccess = WeightMeterDataAccess.getInstance();
			ContentResolver resolver = context.getContentResolver();
	    	for(int i = 0; i < appWidgetIds.length; i++) {
	    		if(dataAccess.hasWidgetSetting(resolver, appWidgetIds[i])) {
	    			dataAccess.deleteWidgetSetting(resolver, appWidgetIds[i]);
	    		}
	    	}
		}
    	super.onDeleted(context, appWidgetIds);
    }
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	// Only the page action is handled here. Every other broadcast falls through to
    	// super.onReceive below, which dispatches the standard update and delete callbacks.
    	if(intent.getAction().equals("com.brinoto.android.weightmeterfree.appwidgetprovider.appwidgetprovider.PAGE_ACTION")) {
    		WeightMeterDataAccess dataAccess = WeightMeterDataAccess.getInstance();
    		ContentResolver resolver = context.getContentResolver();
    		// With zero users there is nothing to page to, so no setting is written and nothing is
    		// redrawn.
    		if(dataAccess.countUsers(resolver) > 0) {
    	        // If the extra is missing, the id defaults to 0, and 0 is then looked up like any
    	        // other widget id.
    	        int appWidgetId = intent.getIntExtra("appWidgetId", 0);
    	        
    	        int[] appWidgetIds = {appWidgetId};
    			
    				if(dataAccess.hasWidgetSetting(resolver, appWidgetIds[0])) {
    					WidgetSetting widgetSetting = dataAccess.getWidgetSetting(resolver, appWidgetIds[0]);
    					// Asks for the user after the stored one. When the same id comes back, the
    					// setting and the display are both left as they are.
    					long newUserId = dataAccess.getNextUserId(resolver, widgetSetting.getUserId());
        				if(newUserId != widgetSetting.getUserId()) {	//start only service if change
        					dataAccess.updateWidgetSettingUser(resolver, widgetSetting.getWidgetId(), newUserId);
        					startWidgetService(context, appWidgetIds);
        				} else {
        					Log.d("WM_WidgetProvider", "no widget setting update, no widget display change");
        				}
        			} else {
        				// With no setting yet, paging starts from the user id held in global
        				// setting 1. If that value fails to parse, -1 is used instead.
        				long userId = -1;
        				try {
        					userId = Long.valueOf(dataAccess.getSettingValue(resolver, 1));
        				} catch (NumberFormatException numExc) {
        					Log.e("WM_WidgetProvider","Error parsing userId from global setting db:\n" + numExc.toString());
        				}
        				long newUserId = dataAccess.getNextUserId(resolver, userId);
        				// The setting is written even when the user is unchanged, so the next page
        				// action takes the branch above.
        				dataAccess.createWidgetSetting(resolver, appWidgetIds[0], newUserId);
        				if(newUserId != userId) {                           // start only service if change
        					startWidgetService(context, appWidgetIds);
        				} else {
        					Log.d("WM_WidgetProvider", "widget setting written, but no widget display change");
        				}
        			}
    		}
    	}
    	
    	super.onReceive(context, intent);
    }

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Update the widgets via the service
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProviderFree.class));
		// Ignores the ids the system passed in and refreshes every instance of this provider.
		startWidgetService(context, allWidgetIds);
    }
}
