/*
 * Marker interface that reuses the privalor player-data callback under this package.
 */
package com.dalreno.sdk.http;

public interface PlayerCallBackInterface extends com.privalor.sdk.http.PlayerCallBackInterface {
}
