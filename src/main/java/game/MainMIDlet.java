/*
 * Runs the application lifecycle. The constructor publishes the static instance and reads
 * descriptor properties into static fields. The first startApp launches the canvas on its own
 * thread, every startApp shows it, and pauseApp hands pausing to the canvas. quitApp and
 * WebRequest are the ways back out to the platform.
 */
package game;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameAssets;
import unnamed.GameCanvas;
import unnamed.KeyInput;
import unnamed.ViewState;

public class MainMIDlet extends MIDlet {
	public static MainMIDlet instance;
	public GameCanvas canvas = new GameCanvas();
	public static boolean isDebugMode = false;
	public static boolean isSupportGMG = true;
	public static boolean isSupportHighScoreOnline = false;
	public static String Version = null;
	public static String GameName = null;
	public static String UrlGmg = null;
	public static String UrlHighScore = null;

	public static final String LINK_GMG = "URL_ECAP_GMG";
	public static final String LINK_TOP = "URL_HS_ONLINE";

	public static MainMIDlet getInstance() {
		return MainMIDlet.instance;
	}

	public MainMIDlet() {
		MainMIDlet.instance = this;
		GetAppInfo();
	}

	public boolean firstStart = true;

	public void startApp() {
		try {
			if (this.firstStart) {
				// If this call or the thread start throws, firstStart stays true so the next
				// startApp tries again; the canvas is shown either way.
				ViewState.getM3gVersion();

				Thread thread = new Thread(this.canvas);
				thread.start();
				this.firstStart = false;
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		Display display = Display.getDisplay(this);
		display.setCurrent(this.canvas);
	}

	public void pauseApp() {
		// A host that pauses the MIDlet without hiding the canvas (MicroEmulator on minimize)
		// pauses the game the way hiding the canvas does, on the event thread like a paint.
		Display.getDisplay(this).callSerially(new Runnable() {
			public void run() {
				MainMIDlet.this.canvas.hideNotify();
			}
		});
	}

	public void destroyApp(boolean unconditional) {

	}

	/**
	 * Works through the static instance, which it clears last, so getInstance returns null
	 * afterwards.
	 */
	public static void quitApp() {
		MainMIDlet.instance.destroyApp(true);
		MainMIDlet.instance.notifyDestroyed();
		MainMIDlet.instance = null;
	}

	public static boolean isGMG = false;

	public void GetAppInfo() {
		try {
			GameName = this.getAppProperty("MIDlet-Name");
			Version = this.getAppProperty("MIDlet-Version");
			if (Version == null) {
				Version = "1.0.0";
			}

			UrlGmg = this.getAppProperty(LINK_GMG);
			// The GMG link counts only if it is longer than four characters and contains "http:";
			// otherwise both the URL and the flag are cleared.
			if ((UrlGmg != null) && (UrlGmg.length() > 4)
					&& (UrlGmg.indexOf("http:") >= 0)) {
				isSupportGMG = true;
			} else {
				UrlGmg = null;
				isSupportGMG = false;
			}

			UrlHighScore = this.getAppProperty(LINK_TOP);
			if (UrlHighScore == null) {
				UrlHighScore = "http://www.highscores.example/3dzewq2/processScore.php?idCompany=1";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
	}

	public void WebRequest(final String url) {
		try {
			// platformRequest may need the MIDlet to exit before the URL opens, so input is reset
			// and progress is saved first. The save is skipped while assets or progress are not
			// yet created.
			KeyInput.reset();
			if (GameAssets.getInstance() != null && GameAssets.getInstance().progress != null) {
				GameAssets.getInstance().progress.saveProgress();
			}
			new Thread() {// mo web o thread khac
				public final void run() {
					try {
						MainMIDlet.this.platformRequest(url);
					} catch (ConnectionNotFoundException err) {
						err.printStackTrace();
						return;
					}
				}
			}.start();
		} catch (Exception err) {
			err.printStackTrace();
			return;
		}
	}
}
