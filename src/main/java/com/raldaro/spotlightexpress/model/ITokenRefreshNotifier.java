/*
 * Empty interface; it declares no methods or constants at all.
 */
package com.raldaro.spotlightexpress.model;

public interface ITokenRefreshNotifier {
}
