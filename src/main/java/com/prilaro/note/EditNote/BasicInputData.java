/*
 * Holds a title and a key that can travel through an Android Parcel. writeToParcel writes title
 * and then key, and CREATOR rebuilds an instance through the private constructor, which reads them
 * back in that same order.
 */
package com.prilaro.note.EditNote;

import android.os.Parcel;
import android.os.Parcelable;

public class BasicInputData implements Parcelable
{
    public String title;
    public String key;

    /**
     * Leaves title and key null until they are assigned through the public fields.
     */
    public BasicInputData()
    {

    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.title);
        dest.writeString(this.key);
    }

    public static final Parcelable.Creator<BasicInputData> CREATOR = new Parcelable.Creator<BasicInputData>()
    {
        @Override
        public BasicInputData createFromParcel(Parcel source)
        {
            return new BasicInputData(source);
        }

        @Override
        public BasicInputData[] newArray(int size)
        {
            return new BasicInputData[size];
        }
    };
    /**
     * Must read fields in the same order writeToParcel writes them, or title and key come back
     * swapped.
     */
    private BasicInputData(Parcel in)
    {
        this.title = in.readString();
        this.key = in.readString();
    }
}
