package com.cylavel.mfm.paypal;

import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.paypal.json.Country2;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class PaypalSpecifyCountryActivity extends MfmActivity {

    // region Constants

    /** Orders countries by name ignoring case, falling back to a case-sensitive comparison. */
    private static final Comparator<Country2> countryOrder = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareCountries((Country2) lhs, (Country2) rhs);
        }

        // For example, "chile" and "Chile" are equal after lowercasing. The case-sensitive
        // tie-break then puts "Chile" first, because uppercase letters have lower char codes.
        public int compareCountries(Country2 country1, Country2 country2) {
            int compared = country1.name.toLowerCase().compareTo(country2.name.toLowerCase());
            if (compared == 0) {
                compared = country1.name.compareTo(country2.name);
            }
            return compared;
        }
    };


    // endregion

    // region Injected Fields

    @Inject
    private PaypalSettingsHolder countryStore;

    @Inject
    private PaypalDisclosureTask countryController;

    @InjectView(R.id.progressBarFrom)
    private ProgressBar progressBar;

    @InjectView(R.id.iconSearch)
    private ImageView searchIcon;

    @InjectView(R.id.countriesContainer)
    private ViewGroup countriesContainer;

    @InjectView(R.id.searchField)
    private TextView searchField;

    @Inject
    private PaypalPaymentContext paymentHolder;
    //endregion

    public PaypalSpecifyCountryActivity() {
        super(UiRegionRegistry.paypalCountryRegion);
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.paypal_specify_country_activity);

        setTitle(R.string.titlePaypalCounrty);

        ViewListeners.addTextWatcher(searchField, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                showCountries(s.toString());
            }
        });
    }

    @Override
    protected void onRefreshData() {
        // Progress bar and search icon are mutually exclusive: one is visible exactly when the
        // other is not.
        boolean visible = countryStore.isLoading();
        AndroidUtils.setVisible(progressBar, visible);
        AndroidUtils.setVisible(searchIcon, !visible);

        // Rebuilds with the current query so countries that arrived since the last refresh appear
        // under the active filter.
        showCountries(searchField.getText());

        showLoading(countryController);
    }


    /**
     * Inside this method searchField is the query parameter, which shadows the search view field
     * of the same name.
     */
    private void showCountries(CharSequence searchField) {
        // Clearing first is required, otherwise every keystroke would append a second copy of all
        // sections.
        countriesContainer.removeAllViews();

        // Groups matching countries by their first letter, in letter order

        Map<Character, List<Country2>> orderedCountries = new TreeMap<>();

        for (Country2 country : countryStore.countries) {
            String countryName = country.name;

            if (!TextUtil.matchesWordPrefix(countryName, searchField)) continue;

            // The key is the first character exactly as written, so case matters, and the TreeMap
            // orders keys by char code. Names must be non-empty, because charAt(0) throws on an
            // empty string.
            List<Country2> countriesStartingWithLetter = orderedCountries.get(countryName.charAt(0));
            if (countriesStartingWithLetter == null) {
                countriesStartingWithLetter = new ArrayList<Country2>();
                orderedCountries.put(countryName.charAt(0), countriesStartingWithLetter);
            }

            countriesStartingWithLetter.add(country);
        }

        for (Map.Entry<Character, List<Country2>> entry : orderedCountries.entrySet()) {
            // Each letter's list is sorted in place with countryOrder before its section is built.
            Collections.sort(entry.getValue(), countryOrder);

            View letterGroup = buildLetterSection(entry.getKey(), entry.getValue());
            countriesContainer.addView(letterGroup);
        }
    }

    private View buildLetterSection(Character letter, Iterable<Country2> countries) {

        View group = ViewListeners.inflateView(R.layout.letter_countries, null);

        ((TextView)group.findViewById(R.id.letterText)).setText(letter.toString());
        ViewGroup countriesGroup = (ViewGroup) group.findViewById(R.id.countries);

        for (Country2 country : countries) {
            LinearLayout countryElem = (LinearLayout)ViewListeners.inflateView(R.layout.country_text_view, null);
            TextView countryNameElem = (TextView)countryElem.findViewById(R.id.country);
            countryNameElem.setText(country.name);
            countriesGroup.addView(countryElem);

            // Each loop iteration has its own effectively final country, so every row selects the
            // country it displays.
            ViewListeners.setOnClickListener(countryElem, () -> selectCountry(countryNameElem, country));
        }

        return group;
    }

    private void selectCountry(TextView view, Country2 country) {
        // Writing the chosen name into the search field goes through the watcher added in
        // updateVisibility, which re-filters the list to that name.
        searchField.setText(view.getText());
        // The code is stored before the disclosure task starts, so it is in the context when the
        // task runs.
        paymentHolder.paymentInfo.recipientCountryCode = country.code;
        countryController.execute();
    }
}
