/*
 * Holds the server address in a public, mutable static field, which SdkManager.setServerUrl
 * replaces after checking the new value.
 */
package com.galdarix.uhome.profile.client;

public class ServerConfig {
	public static String address = "https://standardcfm.vendor.example:9113";
}
