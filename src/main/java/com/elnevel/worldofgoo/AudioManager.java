/*
 * Plays game audio on one background thread: public methods wrap each request in a Command and
 * append it to a locked queue, and the thread drains that queue every 100 ms. Short effects are
 * played through a SoundPool as Sfx objects. Other sounds are played as Stream objects, each
 * backed by a MediaPlayer that reads one byte range of a single data file. A Sound handle returned
 * to callers is later linked to whichever Sfx or Stream served it. init must run before any other
 * method, since each one dereferences the thread.
 */
package com.elnevel.worldofgoo;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

public class AudioManager {
    /**
     * Actions the audio thread performs; each Command carries one, and process dispatches on it.
     */
    public enum Opcode
    {
        NEW_SOUND_POOL,
        LOAD_SOUND,
        UNLOAD_SOUND,
        PLAY_SOUND,
        STOP_SOUND,
        SOUND_SET_VOLUME,
        ON_STREAM_ERROR,
        ON_PAUSE,
        ON_RESUME,
        STOP_ALL_SOUNDS
    }
	/**
	 * The pools and maps are read and changed from process and run, which execute on this thread.
	 * The command queue and the shutdown flag are the state shared with callers, and both are
	 * guarded by locks.
	 */
	private class AudioThread extends Thread
	{
        public SoundPool mGlobalSoundPool;
        public SoundPool mLevelSoundPool;
		/**
		 * ON_PAUSE blocks in acquire on this semaphore, and onResume and shutdown release it;
		 * while it is blocked, no later command is processed.
		 */
		public Semaphore resumeSemaphore = new Semaphore(-1); // Locked, will be unlocked on resume.
        /**
         * Maps keyed by asset path: effects in the global and level pools, and pre-cued Sounds
         * waiting for their first PLAY_SOUND.
         */
        public HashMap<String, Sfx> mGlobalSfxMap = new HashMap<String, Sfx>();
        public HashMap<String, Sfx> mLevelSfxMap = new HashMap<String, Sfx>();
        public HashMap<String, Sound> mCuedStreams = new HashMap<String, Sound>();
        private ArrayList<Command> commandQueue = new ArrayList<Command>();
        /**
         * Streams started by PLAY_SOUND; pause, resume, stop-all and shutdown iterate this list,
         * and removeStoppedStreams prunes it.
         */
        ArrayList<Stream> activeStreams = new ArrayList<Stream>();
        private boolean shutdownRequested = false;
		
		/**
		 * One queued request; path is null for requests that act on a given Sound or on all
		 * sounds.
		 */
		public class Command
		{
			Sound source;
			Opcode opcode;
			private AudioThread thread;
			private float volume;
			private String path;
        	 /**
        	  * Set at the end of process; volatile so that newSoundPool, polling on another
        	  * thread, sees the change.
        	  */
        	 public volatile boolean mbProcessed = false;
			
			Command(Sound source, Opcode opcode, float volume, String path)
			{
				this.thread = AudioThread.this;
				this.source = source;
				this.opcode = opcode;
				this.volume = volume;
				this.path = path;
                this.mbProcessed = false;
			}
			
