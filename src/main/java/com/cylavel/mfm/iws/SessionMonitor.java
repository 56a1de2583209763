/*
 * Checks a remote service for new institution settings and stages them for the next start.
 * onFetched reads the current institution and builds two POST requests with XML bodies, a status
 * check and a settings fetch. onLoadBody runs the status check when the app version is supported
 * and returns early unless it reports an update; otherwise it fetches the settings and installs
 * assets for each read-only institution. onLoadAsyncBody then stores the body as pending settings,
 * restarts the app when needed and refreshes activation. onLoadBody and onLoadAsyncBody use state
 * set in onFetched, so they rely on it running first.
 */
package com.cylavel.mfm.iws;

import com.google.common.base.Preconditions;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.DateUtils;
import com.cylavel.common.lang.http.HttpMethod;
import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.ConfigNode;
import com.cylavel.mfm.FiPresets;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.EltenixManager;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.RootActivity;
import com.cylavel.ofxclmobile.R;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import okhttp3.MediaType;

@Singleton
public class SessionMonitor extends ResourceLoader {
	/**
	 * Content type used for both the status request and the settings request.
	 */
	public static final MediaType MFM_MEDIA_TYPE = MediaType.parse("application/x-mfm");

	@Inject
	private Provider<InstitutionSettings> settingsProvider;

	@Inject
	private EltenixManager activationManager;

	@Inject
	private AssetInstaller updateListener;

	private InstitutionSettings setting;
	/**
	 * Assigned only after a status check reports an update, and onFetched does not reset it, so
	 * once true it stays true on this singleton.
	 */
	private boolean mandatoryUpdate;
	/**
	 * Guards removeStaleAssets so it runs at most once on this singleton.
	 */
	private boolean updateNotified;
	/**
	 * Stays null when no update is needed, which tells onLoadAsyncBody there is nothing to stage.
	 */
	private String settingsBody;
	private RequestBuilder statusRequest;
	private RequestBuilder settingsRequest;

	@Override
	protected void onFetched() {
		// Guava throws IllegalStateException unless exactly one entry is pending.
		Preconditions.checkState(pending.size() == 1);
		setting = settingsProvider.get();
		String configUrl = IwsHosts.buildBaseUrl();
		if (configUrl == null) {
			throw new ClientMessageException(ResourceUtils.getString(R.string.msgBadActivationID));
		}
		String lastActivationId;
		// With staged settings, their body is parsed and the selected institution's lastUpdate is
		// sent, so LASTUPDATE reflects the staged settings rather than the applied ones.
		if (setting.pendingIwsSettings == null) {
			lastActivationId = setting.info.lastUpdate;
		} else {
			FiPresets presets = new FiPresets();
			presets.applyPresets(setting.name, setting.pendingIwsSettings.updateMessage);
			lastActivationId = presets.getSelected().info.lastUpdate;
		}


		statusRequest = new RequestBuilder(IwsHosts.buildBaseUrl() + "/mfmcheckstatus.aspx")
				.withMediaType(MFM_MEDIA_TYPE)
				.withMethod(HttpMethod.POST)
				.withBody("<MFM><HEADRQ><FIACTIVATIONID>" + setting.info.activationId + "</FIACTIVATIONID><LASTUPDATE>" + lastActivationId + "</LASTUPDATE></HEADRQ></MFM>");

		// The APPVER literal matches the version name stored in onLoadAsyncBody, so a change to
		// one needs the same change to the other.
		settingsRequest = new RequestBuilder(configUrl + "/mfmrq.aspx")
				.withMediaType(MFM_MEDIA_TYPE)
				.withMethod(HttpMethod.POST)
				.withBody("<MFM><HEADRQ><DTCLIENT>" + DateUtils.formatTimestamp(new Date()) + "</DTCLIENT><ACTIVATIONID>" + IwsHosts.getHost() + "</ACTIVATIONID><APPID>Android</APPID><APPVER>4.42.61</APPVER></HEADRQ><INCPRESETS>Y</INCPRESETS></MFM>");

		// Cleared on every run so a run that finds no update leaves nothing to stage.
		settingsBody = null;
	}

	@Override
	protected void onLoadBody() {
		if (!updateNotified && setting.isVersionSupported()) {
			updateNotified = true;
			updateListener.removeStaleAssets();
		}

		// With an unsupported version the status check is skipped and the settings are fetched
		// every time.
		if (setting.isVersionSupported()) {
			HttpResponse response = statusRequest.execute();

			if (response.statusCode != 200) {
				throw new RuntimeException("CheckForIwsUpdate response code is not 200. Code = " + response.statusCode + ", message = " + response.statusMessage);
			}

			ConfigNode root = ConfigNode.parse(response.body.string());

			// Only an exact, case-sensitive "Y" continues; a missing NEEDUPDATE element gives null
			// and also returns early with settingsBody still null.
			if (!"Y".equals(root.getChildText("NEEDUPDATE"))) {
				return;
			}

			mandatoryUpdate = "Y".equals(root.getChildText("MANDATORY"));
		}

		HttpResponse response = settingsRequest.execute();
		if (response.statusCode != 200) {
			throw new RuntimeException("ObtainIwsSettings response code is not 200. Code = " + response.statusCode + ", message = " + response.statusMessage);
		}
		settingsBody = response.body.string();

		// Assets are installed for each read-only institution before onLoadAsyncBody stages the
		// body.
		FiPresets presets = new FiPresets();
		presets.reloadPresets(settingsBody);

		for (InstitutionSettings readOnlyFi : presets.readOnlyFis) {
			updateListener.installAssets(readOnlyFi.preset);
		}
	}

	@Override
	protected void onLoadAsyncBody() {
		if (settingsBody != null) {
			setting.pendingIwsSettings = new IwsVersionInfo("4.42.61", settingsBody);

			// Restarts when the version is unsupported or the update is mandatory; the toast
			// appears only in the supported-and-mandatory case, so an unsupported version restarts
			// silently.
			if (!setting.isVersionSupported() || mandatoryUpdate) {
				RootActivity.restartApp();

				if (setting.isVersionSupported() && mandatoryUpdate) {
					AndroidUtils.showToastResource(R.string.applicationWasRestartedBecauseOfMandatoryIwsUpdate);
				}
			}

			// Runs after any restart call as well as when no restart happens.
			activationManager.refresh();
		}

	}

	@Override
	protected void onCancelBody() {
		// Starts the failure screen with the loader's error message as an extra and finishes the
		// current activity.
		ActivityLauncher.startWithExtraAndFinish(FailedToObtainInitialIwsSettingsActivity.class, MfmApp.getErrorMessage(getError()));
	}

	/** Whether a settings check has run for an institution. */
	public boolean isConfigured() {
		return setting != null;
	}

	/**
	 * Becomes true the first time onLoadBody runs with a supported version.
	 */
	public boolean isUpdateNotified() {
		return updateNotified;
	}

	/** Settings fetched for this app version and not yet applied, if any. */
	public IwsVersionInfo getPendingSettings() {
		// Reads through the provider rather than the cached setting, but returns null until
		// onFetched has run.
		return setting == null ? null : settingsProvider.get().pendingIwsSettings;
	}
}
