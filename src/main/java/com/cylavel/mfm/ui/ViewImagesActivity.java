/*
 * Shows images full screen in a swipeable pager. start() drops null files from its arguments and
 * launches this activity with the file list and a start index as extras. updateVisibility builds a
 * ViewPager whose pages each load one file into a zoomable subsampling image view. A single tap
 * outside the image runs AndroidUtils.finishRunnable.
 */
package com.cylavel.mfm.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.ofxclmobile.R;

import java.io.File;
import java.util.Collections;
import java.util.List;

import roboguice.inject.InjectView;

public class ViewImagesActivity extends MfmActivity {

    private static final String
            EXTRA_IMAGE_FILES = LangUtils.newToken(),
            EXTRA_START_INDEX = LangUtils.newToken();

    @InjectView(R.id.rootCoordinatorLayout) private ViewGroup rootLayout;
    @InjectView(R.id.viewPager) private ViewPager viewPager;

    public ViewImagesActivity() {
        super(UiRegionRegistry.viewImagesRegion, new Options().withoutToolbar());
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.view_images_activity);
        // -1 is MATCH_PARENT for both window dimensions.
        getWindow().setLayout(-1, -1);

        // Color 0 is fully transparent.
        rootLayout.setBackgroundColor(0);

        final List<File> images = getExtra(EXTRA_IMAGE_FILES);
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is inflated without a parent and added to the container here. The
                // returned view is the key that isViewFromObject compares by identity and that
                // destroyItem removes.
                View view = ViewListeners.inflateStyledView(
                        R.layout.item_subsampling_scale_image_view, null);
                EnhancedSubsamplingScaleImageView imageView =
                        (EnhancedSubsamplingScaleImageView)
                                view.findViewById(R.id.subsamplingScaleImageView);

                imageView.setSingleTapConfirmedOutsideImageListener(AndroidUtils.finishRunnable);
                imageView.setImage(ImageSource.uri(images.get(position).getPath()));
                // Pinch zoom is capped at 10x, and a double tap zooms to 4x.
                imageView.setMaxScale(10f);
                imageView.setDoubleTapZoomScale(4f);

                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

        Integer startIndex = getExtra(EXTRA_START_INDEX);
        // A missing start index opens the first page.
        viewPager.setCurrentItem(startIndex != null ? startIndex : 0);
    }

    public static void start(int startIndex, File... files) {
        List<File> images = LangUtils.listOf(files);
        // removeAll with a singleton null removes every null entry; startIndex is passed on
        // unchanged and indexes the filtered list.
        images.removeAll(Collections.singleton(null));

        ActivityLauncher.create()
                .withNamedExtra(EXTRA_START_INDEX, startIndex)
                .withNamedExtra(EXTRA_IMAGE_FILES, images)
                .launchForDefaultResultTo(ViewImagesActivity.class);
    }
}