			/**
			 * Runs on the audio thread. An exception skips the final flag, so mbProcessed stays
			 * false and the exception reaches processCommands.
			 */
			public void process() throws InterruptedException
			{
		        switch (this.opcode) {
		            case LOAD_SOUND: {
		                if (this.source != null) {
		                    // Pre-cued streams are keyed by path, so a second cue of the same path
		                    // replaces the first entry, which is uncued.
		                    Sound replaced = this.thread.mCuedStreams.put(this.path, this.source);
		                    if (replaced != null)
		                    	replaced.mStream.uncue();
		                } else if ((this.path.contains("balls") || 
		                			this.path.contains("fling") || 
		                			this.path.contains("suck") || 
		                			this.path.contains("discovery") ||
		                			this.path.contains("timebugspawn") || 
		                			this.path.contains("splash") || 
		                			this.path.contains("pipeHit") ||
		                			this.path.contains("shatter")) &&
		                			!this.path.contains("globberPop") && 
		                			!this.path.contains("productLaunch")) {
        				// Only paths containing one of the listed substrings, and neither excluded
        				// one, become level-pool effects. For example, a path containing fling
        				// loads here, while any other path gets no Sfx and PLAY_SOUND will stream
        				// it instead.
        				Sfx sfx;
		                	sfx = this.thread.outerManager().new Sfx(this.path, AudioThread.this.mLevelSoundPool);
		                	this.thread.mLevelSfxMap.put(this.path, sfx);
		                }
		                break;
		            }
		            // Looks in the global map, then the level map, then the cued streams, and
		            // removes only the first match.
		            case UNLOAD_SOUND: {
		        		Sfx sfx;
		        		Sound cued;
		                sfx = this.thread.mGlobalSfxMap.get(this.path);
		                if (sfx != null) {
		                	sfx.unload();
		                	this.thread.mGlobalSfxMap.remove(this.path);
		        		} else {
				            sfx = this.thread.mLevelSfxMap.get(this.path);
		                	if (sfx != null) {
			                	sfx.unload();
			                	this.thread.mLevelSfxMap.remove(this.path);
			                } else {
				                cued = this.thread.mCuedStreams.get(this.path);
				                if (cued != null) {
				                	cued.mStream.uncue();
				                	this.thread.mCuedStreams.remove(this.path);
			                    }
			                }
		        		}
		                break;
		            }
		            // Pool effects win over streams: a path in either Sfx map is played through
		            // its pool. Otherwise a pre-cued player is taken over, or a new Stream is
		            // opened and cued here, on the audio thread.
		            case PLAY_SOUND: {
		                Sfx sfx = this.thread.mGlobalSfxMap.get(this.path);
		                if (sfx == null)
		                	sfx = this.thread.mLevelSfxMap.get(this.path);
		                if (sfx != null) {
		                	this.source.mSfx = sfx;
			                this.source.mSfx.play(this.source.mbLoop, volume);
		                } else {
				            Sound cued = this.thread.mCuedStreams.get(this.path);
			                if (cued == null) {
			                	this.source.mStream = outerManager().new Stream(this.path, this.source);
			                    this.thread.activeStreams.add(this.source.mStream);
			                    this.source.mStream.play(this.source.mbLoop, this.volume);
			                } else {
			                    // The cued Stream still points at the placeholder Sound made in
			                    // loadSound, so its source is rebound to the caller's handle,
			                    // which onCompletion and onError then report.
			                    this.source.mStream = cued.mStream;
			                    cued.mStream.source = this.source;
			                    this.thread.mCuedStreams.remove(this.path);
			                    this.thread.activeStreams.add(this.source.mStream);
			                    this.source.mStream.playFromCued(this.source.mbLoop, this.volume);
			                }
		                }
		                break;
		            }
		            // A stream leaves activeStreams here at once; an Sfx only loses its current
		            // stream id.
		            case STOP_SOUND: {
		                if (this.source.isStream()) {
		                    this.source.mStream.stop();
		                    this.thread.activeStreams.remove(this.source.mStream);
		                } else {
		                    if (this.source.mSfx != null) {
		                        this.source.mSfx.stop();
		                    }
		                }
		                break;
		            }
		            case SOUND_SET_VOLUME: {
		                if (this.source.isStream()) {
		                    this.source.mStream.setVolume(this.volume);
		                } else {
		                    if (this.source.mSfx != null) {
		                        this.source.mSfx.setVolume(this.volume);
		                    }
		                }
		                break;
		            }
		            // Queued by Stream.onError; it releases the player and clears mbIsPlaying, so
		            // the stream is pruned after this batch.
		            case ON_STREAM_ERROR: {
		                this.source.mStream.recover();
		                break;
		            }
		            // Only streams still flagged as playing are paused. The final acquire parks
		            // the audio thread, so later commands in this batch and in the queue wait
		            // until the semaphore is released.
		            case ON_PAUSE: {
		       		 	for (Stream st : this.thread.activeStreams) {
			                if (st.mbIsPlaying) {
			                    st.pause();
			                }
			            }
		       		 	for (Sfx sfx : this.thread.mGlobalSfxMap.values()) {
		       		 		sfx.pause();
		       		 	}
		       		 	for (Sfx sfx : this.thread.mLevelSfxMap.values()) {
			            	sfx.pause();
		       		 	}
                		AudioThread.this.resumeSemaphore.acquire();
		                break;
		            }
		            // Resumes only the sounds and does not release the semaphore, so onResume must
		            // be called first for this command to be reached.
		            case ON_RESUME: {
		            	for (Stream st : this.thread.activeStreams) {
			                if (st.mbIsPlaying) {
			                    st.resume();
			                }
			            }
		       		 	for (Sfx sfx : this.thread.mGlobalSfxMap.values()) {
		       		 		sfx.resume();
		       		 	}
		       		 	for (Sfx sfx : this.thread.mLevelSfxMap.values()) {
			            	sfx.resume();
		       		 	}
		                break;
		            }
		            // Stopped streams stay in activeStreams until removeStoppedStreams drops them
		            // after this batch.
		            case STOP_ALL_SOUNDS: {
		       		 	for (Stream st : this.thread.activeStreams) {
			                if (st.mbIsPlaying) {
			                    st.stop();
			                }
			            }
		       		 	for (Sfx sfx : this.thread.mGlobalSfxMap.values()) {
		       		 		sfx.stop();
		       		 	}
		       		 	for (Sfx sfx : this.thread.mLevelSfxMap.values()) {
			            	sfx.stop();
		       		 	}
		                break;
		            }
		            // Replaces the level pool and reloads every level Sfx into it, so paths loaded
		            // earlier keep working; newSoundPool waits for this command.
		            case NEW_SOUND_POOL: {
		                if (this.thread.mLevelSoundPool != null) {
		             	   this.thread.mLevelSoundPool.release();
		                }
		                // Up to 5 simultaneous streams on the music stream type; the last argument
		                // is the sample-rate quality, which the SoundPool API leaves at 0.
		                this.thread.mLevelSoundPool = new SoundPool(5, android.media.AudioManager.STREAM_MUSIC, 0);
	       		 		for (Sfx sfx : this.thread.mLevelSfxMap.values()) {
		       		 		sfx.load(thread.mLevelSoundPool);
		       		 	}
		                break;
		            }
		            default: {
		                break;
		            }
		        }
	            this.mbProcessed = true;
			}
		}
	
