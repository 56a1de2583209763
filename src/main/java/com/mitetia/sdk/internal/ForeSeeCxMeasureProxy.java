/*
 * Static passthroughs. Configuration comes from the inherited getSDKConfiguration, while launch,
 * persisted state, significant-event counts and the current configuration go to the singleton
 * returned by TrackingContext.Instance() on each call.
 */
package com.mitetia.sdk.internal;

import com.mitetia.sdk.ForeSeeCxMeasure;
import com.mitetia.sdk.common.configuration.Configuration;
import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.cxMeasure.tracker.PersistedState;
import com.mitetia.sdk.cxMeasure.tracker.TrackingContext;

public class ForeSeeCxMeasureProxy extends ForeSeeCxMeasure {
		/**
		 * Get the Configuration object
		 */
		public static Configuration getConfiguration(){
			return getSDKConfiguration();
		}

	public static void applicationLaunched(){
		TrackingContext.Instance().applicationLaunched();
	}
	/**
	 * Overwrites the inherited static instance and config fields with the given objects, letting
	 * tests swap in a facade such as ForeSeeCxMeasureFacadeStub and a chosen configuration.
	 */
	public static void createInstanceForTests(ForeSeeCxMeasureFacade instance, Configuration config){

		ForeSeeCxMeasureProxy.instance = instance;
		ForeSeeCxMeasureProxy.config = config;
	}

		public static PersistedState getState() {
			return TrackingContext.Instance().getState();
		}

		public static void persistState(PersistedState ps) {
			TrackingContext.Instance().persistState(ps);
		}

		public static void incrementSignificantEventsCountWithKey(String key){
			TrackingContext.Instance().incrementSignificantEventsCountWithKey(key);
		}

	public static IConfiguration getCurrentConfiguration(){return TrackingContext.Instance().getCurrentConfiguration();}

}
