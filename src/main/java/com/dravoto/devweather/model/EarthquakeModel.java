/*
 * Holds one earthquake record, filled by Gson from matching JSON keys, and makes it Parcelable so
 * it can pass between Android components. writeToParcel and the Parcel constructor pair up: five
 * strings, then four floats, in one fixed order.
 */
package com.dravoto.devweather.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EarthquakeModel implements Parcelable {

    public String number;

    public String date;

    public String map_page;

    public String map_image;

    public String location;

    public float latitude;

    public float longitude;

    public float depth;

    public float scale;

    /**
     * Gson uses this no-argument constructor, leaving any field missing from the JSON at null or
     * 0.
     */
    public EarthquakeModel() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side alone
     * shifts every later value.
     */
    public EarthquakeModel(Parcel in) {

        number        = in.readString();
        date          = in.readString();
        map_page      = in.readString();
        map_image     = in.readString();
        location      = in.readString();
        latitude      = in.readFloat();
        longitude     = in.readFloat();
        depth         = in.readFloat();
        scale         = in.readFloat();
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(number);
        dest.writeString(date);
        dest.writeString(map_page);
        dest.writeString(map_image);
        dest.writeString(location);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
        dest.writeFloat(depth);
        dest.writeFloat(scale);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<EarthquakeModel> CREATOR
            = new Creator<EarthquakeModel>() {

        public EarthquakeModel createFromParcel(Parcel in) {

            return new EarthquakeModel(in);
        }

        public EarthquakeModel[] newArray(int size) {

            return new EarthquakeModel[size];
        }
    };
}