		/**
		 * Drops streams whose mbIsPlaying is false, which stop and recover set; it runs after each
		 * batch.
		 */
		private void removeStoppedStreams() {
	        Iterator<Stream> it = activeStreams.iterator();
	        while(it.hasNext()) {
	            if (!it.next().mbIsPlaying) {
	                it.remove();
	            }
	        }
	    }
	
	    /**
	     * Copies and clears the queue under its lock, then runs the copy unlocked, so callers can
	     * keep adding commands meanwhile. A failing command is logged and the rest still run.
	     */
	    private void processCommands()
	    {
	       ArrayList<Command> snapshot = new ArrayList<Command>();
	       synchronized(commandQueue)
	       {
	          snapshot.addAll(commandQueue); // Take a snapshot in a synchronized way.
		      commandQueue.clear();
	       }
	       Iterator<Command> iter = snapshot.iterator();
	       while (iter.hasNext()) {
	    	   Command cmd = iter.next();
	          try {
                  cmd.process();
              } catch (Exception e) {
                  Log.e(TAG, "Exception in Audio Thread processing command "+ cmd.opcode + ".\n" + Log.getStackTraceString(e));
                  if ((cmd.source != null) && (cmd.source.mStream != null) && (cmd.source.mStream.path != null)) {
                  	  Log.e(TAG, "Sound path is " + cmd.source.mStream.path);
                  }
              }
	       }
	    }
	
