/*
 * Holds four ImageTimeModel lists for the visible, rgb, enhanced and gray image sets parsed by
 * Gson, and makes them Parcelable by writing and reading the lists in one fixed order.
 */
package com.dravoto.devweather.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SatelliteModel implements Parcelable {

    public List<ImageTimeModel> visible;

    public List<ImageTimeModel> rgb;

    public List<ImageTimeModel> enhanced;

    public List<ImageTimeModel> gray;

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // A null list survives the parcel as null, because writeTypedList marks it with a -1
        // count.
        dest.writeTypedList(visible);
        dest.writeTypedList(rgb);
        dest.writeTypedList(enhanced);
        dest.writeTypedList(gray);
    }

    public SatelliteModel() {

    }

    /**
     * The read order matches the writes in writeToParcel one for one.
     */
    public SatelliteModel(Parcel in) {

        visible = in.createTypedArrayList(ImageTimeModel.CREATOR);
        rgb = in.createTypedArrayList(ImageTimeModel.CREATOR);
        enhanced = in.createTypedArrayList(ImageTimeModel.CREATOR);
        gray = in.createTypedArrayList(ImageTimeModel.CREATOR);
    }

    public static Creator<SatelliteModel> CREATOR = new Creator<SatelliteModel>() {

        @Override
        public SatelliteModel createFromParcel(Parcel source) {
            return new SatelliteModel(source);
        }

        @Override
        public SatelliteModel[] newArray(int size) {
            return new SatelliteModel[size];
        }
    };
}
