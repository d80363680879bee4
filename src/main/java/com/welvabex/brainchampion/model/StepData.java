/*
 * Carries the image and audio payloads of one round step, read from XML by Simple, and writes each
 * payload that is present to a private app file. The file name encodes user, round and step.
 * UserRound.persist reads isImage and isAudio to set the matching UserRoundStep flags, then calls
 * persist here only after the round upsert returns true. storeFile turns each payload string into
 * bytes with Helper.hexStringToByteArray.
 */
package com.welvabex.brainchampion.model;

import android.content.Context;

import com.welvabex.brainchampion.App;
import com.welvabex.lib.Helper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.simpleframework.xml.Element;

@Element(name = "step_data")
public class StepData {

    /**
     * Matched against UserRoundStep.getStepId in UserRound.persist to pair data with its step.
     */
    @Element(name = "step", required = false)
    public int stepId;

    @Element(name = "image_data", required = false)
    public String imageData;

    @Element(name = "audio_data", required = false)
    public String audioData;

    public int getStepId() {
        return stepId;
    }

    /**
     * Only null counts as absent, so an empty string still counts as an image.
     */
    public boolean isImage() {
        return imageData != null;
    }

    public boolean isAudio() {
        return audioData != null;
    }

    /**
     * A step can store both files, one, or none when both payloads are null.
     */
    public void persist(int userId, int roundId) {

        if (isImage()) {
            String filename = getImageFileName(userId, roundId, stepId);
            storeFile(filename, true);
        }

        if (isAudio()) {
            String filename = getAudioFileName(userId, roundId, stepId);
            storeFile(filename, false);
        }

    }

    /**
     * An existing file is never overwritten, so changed data for the same user, round and step is
     * ignored once stored. IO errors are only printed, never reported to the caller, and the
     * partly written file is removed.
     */
    public void storeFile(String filename, boolean isImage) {
        try {
            // openFileOutput writes into getFilesDir, so this is the same file that the stream
            // below would create.
            File f = new File(App.getContext().getFilesDir().getAbsolutePath() + "/" + filename);
            if (!f.exists()) {
                // MODE_PRIVATE makes the file readable by this app only. try-with-resources closes
                // the buffered stream first, then the file stream.
                try (FileOutputStream fos = App.getContext().openFileOutput(filename, Context.MODE_PRIVATE);
                     BufferedOutputStream bos = new BufferedOutputStream(fos)) {
                    if (isImage)
                        bos.write(Helper.hexStringToByteArray(imageData));
                    else
                        bos.write(Helper.hexStringToByteArray(audioData));
                    // Pushes any buffered bytes out before the streams are closed.
                    bos.flush();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a file that may have been partly written, so the exists check cannot skip it
            // on a later try.
            App.getContext().deleteFile(filename);
        }
    }

    /**
     * Example: user 5, round 3, step 2 gives "image_U5R3S2". The letter separators keep ids such
     * as U1R23 and U12R3 apart.
     */
    public static String getImageFileName(int userId, int roundId, int stepId) {
        String filename = "image_U" +
                String.valueOf(userId) +
                "R" +
                String.valueOf(roundId) +
                "S" +
                String.valueOf(stepId);
        return filename;
    }

    /**
     * Same scheme with an "audio_" prefix, e.g. "audio_U5R3S2".
     */
    public static String getAudioFileName(int userId, int roundId, int stepId) {
        String filename = "audio_U" +
                String.valueOf(userId) +
                "R" +
                String.valueOf(roundId) +
                "S" +
                String.valueOf(stepId);
        return filename;
    }
}
