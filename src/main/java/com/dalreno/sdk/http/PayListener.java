/*
 * Marker interface that reuses the privalor pay callback under this package.
 */
package com.dalreno.sdk.http;

public interface PayListener extends com.privalor.sdk.http.PayListener {
}
