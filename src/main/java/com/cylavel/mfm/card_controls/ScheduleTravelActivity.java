/*
 * Hosts ScheduleTravelFragment for a new travel or for a travel passed under travelExtraKey. A
 * present extra means edit mode, which sets the edit region and title. When deletion is allowed it
 * also adds a cancel menu. Choosing cancel logs an event and asks for confirmation. It then
 * deletes the fragment's travel and finishes with RESULT_OK.
 */
package com.cylavel.mfm.card_controls;

import android.app.Activity;
import android.view.MenuItem;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.card_controls.json.Travel;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

public class ScheduleTravelActivity extends MfmActivity {
    /**
     * Tokens from LangUtils.newToken serve as the extra key and the fragment tag.
     */
    static final String travelExtraKey = LangUtils.newToken();
    static final String fragmentTag = LangUtils.newToken();

    @Inject private CardControlService cardControls;

    public ScheduleTravelActivity() {
        super(UiRegionRegistry.scheduleTravelRegion);
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.cc_schedule_travel_activity);

        Travel travel = (Travel) getExtra(travelExtraKey);
        boolean isEdit = travel != null;

        // The fragment is added only on first create; deleteTravel later finds it by fragmentTag.
        if (isFirstCreate()) {
            if (isEdit) {
                setRegion(UiRegionRegistry.editTravelRegion);
            }
            else {
                setRegion(UiRegionRegistry.scheduleTravelRegion);
            }

            getSupportFragmentManager().beginTransaction()
                .replace(R.id.rootLayout, ScheduleTravelFragment.newInstance(travel), fragmentTag)
                .commit();
        }

        setTitle(ResourceUtils.getString(isEdit ?
                R.string.cardControlEditScheduledTravelTitle :
                R.string.cardControlScheduleNewTravelTitle));

        if (isEdit && cardControls.canDeleteTravel()) {
            inflateMenu(R.menu.schedule_travel_activity_actions);
        }
    }

    @Override
    protected boolean onMenuItemClicked(MenuItem item) {
        if (item.getItemId()==R.id.actionCancel) {
            Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                .put(AnalyticsMetaField.RESULT_KEY, "BUTTON_CANCEL_TRAVEL")
                .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel()));

            DialogBuilder.showMessage("CANCEL", ResourceUtils.getString(R.string.cardControlsCancelTravelConfirm), this::deleteTravel);
            return true;
        }

        return false;
    }

    private void deleteTravel() {
        CardControlHelpers.deleteTravel(
            ((ScheduleTravelFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag)).getTravel(),
                ()->finishWithResultOk());
    }

    /**
     * Static, so the delete callback holds no reference to this activity; it finishes whichever
     * activity is current.
     */
    private static void finishWithResultOk() {
        ResourceUtils.getCurrentActivity().finishWithResult(Activity.RESULT_OK);
    }
}
