/*
 * Plays one audio file from a fixed capture folder through a new MediaPlayer each time.
 * setFileName must come before playAudioFile, and stop must follow a play, since it stops,
 * releases and clears the player that play created.
 */
package jalbelia.com.theasshole;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;

public class AudioPlay {
    private String mFileName;
    private MediaPlayer mPlayer;
    private File baseDir = new File("/storage/emulated/0/TheAsshole/");

    /**
     * The fragment creates this before it has an activity, so context may be null; playing
     * does not use it.
     */
    public AudioPlay(Context context) {
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void playAudioFile() {
        mPlayer = new MediaPlayer();

        try {
            // The path is the folder, a slash and the stored name, so a name of "a.mp3" becomes
            // ".../TheAsshole/a.mp3".
            mPlayer.setDataSource(baseDir.toString() + "/" + mFileName);
            mPlayer.prepare();
        } catch (Exception e) {
            System.out.println("prepare() failed");
            e.printStackTrace();
        }
        mPlayer.start();
    }

    public void stop() {
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
    }
}
