/*
 * An enum of three network states, Mobile, WIFI and NOWAY, with no fields.
 */
package com.cysaza.bianjixingpad.upload.http;

public enum NetworkType {
	Mobile, WIFI, NOWAY
}
