/*
 * Plays MIDI sounds through MMAPI players, with a worker thread making the actual start and stop
 * calls. The public play and stop methods only record a request in sndPlay or sndStop. The thread
 * started by the constructor checks these about every 50 ms, handling a pending stop before a
 * pending start and skipping starts while paused. init loads one player per file name and must run
 * before play; pause and resume remember a looping sound and restart it. While Menu.sndLev is 0,
 * nothing is started or stopped.
 */
package boot;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class Snd implements Runnable {

	public static final int TYPE_MIDI = 0; // .mid
	public static final int TYPE_AMR  = 1;
	public static final int TYPE_WAV  = 2;

	/**
	 * Only the first typeExtens and typeParam entries are tried, so only .mid files load.
	 */
	private static final int TYPE_COUNT = 1; // count of supported media types
	private static final int THREAD_MAIN = 0;

	private static int  sndThread;

	private static final String[] typeParam = {
		"audio/midi",
    };
	private static final String[] typeExtens = {
		".mid",
    };

	private static Player[]  sndPlayer;
	private static boolean[] sndRepeat; // repeat mode of sounds

	private static int sndCount; // count of sounds in menu
	private static int sndLast;  // last acive sounds (plaing now)
	private static int sndPlay;  // sound to play
	private static int sndStop;  // sound to stop
	private static int sndOnPause; // index of sound, which must be start after resume()
	/**
	 * Keeps starts at least 200 ms apart.
	 */
	private static long sndTimeNext; // earliest time of the next start

	private static boolean sndRun = false;
	private static boolean sndPause = false;

	private static boolean isFucked = false;

	public static Thread thread;

	private static Snd instance;

	public Snd() {
		sndPlay = -1;
		sndStop = -1;
		sndOnPause = -1;
		sndRun = true;
		sndPause = false;
		instance = this;
		sndThread = THREAD_MAIN;
		// The constructor starts the polling thread, so each new Snd starts another thread and
		// replaces instance.
		thread = new Thread(instance);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 * fileName - file name without extension
	 * loopCount - number of loops, sounds with more than 1 are resumed after pause
	 */
	public static final void init(String [] fileName, int [] loopCount){
		sndCount = fileName.length;
		sndPlayer  = new Player[sndCount];
		sndRepeat  = new boolean[sndCount]; // have or not sound loop mode
		StringBuffer sndName = new StringBuffer();
		int length = 0;
		for (int i = 0; i < sndCount; i++){
			sndName.append(fileName[i]);
			// length marks the end of the bare name, so each extension is appended to it and cut
			// off again; "music" is tried as "music.mid".
			length = sndName.length();
			for (int j = 0; j < TYPE_COUNT; j++){
				sndName.append(typeExtens[j]);
				// A missing file leaves that player null, and play(int) then ignores that index.
				if (DevKit.fileExist(sndName.toString())) {
					try {
						sndPlayer[i] = Manager.createPlayer(DevKit.getFile(sndName.toString()), typeParam[j]);
                        sndPlayer[i].realize();
						sndPlayer[i].prefetch();
						sndPlayer[i].realize();
						// A count of 1 plays once; only counts above 1 also mark the sound to be
						// resumed after pause.
						sndPlayer[i].setLoopCount(loopCount[i]);
						sndRepeat[i] = (loopCount[i] > 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				sndName.setLength(length);
			}
			sndName.setLength(0);
		}
		System.gc();
		sndLast = -1;
		// Applies the current volume to the new players; an error for a null player is caught per
		// player.
		changeLevel();
	}

	public static final void deInit(){
		// Ends the thread's loop after its current pass.
		sndRun = false;
		sndPause = false;
		for (int i = 0; i < sndCount; i++){
			try {
				sndPlayer[i].close();
				sndPlayer[i] = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.gc();
	}

	public static final void play(int index){
		if (Menu.sndLev > 0 && sndPlayer[index] != null){
			// Any playing sound is stopped first; when sndLast is -1, this clears any pending stop
			// instead.
			stop(sndLast);
			sndPlay = index;
		}
	}

	private static final void play(){
		if ( sndPlay != -1){
			// A request made less than 200 ms after the last start stays pending for a later pass.
			if ( sndTimeNext < System.currentTimeMillis() ){
				try {
					sndPlayer[sndPlay].start();
				} catch (Exception e) {e.printStackTrace();
					// When a start fails, every player is deallocated and the start is tried once
					// more; the flag set below makes each later stop deallocate all players as
					// well.
					for (int i = 0; i < sndCount; i++){
						try { sndPlayer[i].deallocate();
						} catch (Exception err) { err.printStackTrace(); }
					}
					Thread.yield();
					try { sndPlayer[sndPlay].start();
					} catch (Exception err) { err.printStackTrace(); }
					isFucked=true;
				}
				sndTimeNext = System.currentTimeMillis() + 200;
				sndLast = sndPlay;
				sndPlay = -1;
			}
		}
	}

	public static final void stop(int index){
		sndStop = index;
	}

	public static final void stopLast(){
		stop(sndLast);
	}

	private static final void stop(){
		if (sndStop != -1){
			try { sndPlayer[sndStop].stop(); } catch (Exception e){ e.printStackTrace(); }
	        // Rewinding to 0 makes the next start play from the beginning.
	        try { sndPlayer[sndStop].setMediaTime(0); } catch (Exception e){ e.printStackTrace(); }
            if (isFucked){
                for (int i = 0; i < sndCount; i++){
                    try { sndPlayer[i].deallocate();
                    } catch (Exception err) { err.printStackTrace(); }
                }
            }
			sndStop = -1;
			sndLast = -1;
		}
	}

	// thread stuff

	public void run() {
		while (sndRun){
			// With volume 0, pending requests stay queued until the level changes.
			if (Menu.sndLev != 0) {
				stop();
				if (!sndPause)    play();
			}
			try { Thread.sleep(50); } catch (Exception e) { e.printStackTrace();}
			Thread.yield();
		}
	}

	public static final void pause(){
		sndPause = true;
		if (sndLast != -1){
			if (sndRepeat[sndLast]){
				// Only sounds with a loop count above 1 are remembered for resume.
				sndOnPause = sndLast;
			}
		}
		stop(sndLast);
		sndPlay = -1;
		// Calling stop() directly halts the sound now instead of waiting for the thread.
		stop();
	}

	public static final void resume(){
		sndPause = false;
		if (sndOnPause != -1) {
			// play(int) still requires sndLev above 0, so nothing resumes while muted; sndOnPause
			// is cleared either way.
			play(sndOnPause);
			sndOnPause = -1;
		}
	}

	public static final void changeLevel(){
		VolumeControl sndVolume;
		for (int i = 0; i < sndCount; i++){
			try {
				sndVolume = (VolumeControl)sndPlayer[i].getControl("VolumeControl");
				// Example: sndLev 5 sets a level of 50.
				sndVolume.setLevel( Menu.sndLev * 10 );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static final void playVibra() {
		if (Menu.vibra) {
			try {
				// Vibrates for 500 ms; any failure is ignored.
				Display.getDisplay(CarM.instance).vibrate(500);
			} catch (Exception e) {}
		}
	}
}
