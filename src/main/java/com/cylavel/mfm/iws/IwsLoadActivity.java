/*
 * Base for screens where the user either enters a host id or picks one of several preset
 * institutions, after which the app restarts. LoadIwsRunnable reads the typed id, stores it as the
 * host, clears the stored version and resets the session loader before restarting.
 * setUpFiSelection fills a spinner with preset names and shows it only when more than one
 * read-only preset exists; its button switches the selected preset and restarts.
 */
package com.cylavel.mfm.iws;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.FiPresets;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.SelectableClearableTextInput;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public abstract class IwsLoadActivity extends MfmActivity {
	protected IwsLoadActivity(UiRegion region, Options options) {
		super(region,options);
	}

	@InjectView(R.id.loadIwsParamsIdText)
    protected SelectableClearableTextInput idInput;
	@InjectView(R.id.loadIwsParamsButton)
    protected Button loadButton;
	
	@Inject private SyncScheduler iwsInitializer;
	@Inject private SessionMonitor iwsLoader;

    @Inject private InstitutionSettings currentFi;
    @InjectView(R.id.selectFiLayout) private LinearLayout fiLayout;
    @InjectView(R.id.selectFiSpinner) private Spinner fiSpinner;
    @InjectView(R.id.selectFiButton) private Button fiButton;

	public class LoadIwsRunnable implements Runnable {
        @Override public void run() {
            // The id is trimmed, and an empty value shows a dialog and leaves the host unchanged.
            String id = idInput.getEditableText().toString().trim();
            if (id.isEmpty()) {
                MfmApp.showDialog(ResourceUtils.getText(R.string.loadIwsParamsIdEmptyMessage));
                return;
            }

            IwsHosts.setHost(id);
            // Host, stored version and loader state are all changed before the restart below.
            MfmApp.storedVersion = "";

            iwsLoader.reset();

            RootActivity.restartApp();
        }
	};

    private void restartApp() {
        RootActivity.restartApp();
    }

    protected void setUpFiSelection() {
        final FiPresets presets = MfmApp.sessionManager;
        // With one preset or none, the selector is hidden because there is nothing to choose.
        if (presets.readOnlyFis.size() > 1) {
            fiLayout.setVisibility(View.VISIBLE);
            List<String> fiNames = new ArrayList<String>();
            for (InstitutionSettings pd : presets.readOnlyFis) {
                fiNames.add(pd.fiName);
            }

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    this, android.R.layout.simple_spinner_item, fiNames);

            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            ViewListeners.setAdapter(fiSpinner, arrayAdapter);

            ViewListeners.setOnClickListener(fiButton, new Runnable() {
                @Override
                public void run() {
                    // The spinner position indexes readOnlyFis directly because fiNames was built
                    // from it in the same order.
                    final int selectedFiIndex = fiSpinner.getSelectedItemPosition();
                    InstitutionSettings selectedFi = presets.readOnlyFis.get(selectedFiIndex);
                    // Reference comparison: select and flushPending run only when a different
                    // preset object is chosen, and the app restarts either way.
                    if (selectedFi != currentFi) {
                        presets.select(selectedFiIndex);
                        iwsInitializer.flushPending();
                    }
                    restartApp();
                }
            });
        } else {
            fiLayout.setVisibility(View.GONE);
        }
    }
}
