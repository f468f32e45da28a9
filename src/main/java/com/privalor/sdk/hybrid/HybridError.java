/*
 * Alias of ErrorUtils under the hybrid package, adding no members.
 */
package com.privalor.sdk.hybrid;

import com.privalor.sdk.ErrorUtils;

public class HybridError extends ErrorUtils {
}
