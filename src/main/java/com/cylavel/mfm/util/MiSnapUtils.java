/*
 * Builds the intent that opens the camera capture activity, then copies the captured image bytes
 * from its result intent into a file.
 */
package com.cylavel.mfm.util;

import android.content.Intent;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.mfm.MiSnapActivity;

import java.io.File;

import javax.annotation.Nullable;

public class MiSnapUtils {
	private MiSnapUtils() {
	}

	public static Intent createIntent(@Nullable String documentType) {
		AndroidUtils.hideKeyboardOnTopActivity();
		// A null document type falls back to CAMERA_ONLY. The settings are passed as a single JSON
		// string extra.
		JsonBuilder jobSettings = new JsonBuilder()
			.putString("MiSnapDocumentType", documentType == null ? "CAMERA_ONLY" : documentType);
		return new Intent()
			.setClass(AppContextHolder.context, MiSnapActivity.class)
			.putExtra("misnap.lanlazo.com.JobSettings", jobSettings.toString());
	}

	public static boolean extractPicture(Intent data, File file) {
		byte[] bytes = data.getByteArrayExtra("com.lanlazo.misnap.PICTURE");
		// The extra is removed after it is read, so the byte array no longer stays in the intent.
		// The method returns whatever the file save reports.
		data.removeExtra("com.lanlazo.misnap.PICTURE");
		return AndroidUtils.saveBytesToFile(bytes, file);
	}
}
