/*
 * Fetches the check images for a URL through RdcService and writes each side that is present to a
 * temp file. Base64InputStream in its default decode mode turns the text into bytes. The file is
 * then converted from TIFF to PNG and left in frontFile or backFile for the caller. A side the
 * response lacks leaves its field null.
 */
package com.cylavel.mfm.rdc;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.rdc.json.RdcImages;
import org.apache.commons.codec.binary.Base64InputStream;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;

@RecordScoped
public class RdcImageSaver extends UnaryOperation {

	private static final Logger2 logger = Logger2.LogFactory.getLogger();
	@Inject private RdcService rdcService;

	File frontFile;
	File backFile;

	@Override
	protected void doWork(Object arg) {
		saveImages((String) arg);
	}

	protected void saveImages(String imageUrl) {
		RdcImages images = rdcService.getImages(imageUrl);
		try {
			if (images.getFrontImage() != null) {
				frontFile = ResourceUtils.createTempFile();
				FileUtils.copyInputStreamToFile(
						new Base64InputStream(new ByteArrayInputStream(images.getFrontImage().getBytes())),
						frontFile);
				frontFile = AndroidUtils.convertTiffToPng(frontFile);
			}
			if (images.getBackImage() != null) {
				backFile = ResourceUtils.createTempFile();
				FileUtils.copyInputStreamToFile(
						new Base64InputStream(new ByteArrayInputStream(images.getBackImage().getBytes())),
						backFile);
				backFile = AndroidUtils.convertTiffToPng(backFile);
			}
		} catch (Throwable ex) {
			// Any failure is logged and the files created so far are deleted. deleteQuietly also
			// accepts a side that was never written.
			logger.e(ex);
			FileUtils.deleteQuietly(frontFile);
			FileUtils.deleteQuietly(backFile);
		}
	}
}
