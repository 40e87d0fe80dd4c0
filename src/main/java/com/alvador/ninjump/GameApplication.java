package com.alvador.ninjump;

import com.eltanix.bf_core.application.BFSApplicationResources;
import com.eltanix.bf_core.application.BFSEngineApplication;

/**
 * Tells the engine which activity and application classes and which resource ids this game uses.
 */
public class GameApplication extends BFSEngineApplication
{
	@Override
	protected BFSApplicationResources createApplicationResources()
	{
		return new BFSApplicationResources()
		{

			@Override
			public Class getClass(ClassType type)
			{
				// Class types other than the two listed return null.
				switch( type )
				{
				case ClassType_MainActivity:
					return GameActivity.class;
				case ClassType_MainApplication:
					return GameApplication.class;
					
				default:
					break;
				}
				
				return null;
			}

			@Override
			public int getResourceId(ResourceType type)
			{
				// Unlisted resource types return 0, which is never a valid resource id.
				switch( type )
				{
				case ResourceType_ApplicationName:
					return R.string.app_name;

				case ResourceType_SplashScreen:
					return R.drawable.bfs;
					
				case ResourceType_ApplicationIcon:
				case ResourceType_NotificationIconSmall:
				case ResourceType_NotificationIconLarge:
					return R.drawable.icon;

				default:
					return 0;
				}
			}
			
		};
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	/**
	 * Native libraries load in this order once, when the class is first used.
	 */
	static
	{
		System.loadLibrary("fmodex");	// You must have this entry and add and entry per library your game uses.
		System.loadLibrary("game"); 	// You must have this entry and change the name to your game name to load the library.
	}
}
