package jalbelia.com.theasshole;

import android.media.MediaRecorder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioCapture {
    private static String mFileName;
    private MediaRecorder mRecorder;
    private File baseDir = new File("/storage/emulated/0/TheAsshole/");

//    getters
    public File getBaseDir() {
        return baseDir;
    }

    /**
     * Returns false, with the recorder released, when the output file cannot be opened or the
     * microphone does not start.
     */
    public boolean startRecording() {
        Date timeStamp = new Date();
        SimpleDateFormat dateFormatted = new SimpleDateFormat("yyyy-MM-dd_H-m-s");

        // mkdir() creates only the last folder, and a failure is not checked here; it shows up
        // later when prepare() cannot open the output file.
        if(!baseDir.exists()) {
            baseDir.mkdir();
        }

        mFileName = baseDir.toString() + "/" + dateFormatted.format(timeStamp) + "_recording.mp3";


        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);




        // MediaRecorder accepts these only in this order: audio source, then output format, then
        // output file and encoder.
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);

        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            System.out.println("prepare() or start() failed");
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            return false;
        }
        return true;
    }

    /**
     * Only valid after startRecording() returned true, which leaves mRecorder set; a second call
     * finds it null.
     */
    public void stopRecording() {
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no audio has arrived yet, e.g. right after start().
            e.printStackTrace();
        }
        mRecorder.release();
        mRecorder = null;
    }
}