		/**
		 * Called from any thread; it takes the same lock as processCommands, so adds never
		 * interleave with the snapshot.
		 */
		public void addCommand(Command cmd)
		{
			synchronized(commandQueue)
			{
				commandQueue.add(cmd);
			}
		}
		
	    public AudioThread(String threadName) {
			super(threadName);
		}
	    
	    /**
	     * Sets a flag that run reads under the same monitor; the loop sees it after its current
	     * batch, within one 100 ms cycle.
	     */
	    public void requestShutdown()
	    {
	       synchronized(this)
	       {
				shutdownRequested = true;
	       }
	    }
	    
	    /**
	     * Creates both pools on this thread, then loops: sleep 100 ms, run queued commands, prune
	     * stopped streams, and exit if shutdown was requested. Exceptions are logged and the loop
	     * continues.
	     */
	    @Override
	    public void run() {
			mLevelSoundPool = new SoundPool(5, android.media.AudioManager.STREAM_MUSIC, 0);
			mGlobalSoundPool = new SoundPool(5, android.media.AudioManager.STREAM_MUSIC, 0);
	        while(true) { // Loop until we are told to exit.
	           try {
	              Thread.sleep(100); // We are not holding anything (no locks, no synchronized) so it's safe to sleep here.
	              // Process any pending commands.
	              processCommands();
	
	              removeStoppedStreams();
	              // Check if we have to exit - we do this last (so that any pending commands are processed before exiting).
	              synchronized(this)
	              {
	                 // Checked after processing, so commands queued before shutdown are still
	                 // executed. Streams and cues are released, then both pools, and the level
	                 // pool's presence is used as the guard.
	                 if (shutdownRequested) {
	                	 for (Stream st : activeStreams) {
	                		 st.recover();
	                	 }
	                	 for (Sound cued : mCuedStreams.values()) {
	                		 cued.mStream.uncue();
	                	 }
	                	 if (mLevelSoundPool != null) {
	                		 mGlobalSoundPool.release();
	                		 mGlobalSoundPool = null;
	                		 mLevelSoundPool.release();
	                		 mLevelSoundPool = null;
	                	 }
	                	 return;
	                 }
	              }
	           } catch (Exception e) {
	              Log.e(TAG, "Exception in Audio Thread:"+Log.getStackTraceString(e));
	           }
	        }
	    }
	    /**
	     * Lets Command reach the enclosing AudioManager to create Sfx and Stream instances bound
	     * to it.
	     */
	    final AudioManager outerManager() {
	        return AudioManager.this;
	    }
	
	}

	/**
	 * One sound loaded into a SoundPool. soundId stays -1 until a load succeeds, and every method
	 * except load does nothing until then; streamId is -1 when no playback is tracked.
	 */
	public class Sfx
	{
	  private AudioManager manager;
	  private SoundPool pool = null;
	  private int soundId = -1;
	  private int streamId = -1;
	  /**
	   * The stream id from the play before the current one; see play.
	   */
	  private int lastStreamId = -1;
	  public String mPath;

        public Sfx(String path, SoundPool pool) {
        	manager = AudioManager.this;
        	mPath = path;
        	load(pool);
        }
        
        /**
         * Resets both ids first, so a failed load (no asset manager, a null descriptor or an
         * IOException) leaves the Sfx inert; the pool is recorded only on success.
         */
        public void load(SoundPool pool) {
            AssetManager assetMgr = JniFileUtil.assetManager;
            
            soundId = -1;
            streamId = -1;
            if (assetMgr != null) {
	        	try {
	                AssetFileDescriptor fdesc = assetMgr.openFd(mPath);
	                if (fdesc != null) {
	            		soundId = pool.load(fdesc, 1);
	            		this.pool = pool;
	            		fdesc.close();
	                }
	        	} catch (IOException e) {
	                Log.e(TAG, "Could not load sfx " + mPath);
	            }
            }
        }
        
