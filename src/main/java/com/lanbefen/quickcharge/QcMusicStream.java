/*
 * Plays one native music stream through an AudioTrack. init binds a native stream handle and
 * builds a 44.1 kHz 16-bit stereo track and a new spooler thread. play starts both, and the thread
 * keeps pulling samples from the native side through spoolData and writing them to the track.
 * m_eOF, which isDone reports, marks the end of playback; the spooler sets it at end of data,
 * after a finished fade or on track errors, and stop sets it before releasing the track and the
 * native stream.
 */
package com.lanbefen.quickcharge;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class QcMusicStream {
   private QcEventDispatch m_eventDispatch;
   private AudioTrack      m_audioTrack;
   /**
    * volatile because the spooler thread writes it while callers read it through isDone. It starts
    * true, so a stream that was never initialised counts as done.
    */
   private volatile boolean m_eOF;
   private QcSpooler       m_spooler;
   private int             m_jniStream;
   /**
    * Largest chunk, in shorts, asked of spoolData in one call, and the size of the spooler's
    * buffer.
    */
   private final int       kSpoolSize = 4096*4;
   /**
    * Budget per spool pass: the track's minimum buffer size, raised to 10000 if smaller.
    */
   private int             m_bufSize;

   public QcMusicStream(QcEventDispatch eventDispatch)
   {
      m_eventDispatch = eventDispatch;
      m_jniStream = -1;
      m_eOF = true;
      
   }
   @SuppressWarnings("deprecation")
   public void init(int stream)
   {
      // Releases the native stream held before, so re-initialising does not leave two open.
      if (m_jniStream >= 0) {
         m_eventDispatch.releaseData(m_jniStream);
      }
      m_jniStream = stream;
      m_eOF = false;
      
      int freq = 44100;
      
      // Buffer size in bytes Note: use getMinBufferSize to determine the minimum required buffer size for the successful creation of an AudioTrack instance in streaming mode.
      int channel_config = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
      int encoding       = AudioFormat.ENCODING_PCM_16BIT;
      int buffer_size    = 10000; // lower bound for the buffer size
      m_bufSize = AudioTrack.getMinBufferSize(freq, channel_config, encoding);
      if (m_bufSize < buffer_size) {
         m_bufSize = buffer_size;
      }
      Log.i("QcMusicStream", "m_bufSize=" + m_bufSize);
      if (m_audioTrack != null)
         m_audioTrack.release();
      m_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, freq, channel_config, encoding, m_bufSize, AudioTrack.MODE_STREAM);
         
         
      // A new thread each time, since a Thread object can be started only once.
      m_spooler = new QcSpooler();
      
   
      m_spooler.setDelay(1);
   }
   
   public void play()
   {
      Log.v("QcMusicStream", "play");
      m_spooler.start();
      m_audioTrack.play();
      Log.v("QcMusicStream", "play complete");
   }
   public class QcSpooler extends Thread {
      private AtomicBoolean m_run;
      private int           m_mSdelay ;
      private short[]       m_buf;
      private int           m_spooledFrames;
      private float         m_fade;
      
      QcSpooler() {
         m_spooledFrames = 0;
         m_run   = new AtomicBoolean(true);
         m_buf  = new short[kSpoolSize];
         m_fade = 1.0f;
         m_mSdelay = 1;
      }
      public void setDelay(int mSdelay) { m_mSdelay = mSdelay; }
      /**
       * A fade starts only from full volume, so a second call during a fade leaves the current
       * level alone.
       */
      public void startFade() {
         if (m_fade == 1.0f)
            m_fade = 0.98f;
      }
      public void done() {
         m_run.set(false);
         m_eOF = true;
      };
      /**
       * Calls spool and then sleeps m_mSdelay ms until m_run is cleared; an interrupt is logged
       * and the loop goes on.
       */
      public void run( ) {
         while (m_run.get()) {
            try { spool(); sleep(m_mSdelay); }
            catch (InterruptedException e) { Log.i("QcMusicStream", "interrupted exception: " + e.getMessage()); }
         }
      }
      void spool() {
         // Each pass pulls chunks until 256 or fewer units of the budget remain, data ends, or the
         // thread is told to stop. With a budget of 10000, the first request is cut to 10000; if
         // spoolData returns 6000, the next request is 4000.
         int samplesToSpool = m_bufSize;
         int numToWrite = kSpoolSize;
         if (m_audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            Log.e("QcMusicStream", "AudioTrack not initialized...");
         }
         else
         {
         while (samplesToSpool > 256 && !m_eOF && m_run.get()) {
            if (samplesToSpool < numToWrite)
               numToWrite = samplesToSpool;
            int written = m_eventDispatch.spoolData(m_jniStream, m_buf, numToWrite);
            // Clamping keeps the fade loop and the write within the requested amount.
            if (written > numToWrite) {
               Log.e("QcMusicStream", "spoolData returned a value larger than was requested!");
               written = numToWrite;
            }
            if (written > 0) {
               // Each faded chunk is scaled by m_fade, which then shrinks by 0.6. From 0.98 the
               // factors are 0.98, 0.588, 0.353, 0.212 and 0.127, after which m_fade is about
               // 0.076, below 0.1, so done ends playback. The chunk that triggers done is still
               // written, and each scaled sample is truncated back to a short.
               if (m_fade < 1.0f) {
                  for (int i = 0; i < written; ++i) {
                     m_buf[i] *= m_fade;
                  }
                  m_fade *= 0.6f;
                  if (m_fade < 0.1) {
                     done();
                  }
               }
               // Half of the returned count is passed to write as the number of shorts.
               int wrote = m_audioTrack.write(m_buf, 0, written/2);
               if (wrote != written/2){
                  Log.e("QcMusicStream", "Wrote the wrong number: " + wrote);
                  // Stopped or paused ends the loop without setting m_eOF, so isDone stays false.
                  switch (m_audioTrack.getState()) {
                  case AudioTrack.STATE_UNINITIALIZED: 
                  {
                     Log.e("QcMusicStream", "AudioTrack: STATE_UNINITIALIZED");
                     done();
                     break;
                  }
                  case AudioTrack.STATE_INITIALIZED: 
                     switch (m_audioTrack.getPlayState()) {
                     case AudioTrack.PLAYSTATE_STOPPED:
                        Log.e("QcMusicStream", "AudioTrack: PLAYSTATE_STOPPED");
                        m_run.set(false);
                        break;
                     case AudioTrack.PLAYSTATE_PAUSED:
                        Log.e("QcMusicStream", "AudioTrack: PLAYSTATE_PAUSED");
                        m_run.set(false);
                        break;
                     }
                     break;
                  case AudioTrack.STATE_NO_STATIC_DATA:
                  {
                     Log.e("QcMusicStream", "AudioTrack: No static data error?!");
                     done();
                     break;
                  }
                  }
                  
               }
            }
            else { 
               // A count of zero or less means the native stream has no more data.
               Log.i("QcMusicStream", "Song done");
               m_run.set(false);
               m_eOF = true;
            }
            samplesToSpool -= written;
            m_spooledFrames += written/4; // 4 bytes per stereo sample.
         }
      }
      }
   }
   public void fadeOut()
   {
      Log.v("QcMusicStream", "fadeOut");
      // m_spooler exists only after init; refMusic calls this only when isDone is false, which
      // needs an init first.
      m_spooler.startFade();
   }
   public boolean isDone() { return m_eOF; }
   public void stop()
   {
      Log.v("QcMusicStream", "stop");
      // Set first so the spool loop exits. The join then waits for the thread and returns at once
      // if it was never started; the track and the native stream are then released, so playback
      // needs a new init.
      m_eOF = true;
      if (m_audioTrack != null)
         m_audioTrack.stop();
      if (m_spooler != null) {
         m_spooler.done();
         try {
            m_spooler.join();
         } catch (InterruptedException e) {              
         }
      }
      if (m_audioTrack != null) {
         m_audioTrack.release();
         m_audioTrack = null;
      }
      if (m_jniStream >= 0) {
         m_eventDispatch.releaseData(m_jniStream);
         m_jniStream = -1;
      }
      Log.v("QcMusicStream", "done with stop");
   }

   @Override
   public void finalize( )
   {
      Log.v("QcMusicStream", "finalize");
      stop();
   }
}
