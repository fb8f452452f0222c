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

    public void startRecording() {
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
        } catch (Exception e) {
            System.out.println("prepare() failed");
            e.printStackTrace();
        }
        mRecorder.start();

    }

    /**
     * Only valid after startRecording(), which sets mRecorder; a second call finds it null.
     */
    public void stopRecording() {
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
    }
}
