/*
 * Interface a host implements to launch a plugin from an activity.
 */
package com.peldelin.plugin.MediaPlugin;

import android.app.Activity;

interface PluginLoader{
	public int LoadPluginFromActivity( Activity activity, String relativePath, String parameters, String ID, String title);
}
