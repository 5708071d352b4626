package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's media player (not served by any registry here): only the log level
 * constant the app passes on. The levels follow android.util.Log's numbers.
 */
public class IjkMediaPlayer {

    public static final int IJK_LOG_WARN = 5;
}
