/*
 * Stand-in for the Umeng push SDK's PushAgent (the SDK is not served by any registry).
 * It makes its own registration id once enabled and keeps the service class that handles messages.
 */
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class PushAgent {
	private static PushAgent instance;
	private String registrationId;
	private Class<?> pushIntentServiceClass;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public synchronized void enable() {
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString().replace("-", "");
		}
	}

	public synchronized String getRegistrationId() {
		return registrationId;
	}

	public synchronized boolean isRegistered() {
		return registrationId != null;
	}

	public void setPushIntentServiceClass(Class<?> serviceClass) {
		pushIntentServiceClass = serviceClass;
	}

	public Class<?> getPushIntentServiceClass() {
		return pushIntentServiceClass;
	}
}
