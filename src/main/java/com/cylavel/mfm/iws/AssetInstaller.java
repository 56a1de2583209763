/*
 * Builds, for each session configuration, a directory of web assets under storageRoot, and deletes
 * directories that no session still needs. installAssets first downloads each configured zip URL
 * into its own directory, named by the URL's SHA-256. It then layers the app's bundled assets and
 * those archives into a fresh temporary directory and renames that to the session digest name that
 * AssetStorage reads from. Both steps follow the same rule: an existing final directory means the
 * work is done, and content is written only under a token-suffixed temporary name, then published
 * with one rename.
 */
package com.cylavel.mfm.iws;

import static com.google.common.base.Preconditions.checkState;
import static com.cylavel.common.lang.LangUtils.closeQuietly;
import static com.cylavel.mfm.iws.AssetStorage.storageRoot;

import android.content.res.AssetManager;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.lang.FileIoUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.RuntimeIoException;
import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MfmApp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

public @Singleton class AssetInstaller {
    private static final Logger2 log = Logger2.LogFactory.getInstance();

    private @Inject AssetInstaller() {}

    /**
     * Returns at once when the digest directory already exists, so a finished install is never
     * rebuilt; checkState throws IllegalStateException if a plain file holds that name.
     */
    public void installAssets(SessionConfig sessionConfig) {
        String digest = AssetStorage.digestDirName(sessionConfig);
        File dir = new File(storageRoot, digest);

        if (dir.exists()) {
            checkState(dir.isDirectory());
            return;
        }

        String[] assets = getAssetNames(sessionConfig);

        // Archives are downloaded before the temp directory exists, so a failed download leaves no
        // half-built session directory; an archive already extracted by an earlier call or another
        // session is reused.
        for (String url : assets) {
            downloadAndExtract(url);
        }

        File tempDir = new File(storageRoot, digest + LangUtils.newToken());
        checkState(tempDir.mkdirs());

        try {
            // Bundled assets go in first, and each archive is copied over them in key1 to key4
            // order. A file present in several sources ends up with the content of the last one.
            copyAssets(null, null, tempDir);
            for (String url : assets) {
                FileUtils.copyDirectory(new File(storageRoot, hashName(url)), tempDir);
            }
        } catch (IOException e) {
            throw new RuntimeIoException(e);
        }

        // The rename makes the directory visible under its final name only after all copying has
        // finished; if it fails, checkState throws and the temp directory is left for
        // removeStaleAssets, whose kept set never contains token-suffixed names.
        checkState(tempDir.renameTo(dir));
    }

    /**
     * Any entry under storageRoot whose name is neither a current archive hash nor a session
     * digest is deleted, temporary directories included; a failed delete stops the scan with
     * RuntimeIoException.
     */
    void removeStaleAssets() {
        Collection<String> possibleDirs = new HashSet<>();
        for (InstitutionSettings s : MfmApp.sessionManager.readOnlyFis) {
            SessionConfig sc = s.session;
            String[] assets = getAssetNames(sc);
            for (String url : assets) {
                possibleDirs.add(hashName(url));
            }

            possibleDirs.add(AssetStorage.digestDirName(sc));
        }

        for (File f : FileIoUtils.listFilesOrEmpty(storageRoot)) {
            if (!possibleDirs.contains(f.getName())) {
                try {
                    FileUtils.forceDelete(f);
                } catch (IOException e) {
                    throw new RuntimeIoException(e);
                }
            }
        }
    }

    /**
     * Keeps the non-null keys in key1 to key4 order; with all four null it returns an empty array,
     * and installAssets then publishes only the bundled assets.
     */
    private String[] getAssetNames(SessionConfig sc) {
        List<String> possibleSources = new ArrayList<>();
        for (String url : new String[] { sc.key1, sc.key2, sc.key3, sc.key4 }) {
            if (url != null) {
                possibleSources.add(url);
            }
        }

        return possibleSources.toArray(new String[possibleSources.size()]);
    }

    @SneakyThrows
    private void downloadAndExtract(String url) {
        // Same publish pattern as installAssets, keyed by the URL hash, so two sessions naming the
        // same URL share one extracted copy.
        String hashName = hashName(url);
        File dir = new File(storageRoot, hashName);

        if (dir.exists()) {
            checkState(dir.isDirectory());
            return;
        }

        File tempDir = new File(storageRoot, hashName + LangUtils.newToken());
        checkState(tempDir.mkdirs());

        HttpResponse response = new RequestBuilder(url).execute();
        try {
            ZipInputStream zis;
            try {
                // A failed status throws here and is wrapped by the catch below, so nothing is
                // renamed and the temp directory remains under its token name.
                if (!response.isSuccessful()) {
                    throw new RuntimeException();
                }

                zis = new ZipInputStream(response.body.openStream());
                ZipEntry entry;

                try {
                    while ((entry = zis.getNextEntry()) != null) {
                        // Directory entries can be skipped because FileUtils.copyToFile creates
                        // the missing parent directories of each file it writes.
                        if (!entry.isDirectory()) FileUtils.copyToFile(zis, entryFile(tempDir, entry));
                        zis.closeEntry();
                    }
                } finally {
                    closeQuietly(zis);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } finally {
            // Closing in the outer finally releases the response on success, on a failed status
            // and on a broken stream alike.
            response.close();
        }

        checkState(tempDir.renameTo(dir));
    }

    /**
     * Resolves the entry name against dir and throws IOException for any name whose canonical path
     * does not start with dir's canonical path plus a separator. For dir /s/t, the entry ../x
     * resolves to /s/x and is refused. The added separator also stops a sibling such as /s/t2 from
     * passing the prefix test.
     */
    private static File entryFile(File dir, ZipEntry entry) throws IOException {
        File file = new File(dir, entry.getName());
        String base = dir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Zip entry outside of target directory: " + entry.getName());
        }
        return file;
    }

    /**
     * Hex SHA-256 of the UTF-8 URL, used as a directory name: fixed length and free of path
     * characters whatever the URL contains.
     */
    private static String hashName(@Nonnull String s) {
        return Hashing.sha256().newHasher().putString(s, Charsets.UTF_8).hash().toString();
    }

    /**
     * Recursively mirrors the app's bundled assets into target. A null path marks the entry call,
     * which lists the asset root. Below the root, path ends with a slash, so path plus name forms
     * the asset path. A name whose listing is empty is copied as a file, and a failure while
     * copying it is logged and skipped instead of aborting the install.
     */
    private static void copyAssets(String path, String[] names, File target) throws IOException {
        AssetManager assetManager = AppContextHolder.context.getAssets();

        if (path == null) {
            copyAssets("", assetManager.list(""), target);
        } else {
            for (String name : names) {
                String assetPath = path + name;
                File targetFile = new File(target, name);
                String[] files = assetManager.list(assetPath);
                if (files.length == 0) {
                    try {
                        FileUtils.copyInputStreamToFile(assetManager.open(assetPath), targetFile);
                    } catch (Throwable e) {
                        log.onError(e);
                    }
                } else {
                    copyAssets(assetPath + "/", files, targetFile);
                }
            }
        }
    }
}
