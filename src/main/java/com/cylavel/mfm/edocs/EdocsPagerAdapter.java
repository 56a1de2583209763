/*
 * Pager adapter for the two eDocs tabs: position 0 is statements and position 1 is tax documents,
 * for both the fragment and its tab title. The count of two passed to the base class must match
 * the switch cases, and any other position throws IllegalStateException.
 */
package com.cylavel.mfm.edocs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.ManagedFragmentPagerAdapter;
import com.cylavel.ofxclmobile.R;

public class EdocsPagerAdapter extends ManagedFragmentPagerAdapter {

    EdocsPagerAdapter(FragmentManager fm) {
        super(fm, 2);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: return new StatementsFragment();
            case 1: return new TaxDocumentsFragment();
            default: throw new IllegalStateException("Unexpected tab position " + position);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0: return ResourceUtils.getCharSequence(R.string.estatementsLabel);
            case 1: return ResourceUtils.getText(R.string.taxesLabel);
            default: throw new IllegalStateException("Unexpected tab position " + position);
        }
    }
}
