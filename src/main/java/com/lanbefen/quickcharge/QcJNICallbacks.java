/*
 * Acts as the Java side of a native engine's callbacks. It answers queries about the renderer, the
 * Android version and the network, reads and lists packaged assets, resolves private writable
 * folders, and drives audio. Music uses two QcMusicStream objects: refMusic opens an asset as a
 * native data source on the current stream, first swapping it with the old one and fading that one
 * out if it is still playing, and playSong starts it. Short sounds use one static SoundPool shared
 * by every instance, which getPool must create before refSound, unrefSound or playSound touch it.
 */
package com.lanbefen.quickcharge;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class QcJNICallbacks {

   /**
    * Stream that refMusic loads and playSong starts; it trades places with m_oldStream when a new
    * song arrives while this one still plays.
    */
   private QcMusicStream             m_musicStream;
   /**
    * Holds the previous song while it fades out, so two songs overlap briefly.
    */
   private QcMusicStream             m_oldStream;
   private QcEventDispatch           m_eventDispatch;
   /**
    * Static, so all instances share one pool; it stays null until getPool runs.
    */
   private static SoundPool          m_soundPool = null;
   private static FdAsyncPlayer      m_player = null;
   private Context                   m_context;

   /**
    * Name and open stream of the asset readAsset is partway through, kept between calls so one
    * asset can be read in successive chunks.
    */
   private String                    m_lastFile = "";
   private InputStream               m_lastInputStream = null;
   
   public QcJNICallbacks(Context context, QcEventDispatch eventDispatch)
   {
      m_context = context;
      m_musicStream = new QcMusicStream(eventDispatch);
      m_oldStream   = new QcMusicStream(eventDispatch);
      m_eventDispatch = eventDispatch;
   }
   
   public String getRendererInfo()
   {
      return m_eventDispatch.getRendererInfo();
   }
   
   public String getRendererExtensions()
   {
      return m_eventDispatch.getRendererExtensions();
   }
   
   public String getRendererVersion()
   {
      return m_eventDispatch.getRendererVersion();
   }
   
   public void initDone()
   {
      Log.w("QcJNICallbacks", "JNI init done.");
   }
   
   public int getAndroidVersion() { return Build.VERSION.SDK_INT; }
   
   /**
    * Returns 0 when there is no usable connection or the query throws, 2 for Wi-Fi, and 1 for
    * mobile data or any other connection type.
    */
   public int getNetworkStatus() {
      int ret = 0;
      try
      {
         final ConnectivityManager connMgr = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
         final NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
         if (activeInfo != null && activeInfo.isAvailable() && activeInfo.isConnected()) {            
            if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
               ret = 1;
            }
            else if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
               ret = 2;
            }
            else {
               Log.w("QcJNICallbacks", "Unknown connection type: " + activeInfo.getType());
               ret = 1;
            }
         }
      }
      catch (Exception e) {
         Log.v("QcJNICallbacks", "Network query resulted in an exception" );         
      }
      return ret;
   }
   
   public int readAsset(String filename, byte[] buffer)
   {      
      // A new stream is opened, and the earlier one closed, only when filename is not the same
      // reference as the last one; otherwise reading resumes where the previous call stopped. The
      // caller reads a whole asset by calling again until the result is 0 or the -1 that
      // InputStream.read gives at the end. If opening fails, 0 is returned and the earlier stream
      // is kept.
      if (filename != m_lastFile) {
         try
         {
            InputStream in = m_context.getAssets().open(filename);
            if (m_lastInputStream != null)
               m_lastInputStream.close();
            m_lastInputStream = in;
            m_lastFile = filename;
         }
         catch (Exception e)
         {
            Log.e("QcJNICallbacks", "openAsset: Failed to open file for reading: " + filename + ". Error: " + e.getClass() + "::" + e.getMessage());
            e.printStackTrace();
            return 0;
         }
      }
      // A read failure is logged and 0 is returned.
      int read = 0;
      try {
         read = m_lastInputStream.read(buffer);
      }
      catch (Exception e) {
         Log.e("QcJNICallbacks", "openAsset: Failed to read: " + filename + ". Error: " + e.getClass() + "::" + e.getMessage());
         e.printStackTrace();
      }
      return read;
   }

   public String[] getAssetsInFolder(String folderName)
   {
      // folderName must be non-empty, since its last character is read; one trailing slash is
      // dropped, so "sounds/" and "sounds" list the same folder.
      if (folderName.charAt(folderName.length() - 1) == '/') {
         folderName = folderName.substring(0, folderName.length()-1);
      }
      
      String[] files = new String[0];

      try {
         files = m_context.getAssets().list(folderName + "/");
         Log.i("QcJNICallbacks", "getAssets Found " + files.length + " files");
      } catch (IOException e) {
         Log.e("QcJNICallbacks", "Failed to read folder " + folderName);
      }
      try {
         files = m_context.getAssets().list(folderName + "/*");
         Log.i("QcJNICallbacks", "getAssets Found " + files.length + " files");
      } catch (IOException e) {
         Log.e("QcJNICallbacks", "Failed to read folder " + folderName);
      }

      // Only this third listing decides the result; the two before it just log their counts. If it
      // throws, an empty array is returned.
      try {
         files = m_context.getAssets().list(folderName);
         Log.i("QcJNICallbacks", "getAssets Found " + files.length + " files");
      } catch (IOException e) {
         Log.e("QcJNICallbacks", "Failed to read folder " + folderName);
         files = new String[0];
      }
         
      return files;
   }
   
   public String getWritableFolder(String folderName)
   {
      // Leading slashes are stripped one at a time. The first remaining segment names a private
      // directory from getDir, and the rest is appended and created with mkdirs. For
      // "/saves/slot1" the loop leaves "saves/slot1", pos is 5, extraFolders becomes "/slot1" and
      // folderName "saves", so the result is the getDir path for "saves" plus "/slot1". With no
      // further slash, only the getDir path is returned, and if getDir gives null the result is
      // "".
      int pos = folderName.indexOf('/');
      while (pos == 0) {
         folderName = folderName.substring(1);
         pos = folderName.indexOf('/');
      }
      
      String extraFolders = "";
      if (pos > 0) {
         extraFolders = folderName.substring(pos);
         folderName = folderName.substring(0,pos);
      }
      
      File userDataDir = m_context.getDir(folderName, Context.MODE_PRIVATE);
      String path = "";
      if (userDataDir != null) {
         path = userDataDir.getAbsolutePath() + extraFolders;
         if (userDataDir != null && extraFolders.length() != 0) {
            File theDirs = new File(userDataDir.getAbsolutePath() + extraFolders);
            theDirs.mkdirs();
         }
      }
      return path;
   }
   
   public AssetFileDescriptor openAsset(String filename)
   {
      // Stays null when the asset cannot be opened as a descriptor; callers must check for that.
      AssetFileDescriptor afd = null;
      try
      {
         afd = m_context.getAssets().openFd(filename);
      }
      catch (Exception e)
      {
         Log.e("QcJNICallbacks", "openAsset: Failed to open file for reading: " + filename + ". Error: " + e.getClass() + "::" + e.getMessage());
      }
      return afd;
   }

   public int refMusic(String filename)
   {
      // Returns the native stream handle from openDataSource, or 0 when opening or setup throws.
      int stream = 0;
      AssetFileDescriptor afd = null;
      try
      {
         afd = m_context.getAssets().openFd(filename);
         
         // keep the currently playing song fading out on the other stream
         if (!m_musicStream.isDone()) {
            // The swap happens before openDataSource, so the new source is bound to the idle
            // stream object, whose init then releases any native stream it still held.
            QcMusicStream temp = m_oldStream;
            m_oldStream = m_musicStream;
            m_musicStream = temp;
            m_oldStream.fadeOut();
         }
         
         stream = m_eventDispatch.openDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
         m_musicStream.init(stream);
      }
      catch (Exception e)
      {
         Log.e("QcJNICallbacks", "refMusic: Failed to set up file for streaming" + filename + ". Error: " + e.getClass() + "::" + e.getMessage());
         stream = 0;
      }
      finally
      {
         // The descriptor is closed whether or not setup succeeded, and errors from closing are
         // ignored.
         try { if (afd != null) afd.close(); } catch (Exception e) { }
      }
      return stream;              
   }
   
   public void playSong(int stream)
   {
      // Plays the stream refMusic last set up. play starts the spooler thread, so a fresh init is
      // needed since the previous play.
      m_musicStream.play();
   }

   public SoundPool getPool()
   {
      if (m_soundPool == null) {
         // Up to 12 sounds can play at once on the music audio stream.
         m_soundPool = new SoundPool(12, AudioManager.STREAM_MUSIC, 0);
      }
      return m_soundPool;
   }
   
   public FdAsyncPlayer getPlayer()
   {
      if (m_player == null) {
         // m_context must also implement QcHandler, or this cast throws ClassCastException.
         m_player = new FdAsyncPlayer(m_context, (QcHandler)m_context, "FdAsyncPlayer");
      }
      
      return m_player;
   }
   
   public int refSound(String filename)
   {
      int id = 0;
      // A name beginning with '/' is loaded as an absolute file path, any other as an asset, so
      // filename must be non-empty. The result is the SoundPool sound id, and 0 stays in place if
      // opening the asset throws.
      if (filename.charAt(0) != '/') {
         try
         {
            AssetFileDescriptor afd = m_context.getAssets().openFd(filename);
            id = m_soundPool.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 1);
            afd.close();
         }
         catch (Exception e)
         {
            Log.e("QcJNICallbacks", "refSound: Failed to load file " + filename + ". Error: " + e.getClass() + "::" + e.getMessage());
         }
      } else {
         id = m_soundPool.load(filename, 0);
      }

      return id;
   }
   
   public void unrefSound(int id)
   {
      try
      {
         m_soundPool.unload(id);
      }
      catch (Exception e)
      {
         Log.e("QcJNICallbacks", "unrefSound: Failed to unload file " + id + ". Error: " + e.getMessage());
      }
   }

   public int playSound(int id, float leftVolume, float rightVolume, int priority, int loop, float rate)
   {
      int retval = 0;
      try {
         // The stream id from SoundPool, with 0 kept if play throws.
         retval = m_soundPool.play(id, leftVolume, rightVolume, priority, loop, rate);
      } catch (Exception ex) {
         Log.e("QcJNICallbacks.playSound", "Failed to play sound " + id + " " + ex.getMessage());
      }
      return retval;
   }
   
   public void pause() {
      // stop releases the track and the native stream, so after pause the song plays again only
      // through a new refMusic and playSong.
      if (!m_musicStream.isDone())
         m_musicStream.stop();
   }
   public void abort()
   {
      // Stops both the current stream and the one that may still be fading.
      m_musicStream.stop();
      if (m_oldStream != null)
         m_oldStream.stop();
   }
}