        public void pause() {
            if ((soundId != -1) && (streamId != -1)) {
            	pool.pause(streamId);
            }
            
        }
        
        /**
         * Keeps at most two overlapping plays: before each play, the id from two plays ago is
         * stopped. Trace: the first play gives stream A, the second gives B with A still sounding,
         * and the third stops A and starts C. Non-looping sounds at volume 0.1 or below are
         * skipped.
         */
        public void play(boolean loop, float volume) {
        	if (soundId != -1) { 
	            int priority = loop ? 1 : 0;
	            if (loop || volume > 0.1f) { // don't play weak sounds
	                if (lastStreamId != -1)
	                	pool.stop(lastStreamId);
	                lastStreamId = streamId;
	            	// A loop count of -1 repeats forever and 0 plays once; SoundPool.play returns
	            	// 0 on failure.
	            	streamId = pool.play(soundId, volume, volume, priority, loop ? -1 : 0, 1.0f);
	            	Log.d(TAG, "Playing soundpool sound " + mPath);
	                if (streamId == 0)
	                {
	                	Log.e(TAG, "Failed to play SoundPool sound.\n");
	                }
	            }
        	}
        }
        
        public void resume() {
            if ((soundId != -1) && (streamId != -1)) {
            	pool.resume(streamId);
            }
        }
        
        public void setVolume(float volume) {
            if ((soundId != -1) && (streamId != -1)) {
            	pool.setVolume(streamId, volume, volume);
            }
            
        }
        
        /**
         * Clears streamId, so later pause, resume or setVolume calls on this Sfx do nothing until
         * it plays again.
         */
        public void stop() {
            if ((soundId != -1) && (streamId != -1)) {
            	pool.stop(streamId);
            	streamId = -1;
            }
            
        }
        
        public void unload() {
            if (soundId != -1) {
            	pool.unload(soundId);
            }
        }
	}
	
	/**
	 * One MediaPlayer playback of an asset's byte range. mbIsPlaying starts true and is cleared by
	 * stop or recover, which is what removes the stream from activeStreams.
	 */
	public class Stream implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
	{
	   private MediaPlayer player;
	   private AudioManager manager = AudioManager.this;
	   public boolean	mbIsPlaying = true;
	   String path;
	   Sound source;
	   private FileInputStream fileStream;
	   
	   Stream(String path, Sound source)
	   {
		  this.path = path;
		  this.source = source;
	   }
	   
	   /**
	    * Builds and prepares a fresh player synchronously; on any failure it releases the player
	    * and returns false, so play skips starting it.
	    */
	   public boolean cue()
	   {
	       boolean success = true;
	       try {
	          player = new MediaPlayer();
	          player.setOnErrorListener(this);
	          player.setOnCompletionListener(this);
	          
	          AssetManager assetMgr = manager.assetManager;
	          AssetFileDescriptor fdesc = assetMgr.openFd(path); 
	          long offset = fdesc.getStartOffset();
	          long length = fdesc.getDeclaredLength();
	          fdesc.close();

	          // Opens the whole data file, then seeks to the asset's offset and length inside it.
	          // The asset path only supplies that range. The player keeps its own copy of the
	          // descriptor, so the file is closed once it is handed on.
	          fileStream = new FileInputStream(manager.dataFilePath);
	          try {
	              player.setDataSource(fileStream.getFD(), offset, length);
	          } finally {
	              fileStream.close();
	          }
	          player.prepare();  // player is now ready to play.

	       } catch (Exception e) {
	          success = false;
	          recover();
	          Log.e(TAG, "Could not cue stream \'" + path + "\'.\n Exception was "+e.getLocalizedMessage()+"\nStack trace was:"+Log.getStackTraceString(e));
	       }
	       return success;
	   }
	   
	   /**
	    * Releases a cued player that was never started; mbIsPlaying is left unchanged.
	    */
	   public void uncue()
	   {
		   if (player != null)
			   player.release();
		   player = null;
	   }
	   
