/*
 * Holds one relationship entry as three strings: a connection id, the relationship type and the
 * technology name, each null until set.
 */
package com.raldaro.spotlightexpress.http.parse;

public class Relationship {

	private String ConnectionId;
	private String RelationshipType;
	private String TechnologyName;

	public String getConnectionId() {
		return ConnectionId;
	}

	public String getRelationshipType() {
		return RelationshipType;
	}

	public String getTechnologyName() {
		return TechnologyName;
	}

	public void setConnectionId(String connectionId) {
		ConnectionId = connectionId;
	}

	public void setRelationshipType(String relationshipType) {
		RelationshipType = relationshipType;
	}

	public void setTechnologyName(String technologyName) {
		TechnologyName = technologyName;
	}

}
