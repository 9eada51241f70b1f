// Stand-in for Google Cloud Messaging (a push service that cannot be had here): register() hands out a
// registration id made on the device, one per sender and instance.
package com.google.android.gms.gcm;

import java.io.IOException;
import java.util.UUID;

import android.content.Context;

public class GoogleCloudMessaging {

	public static GoogleCloudMessaging getInstance(Context context) {
		// New object each call, unlike the Play Services singleton.
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) throw new IOException("No sender id");
		return "device-" + UUID.randomUUID();
	}
}