	   public void play(boolean loop, float volume)
	   {
	       try {
	          if (cue()) {
	              playFromCued(loop, volume);
	          }
	       } catch (Exception e) {
	          Log.e(TAG, "Could not play stream \'" + path + "\'.\n Exception was "+e.getLocalizedMessage()+"\nStack trace was:"+Log.getStackTraceString(e));
	       }
	   }

	   /**
	    * Needs the prepared player from cue; play calls it after cue, and PLAY_SOUND calls it
	    * directly for a stream cued by loadSound.
	    */
	   public void playFromCued(boolean loop, float volume) {
           player.setLooping(loop);
           player.setVolume(volume, volume);
           player.start();
           Log.d(TAG, "Playing stream \'" + this.path + "\'.");
	   }
	   
	   /**
	    * Clears mbIsPlaying before releasing, so removeStoppedStreams drops the stream even when
	    * the player is already gone.
	    */
	   public void stop()
	   {
		   mbIsPlaying = false;
	       if (player != null) {
	          player.stop();
	          player.release();
	       }
	       player = null;
	       Log.d(TAG, "Stopping stream \'" + this.path + "\'.");
	   }

	   /**
	    * ON_PAUSE calls this only for streams still flagged as playing.
	    */
	   public void pause()
	   {
	       player.pause();
	   }
	   
	   /**
	    * Calling start on a paused MediaPlayer continues from where it stopped.
	    */
	   public void resume()
	   {
	       player.start();   	   
	   }
	   
	   public void setVolume(float volume)
	   {
	       player.setVolume(volume, volume);   	      	   
	   }
	   
	   /**
	    * Used after errors and at shutdown: releases the player without stopping it and marks the
	    * stream finished.
	    */
	   public void recover()
	   {
		   mbIsPlaying = false;
		   if (player != null) {
			   player.release();
			   player = null;
		   }
	   }
	   
	   /**
	    * Queues STOP_SOUND for the owning Sound rather than stopping here, so the release happens
	    * on the audio thread.
	    */
	   @Override
	   public void onCompletion(MediaPlayer mp)
	   {
		   manager.stopSound(source); 
	   }

	   /**
	    * Returning false makes MediaPlayer also call onCompletion, so a STOP_SOUND follows the
	    * ON_STREAM_ERROR queued here.
	    */
	   @Override
	   public boolean onError(MediaPlayer mp, int what, int extra)
	   {
	       Log.e(TAG, "Stream \'" + this.path + "\' generated an error (what=" +what + " extra=" +extra +".");
	       manager.onStreamError(source);

	       return false;
	   }
	   
	}
	
	/**
	 * Handle returned by playSound. It is filled in on the audio thread with the Sfx or Stream
	 * that plays it, so right after playSound both are still null.
	 */
	public class Sound
	{
		private AudioManager manager;
		public Stream  mStream = null;
		public Sfx     mSfx = null;
		public boolean  mbLoop;
		
		public Sound(boolean bLoop)
		{
			manager = AudioManager.this;
			mbLoop = bLoop;
		}
		
		/**
		 * False for pool effects, which have no playing flag.
		 */
		public boolean isPlaying() {
			return mStream != null ? mStream.mbIsPlaying : false;
		}
		
		public boolean isStream() {
			return mStream != null;
		}
	}
	
	public static final String TAG = "WorldOfGoo";
	private AudioThread audioThread = null;
	/**
	 * Used by Stream.cue to find an asset's offset and length within dataFilePath.
	 */
	AssetManager assetManager = null;
	String dataFilePath = null;
		
	AudioManager(AssetManager assetMgr, String dataFile)
	{
		assetManager = assetMgr;
		dataFilePath = dataFile;
	}
	
	/**
	 * Must be called before any other method, because they all queue on audioThread.
	 */
	public void init()
	{
		audioThread = new AudioThread("Audio");
		audioThread.start();
	}
	
	/**
	 * Paths matching this are cued on the caller's thread by loadSound, so their first play can
	 * start without preparing.
	 */
	public static boolean needsPreCuing(String path)
	{
		return path.contains("WoGCUnlocks");		
	}
	
