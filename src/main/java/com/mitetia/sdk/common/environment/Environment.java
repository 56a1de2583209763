/*
 * Selects the active environment for the whole process. It builds one instance of each environment
 * up front, picks the current one from SdkConfig.environmentType when the singleton is first
 * created, and forwards every typed lookup to it. The static getAs helpers all go through getItem,
 * which creates the singleton if needed. After that, setEnvironment can switch the selection, and
 * later lookups read from the new one.
 */
package com.mitetia.sdk.common.environment;

import com.mitetia.sdk.core.SdkConfig;

public class Environment {

    private static volatile Environment instance;
    private static final Object mutex = new Object();

    private ProdEnvironment prodEnvironment = new ProdEnvironment();
    private QaEnvironment qaEnvironment = new QaEnvironment();
    private DevEnvironment devEnvironment = new DevEnvironment();

    private BaseEnvironment currentEnvironment;
    public enum EnvTypes {
        Dev, Qa, Prod
    }

    private Environment() {
        switch (SdkConfig.environmentType){
            case Prod:
                currentEnvironment = prodEnvironment;
                break;
            case Qa:
                currentEnvironment = qaEnvironment;
                break;
            case Dev:
                currentEnvironment = devEnvironment;
                break;

        }
    }

    public static Environment instance() {
        // Copying the volatile field into a local means the common, already-created path reads it
        // once. The second check inside the lock stops two threads that both saw null from
        // building two instances.
        Environment inst = instance;
        if (inst == null) {
            synchronized (mutex) {
                inst = instance;
                if (inst == null) {
                    instance = inst = new Environment();
                }
            }
        }
        return inst;
    }

    public EnvTypes getEnvironment() {
        return currentEnvironment.getEnvironmentType();
    }

    public void setEnvironment(EnvTypes envType) {
        // Passing null makes this switch throw a NullPointerException, leaving the current
        // environment unchanged.
        switch (envType){
            case Prod:
                currentEnvironment = prodEnvironment;
                break;
            case Qa:
                currentEnvironment = qaEnvironment;
                break;
            case Dev:
                currentEnvironment = devEnvironment;
                break;
        }
    }

    public static Boolean getAsBoolean(BaseEnvironment.EnvironmentKey key) {
        return getItem(key, Boolean.class);
    }
    public static Float getAsFloat(BaseEnvironment.EnvironmentKey key) {
        return getItem(key, Float.class);
    }

    public static Integer getAsInt(BaseEnvironment.EnvironmentKey key) {
        return getItem(key, Integer.class);
    }

    public static Long getAsLong(BaseEnvironment.EnvironmentKey key) {
        return getItem(key, Long.class);
    }

    public static String getAsString(BaseEnvironment.EnvironmentKey key) {
        return getItem(key, String.class);
    }

    /**
     * Throws IllegalArgumentException when classType differs from the key's declared class, and
     * returns null when the active environment has no value for the key.
     */
    public static <T> T getItem(BaseEnvironment.EnvironmentKey key, Class<T> classType) {
        return instance().getItemImpl(key, classType);
    }

  private <T> T getItemImpl(BaseEnvironment.EnvironmentKey key, Class<T> classType) {
          return currentEnvironment.getItem(key, classType);
  }
}
