/*
 * Interface that extends AdInfo without adding any members.
 */
package com.evrerel.sdk;

import com.selrator.ads.AdInfo;

public interface WapoAdInfo extends AdInfo {
}
