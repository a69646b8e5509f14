/*
 * Parcelable holder for one detail's extra information: background area, category, suggestions, a
 * supported flag and a list of InfoModel items. writeToParcel and the protected Parcel constructor
 * must stay in step, writing and reading backgroundArea, suggestions, category and then one byte
 * for the flag in that order. The information list is not part of the parcel, so an object rebuilt
 * through CREATOR starts with an empty list.
 */
package com.raldaro.spotlightexpress.http.parse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DetailAdditionInfoModel  implements Parcelable {
    private String backgroundArea;
    private String category;
    private String suggestions;
    private boolean supported;

    /**
     * Starts empty and is returned by reference from the getter, so callers that add to the
     * returned list change this object.
     */
    private List<InfoModel> additionalInformationList = new ArrayList<>();

    public DetailAdditionInfoModel() {
    }

    public void addAdditionalInformationItem(InfoModel item) {
        additionalInformationList.add(item);
    }

    public List<InfoModel> getAdditionalInformationList() {
        return additionalInformationList;
    }

    public String getBackgroundArea() {
        return backgroundArea;
    }

    public String getCategory() {
        return category;
    }

    public String getSuggestions() {
        return suggestions;
    }

    public boolean isSupported() {
        return supported;
    }

    public void setBackgroundArea(String backgroundArea) {
        this.backgroundArea = backgroundArea;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSuggestions(String suggestions) {
        this.suggestions = suggestions;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.backgroundArea);
        dest.writeString(this.suggestions);
        dest.writeString(this.category);
        // Stored as one byte, 1 for true and 0 for false; the reading side treats any nonzero byte
        // as true.
        dest.writeByte(this.supported ? (byte) 1 : (byte) 0);
    }


    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<DetailAdditionInfoModel> CREATOR = new Parcelable.Creator<DetailAdditionInfoModel>() {
        @Override
        public DetailAdditionInfoModel createFromParcel(Parcel source) {
            return new DetailAdditionInfoModel(source);
        }

        @Override
        public DetailAdditionInfoModel[] newArray(int size) {
            return new DetailAdditionInfoModel[size];
        }
    };

    /**
     * Reads must follow writeToParcel's order exactly; swapping two reads would put suggestions
     * into category.
     */
    protected DetailAdditionInfoModel(Parcel in) {
        this.backgroundArea = in.readString();
        this.suggestions = in.readString();
        this.category = in.readString();
        this.supported = in.readByte() != 0;
    }
}
