/*
 * Records microphone audio through an AudioCapture, lists the saved files in a spinner, and lets
 * the user play, rename or delete the selected one. Views and listeners are looked up and attached
 * in onResume, so nothing works before the fragment has resumed. The spinner's selection handler
 * rebinds the play, rename and delete buttons to the chosen file name. Rename, delete and stopping
 * a recording each end by rebuilding the spinner list. That keeps it in step with the directory's
 * contents.
 */
package jalbelia.com.theasshole;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

public class MainActivityFragment extends Fragment {

    private Button recordBtn;
    private Button stopBtn;
    private Button playBtn;
    private Button stopPlayBtn;
    private Button actionsBtn;
    private Button deleteBtn;

    private Spinner spinner;
    private ProgressBar progressBar;
    private File recordingsDir = new File("/res/recordings/");
    /**
     * Must end with a slash, because file names are appended directly, e.g. baseDir + "a.mp3". It
     * is the same directory that AudioCapture.getBaseDir() lists.
     */
    private String baseDir = "/storage/emulated/0/TheAsshole/";

    private Uri fileUri;

    /**
     * A single instance serves both the record and stop listeners, so the MediaRecorder started by
     * one click is the one released by the next.
     */
    private AudioCapture capture = new AudioCapture();
    private AudioPlay play = new AudioPlay(getActivity());
    private AssetManager assets;
    private AssetFileDescriptor afd;
    private InputStream input;
    private Intent intent;
    private Context context;
    private Uri uri;

    public MainActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }


    /**
     * Builds a new adapter on every call and replaces the spinner's, so the list shows the files
     * present at that moment. It needs spinner to be set, which happens in onResume.
     */
    public void populateRecordings(Boolean isLocal) {
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_spinner_item
        );

        if (isLocal) {

            try {

                assets = getActivity().getAssets();
                String[] names;
                names = assets.list("recordings");
                // If listing the assets fails, the empty adapter is still installed below.
                spinnerAdapter.addAll(Arrays.asList(names));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // list() is null while the recordings directory does not exist yet
            String[] recordings = capture.getBaseDir().list();
            if (recordings != null) {
                spinnerAdapter.addAll(Arrays.asList(recordings));
            }
        }

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Lookups go through the activity rather than the fragment's own view and are repeated on
        // every resume.
        assets = getActivity().getAssets();
        context = getActivity();
        recordBtn = (Button) getActivity().findViewById(R.id.recordBtn);
        stopBtn = (Button) getActivity().findViewById(R.id.stopBtn);
        playBtn = (Button) getActivity().findViewById(R.id.playBtn);
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar);
        stopPlayBtn = (Button) getActivity().findViewById(R.id.stopPlayBtn);
        actionsBtn = (Button) getActivity().findViewById(R.id.actionsBtn);
        deleteBtn = (Button) getActivity().findViewById(R.id.deleteBtn);
        spinner = (Spinner) getActivity().findViewById(R.id.spinnerId);



        // Starting state: only the record button and spinner show. Playback, rename and delete
        // buttons appear once an item is selected.
        progressBar.setVisibility(View.GONE);
        stopBtn.setVisibility(View.GONE);
        playBtn.setVisibility(View.GONE);
        stopPlayBtn.setVisibility(View.GONE);
        actionsBtn.setVisibility(View.GONE);
        deleteBtn.setVisibility(View.GONE);


        // Must come after the spinner lookup above, since populateRecordings sets its adapter.
        populateRecordings(false);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A bare file name, not a path. Rename and delete join it to baseDir, and
                // AudioPlay receives it as is.
                final String filename = parent.getItemAtPosition(position).toString();
                playBtn.setVisibility(View.VISIBLE);
                play.setFileName(filename);
                actionsBtn.setVisibility(View.VISIBLE);
                deleteBtn.setVisibility(View.VISIBLE);

                // Listeners are replaced on each selection so that each one captures the newly
                // selected filename.
                playBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopPlayBtn.setVisibility(View.VISIBLE);
                        playBtn.setVisibility(View.GONE);
                            play.playAudioFile();
                    }
                });

                actionsBtn.setOnClickListener(new View.OnClickListener() {
                    EditText input = new EditText(context);
                    @Override
                    public void onClick(View v) {


                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setTitle("Rename Recording");

                        EditText input = new EditText(context);
                        input.setText(filename);
                        alertDialog.setView(input);

                        alertDialog.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        String newName = input.getText().toString();
                                        // The typed text is used unchanged, so renaming "a.mp3" to
                                        // "b" gives baseDir + "b" with no extension. The boolean
                                        // from renameTo is ignored; the refresh shows whatever
                                        // happened.
                                        File oldFile = new File(baseDir + filename);
                                        File newFile = new File(baseDir + newName);
                                        oldFile.renameTo(newFile);
                                        populateRecordings(false);
                                    }
                                });

                        alertDialog.setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                        alertDialog.show();
                    }
                });

                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the selected file from baseDir, then rebuilds the list so the
                        // name disappears from the spinner.
                        File oldFile = new File(baseDir + filename);
                        oldFile.delete();

                        populateRecordings(false);
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Swaps the buttons back so play is offered again once playback is stopped.
        stopPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayBtn.setVisibility(View.GONE);
                playBtn.setVisibility(View.VISIBLE);
                play.stop();
            }
        });

        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The recording controls are shown first and rolled back if startRecording returns false.
        // The stop button therefore stays visible only while a recorder is running.
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordBtn.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                stopBtn.setVisibility(View.VISIBLE);
                if (!capture.startRecording()) {
                    recordBtn.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    stopBtn.setVisibility(View.GONE);
                }
            }
        });

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stop button hides itself here and is shown again only by a record click.
                // Once a successful start has been followed by one stop, the button is gone until
                // the next record click.
                recordBtn.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                stopBtn.setVisibility(View.GONE);
                capture.stopRecording();
                // Refreshes so the file just written appears in the spinner.
                populateRecordings(false);
            }
        });
    }
}
