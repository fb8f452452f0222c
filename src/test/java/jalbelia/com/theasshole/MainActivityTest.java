/*
 * Robolectric tests that build MainActivity, click its views, run the main looper's queued work,
 * then check view visibility, the spinner's names and files in the capture folder. Each test makes
 * only the folder and files it needs through folderWith and made, which note every path in
 * creation order. removeWhatWasMade then deletes them newest first. Recorder and player state are
 * read from Robolectric shadows, and one test swaps in a recorder shadow that opens its output
 * file during prepare.
 */
package jalbelia.com.theasshole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Drives the screen through MainActivity; the capture folder is made here and removed after. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The folder AudioPlay plays from; startWithoutFolderShowsAnEmptyList requires it to be absent
     * when a test begins.
     */
    private static final File DIR = new File("/storage/emulated/0/TheAsshole/");
    /**
     * Every file or folder a test created, in creation order, so deleting from the end removes
     * files before the folders holding them.
     */
    private final List<File> made = new ArrayList<>();
    private MainActivity activity;

    /**
     * Notes the file before it exists, so a path made by the code under test, or one a rename will
     * create, is still deleted afterwards; deleting one that is gone just returns false.
     */
    private File made(File file) {
        made.add(file);
        return file;
    }

    /**
     * Creates DIR and the named empty files in it; with no names it makes only the empty folder.
     */
    private void folderWith(String... names) throws IOException {
        List<File> parents = new ArrayList<>();
        // Walks up from DIR to the first folder that exists, putting each missing one at the
        // front. If only /storage exists, parents becomes [/storage/emulated, /storage/emulated/0,
        // DIR]. This must run before mkdirs, or nothing would look missing.
        for (File dir = DIR; !dir.exists(); dir = dir.getParentFile()) {
            parents.add(0, dir);
        }
        DIR.mkdirs();
        made.addAll(parents);
        for (String name : names) {
            made(new File(DIR, name)).createNewFile();
        }
    }

    @After
    public void removeWhatWasMade() {
        // Backwards because File.delete leaves a folder that still has files in it.
        for (int i = made.size() - 1; i >= 0; i--) {
            made.get(i).delete();
        }
    }

    private void start() {
        // setup() runs create, start and resume, so the fragment has filled its list before any
        // check.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        click(view(id));
    }

    private void click(View view) {
        view.performClick();
        // Runs work posted to the main looper so the click's effects are in place before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A set because the folder listing's order is not checked.
     */
    private Set<String> listed() {
        SpinnerAdapter adapter = ((Spinner) view(R.id.spinnerId)).getAdapter();
        Set<String> names = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i).toString());
        }
        return names;
    }

    /**
     * Hidden views must be GONE, not INVISIBLE.
     */
    private void assertShown(boolean shown, int... ids) {
        for (int id : ids) {
            assertEquals(shown ? View.VISIBLE : View.GONE, view(id).getVisibility());
        }
    }

    @Test
    public void startListsTheCaptureFolder() throws IOException {
        folderWith("a.mp3", "b.mp3");
        start();
        assertEquals(new HashSet<>(Arrays.asList("a.mp3", "b.mp3")), listed());
        assertShown(true, R.id.recordBtn, R.id.spinnerId);
        assertShown(false, R.id.stopBtn, R.id.progressBar, R.id.stopPlayBtn);
    }

    @Test
    public void startWithoutFolderShowsAnEmptyList() {
        assertFalse(DIR.exists());
        start();
        assertTrue(listed().isEmpty());
        assertShown(true, R.id.recordBtn, R.id.spinnerId);
        assertShown(false, R.id.stopBtn, R.id.progressBar, R.id.playBtn, R.id.stopPlayBtn,
                R.id.actionsBtn, R.id.deleteBtn);
    }

    @Test
    public void recordThenStopListsTheNewRecording() throws IOException {
        folderWith();
        start();
        click(R.id.recordBtn);
        assertShown(false, R.id.recordBtn);
        assertShown(true, R.id.progressBar, R.id.stopBtn);
        // Reads the fragment's private field capture and its mRecorder by reflection, so renaming
        // either field breaks this test.
        Object capture = ReflectionHelpers.getField(
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment), "capture");
        MediaRecorder recorder = ReflectionHelpers.getField(capture, "mRecorder");
        ShadowMediaRecorder microphone = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, microphone.getState());
        // Noted in made so the recording the app starts is removed after the test.
        File output = made(new File(microphone.getOutputPath()));
        assertEquals(DIR, output.getParentFile());
        // Four, two and two digits, then three groups of one or two digits, so an hour of 9 and
        // minute of 5 appear as 9-5.
        assertTrue(output.getName(),
                output.getName().matches("\\d{4}-\\d{2}-\\d{2}_\\d{1,2}-\\d{1,2}-\\d{1,2}_recording.mp3"));
        output.createNewFile(); // what the microphone writes

        click(R.id.stopBtn);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, microphone.getState());
        assertShown(true, R.id.recordBtn);
        assertShown(false, R.id.progressBar, R.id.stopBtn);
        // The folder began empty, so the new recording must be the only name listed.
        assertEquals(new HashSet<>(Arrays.asList(output.getName())), listed());
    }

    /** Opens the output file in prepare(), as the phone's recorder does. */
    @Implements(MediaRecorder.class)
    public static class OpeningRecorder extends ShadowMediaRecorder {
        /**
         * With DIR made a plain file, opening the output path fails, and the unchecked exception
         * reaches the app's record handling.
         */
        @Implementation
        protected void prepare() {
            try {
                new RandomAccessFile(getOutputPath(), "rw").close();
            } catch (IOException e) {
                throw new UncheckedIOException(e); // the phone's is an IOException
            }
            super.prepare();
        }
    }

    @Test
    @Config(shadows = OpeningRecorder.class)
    public void recordIntoAFolderThatCannotBeOpenedStartsNothing() throws IOException {
        folderWith();
        DIR.delete();
        DIR.createNewFile(); // a file where the folder should be, removed as the folder would be
        start();
        click(R.id.recordBtn);
        // The failed prepare must leave the screen as before the click.
        assertShown(true, R.id.recordBtn);
        assertShown(false, R.id.progressBar, R.id.stopBtn);
    }

    @Test
    public void pickingARecordingShowsItsButtonsAndBindsThem() throws IOException {
        folderWith("a.mp3", "b.mp3");
        start();
        Spinner spinner = (Spinner) view(R.id.spinnerId);
        // Idling next lets the spinner's selection listener run.
        spinner.setSelection(1); // the first is selected when the list is set
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(true, R.id.playBtn, R.id.actionsBtn, R.id.deleteBtn);
        // The listing order is not fixed, so the name that should survive the delete is the one
        // not selected.
        String other = spinner.getSelectedItem().equals("a.mp3") ? "b.mp3" : "a.mp3";
        click(R.id.deleteBtn);
        assertEquals(new HashSet<>(Arrays.asList(other)), listed());
    }

    @Test
    public void playThenStopPlayingThePickedFile() throws IOException {
        folderWith("a.mp3");
        String path = new File(DIR, "a.mp3").getPath();
        // Registers a 1000 ms duration and no preparation delay for this path; the shadow player
        // rejects a data source it has no info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer as it is built; players.get(0) is the first one made after the
        // play click.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        start();

        click(R.id.playBtn);
        assertShown(true, R.id.stopPlayBtn);
        assertShown(false, R.id.playBtn);
        ShadowMediaPlayer speaker = shadowOf(players.get(0));
        assertEquals(DataSource.toDataSource(path), speaker.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, speaker.getState());

        click(R.id.stopPlayBtn);
        assertShown(false, R.id.stopPlayBtn);
        assertShown(true, R.id.playBtn);
        // END shows that both stop and release ran.
        assertEquals(ShadowMediaPlayer.State.END, speaker.getState());
    }

    private AlertDialog openRename() {
        click(R.id.actionsBtn);
        // The newest dialog is taken, so this relies on the actions click opening exactly the
        // rename dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rename Recording", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void renameWithOkRenamesThePickedFile() throws IOException {
        folderWith("a.mp3");
        made(new File(DIR, "b.mp3"));
        start();
        AlertDialog dialog = openRename();
        EditText name = (EditText) shadowOf(dialog).getView();
        // The field starts filled with the picked name, here the only file.
        assertEquals("a.mp3", name.getText().toString());
        name.setText("b.mp3");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(new File(DIR, "b.mp3").exists());
        assertFalse(new File(DIR, "a.mp3").exists());
        assertEquals(new HashSet<>(Arrays.asList("b.mp3")), listed());
    }

    @Test
    public void renameCancelChangesNothing() throws IOException {
        folderWith("a.mp3");
        start();
        AlertDialog dialog = openRename();
        ((EditText) shadowOf(dialog).getView()).setText("b.mp3");
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        // Cancel must close the dialog without renaming.
        assertFalse(dialog.isShowing());
        assertTrue(new File(DIR, "a.mp3").exists());
        assertEquals(new HashSet<>(Arrays.asList("a.mp3")), listed());
    }

    @Test
    public void deleteRemovesThePickedFile() throws IOException {
        folderWith("a.mp3");
        start();
        // A single file is picked as soon as the list is set, so delete works with no selection
        // step.
        click(R.id.deleteBtn);
        assertFalse(new File(DIR, "a.mp3").exists());
        assertTrue(listed().isEmpty());
    }

    @Test
    public void bundledRecordingsAreListed() {
        start();
        ((MainActivityFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment)).populateRecordings(true);
        assertEquals(new HashSet<>(Arrays.asList("silence.wav")), listed());
    }
}
