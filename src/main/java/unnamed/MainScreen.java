package unnamed;

import java.util.Timer;

/** The tabbed main screen: Player, Playlists and Files; runs the repaint and key repeat timers. */
public final class MainScreen extends TabbedScreen {
	public Timer repaintTimer;
	Timer keyRepeatTimer;

	public MainScreen(){
		super(3,new TabPainter());
	}

	/** Repaints every 200 ms while playing, so times and progress move. */
	public final void startRepaintTimer(){
		if(repaintTimer==null){
			repaintTimer=new Timer();
			repaintTimer.schedule(new RepaintTask(this),200);
		}
	}

	/** Repeats a held UP (1) or DOWN (6) on the listener every 200 ms until the key is released. */
	public final void startKeyRepeat(int action,PlaybackListener listener){
		stopKeyRepeat();
		keyRepeatTimer=new Timer();
		keyRepeatTimer.schedule(new KeyRepeatTask(this,action,listener),200);
	}

	public final void stopKeyRepeat(){
		if(keyRepeatTimer!=null){
			keyRepeatTimer.cancel();
			keyRepeatTimer=null;
		}
	}

	/** Rebuilds the tab images after a skin change. */
	public final void refresh(){
		createTabImages();
		repaint();
	}
}
