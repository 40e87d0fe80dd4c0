package com.alvador.ninjump;

import android.content.Context;

import com.eltanix.android.debug.BFSDebug;
import com.alvador.ninjump.platform.SaveData;
import com.jalvedex.social.PPYSession;
import com.jalvedex.social.PPYSocial;
import com.lanbefen.quickcharge.QcEventDispatch;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Game Specific QuickCharger Event Dispatcher interface.
 */
public class NinJump extends QcEventDispatch
    {
    private NinJumpActivity m_activity = null;
    private boolean m_disabled = false;             // When true, we skip QcEventDispatch.onDrawFrame().

    static {
            // Runs once when the class is loaded, before any instance exists. A missing library
            // raises an Error, which nothing here catches.
            System.loadLibrary("ninjump");
        }
    public NinJump(Context context) 
        {
        super(context);

        // The context must be a NinJumpActivity, or this cast throws ClassCastException.
        m_activity = (NinJumpActivity) context;
        }

    /** 
     * Connects this dispatcher to a new activity if it differs from the current one.
     
     * @param context must be a valid NinJumpActivity
     */
    public void newActivity(Context context) 
        {
    	// Compares by reference, so passing the current activity again changes nothing.
    	if(m_activity != context)
    		{
    		BFSDebug.i("Ninjump.newActivity(): Detaching old activity");
    		m_activity = (NinJumpActivity) context;
    		}
    	}
    
    /** @param s the message to be processed
     * @return some message or an empty string */
    @Override
    public String handleMessage(String s) 
        { 
    	BFSDebug.i("NinJump.handleMessage(): " + s);
    	
        // Every failure below, including a null message, is logged and caught, and the method then
        // returns an empty string.
        try
            {
            if(s.equals("leaderboard")) 
                {
                NinjumpApplication.postEvent("OPENED_LEADERBOARD");
                PPYSocial.showSocial(getContext(),0);
                // Written only after showSocial returns, so the flag stays unset if opening the
                // leaderboard throws.
                SaveData.write(true,"HAS_SEEN_PAPAYA");
                } 
            else if(s.equals("exit")) 
                {
            	m_activity.finish();
                } 
            else if(s.equals("leaderboardlevel")) 
                {
                NinjumpApplication.postEvent("OPENED_LEADERBOARD_FROM_DEATH");
                PPYSocial.showSocial(getContext(),5);
                SaveData.write(true,"HAS_SEEN_PAPAYA");
                } 
            else if(s.equals("onGameReady")) 
                {
            	m_activity.onGameReady();
                } 
            else if(s.equals("hideads")) 
                {
            	m_activity.hideAds();
                }
            else if(s.equals("menu")) 
                {
                NinjumpApplication.postEvent("ENTERED_MENU");
                
                m_activity.showMenuAds();
            	}
            else if(s.equals("gameplay_interstitial")) 
                {
            	m_activity.showGameplayInterstitial();
            	}
            else if(s.equals("options"))
            	{
                 NinjumpApplication.postEvent("OPENED_OPTIONS");
            	}
            else if(s.equals("tutorial"))
                {
                 NinjumpApplication.postEvent("OPENED_TUTORIAL");
                }
            else if(s.equals("credits"))
                {
                 NinjumpApplication.postEvent("OPENED_CREDITS");
                }
            else if(s.equals("newgame"))
                {
                 NinjumpApplication.postEvent("STARTED_GAME");
                 m_activity.showGameplayAds();
                }
            else if(s.startsWith("score="))
            	{
                String scoreStr = s.substring("score=".length());
                // Parsed before the event is posted, so a non-numeric score posts nothing and sets
                // no score.
                int score = Integer.parseInt(scoreStr);
                
                HashMap <String, String> param = new HashMap<String, String>();
                param.put("value", scoreStr);

                NinjumpApplication.postEvent("SCORE",param);
                
            	PPYSocial.setScore(score,"ninjumpandroid");
            	}
            else if(s.equals("score"))
            	{
            	// Return an empty string if there are any errors.
            	
            	PPYSession session = PPYSession.getInstance();
            	// Only this branch can return a non-empty string.
            	if(session != null)
            		{           	
	            	String score = String.valueOf(session.getScore("ninjumpandroid"));
	            	
	            	BFSDebug.i("NinJump.handleMessage(): PPYSession score " + score);
	            	return score;
            		}
            	
            	BFSDebug.i("NinJump.handleMessage(): PPYSession null");
            	}
            else if(s.equals("quit"))
            	{
                m_activity.finish();
            	}
            else if(s.startsWith("facebook?"))
            	{
            	String score = getParameterValue(s,"score");
            	// getParameterValue returns "" when the parameter is absent, and parseInt("")
            	// throws, so nothing is posted. The same holds for the email and twitter branches.
            	int scoreInt = Integer.parseInt(score);
            	
            	m_activity.facebookPost(scoreInt);
            	}
            else if(s.startsWith("email?"))
            	{
            	String score = getParameterValue(s,"score");
            	int scoreInt = Integer.parseInt(score);
            	
            	m_activity.emailPost(scoreInt);
            	}
            else if(s.startsWith("twitter?"))
            	{
            	String score = getParameterValue(s,"score");
            	int scoreInt = Integer.parseInt(score);
            	
            	m_activity.twitterPost(scoreInt);
            	}
            else
                {
            	BFSDebug.w("Unhandled message: " + s);
                }
        	}
        catch(Exception e)
        	{
        	BFSDebug.e("NinJump.handleMessage()", e);
        	}
     
     	// Return an empty string by default.
     	return "";
        }
   
    /**
     * Extract the value of a request variable from a message string (typically a URL).
     * 
     * @param message       A string that contains the URL to be parsed.  e.g., score?score1=121&score2=718.
     *                      
     * @param paramName     The name of the variable to look for.  e.g., "score1" in the example message.
     * 
     * @return              The value of the variable passed in.  e.g., "121" for the example message and paramName.
     *                      Returns an empty string on error, or if the requested parameter could not be found.             
     */
    private String getParameterValue(String message, String paramName)
    	{
    	String retVal = "";
    	String[] params;
    	int pos;
    	
    	// With no '?', indexOf gives -1, so the whole message is parsed. For "facebook?score=42",
    	// this leaves "score=42" and returns "42".
    	message = message.substring(message.indexOf('?') + 1);
    	params = message.split("&");
    	
    	if(params != null)
    		{
    		for(int i = 0; i < params.length; i++)
    			{
    			// Only the first '=' splits name from value, so a value may itself contain '='.
    			// Pairs without '=' are skipped.
    			pos = params[i].indexOf('=');
    			
    			if(pos != -1)
    				{
    				String name;
    				String value;
    				
    				name = params[i].substring(0,pos);
    				value = params[i].substring(pos + 1);
    				
    				// The first matching pair wins, and later duplicates are ignored.
    				if(name.equals(paramName))
    					{
    					retVal = value;
    					break;
    					}
    				}
    			}
    		}
    	
    	return retVal;
    	}
    
    public void setDisabled(boolean val)
    	{
    	BFSDebug.i("NinJump.setDisabled(): " + val);
    	
    	m_disabled = val;
    	}
     
    @Override
    public void onDrawFrame(GL10 gl)
    	{
        try
    		{
    		// When disabled, the parent's draw is skipped, but m_view.onRenderComplete() is still
    		// called every frame.
    		if(m_disabled == false)
    			{
	            super.onDrawFrame(gl);
    			}
    		else
    			{
    			m_view.onRenderComplete();
    			}
        	}
    	catch(Exception e)
    		{
    		// Exceptions are logged here and do not leave the render callback.
    		BFSDebug.e("NinJump.onDrawFrame()", e);
    		}
	}    
}
