/*
 * Serves one session's installed assets as StoragePaths lookups, each resolved inside the
 * directory named by digestDirName, the same name AssetInstaller publishes to. resolveFile only
 * builds the path, resolvePath reads that file's text, and getDirectory derives a value from that
 * text. A missing file therefore shows up as the default value or null, not as an error.
 */
package com.cylavel.mfm.iws;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.system.StoragePaths;
import com.cylavel.mfm.AccessibilityHelper;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;

@IwsScoped
class AssetStorage extends StoragePaths {
    /**
     * Root shared with AssetInstaller; every archive directory and session directory sits directly
     * under it.
     */
    static final File storageRoot = new File(AccessibilityHelper.mfmDirectory, "iws_assets_storage");

    private final File cacheDir;

    @Inject
    AssetStorage(SessionConfig sessionConfig) {
        cacheDir = new File(storageRoot, digestDirName(sessionConfig));
    }

    @Override
    public String resolvePath(String logicalName, String defaultValue) {
        try {
            // Any IOException, a missing file included, yields defaultValue.
            return FileUtils.readFileToString(resolveFile(logicalName), Charsets.UTF_8);
        } catch (IOException e) {
            return defaultValue;
        }
    }

    @Override
    public File resolveFile(String logicalName) {
        return new File(cacheDir, logicalName);
    }

    @Override
    public String getDirectory(String logicalName) {
        // Missing or empty content gives null. Otherwise whitespace is stripped before md5Base64,
        // so the same text with different line breaks or indentation gives the same result.
        String content = resolvePath(logicalName, null);
        return content == null || content.length() == 0 ? null
                : LangUtils.md5Base64(TextUtil.removeWhitespace((CharSequence) content));
    }

    /**
     * Digest of the four keys plus the app salt, with null keys hashed as empty strings. Each key
     * is followed by a byte that UTF-8 text never contains, so key1 "ab" with key2 null and key1
     * "a" with key2 "b" get different names. Changing any key, or swapping two keys, yields a new
     * directory, which installAssets then builds.
     */
    static String digestDirName(SessionConfig sc) {
        return Hashing.sha256().newHasher().putString(LangUtils.firstNonNull(sc.key1, ""), Charsets.UTF_8).putByte((byte)-1)
                .putString(LangUtils.firstNonNull(sc.key2, ""), Charsets.UTF_8).putByte((byte)-1)
                .putString(LangUtils.firstNonNull(sc.key3, ""), Charsets.UTF_8).putByte((byte)-1)
                .putString(LangUtils.firstNonNull(sc.key4, ""), Charsets.UTF_8).putByte((byte)-1)
                .putUnencodedChars(AppContextHolder.appSalt).hash().toString();
    }
}
