/*
 * Static factories that turn a ConfigNode into session and app config models by passing it to
 * their constructors; createFieldGroup wraps an AppConfig.AppsConfig.AppEntry in a
 * ContactConfig.NativeAppEntry. Go by each return type, not the method name.
 */
package com.cylavel.mfm.iws;

import com.cylavel.mfm.ConfigNode;

public class IwsModelFactory {

	public static SessionConfig.ServerConfig createAccount(ConfigNode source) {
		return new SessionConfig.ServerConfig(source);
	}

	public static SessionConfig.ContactConfig.NativeAppEntry createFieldGroup(ConfigNode source) {
		return new SessionConfig.ContactConfig.NativeAppEntry(new AppConfig.AppsConfig.AppEntry(source));
	}

	public static SessionConfig.AccountConfig createStatementList(ConfigNode source) {
		return new SessionConfig.AccountConfig(source);
	}

	public static SessionConfig.TransferConfig.TransferConfigEntry createSettingsView(ConfigNode source) {
		return new SessionConfig.TransferConfig.TransferConfigEntry(source);
	}
}
