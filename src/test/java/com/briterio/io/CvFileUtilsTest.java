/*
 * Checks the CvFileUtils module from CvPackage under Robolectric: writing Base64 chunks into a
 * content folder under the app's files folder, deleting, clearing, and opening a file through a
 * viewer. Each test gets a new module and reads the outcome from the reply text of a recording
 * Promise and from the files on disk.
 */
package com.briterio.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.briterio.CvPackage;
import com.briterio.Example;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.Consumer;

/** The CvFileUtils module as CvPackage gives it to React Native: writing, deleting and opening files, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class CvFileUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder that the module's file names resolve into, such as content/a.pdf.
     */
    private final File content = new File(app.getFilesDir(), "content");
    private CvFileUtils module;

    @Before
    public void createModule() {
        // FileProvider keeps the folders of its first use; each test here has a files folder of its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Each test gets a new context and takes the module named CvFileUtils.
        for (NativeModule candidate : new CvPackage().createNativeModules(new ReactApplicationContext(app))) {
            if (candidate.getName().equals("CvFileUtils")) module = (CvFileUtils) candidate;
        }
    }

    private static String reply(Consumer<Promise> call) {
        StringBuilder reply = new StringBuilder();
        call.accept(Example.promise(reply));
        return reply.toString();
    }

    /**
     * last marks the final chunk of a file.
     */
    private String write(String name, String chunk, boolean last) {
        return reply(promise -> module.writeEncodedChunkToFile(name, chunk, last, promise));
    }

    @Test
    public void chunksAreAppendedUntilTheLastAndAWriteAfterItStartsOver() throws Exception {
        // The two chunks are appended in order and give the file asserted below.
        assertEquals("resolve true", write("a.pdf", "JVBERi0xLjQK", false));
        assertEquals("resolve true", write("a.pdf", "JSVFT0YK", true));
        assertEquals("%PDF-1.4\n%%EOF\n", Files.readString(new File(content, "a.pdf").toPath()));
        // The last chunk closed the file, so this write replaces it with "hi" instead of
        // appending.
        write("a.pdf", "aGk=", true);
        assertEquals("hi", Files.readString(new File(content, "a.pdf").toPath()));
    }

    @Test
    public void aChunkThatIsNotBase64IsRejectedAndTheRetryStartsOver() throws Exception {
        write("a.txt", "aGk=", false);
        // The bad chunk is rejected and ends the file in progress, so the next write starts a new
        // one: "ho", not "hiho".
        assertTrue(write("a.txt", "aGk=a", false).startsWith("reject java.lang.IllegalArgumentException"));
        write("a.txt", "aG8=", true);
        assertEquals("ho", Files.readString(new File(content, "a.txt").toPath()));
    }

    @Test
    public void namesOutsideTheContentFolderAreRejected() {
        // A name that leaves the content folder is rejected before any file is made.
        assertTrue(write("../x", "aGk=", true).startsWith("reject java.io.IOException"));
        assertFalse(new File(app.getFilesDir(), "x").exists());
        // deleteFile rejects with its own code instead of an exception.
        assertTrue(reply(promise -> module.deleteFile("../content", promise)).startsWith("reject CvFileUtils::deleteFile"));
        assertTrue(reply(promise -> module.requestOpenFile("../x", null, promise))
                .startsWith("reject java.io.IOException"));
    }

    @Test
    public void deleteRemovesOneFileAndRejectsAMissingOneAndClearRemovesAll() {
        write("a.txt", "aGk=", true);
        write("b.txt", "aGk=", true);
        assertEquals("resolve true", reply(promise -> module.deleteFile("a.txt", promise)));
        assertTrue(reply(promise -> module.deleteFile("a.txt", promise)).startsWith("reject CvFileUtils::deleteFile"));
        assertEquals("resolve true", reply(promise -> module.clearFiles(promise)));
        // clearFiles keeps the folder itself and leaves it empty.
        assertEquals(0, content.list().length);
    }

    @Test
    public void requestOpenFileStartsAViewerWithAContentUriAndTheTypeFromTheName() throws Exception {
        // A viewer must be installed, or the call rejects, as the next test shows.
        Example.installViewer(app);
        write("a.pdf", "aGk=", true);
        assertEquals("resolve true", reply(promise -> module.requestOpenFile("a.pdf", null, promise)));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The URI names the provider's path for the content folder, not the file system path.
        assertEquals("content://com.briterio.xna.fileprovider/content/a.pdf", started.getData().toString());
        assertEquals("application/pdf", started.getType());
        // This flag is what gives the viewer read access to the URI.
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void requestOpenFileRejectsWhenNoAppCanViewTheFile() {
        // No viewer is installed in this test, so no app matches application/pdf.
        write("a.pdf", "aGk=", true);
        assertEquals("reject NO_APPLICATION: Failed to find application to open file type: application/pdf",
                reply(promise -> module.requestOpenFile("a.pdf", null, promise)));
    }
}
