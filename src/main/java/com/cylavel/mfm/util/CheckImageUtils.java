/*
 * Supports sharing and printing check images. A share button is shown and relabelled according to
 * which of the front and back images exist. Printing is allowed by the feature settings of the
 * current screen's region. When both images exist, a loader task stacks them vertically into one
 * PNG in the cache, then opens a share chooser that also lists the print activity. The stacking
 * reads only the image bounds first and derives one memory-based scale. That scale becomes a
 * power-of-two sample size for each image, and each image is decoded and drawn into one RGB_565
 * canvas with a white gap between them.
 */
package com.cylavel.mfm.util;

import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.webkit.MimeTypeMap;
import android.widget.Button;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.PrintCheckImagesActivity;
import com.cylavel.mfm.user_settings.json.AccountsSettings;
import com.cylavel.mfm.user_settings.json.FeatureSettings;
import com.cylavel.mfm.user_settings.json.RdcSettings;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.BooleanUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class CheckImageUtils
{
    /**
     * Height in pixels of the white band between the two images. It is counted both in the memory
     * estimate and in the output height.
     */
    private static final int gapHeight = 50;


    public static void updateShareButton(Button button,
            boolean isEnabled,
            File frontImage,
            File backImage
    )
    {
        // The button is hidden when sharing is disabled or neither image exists. For example,
        // enabled with only a back image gives a visible button with the one-image label.
        boolean visible = isEnabled && (frontImage != null || backImage != null);
        AndroidUtils.setVisible(button, visible);
        if (!visible)
        {
            return;
        }
        // The two-image label is used only when both files are present; otherwise exactly one is,
        // because the visible case rules out both being null.
        button.setText(frontImage != null && backImage != null
                ? R.string.shareCheckTwoImagesButtonText
                : R.string.shareCheckOneImageButtonText);
    }

    /**
     * Settings are looked up for the feature of the current activity's region. Only ACCOUNTS and
     * RDC can enable printing, each through its own flag. Missing settings, a missing settings
     * block or any other feature gives false.
     */
    public static boolean canPrintChecks(FeatureSettingsRegistry2 featureSettings)
    {
        InternalFeature feature = MfmApp.getCurrentActivity().getRegion().feature;
        FeatureSettings settings = featureSettings.getFeatureSettingsFor(feature);
        if (settings == null)
        {
            return false;
        }
        switch (feature)
        {
            case ACCOUNTS:
                AccountsSettings accountsSettings = settings.accountsSettings;
                // BooleanUtils.isTrue treats a null flag as false, so printing stays off unless
                // the flag is explicitly true.
                return accountsSettings != null && BooleanUtils.isTrue(accountsSettings.isPrintChecksEnabled);
            case RDC:
                RdcSettings rdcSettings = settings.rdcSettings;
                return rdcSettings != null && BooleanUtils.isTrue(rdcSettings.isPrintChecksEnabled);
        }
        return false;
    }


    /**
     * Combines the images in its load step and shares the result in its start step. It shows the
     * same error toast on cancel and on any failure while sharing.
     */
    public static class PrintCheckImagesTask extends ResourceLoader
    {
        private final File firstImage;
        private final File secondImage;
        /**
         * Stays null when either source image is missing. The null check in onLoadBody keeps a
         * repeated load from combining the images again.
         */
        private File combinedFile;

        public PrintCheckImagesTask(File firstImage, File secondImage)
        {
            this.firstImage = firstImage;
            this.secondImage = secondImage;
        }

        /**
         * Combining runs only when both images exist; with one image, that file is shared as it
         * is.
         */
        @Override
        protected void onLoadBody() throws IOException
        {
            if (combinedFile == null && firstImage != null && secondImage != null)
            {
                combinedFile = combineCheckImages(firstImage, secondImage);
            }
        }

        @Override
        protected void onStartBody()
        {
            try
            {
                // Prefers the combined PNG, otherwise whichever source image is not null.
                File file = LangUtils.firstNonNullOfThree(combinedFile, firstImage, secondImage);
                // Adds an extra chooser entry with the print label and icon that opens
                // PrintCheckImagesActivity, passing the file's absolute path under the default
                // extra key.
                Intent target = new LabeledIntent(
                        AppContextHolder.packageName, R.string.shareCheckPrintIntentLabel, R.drawable.mask_printer)
                        .
                                setClass(AppContextHolder.context, PrintCheckImagesActivity.class).
                                putExtra("com.cylavel.common.DEFAULT_EXTRA_NAME", file.getAbsolutePath());
                // The mime type comes from the decoded image header, so a combined file gives
                // image/png and the name check_image.png. When no extension is known for the type,
                // the name has no extension.
                String mimeType = getMimeType(file);
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                MfmUtils.shareFileWithIntent(
                        file,
                        extension != null ? ("check_image." + extension) : "check_image",
                        mimeType,
                        target
                );
            }
            catch (Throwable ex)
            {
                AndroidUtils.showToastResource(R.string.shareCheckImagesErrorMsg);
            }
        }

        @Override
        protected void onCancelBody()
        {
            AndroidUtils.showToastResource(R.string.shareCheckImagesErrorMsg);
        }
    }

    /**
     * Decodes only the header, so no pixel memory is allocated; outMimeType is null when the file
     * cannot be decoded.
     */
    private static String getMimeType(File f)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        return options.outMimeType;
    }

    /**
     * Combines two images one under another
     *
     * @param top    top image part
     * @param bottom bottom image part
     * @return resulted image
     */
    static File combineCheckImages(File top, File bottom) throws IOException
    {
        // Either image missing yields null rather than a one-image result.
        if (top == null || bottom == null)
        {
            return null;
        }

        BitmapFactory.Options topBounds = readImageBounds(top);
        BitmapFactory.Options bottomBounds = readImageBounds(bottom);
        // The estimate is the widest width times the summed heights plus the gap, doubled. For
        // example, two 1000x500 images give 1000*(500+500+50)*2 = 2,100,000.
        double scale = computeMaxScale(Math.max(topBounds.outWidth, bottomBounds.outWidth) * (topBounds.outHeight + bottomBounds.outHeight + gapHeight) * 2);
        // Both images share one scale but get separate sample sizes, each computed against that
        // image's own dimensions.
        int topSampleSize = computeSampleSize(topBounds, scale);
        int bottomSampleSize = computeSampleSize(bottomBounds, scale);

        // The canvas is as wide as the wider downsampled image and as tall as both plus the gap,
        // so a narrower image leaves part of its row undrawn.
        int width = Math.max(topBounds.outWidth / topSampleSize, bottomBounds.outWidth / bottomSampleSize);
        int height = topBounds.outHeight / topSampleSize + bottomBounds.outHeight / bottomSampleSize + gapHeight;
        // RGB_565 stores two bytes per pixel and has no alpha channel.
        Bitmap src = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(src);

        Bitmap topBitmap = decodeScaledBitmap(top, topSampleSize);
        // The gap and the bottom image are placed at the height of the top bitmap as actually
        // decoded.
        int topY = topBitmap.getHeight();
        int topX = 0;

        canvas.drawBitmap(topBitmap, topX, 0F, null);
        // Each source bitmap is recycled right after drawing, so only one decoded source is held
        // alongside the canvas at a time.
        topBitmap.recycle();

        Paint paint = new Paint();
        paint.setColor(ResourceUtils.getColor(com.cylavel.mfm.service.R.color.white));
        paint.setStyle(Paint.Style.FILL);
        // The white band spans the full canvas width, from topY to topY + gapHeight.
        canvas.drawRect(0, topY, width, topY + gapHeight, paint);

        Bitmap bottomBitmap = decodeScaledBitmap(bottom, bottomSampleSize);
        canvas.drawBitmap(bottomBitmap, 0F, topY + gapHeight, null);
        bottomBitmap.recycle();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 is ignored by this format.
        src.compress(Bitmap.CompressFormat.PNG, 100, bos);
        src.recycle();

        // The output goes to a new cache file named with a fresh token, so earlier results are not
        // overwritten.
        File res = ResourceUtils.newCacheFile(LangUtils.newToken() + ".png");
        FileOutputStream stream = new FileOutputStream(res);
        bos.writeTo(stream);
        // Only the close is quiet; a failure in writeTo still propagates as an IOException.
        IOUtils.closeQuietly(stream);

        return res;
    }

    /**
     * Read only bounds of image, the image is not loaded into memory.
     *
     * @param f image file
     * @return options holding the image bounds
     */
    private static BitmapFactory.Options readImageBounds(File f) throws IOException
    {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inPreferredConfig = Bitmap.Config.RGB_565;
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(FileUtils.openInputStream(f), null, bounds);
        return bounds;
    }

    private static Bitmap decodeScaledBitmap(File image, int sampleSize) throws IOException
    {
        BitmapFactory.Options scaleOpts = new BitmapFactory.Options();
        scaleOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        scaleOpts.inSampleSize = sampleSize;
        return BitmapFactory.decodeStream(FileUtils.openInputStream(image), null, scaleOpts);
    }

    /**
     * Computes scale to fit size into available memory.
     *
     * @param pixelCount size of the image in bytes
     * @return scale
     */
    private static double computeMaxScale(int pixelCount)
    {
        // The budget is the memory class converted to bytes and divided by 4 and then by 2, using
        // integer arithmetic. For example, a 64 MB class gives 64*1048576/8 = 8,388,608.
        double maxLen = AndroidUtils.getMemoryClassMb() * 1024 * 1024 / 4 / 2;
        // The scale is the budget-to-estimate ratio when the estimate exceeds the budget,
        // otherwise 1. For example, an estimate of 16,777,216 against 8,388,608 gives 0.5.
        return pixelCount > maxLen
                ? (maxLen / pixelCount)
                : 1;
    }

    /**
     * Computes sample size to downsize image to the needed scale
     *
     * @param options image options. Bounds for the given image must be already read with
     *                {@link BitmapFactory.Options#inJustDecodeBounds} flag.
     * @param scale   maximum scale for one dimension of the image
     * @return sample size for the given image
     */
    private static int computeSampleSize(BitmapFactory.Options options, double scale)
    {
        int sampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        double maxHeight = options.outHeight * scale;
        double maxWidth = options.outWidth * scale;
        // With a scale of 1 the targets equal the real dimensions, the condition is false and the
        // sample size stays 1.
        if (height > maxHeight || width > maxWidth)
        {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Doubles the sample size while both half-dimensions divided by it stay at or above
            // the targets. For example, 4000x3000 at scale 0.1 has targets 400x300 and halves
            // 2000x1500. The loop goes 1 to 2, 2 to 4 and 4 to 8, then stops at 8 because 2000/8 =
            // 250 is below 400, so the image decodes at 500x375.
            while ((halfHeight / sampleSize) >= maxHeight
                    && (halfWidth / sampleSize) >= maxWidth)
            {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }
}
