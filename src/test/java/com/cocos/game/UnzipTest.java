/*
 * Exercises the app's zip extraction through the script-to-native bridge and checks the result on
 * disk and in the scripts sent back to the game. Each test builds its input in a temporary folder,
 * calls launch(), hands JsbBridge the zip path and the folder as the destination, then waits for
 * the zip to disappear before asserting.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cocos.lib.JsbBridge;

import net.lingala.zip4j.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class UnzipTest extends AppCase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The game's script hands a downloaded zip to native, then the extraction runs in the background. */
    private void unzip(File zip) throws InterruptedException {
        JsbBridge.sendToNative(zip.getPath(), folder.getRoot().getPath() + "/");
        // Polls every 10 ms for at most 1000 rounds (about 10 s) and stops as soon as the zip is
        // gone; a timeout does not fail here, only at the assertions.
        for (int i = 0; i < 1000 && zip.exists(); i++) Thread.sleep(10);
        idle();
    }

    @Test
    public void downloadedZipIsExtractedAndDeleted() throws Exception {
        File level = folder.newFile("level1.json");
        Files.writeString(level.toPath(), "{\"stars\":3}");
        File zip = new File(folder.getRoot(), "pack.zip");
        try (ZipFile zipFile = new ZipFile(zip)) {
            zipFile.addFile(level);
        }
        // Deleting the source after zipping means the later read of level1.json succeeds only if
        // extraction recreated it.
        level.delete();
        launch();

        unzip(zip);
        assertEquals("{\"stars\":3}", Files.readString(level.toPath()));
        assertFalse(zip.exists());
        // The callback is expected to carry the zip's name without its .zip extension.
        assertTrue(scripts().contains("window.onExtractComplete('pack');"));
    }

    @Test
    public void fileThatIsNotAZipFailsAndIsDeleted() throws Exception {
        File broken = folder.newFile("broken.zip");
        Files.writeString(broken.toPath(), "not a zip");
        launch();

        unzip(broken);
        assertFalse(broken.exists());
        assertTrue(scripts().contains("window.onExtractFailed('broken');"));
    }
}
