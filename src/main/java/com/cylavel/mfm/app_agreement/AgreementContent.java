/*
 * Computes, once per scope, a Base64 MD5 hash of the whitespace-stripped string that
 * storagePaths.resolvePath returns for agreement.html. The hash is stored on acceptance and
 * compared later to decide whether the agreement was accepted.
 */
package com.cylavel.mfm.app_agreement;

import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.system.StoragePaths;
import com.cylavel.mfm.iws.IwsScoped;

import javax.annotation.Nonnull;
import javax.inject.Inject;

@IwsScoped
public class AgreementContent {
    public static final String FILE_NAME = "agreement.html";

    @Inject
    private AgreementContent(StoragePaths storagePaths) {
        this.content = LangUtils.md5Base64(TextUtil.removeWhitespace(storagePaths.resolvePath(FILE_NAME, "")));
    }

    @Nonnull
    public final String content;
}
