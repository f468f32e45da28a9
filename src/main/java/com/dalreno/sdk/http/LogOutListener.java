/*
 * Marker interface that reuses the privalor logout callback under this package.
 */
package com.dalreno.sdk.http;

public interface LogOutListener extends com.privalor.sdk.http.LogOutListener {
}
