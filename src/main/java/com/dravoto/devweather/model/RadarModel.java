/*
 * Groups six ImageTimeModel lists, one per region and topography choice, as parsed by Gson, and
 * makes the whole set Parcelable. Each list is written and read in the same fixed sequence through
 * the shared ImageTimeModel.CREATOR.
 */
package com.dravoto.devweather.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RadarModel implements Parcelable {

    public List<ImageTimeModel> taiwan_topography;

    public List<ImageTimeModel> taiwan_notopography;

    public List<ImageTimeModel> north_taiwan_topography;

    public List<ImageTimeModel> north_taiwan_notopography;

    public List<ImageTimeModel> south_taiwan_topography;

    public List<ImageTimeModel> south_taiwan_notopography;

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // writeTypedList writes a null list as a -1 count, which createTypedArrayList turns back
        // into null, so a list absent from the JSON stays null after the round trip.
        dest.writeTypedList(taiwan_topography);
        dest.writeTypedList(taiwan_notopography);
        dest.writeTypedList(north_taiwan_topography);
        dest.writeTypedList(north_taiwan_notopography);
        dest.writeTypedList(south_taiwan_topography);
        dest.writeTypedList(south_taiwan_notopography);
    }

    public RadarModel() {

    }

    /**
     * The six lists must be read in the order writeToParcel wrote them; a swap would put one
     * region's images under another field.
     */
    public RadarModel(Parcel in) {

        taiwan_topography = in.createTypedArrayList(ImageTimeModel.CREATOR);
        taiwan_notopography = in.createTypedArrayList(ImageTimeModel.CREATOR);
        north_taiwan_topography = in.createTypedArrayList(ImageTimeModel.CREATOR);
        north_taiwan_notopography = in.createTypedArrayList(ImageTimeModel.CREATOR);
        south_taiwan_topography = in.createTypedArrayList(ImageTimeModel.CREATOR);
        south_taiwan_notopography = in.createTypedArrayList(ImageTimeModel.CREATOR);
    }

    public static Creator<RadarModel> CREATOR = new Creator<RadarModel>() {

        @Override
        public RadarModel createFromParcel(Parcel source) {
            return new RadarModel(source);
        }

        @Override
        public RadarModel[] newArray(int size) {
            return new RadarModel[size];
        }
    };
}
