/*
 * Decides whether any licensed package grants a given feature code, holding the packages by key
 * along with an org and user context.
 */
package com.raldaro.spotlightexpress.model;

import java.util.ArrayList;
import java.util.Map;

public class SpotlightAuthorizationModel {
	public Map<String, Package> packages;
	public Context context;

	/**
	 * Returns false when packages is null or no package lists the code; packages with a null
	 * feature list are skipped.
	 */
	public boolean hasFeature(String featureCode) {
		if (packages == null) {
			return false;
		}
		for (Package aPackage : packages.values()) {
			if (aPackage.features != null) {
				if (aPackage.features.contains(featureCode)) {
					return true;
				}
			}
		}
		return false;
	}

	public class Context {
		public String org_id;
		public String user_id;
	}

	public class Package {
		public ArrayList<String> features;
		public int quantity;

	}
}
