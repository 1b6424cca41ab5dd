package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Music through MMAPI. There is one channel; a phone without audio plays nothing and the game goes
 * on.
 */
public final class Sound {

    /** Volume in percent. */
    public static int volume = 60;
    /** 1 while sound is switched on. */
    public static int volumeState;
    private static final String[] tracks = new String[]{"/menu.mid"};
    private static Player player;
    private static int playing = -1;

    /** Starts a track unless sound is off or it is already playing. */
    public static void play(final int track, final int channel, final boolean loop) {
        if (volumeState == 0 || (player != null && playing == track)) {
            return;
        }
        stop();
        try {
            final InputStream in = Sound.class.getResourceAsStream(tracks[track]);
            player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            player.setLoopCount(loop ? -1 : 1);
            playing = track;
            setVolume(channel, volume);
            player.start();
        } catch (Throwable ex) {
            System.out.println("Sound: " + ex);
            stop();
        }
    }

    public static void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
        playing = -1;
    }

    public static void setVolume(final int channel, final int level) {
        volume = level;
        if (player != null) {
            final VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(level);
            }
        }
    }

    public static void setEnabled(final boolean enabled) {
        volumeState = enabled ? 1 : 0;
        if (!enabled) {
            stop();
        }
    }
}
