/*
 * Holds one library type, an optional key string and a list of library items, and carries them
 * between activities as a Parcelable. writeToParcel and the private Parcel constructor must handle
 * the same fields in the same order: type, key, then an int array of item ids. Items themselves
 * never go into the parcel, so the receiving side gets objects looked up again from the database.
 */
package com.prilaro.note.RelativeLibrary;

import android.os.Parcel;
import android.os.Parcelable;

import com.prilaro.note.db.Database;
import com.prilaro.note.db.LibraryItemInterface;

import java.util.ArrayList;

public class RelativeLibraryItemListStorage implements Parcelable
{
    /*
     * Only the item ids are written to the parcel; the items are loaded again
     * from the database when the parcel is read.
     */

    public int                               libraryType;
    /**
     * Optional; writeString and readString carry null through, so it may stay unset, as it does in
     * the add adapter's result.
     */
    public String                            valueKey;

    public ArrayList<LibraryItemInterface>   libraryItemList;

    /**
     * Required by the Parcelable contract; the framework calls it to rebuild instances and arrays
     * from a parcel.
     */
    public static final Parcelable.Creator<RelativeLibraryItemListStorage> CREATOR   = new Parcelable.Creator<RelativeLibraryItemListStorage>()
                                                                                     {
                                                                                         public RelativeLibraryItemListStorage createFromParcel(Parcel in)
                                                                                         {
                                                                                             return new RelativeLibraryItemListStorage(in);
                                                                                         }

                                                                                         public RelativeLibraryItemListStorage[] newArray(int size)
                                                                                         {
                                                                                             return new RelativeLibraryItemListStorage[size];
                                                                                         }
                                                                                     };

    /**
     * Starts with an empty list so callers can add items without a null check; type defaults to 0
     * and valueKey to null.
     */
    public RelativeLibraryItemListStorage()
    {
        libraryItemList = new ArrayList<LibraryItemInterface>();
    }

    @Override
    public int describeContents()
    {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(libraryType);
        out.writeString(valueKey);

        // Every entry must be non-null, since getId is called on each one in list order.
        int[] libraryIdArray = new int[libraryItemList.size()];
        for (int i = 0; i < libraryItemList.size(); i++)
        {
            LibraryItemInterface library = libraryItemList.get(i);
            libraryIdArray[i] = library.getId();
        }
        out.writeIntArray(libraryIdArray);
    }

    private RelativeLibraryItemListStorage(Parcel in)
    {
        libraryType = in.readInt();
        valueKey = in.readString();

        // Reads the array written last in writeToParcel; it is always written non-null, so length
        // is safe to use.
        int[] libraryIdArray = in.createIntArray();

        libraryItemList = new ArrayList<LibraryItemInterface>();

        for (int i = 0; i < libraryIdArray.length; i++)
        {
            // Each lookup uses the type read first, and ids the database no longer resolves are
            // dropped. For example, ids [4, 9] where 9 no longer exists yield a one-item list.
            LibraryItemInterface library = Database.getInstance().getLibraryItemWithTypeAndId(libraryType, libraryIdArray[i]);
            if (library != null)
            {
                libraryItemList.add(library);
            }
        }

    }

}
