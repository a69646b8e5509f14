/*
 * Callback that receives the task, category and action names of a heat map click.
 */
package com.raldaro.spotlightexpress.interfaces;

public interface OnHeatMapStateChangedListener {
  void OnClickInHeatMap(String taskName, String categoryName, String actionName);
}
