/*
 * Debounces event sends. Each scheduleSend cancels any waiting send and schedules a new one
 * fifteen seconds out. When it fires, that task reads the payload from the event store, serializes
 * it without type tags and posts it as JSON. The callback reports failures to SdkFacade and, on
 * success, stores the payload last passed to transmit.
 */
package com.mitetia.sdk.common.scheduling;

import android.content.Context;

import com.mitetia.sdk.common.SdkContext;
import com.mitetia.sdk.common.SdkLogger;
import com.mitetia.sdk.common.analytics.SdkFacade;
import com.mitetia.sdk.common.configuration.ConfigurationStub;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.common.network.HttpClient;
import com.mitetia.sdk.common.network.RequestBuilder;
import com.mitetia.sdk.common.network.TransmissionCallback;
import com.mitetia.sdk.common.network.transmission.FailureReason;
import com.mitetia.sdk.common.environment.Environment;
import com.mitetia.sdk.common.environment.BaseEnvironment.EnvironmentKey;
import com.mitetia.sdk.common.h.SerialScheduledExecutor;
import com.mitetia.sdk.common.payload.IngestionPayload;
import com.mitetia.sdk.common.persistence.EventStore;
import com.mitetia.sdk.common.serialization.EventJson;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

// Sends the stored event payload to the event logging URL after a delay
public class EventScheduler implements Scheduler {
	/**
	 * Every new scheduleSend restarts this wait: calls at 0 s and 10 s cancel the first task and
	 * send once at 25 s, and the second call returns true.
	 */
	private static final int DELAY_SECONDS = 15;
	private static final String API_VERSION = "1.0.0-Android";
	private static final String CONTENT_TYPE = "application/json";
	HttpClient httpClient = new HttpClient();
	private SerialScheduledExecutor executor = new SerialScheduledExecutor();
	private ScheduledFuture<?> pendingTask;

	/**
	 * Shared between transmit and onSuccess, which stores whatever payload this field holds when
	 * the callback fires.
	 */
	private IngestionPayload currentPayload;

	TransmissionCallback callback = new TransmissionCallback() {
		@Override
		public  void onFailure(FailureReason reason, String message, boolean willRetry) {
			SdkLogger.logWhenEnabled(SdkLogger.LogLevel.DEBUG, LogTags.EVENTS, String.format("Payload transmission failed : %s : %s",reason, message));
			SdkFacade.onTransmissionFailure(reason);
		}

		@Override
		public void onSuccess() {
			SdkLogger.logWhenEnabled(SdkLogger.LogLevel.DEBUG, LogTags.EVENTS, "Payload transmitted successfully");
			SdkFacade.storeRecord(currentPayload);
		}

	};


	/**
	 * False when nothing was ever scheduled or the last task was cancelled or has finished
	 * running.
	 */
	boolean isPending() {
		return pendingTask != null &&
			   !pendingTask.isCancelled() && !pendingTask.isDone();
	}

	void transmit(String url, IngestionPayload payload) {
		this.currentPayload = payload;
		// The without-type Gson leaves out the internalType field and writes null fields
		// explicitly.
		String payloadString = EventJson.getGsonWithoutType().toJson(currentPayload);
		SdkLogger.logWhenEnabled(SdkLogger.LogLevel.DEBUG, LogTags.EVENTS, "Transmitting payload:" + payloadString);
		RequestBuilder rb = new RequestBuilder().setContentType(CONTENT_TYPE).addHeader("Request-API-Version", API_VERSION);
		httpClient.send(url, payloadString, callback, rb, true);
	}

	void transmitToEventLoggingUrl(IngestionPayload payload) {
    	transmit(Environment.getAsString(EnvironmentKey.FORESEE_EVENT_LOGGING_URL), payload);
	}

	@Override
	public boolean scheduleSend(final Context context, final EventStore store) {
		// Sending is disabled when the SERVICE_NAME system property is set
		if(System.getProperty("SERVICE_NAME") != null){
			return false;
		}

		// Read before schedulePayload cancels the old task, so it reflects the state on entry.
		boolean pending = isPending();
		schedulePayload(context, store);
		return pending;
	}

	void schedulePayload(final Context context, final EventStore store) {
		if (pendingTask != null) {
			// cancel(true) may interrupt a send already running.
			pendingTask.cancel(true);
		}
		// With a stub configuration the old task is still cancelled, but no new one is scheduled.
		if(SdkContext.getInstance().getConfiguration() instanceof ConfigurationStub){
			return;
		}


		Runnable r = new Runnable() {
			@Override
			public void run() {
				// The store is read when the task runs, not when it was scheduled.
				transmitToEventLoggingUrl(store.loadPayload(context));
			}
		};

		pendingTask = executor.schedule(r, DELAY_SECONDS, TimeUnit.SECONDS);
	}
}
// End EventScheduler.java
