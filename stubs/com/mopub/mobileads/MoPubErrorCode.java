/*
 * Stand-in for the MoPub SDK's error codes, the error type of the ad callbacks. The stand-in ads
 * never fail to load, so it names no code.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
}
