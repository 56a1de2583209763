/*
 * Reads files and streams fully into memory and deletes file trees, turning IOException into the
 * unchecked RuntimeIoException. Both readers share readAll. readString closes the stream it is
 * given, and delete runs deleteQuietly and then checks what is left.
 */
package com.cylavel.common.lang;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

/** File and stream reading with unchecked failures. */
public final class FileIoUtils {
    private FileIoUtils() {
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // read returns -1 only at end of stream, so the loop copies each chunk of up to 8192 bytes
        // until then.
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static byte[] readBytes(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            throw new RuntimeIoException(e);
        }
    }

    /** Reads the stream to its end as UTF-8 and closes it. */
    public static String readString(InputStream in) {
        // Binding in as the try resource closes the caller's stream even when reading fails.
        try (InputStream s = in) {
            return new String(readAll(s), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeIoException(e);
        }
    }

    /** Deletes the file or the directory with its contents; fails when something stays. */
    public static void delete(File file) {
        deleteQuietly(file);
        if (file.exists())
            throw new RuntimeIoException(new IOException("Cannot delete " + file));
    }

    /** Deletes the file or the directory with its contents, if it can; null does nothing. */
    public static boolean deleteQuietly(@Nullable File file) {
        if (file == null)
            return false;
        // Children are deleted first because File.delete fails on a non-empty directory; for a
        // plain file the listing is empty.
        for (File f : listFilesOrEmpty(file))
            deleteQuietly(f);
        return file.delete();
    }

    public static File[] listFilesOrEmpty(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a plain file or an unreadable directory, and the empty array
        // keeps the recursion loop uniform.
        return files == null ? new File[0] : files;
    }
}
