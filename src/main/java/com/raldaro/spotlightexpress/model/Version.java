/*
 * Empty class with no fields or methods; it carries no data.
 */
package com.raldaro.spotlightexpress.model;

public class Version {
}
