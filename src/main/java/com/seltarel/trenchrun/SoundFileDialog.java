/*
 * Lets the user browse external storage and pick a sound file. show rebuilds the entry list for
 * the current directory, then replaces any open dialog with a list dialog titled with the path.
 * Choosing a directory or ".." moves into it and shows again; choosing anything else passes that
 * file to the listener. The current directory is static, so a new dialog opens where the last one
 * was left, starting from the public Downloads folder or, if that is missing, the storage root.
 */
package com.seltarel.trenchrun;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SoundFileDialog {
    public interface SoundFileSelectedListener {
        public void soundFileSelected(File file);
    }

    private Activity mActivity;
    /**
     * Static, so every instance shares it and it outlives any single dialog.
     */
    private static File mCurrentPath;
    private String[] mCurrentPathFileList;
    private Dialog mDialog;
    private SoundFileSelectedListener mFileSelectedListener;

    private static final String PARENT_DIR = "..";

    public SoundFileDialog(Activity activity, final SoundFileSelectedListener selectFileListener) {
        mActivity = activity;
        if (mCurrentPath == null) {
            mCurrentPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!mCurrentPath.exists()) {
                mCurrentPath = Environment.getExternalStorageDirectory();
            }
        }
        mFileSelectedListener = selectFileListener;
    }

    /**
     * Does nothing while the activity is finishing; otherwise any open dialog is dismissed first
     * so mDialog only ever refers to the latest one.
     */
    private void createAndShow() {
        if (!mActivity.isFinishing()) {
            dismiss();

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(mCurrentPath.getPath());

            builder.setItems(mCurrentPathFileList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clamp the index into the bounds of the file list
                    which = Math.max(Math.min(which, mCurrentPathFileList.length - 1), 0);

                    final String fileChosen = mCurrentPathFileList[which];
                    File chosenFile;
                    if (fileChosen.equals(PARENT_DIR)) {
                        chosenFile = mCurrentPath.getParentFile();
                    }
                    else {
                        chosenFile = new File(mCurrentPath, fileChosen);
                    }

                    // A name that is not a directory, for example one deleted since the list was
                    // built, goes to the listener as a file.
                    if (chosenFile.isDirectory()) {
                        dialog.dismiss();
                        // Move into the chosen directory and show its contents
                        mCurrentPath = chosenFile;
                        show();
                    }
                    else {
                        mFileSelectedListener.soundFileSelected(chosenFile);
                        dialog.dismiss();
                    }
                }
            });

            mDialog = builder.create();
            mDialog.show();
        }
    }

    /**
     * Leaves the list empty when the current path is missing or not a directory. ".." is added
     * only when the parent is a readable directory, and it is then sorted with the other names,
     * not pinned first. The sort is case-sensitive, so "Zed.mp3" comes before "alpha.mp3".
     */
    private void rebuildFileList() {
        List<String> fileList = new ArrayList<String>();

        if (mCurrentPath.exists() && mCurrentPath.isDirectory()) {
            File parentPath = mCurrentPath.getParentFile();

            boolean showParent =
                    parentPath != null && parentPath.isDirectory() && parentPath.canRead();
            if (showParent) {
                fileList.add(PARENT_DIR);
            }

            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    boolean accepted = false;
                    File file = new File(dir, filename);
                    // Unreadable entries are dropped; readable directories are kept whatever their
                    // names, so the user can go down into them.
                    if (file.canRead()) {
                        if (file.isDirectory()) {
                            accepted = true;
                        }
                        else {
                            // Endings are compared in lower case under an English locale, so
                            // "SONG.MP3" is accepted whatever the device locale's case rules are.
                            if (   filename.toLowerCase(Locale.ENGLISH).endsWith(".wav")
                                || filename.toLowerCase(Locale.ENGLISH).endsWith(".mp3")
                                || filename.toLowerCase(Locale.ENGLISH).endsWith(".flac")
                                || filename.toLowerCase(Locale.ENGLISH).endsWith(".ogg"))
                            {
                                accepted = true;
                            }
                        }
                    }
                    return accepted;
                }
            };

            String[] listedNames = mCurrentPath.list(filter);
            // File.list returns null on an I/O error, which leaves just the optional "..".
            if (listedNames != null) {
                for (String file : listedNames) {
                    fileList.add(file);
                }
            }

            Collections.sort(fileList);
        }
        mCurrentPathFileList = fileList.toArray(new String[0]);
    }

    /**
     * Does nothing when no dialog is open, so it can be called repeatedly.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public void onDestroy() {
        dismiss();
        mActivity = null;
        mFileSelectedListener = null;
    }

    public void show() {
        rebuildFileList();
        createAndShow();
    }
}
