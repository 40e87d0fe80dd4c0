package com.eltanix.bf_core.application;

/**
 * Names the game's own classes and resource ids for the engine. The game's application returns
 * one from createApplicationResources().
 */
public abstract class BFSApplicationResources
{
	public enum ClassType
	{
		ClassType_MainActivity,
		ClassType_MainApplication
	}
	
	public enum ResourceType
	{
		ResourceType_ApplicationName,
		ResourceType_SplashScreen,
		ResourceType_ApplicationIcon,
		ResourceType_NotificationIconSmall,
		ResourceType_NotificationIconLarge
	}
	
	public abstract Class getClass(ClassType type);
	
	public abstract int getResourceId(ResourceType type);
}
