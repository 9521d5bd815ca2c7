/*
 * Builds small zip files in a JUnit temporary folder and checks ZipUtil.unzipEx on them. Entries
 * with folder paths must be recreated under the destination. An archive that holds an entry whose
 * path climbs above the destination must be refused as a whole.
 */
package com.melnetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Arguments come in pairs, an entry name followed by its UTF-8 text content.
     */
    private File zip(String... namesAndContents) throws Exception {
        File f = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    @Test
    public void extractsFilesWithTheirFolders() throws Exception {
        File zip = zip("stamp_a/config.json", "{\"n\":1}", "stamp_a/img/1.txt", "one");
        File dest = tmp.newFolder("filters");

        // The destination is passed with a trailing slash here and without one in the other test.
        assertTrue(ZipUtil.unzipEx(null, zip.getPath(), dest.getPath() + "/", null));

        assertEquals("one", new String(Files.readAllBytes(new File(dest, "stamp_a/img/1.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(dest, "stamp_a/config.json").isFile());
    }

    @Test
    public void refusesAnEntryThatLeavesTheFolder() throws Exception {
        File zip = zip("ok.txt", "ok", "../evil.txt", "bad");
        File dest = tmp.newFolder("out");

        assertFalse(ZipUtil.unzipEx(null, zip.getPath(), dest.getPath(), null));

        assertFalse(new File(dest.getParentFile(), "evil.txt").exists());
        // Even ok.txt, listed before the climbing entry, is not written, so the whole archive is
        // refused rather than only the bad entry being skipped.
        assertFalse(new File(dest, "ok.txt").exists());
    }
}
