/*
 * React Native module that manages files in a "content" folder under the app's internal files
 * directory. It can clear that folder, delete one file, hand a file to another app as a content
 * URI, and write a file from Base64 chunks. Every call that takes a file name goes through
 * resolveContentFile, which rejects names that lead outside the folder. Chunked writes keep one
 * open stream per name in openStreams across calls, so chunks must arrive in order and the final
 * one must set lastChunk. Each result goes back through the Promise.
 */
package com.briterio.io;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CvFileUtils extends ReactContextBaseJavaModule {
    /**
     * Public and not final, so changing it moves the folder used by later calls to getContentDir.
     */
    public static String WRITE_DIR = "content";
    /**
     * Keyed by the name exactly as the caller passes it, so names spelled differently get separate
     * streams even if they point to the same file.
     */
    public Map<String, BufferedOutputStream> openStreams = new HashMap<>();


    public CvFileUtils(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "CvFileUtils";
    }

    @ReactMethod
    public void clearFiles(Promise cb) {
      // Only direct entries are deleted, and each delete result is ignored, so the promise
      // resolves true even when some entries remain.
      File[] files = getContentDir().listFiles();

      for (File f : files) {
        f.delete();
      }
      cb.resolve(true);
    }

    @ReactMethod
    public void deleteFile(String fileName, Promise cb) {
        File f;
        try {
            // A name that leads outside the content folder is rejected before anything is deleted.
            f = resolveContentFile(fileName);
        } catch (IOException e) {
            cb.reject("CvFileUtils::deleteFile", "Failed to delete file: " + fileName);
            return;
        }
        // delete() also returns false for a file that does not exist, so a missing file is
        // rejected.
        if ( f.delete()) {
            cb.resolve(true);
        } else {
            cb.reject("CvFileUtils::deleteFile", "Failed to delete file: " + f.toString());
        }
    }

    @ReactMethod
    public void requestOpenFile(String fileName, String mimeType, Promise cb) {
        // With package com.example.app the authority is com.example.app.fileprovider.
        String authority = getReactApplicationContext().getPackageName() + ".fileprovider";

        try {
            File file = resolveContentFile(fileName);
            // getUriForFile throws IllegalArgumentException when the file is outside the
            // provider's configured paths; the catch at the end handles it.
            Uri uri = FileProvider.getUriForFile(getReactApplicationContext(), authority, file);

            if (mimeType == null) {
                ContentResolver cr = getReactApplicationContext().getContentResolver();
                // FileProvider works out the type from the file extension when the caller passes
                // no type.
                mimeType = cr.getType(uri);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The read grant lets the viewing app open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // NEW_TASK is required because the activity is started from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.setDataAndType(uri, mimeType);

            // Returns null when no installed app handles this URI and type.
            if (intent.resolveActivity(getReactApplicationContext().getPackageManager()) != null) {
                getReactApplicationContext().startActivity(intent);
                cb.resolve(true);
            } else {
                cb.reject("NO_APPLICATION", "Failed to find application to open file type: " + mimeType);
            }


        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            cb.reject(e);
        } catch (IOException e) {
            e.printStackTrace();
            cb.reject(e);
        }
    }

    @ReactMethod
    public void writeEncodedChunkToFile(String fileName, String encodedChunk, Boolean lastChunk, Promise cb) {
        try {

            // Only the first chunk for a name opens the file, and FileOutputStream truncates an
            // existing file.
            if (!openStreams.containsKey(fileName)) {
                File f = resolveContentFile(fileName);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
                openStreams.put(fileName, bos);
            }

            BufferedOutputStream bos = openStreams.get(fileName);

            // Every 4 Base64 characters decode to 3 bytes, less one for each '='; malformed input
            // throws IllegalArgumentException.
            byte[] bytes = Base64.decode(encodedChunk.getBytes("UTF-8"), Base64.DEFAULT);
            bos.write(bytes);
            // Flushing each chunk writes the data to disk even if no last chunk ever arrives.
            bos.flush();

            if (lastChunk) {
                // Closing removes the map entry, so a later write to the same name starts a new
                // file.
                closeFile(fileName);
            }
            cb.resolve(true);

        } catch (IOException | IllegalArgumentException e) {
            // On any failure, a chunk that is not Base64 included, the stream is closed and dropped,
            // so a retry starts the file over from empty.
            e.printStackTrace();
            closeFile(fileName);
            cb.reject(e);
        }
    }

    private void closeFile(String fileName) {
        BufferedOutputStream bos = openStreams.get(fileName);
        // The stream is missing when opening the file itself failed
        if (bos == null) {
            return;
        }

        // The stream is closed even when flushing fails.
        try (BufferedOutputStream closing = bos) {
            bos.flush();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the entry is dropped even when the flush or close fails.
            openStreams.remove(fileName);
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks. The trailing separator stops a sibling folder
     * such as "content2" from matching. For example, "../x" resolves to files/x and is rejected.
     * "" and "." resolve to the folder itself and are rejected too.
     */
    private File resolveContentFile(String fileName) throws IOException {
        File dir = getContentDir();
        File f = new File(dir, fileName);
        String base = dir.getCanonicalPath() + File.separator;
        if (!f.getCanonicalPath().startsWith(base)) {
            throw new IOException("File is outside the content directory: " + fileName);
        }
        return f;
    }

    private File getContentDir() {
        // mkdir creates only this last level and its result is not checked.
        File dir = new File(getReactApplicationContext().getFilesDir(), WRITE_DIR);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }
}
