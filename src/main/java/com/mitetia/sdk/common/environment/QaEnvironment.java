/*
 * QA environment that reports type Qa but reads the same value map as production.
 */
package com.mitetia.sdk.common.environment;

public class QaEnvironment extends BaseEnvironment {
    public QaEnvironment() {
        values = ProdEnvironment.prodValues;
    }

    @Override
    public Environment.EnvTypes getEnvironmentType() {
        return Environment.EnvTypes.Qa;
    }
}
