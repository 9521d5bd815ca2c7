/*
 * Extracts a zip archive in two passes over its entries. The first pass resolves every entry name
 * against the canonical destination and stops at any entry that would land outside it, before a
 * single file is written. The second pass writes each entry the filter accepts, creating folders
 * as it goes.
 */
package com.melnetor.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

    /**
     * Extracts zipPath into destDir, keeping the archive's folders. Entries the filter rejects
     * (null: none) are skipped. Returns false, extracting nothing, when an entry would land outside
     * destDir; throws when the archive cannot be read or a file cannot be written.
     */
    public static boolean unzipEx(Context context, String zipPath, String destDir, FilenameFilter filter) throws IOException {
        // Canonical form, so inside compares against a path with links and dot segments already
        // resolved.
        File dest = new File(destDir).getCanonicalFile();
        ZipFile zip = new ZipFile(zipPath);
        try {
            // This check-only pass is why a bad entry late in the archive still leaves nothing
            // extracted.
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                if (!inside(dest, new File(dest, e.nextElement().getName()))) {
                    return false;
                }
            }
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                File out = new File(dest, entry.getName());
                // The filter sees the entry's parent folder and its last name part, as
                // FilenameFilter does for File.listFiles.
                if (filter != null && !filter.accept(out.getParentFile(), out.getName())) {
                    continue;
                }
                if (entry.isDirectory()) {
                    mkdirs(out);
                    continue;
                }
                // Archives may list a file without a separate entry for its folder, so the parent
                // is created here.
                mkdirs(out.getParentFile());
                InputStream in = zip.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    // read returns -1 at the end of the entry, which ends the copy.
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    CommonUtil.closeSilently(in);
                    os.close();
                }
            }
            return true;
        } finally {
            // Closes the archive on every path, including the early false return and any
            // exception.
            zip.close();
        }
    }

    private static boolean inside(File dir, File file) throws IOException {
        String path = file.getCanonicalPath();
        // The separator is appended so that /data/out2 is not taken as inside /data/out, since
        // both start with "/data/out".
        return path.equals(dir.getPath()) || path.startsWith(dir.getPath() + File.separator);
    }

    private static void mkdirs(File dir) throws IOException {
        // An existing folder is not an error; a path that exists as a plain file fails mkdirs and
        // throws.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
    }
}
