/*
 * Stores the application package and loader object that the host passes in, and reports the class
 * name of the plugin's main activity.
 */
package com.peldelin.plugin.MediaPlugin;

public class PluginCore {

	private PluginLoader	_pluginLoader;
	private String _appPackage;
	
	
	public String getPluginMainActivityName(){
		
		return "com.peldelin.plugin.MediaPlugin.MediaPlugin";		
		
		
	}
	
	public void SetApplicationPackage(String appPackage){
		
		_appPackage = new String(appPackage);
	}
	public void SetPluginLoader(Object pluginLoader){

		// Throws ClassCastException if the object does not implement PluginLoader.
		_pluginLoader = (PluginLoader)pluginLoader;		
	}	
	
}
