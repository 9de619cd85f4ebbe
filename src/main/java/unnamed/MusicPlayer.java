package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {
    private static Player player;
    private static String[] trackPaths = {
        "/music1.mid",
        "/music2.mid",
        "/music3.mid",
        "/menu.mid"
    };

    public final void loadTrack(boolean play, int index) {
        try {
            // The table entry is appended to "/music", so index 0 opens "/music/music1.mid". The
            // player is prefetched and set to loop without end (-1) but is not started here;
            // startPlayer starts it. The previous player is closed first.
            releasePlayer();
            player = Manager.createPlayer(getClass().getResourceAsStream(
                new StringBuffer("/music").append(trackPaths[index]).toString()),
                "audio/midi");
            player.realize();
            player.prefetch();
            player.setLoopCount(-1);
        } catch (Exception e) {}
    }

    public final void loadTrackByIndex(int index) {
        loadTrack(true, index);
    }

    public static void startPlayer(boolean play) {
        if (player != null && play) {
            try {
                player.start();
            } catch (Exception e) {}
        }
    }

    public static void stopPlayer() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    public static void releasePlayer() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
