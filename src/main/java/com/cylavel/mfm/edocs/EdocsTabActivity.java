/*
 * Entry screen for eDocs. It starts the statement and tax document loads, then shows either both
 * lists in tabs or a single list, according to the user's eDocs settings. On first creation, each
 * of the two injected services has its loadMoreTask reset and started. The single-list case places
 * its fragment into the root layout directly instead of using the pager.
 */
package com.cylavel.mfm.edocs;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.user_settings.json.EdocsSettings;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class EdocsTabActivity extends MfmActivity {
    @InjectView(R.id.pager) private ViewPager pager;
    @InjectView(R.id.removableTabLayout) private TabLayout tabLayout;

    @Inject private StatementsService agreementData;
    @Inject private TaxDocumentsService statementData;
    @Inject private FeatureSettingsRegistry2 settingsStore;

    public EdocsTabActivity() {
        super(UiRegionRegistry.edocsTabsRegion, new Options().setAppBarVisible(true));
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.edocs_activity);
        setTitle(R.string.edocsTitle);

        // Skipped when the activity isn't being created for the first time, so the existing task
        // state is kept.
        if (isFirstCreate()) {
            agreementData.loadMoreTask.reset();
            agreementData.loadMoreTask.getOrLoad();
            statementData.loadMoreTask.reset();
            statementData.loadMoreTask.getOrLoad();
        }

        EdocsSettings settings = settingsStore.getEdocsSettings();
        // Tabs appear only when settings exist and both features are enabled.
        if (settings != null && settings.statements.isEnabled && settings.taxDocuments.isEnabled) {

            AndroidUtils.setVisible(pager, true);
            AndroidUtils.setVisible(tabLayout, true);
            pager.setAdapter(new EdocsPagerAdapter(getSupportFragmentManager()));
            tabLayout.setupWithViewPager(pager);
        } else {
            EdocsListFragment fragment;
            // Tax documents are shown alone only when settings exist and tax documents are
            // enabled. Every other case, including missing settings, falls back to statements.
            if (settings != null && settings.taxDocuments.isEnabled) {
                fragment = new TaxDocumentsFragment();
                setTitle(R.string.taxesLabel);
            } else {
                fragment = new StatementsFragment();
                setTitle(R.string.estatementsLabel);
            }
            AndroidUtils.setVisible(pager, false);
            AndroidUtils.setVisible(tabLayout, false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.rootLayout, fragment)
                    .commit();
        }
    }
}
