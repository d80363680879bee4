/*
 * Keys under which App.getTracker caches one analytics tracker each; all three get the same
 * tracker configuration there.
 */
package com.welvabex.brainchampion;

public enum GATrackerName
{
	APP_TRACKER, // Tracker used only in this app.
	GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
	ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
}
