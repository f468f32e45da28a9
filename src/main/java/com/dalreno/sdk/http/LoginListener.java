/*
 * Marker interface that reuses the privalor login callback under this package.
 */
package com.dalreno.sdk.http;

public interface LoginListener extends com.privalor.sdk.http.LoginListener {
}