	/**
	 * For pre-cued paths, the MediaPlayer is prepared here before the command is queued;
	 * LOAD_SOUND then stores it in mCuedStreams.
	 */
	public void loadSound(String path, boolean cue)
	{
		Sound source = null;
		if (needsPreCuing(path)) {
		   source = new Sound(false);
		   source.mStream = new Stream(path, source);
		   source.mStream.cue();
		}
		AudioThread.Command cmd = audioThread.new Command(source, Opcode.LOAD_SOUND, cue ? 1 : 0, path);
		audioThread.addCommand(cmd);
	}
	
	/**
	 * Blocks the caller until the pool is rebuilt, polling every 100 ms for at most 50 polls,
	 * about 5 seconds; it returns after that even if the command has not run.
	 */
	public void newSoundPool() {
		AudioThread.Command cmd = audioThread.new Command(null, Opcode.NEW_SOUND_POOL, 0.0f, null);
		audioThread.addCommand(cmd);
		int i = 0;
		while (!cmd.mbProcessed && i < 50) {
			try {
				Thread.sleep(100);
				++i;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Once this is processed, the audio thread stays blocked until onResume releases
	 * resumeSemaphore.
	 */
	public void onPause()
	{
       AudioThread.Command cmd = audioThread.new Command(null, Opcode.ON_PAUSE, 0.0f, null);
	   audioThread.addCommand(cmd);
	}
	
	/**
	 * Only unblocks the thread; resumeAudio queues the command that actually resumes playback.
	 */
	public void onResume()
	{
		audioThread.resumeSemaphore.release();
	}
	
	public void onStreamError(Sound source)
	{
       AudioThread.Command cmd = audioThread.new Command(source, Opcode.ON_STREAM_ERROR, 0.0f, null);
       audioThread.addCommand(cmd);		
	}
	
	/**
	 * Returns at once; the handle's mSfx or mStream is set later, when the thread processes
	 * PLAY_SOUND.
	 */
	public Sound playSound(String path, boolean loop, float volume)
	{
	   Sound source = new Sound(loop);
	   AudioThread.Command cmd = audioThread.new Command(source, Opcode.PLAY_SOUND, volume, path);
	   audioThread.addCommand(cmd);
	   return source;
	}
	
	public void resumeAudio()
	{
       AudioThread.Command cmd = audioThread.new Command(null, Opcode.ON_RESUME, 0.0f, null);
	   audioThread.addCommand(cmd);
	}
	
	public void setSoundVolume(Sound source, float volume)
	{
       AudioThread.Command cmd = audioThread.new Command(source, Opcode.SOUND_SET_VOLUME, volume, null);
	   audioThread.addCommand(cmd);
	}

	/**
	 * Releases first, so a thread parked in ON_PAUSE can reach its shutdown check; join then waits
	 * for run to release the players and pools. audioThread is null afterwards, so other calls
	 * need a new init first.
	 */
	public void shutdown()
	{
		audioThread.resumeSemaphore.release(); // in case we are paused.
		audioThread.requestShutdown();
        try {
			audioThread.join();
		} catch (InterruptedException e) {
			Log.e(TAG,"Could not join audio thread on shutdown.\n Exception was "+e.getLocalizedMessage());
		}
		audioThread = null;
	}
	
	public void stopAllSounds()
	{
        AudioThread.Command cmd = audioThread.new Command(null, Opcode.STOP_ALL_SOUNDS, 0.0f, null);
        audioThread.addCommand(cmd);
	}
	
	public void stopSound(Sound source)
	{
       AudioThread.Command cmd = audioThread.new Command(source, Opcode.STOP_SOUND, 0.0f, null);
	   audioThread.addCommand(cmd);
	}
	

	public void unloadSound(String path)
	{
		AudioThread.Command cmd = audioThread.new Command(null, Opcode.UNLOAD_SOUND, 0.0f, path);
		audioThread.addCommand(cmd);
	}

}
