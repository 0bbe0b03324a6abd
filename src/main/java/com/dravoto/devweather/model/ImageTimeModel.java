/*
 * Holds one picture address and its time label, and passes between components as a Parcelable.
 * writeToParcel writes both strings. The Parcel constructor, reached through CREATOR, reads them
 * back.
 */
package com.dravoto.devweather.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageTimeModel implements Parcelable {

    public String image;

    public String time;

    @Override
    public int describeContents() {

        // No file descriptors are carried, so no content flags are set.
        return 0;
    }

    /**
     * Image, then time; the Parcel constructor reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(image);
        dest.writeString(time);
    }

    /**
     * No-argument constructor for plain construction and Gson.
     */
    public ImageTimeModel() {

    }

    public ImageTimeModel(Parcel in) {

        image = in.readString();
        time = in.readString();
    }

    /**
     * The framework finds this static field by name when it unparcels. newArray supplies typed
     * arrays for parcelled arrays.
     */
    public static Creator<ImageTimeModel> CREATOR = new Creator<ImageTimeModel>() {

        @Override
        public ImageTimeModel createFromParcel(Parcel source) {
            return new ImageTimeModel(source);
        }

        @Override
        public ImageTimeModel[] newArray(int size) {
            return new ImageTimeModel[size];
        }
    };
}
