package com.cylavel.common.system;

import java.io.File;

import javax.annotation.Nonnull;

public abstract class StoragePaths {
    public abstract String getDirectory(String scope);

    @Nonnull
    public abstract File resolveFile(String relativePath);

    public abstract String resolvePath(String scope, String relativePath);

    /** The text at the path, or {@code defaultText} when there is none. */
    public String readText(String relativePath, String defaultText) {
        return resolvePath(relativePath, defaultText);
    }
}
