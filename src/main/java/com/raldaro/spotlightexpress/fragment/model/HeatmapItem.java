/*
 * Holds the drawing data for one connection tile in a heatmap. It keeps identifying strings
 * (diagnostic server, connection id, name, type, status and display name), colours and stroke
 * width as strings, and float geometry for the tile and its text. Every member is a plain getter
 * or setter with no checks or conversion, so each value is handed on exactly as it was set.
 */
package com.raldaro.spotlightexpress.fragment.model;

public class HeatmapItem {

    private String DiagnosticServerID;

    private String ConnectionName;

    private String ConnectionStatus;

    private String ConnectionId;

    /**
     * The three colours are kept as text and are not parsed here, unlike HeatmapLayoutItem, which
     * stores its colour as an int.
     */
    private String HtmlBackgroundColor;

    private String ConnectionType;

    /**
     * The stroke width is also text, so any numeric use must parse it first.
     */
    private String StrokeWidth;

    private String HtmlFontColor;

    private String HtmlBrighterColor;

    private String DisplayName;

    /**
     * Tile size; together with X and Y it describes the tile's rectangle, as plain floats with no
     * unit fixed here.
     */
    private float Width;

    /**
     * TextX, ConnTypeY and ConnNameY are stored independently of the box fields, so whoever sets
     * them must keep them consistent with Width, Height, X and Y.
     */
    private float TextX;

    private float ConnTypeY;

    private float X;

    private float Y;

    private float Height;

    private float ConnNameY;

    public float getConnNameY() {
        return ConnNameY;
    }

    public float getConnTypeY() {
        return ConnTypeY;
    }

    public String getConnectionId() {
        return ConnectionId;
    }

    public String getConnectionName() {
        return ConnectionName;
    }

    public String getConnectionStatus() {
        return ConnectionStatus;
    }

    public String getConnectionType() {
        return ConnectionType;
    }

    public String getDiagnosticServerID() {
        return DiagnosticServerID;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public float getHeight() {
        return Height;
    }

    public String getHtmlBackgroundColor() {
        return HtmlBackgroundColor;
    }

    public String getHtmlBrighterColor() {
        return HtmlBrighterColor;
    }

    public String getHtmlFontColor() {
        return HtmlFontColor;
    }

    public String getStrokeWidth() {
        return StrokeWidth;
    }

    public float getTextX() {
        return TextX;
    }

    public float getWidth() {
        return Width;
    }

    public float getX() {
        return X;
    }

    public float getY() {
        return Y;
    }

    public void setConnNameY(float connNameY) {
        ConnNameY = connNameY;
    }

    public void setConnTypeY(float connTypeY) {
        ConnTypeY = connTypeY;
    }

    public void setConnectionId(String connectionId) {
        ConnectionId = connectionId;
    }

    public void setConnectionName(String connectionName) {
        ConnectionName = connectionName;
    }

    public void setConnectionStatus(String connectionStatus) {
        ConnectionStatus = connectionStatus;
    }

    public void setConnectionType(String connectionType) {
        ConnectionType = connectionType;
    }

    public void setDiagnosticServerID(String diagnosticServerID) {
        DiagnosticServerID = diagnosticServerID;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    public void setHeight(float height) {
        Height = height;
    }

    public void setHtmlBackgroundColor(String htmlBackgroundColor) {
        HtmlBackgroundColor = htmlBackgroundColor;
    }

    public void setHtmlBrighterColor(String htmlBrighterColor) {
        HtmlBrighterColor = htmlBrighterColor;
    }

    public void setHtmlFontColor(String htmlFontColor) {
        HtmlFontColor = htmlFontColor;
    }

    public void setStrokeWidth(String strokeWidth) {
        StrokeWidth = strokeWidth;
    }

    public void setTextX(float textX) {
        TextX = textX;
    }

    public void setWidth(float width) {
        Width = width;
    }

    public void setX(float x) {
        X = x;
    }

    public void setY(float y) {
        Y = y;
    }

}
