package vn.calridor.util.highscore;

import android.content.Context;

import java.util.ArrayList;

import vn.calridor.util.security.InvalidChecksumException;
import vn.calridor.util.security.CalridorPreferenceManager;

public class HighScoreUserInfo {

	private String mstrUserName = null;
	private String mstrUserCode = null;
	private String mstrScore = null;
	private String mstrProductID = null;
	private ArrayList<HighScoreNode> marrTopTen = null;
	private HighScoreNode[] marrPosition = null;
	private CalridorPreferenceManager prepference = null;
	
	@SuppressWarnings("deprecation")
	public HighScoreUserInfo(Context ctx){
		// A checksum failure is treated as a missing value, so a bad stored client code is fetched
		// again on next use.
		prepference = new CalridorPreferenceManager(ctx, "vn.calridor.util.highscore", "HighScore",Context.MODE_PRIVATE);
		try {
			mstrUserCode = prepference.getStringValue("ClientCode", null);
		} catch (InvalidChecksumException e) {
			mstrUserCode = null;
		} 
		
		try {
			mstrUserName = prepference.getStringValue("ClientName", null);
		} catch (InvalidChecksumException e) {
			mstrUserName = null;
		} 
		
	}
	
	/**
	 * Set score
	 * @param score
	 */
	public void setScore(int score){
		// Scores of every type are kept as decimal strings for posting.
		mstrScore = ""+score;
	}	
	
	/**
	 * Set score
	 * @param score
	 */
	public void setScore(long score){
		mstrScore = ""+score;
	}
	
	/**
	 * Set score
	 * @param score
	 */
	public void setScore(String score){
		mstrScore = score;
	}
	
	/**
	 * Set product ID
	 * @param productID
	 */
	public void setProductID(String productID){
		mstrProductID = productID;
	}
	/**
	 * Set user name
	 * @param strUserName
	 */
	public void setUserName(String strUserName){
		mstrUserName = strUserName;
		// The name is saved as soon as it is set. The client code is saved only by
		// fetchClientCode.
		prepference.saveValue("ClientName", mstrUserName);
	}
	
	/**
	 * Get User code
	 * @return
	 */
	public String getClientCode(){
		return mstrUserCode;
	}
	
	/**
	 * Get user name
	 * @return user name, "" if username is NULL
	 */
	public String getUserName(){
		return (mstrUserName == null) ? "" : mstrUserName;
	}
	
	/**
	 * Get client code
	 * @throws Exception
	 */
	public void fetchClientCode() throws Exception{
		// The server is asked only when no code is cached, and the result is persisted for later
		// sessions.
		if(mstrUserCode == null){
			mstrUserCode = HighScoreClient.doGetClientCode();
			prepference.saveValue("ClientCode", mstrUserCode);
		}
	}
	
	/**
	 * Reset and fetch client code
	 * @throws Exception
	 */
	public void resetClientCode() throws Exception{
		mstrUserCode = null;
		fetchClientCode();
	}
	
	/**
	 * Post score
	 * @throws Exception
	 */
	public void postScore() throws Exception{
		// Without a score or product ID, nothing is posted and no error is raised.
		if(mstrScore == null)
			return;
		
		if (mstrProductID == null)
			return;
		
		if(mstrUserCode == null){
			fetchClientCode();
		}
		
		HighScoreClient.doPostScore(mstrUserCode, mstrScore, mstrProductID);	
	}
	/**
	 * Post name
	 * @throws Exception
	 */

	public void postName() throws Exception{
		if(mstrUserName == null)
			return;
		if(mstrUserCode == null) {
			fetchClientCode();
		}
		HighScoreClient.doPostUserName(mstrUserCode, mstrUserName);
	}

	/**
	 * Fetch top ten
	 * @return top ten list, null if no product assigned
	 * @throws Exception
	 */
	public ArrayList<HighScoreNode> fetchTopTen() throws Exception{
		if(mstrProductID == null)
			return null;
		marrTopTen = HighScoreClient.getTopTen(mstrProductID);
		return marrTopTen;
	}
	
	/**
	 * Fetch position
	 * @return array of HighScoreNode, or null if no product is assigned or no client code was known yet
	 * @throws Exception
	 */
	public HighScoreNode[] fetchPosition() throws Exception{
		if(mstrProductID == null){
			return null;
		}
		if(mstrUserCode == null){			
			// This call only obtains the client code. The position is fetched on the next call.
			fetchClientCode();
		} else {
			marrPosition = HighScoreClient.getPosition(mstrUserCode, mstrProductID);
			return marrPosition;
		}
		return null;
	}
	
	/**
	 * Get Top ten
	 * @return
	 */
	public ArrayList<HighScoreNode> getTopten () {
		// Holds the result of the last fetchTopTen. It is null before any fetch.
		return marrTopTen;
	}
	
	/**
	 * Get position
	 * @return
	 */
	public HighScoreNode[] getPosition () {
		return marrPosition;		
	}
}
