/*
 * Holds one tile of a heatmap layout: the server it stands for, with connection id, display name
 * and type; an area and percentage; an int colour; and the tile's four edges. No value here is
 * derived from another, so area, percentage and bounds must be set consistently by the caller.
 */
package com.raldaro.spotlightexpress.fragment.model;

import com.raldaro.spotlightexpress.model.Server;

public class HeatmapLayoutItem {

    private String connectionId;

    private String DisplayName;

    private String serverType;

    /**
     * Keeps the Server reference passed to setServer, so later changes to that server show through
     * this item.
     */
    private Server server;

    private double area;

    private double percentage;

    private int color;

    private double left;
    private double top;
    private double right;
    private double bottom;

    /**
     * Sets all four edges in one call. The single-edge setters below change one edge at a time,
     * and nothing here orders left against right or top against bottom.
     */
    public void SetBounds(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public double getArea() {
        return area;
    }

    public double getBottom() {
        return bottom;
    }

    public int getColor() {
        return color;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public double getLeft() {
        return left;
    }

    public double getPercentage() {
        return percentage;
    }

    public double getRight() {
        return right;
    }

    public Server getServer() {
        return server;
    }

    public String getServerType() {
        return serverType;
    }

    public double getTop() {
        return top;
    }

    public void setArea(double area) {
        this.area = area;
    }

    public void setBottom(double bottom) {
        this.bottom = bottom;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public void setRight(double right) {
        this.right = right;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public void setTop(double top) {
        this.top = top;
    }

}
