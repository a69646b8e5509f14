/*
 * Extends androidx FileProvider without adding any members or behaviour.
 */
package com.raldaro.spotlightexpress.model;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
