/*
 * Holds the UV index feed: three image strings plus a list of per-location UvNow readings, each of
 * them Parcelable. The outer model writes the max image, the readings, the forecast image and the
 * now image in that order, and its Parcel constructor reads them back in the same order.
 */
package com.dravoto.devweather.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class UvIndexModel implements Parcelable {

    public String uv_max_image;

    /**
     * Starts as an empty list, so Gson leaves it empty rather than null when the JSON has no
     * uv_now_data key, and so readTypedList in the Parcel constructor has a list to fill.
     */
    public List<UvNow> uv_now_data = new ArrayList<>();

    public String uv_forecast_image;

    public String uv_now_image;

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(uv_max_image);
        dest.writeTypedList(uv_now_data);
        dest.writeString(uv_forecast_image);
        dest.writeString(uv_now_image);
    }

    /**
     * Holds one location's reading; its parcel layout is an int, a string, two floats (longitude
     * then latitude) and then two strings, mirrored by its Parcel constructor.
     */
    public static class UvNow implements Parcelable {

        public int index;

        public String text;

        public float longitude;

        public float latitude;

        public String location;

        public String detail_image;

        @Override
        public int describeContents() {

            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeInt(index);
            dest.writeString(text);
            dest.writeFloat(longitude);
            dest.writeFloat(latitude);
            dest.writeString(location);
            dest.writeString(detail_image);
        }

        public UvNow() {

        }

        public UvNow(Parcel in) {

            index        = in.readInt();
            text         = in.readString();
            longitude    = in.readFloat();
            latitude     = in.readFloat();
            location     = in.readString();
            detail_image = in.readString();
        }

        public static Creator<UvNow> CREATOR = new Creator<UvNow>() {

            @Override
            public UvNow createFromParcel(Parcel source) {
                return new UvNow(source);
            }

            @Override
            public UvNow[] newArray(int size) {
                return new UvNow[size];
            }
        };
    }

    public UvIndexModel() {

    }

    public UvIndexModel(Parcel in) {

        uv_max_image = in.readString();
        // readTypedList adds into the list the field initializer already created, so this step
        // relies on that initializer running before the constructor body.
        in.readTypedList(uv_now_data, UvNow.CREATOR);
        uv_forecast_image = in.readString();
        uv_now_image = in.readString();
    }

    public static Creator<UvIndexModel> CREATOR = new Creator<UvIndexModel>() {

        @Override
        public UvIndexModel createFromParcel(Parcel source) {
            return new UvIndexModel(source);
        }

        @Override
        public UvIndexModel[] newArray(int size) {
            return new UvIndexModel[size];
        }
    };
}
