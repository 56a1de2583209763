/*
 * Dev environment that reports type Dev but reads the same value map as production.
 */
package com.mitetia.sdk.common.environment;

public class DevEnvironment extends BaseEnvironment {
   public DevEnvironment() {
       values = ProdEnvironment.prodValues;
   }

    @Override
    public Environment.EnvTypes getEnvironmentType() {
       return Environment.EnvTypes.Dev;
    }
}
