/*
 * One Assets object, kept in GameBase.resources, owns at most one MIDI player: play closes the old
 * one before starting the next, and the volume setting is kept so each new player gets it.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Static part: shared UI images and sheets. Instance: the music player (GameBase.resources);
 * a missing sound device only leaves it silent.
 */
public final class Assets {

	// background tile (120x88, drawn mirrored), lock icon
	public static Image tileImage, lockImage;

	private Player player;
	private int volume = 100;

	/**
	 * Plays track (file /res/m<track>.mid) loops times, -1 = forever. A sound without a file of
	 * its own leaves the playing track alone.
	 */
	public final void play(int track, int loops) {
		try {
			InputStream in = getClass().getResourceAsStream("/res/m" + track + ".mid");
			if (in == null)
				return;
			stop();
			player = Manager.createPlayer(in, "audio/midi");
			player.realize();
			// A loops of 0 plays once; -1 loops forever, as setLoopCount defines.
			player.setLoopCount(loops == 0 ? 1 : loops);
			applyVolume();
			player.start();
		} catch (Throwable e) {
			// Any failure leaves no player, so later stop and volume calls do nothing.
			player = null;
		}
	}

	public final void stop() {
		if (player == null)
			return;
		try {
			player.stop();
			player.close();
		} catch (Throwable e) {
		}
		player = null;
	}

	/** Drops the current track so that the next play starts from the beginning. */
	public final void reset() {
		stop();
	}

	/** Volume 0..100. */
	public final void setVolume(int level) {
		volume = level;
		applyVolume();
	}

	private void applyVolume() {
		try {
			// The control is asked for after realize; a player without a VolumeControl throws here
			// and its level is left as it is.
			if (player != null)
				((VolumeControl) player.getControl("VolumeControl")).setLevel(volume);
		} catch (Throwable e) {
		}
	}
}
