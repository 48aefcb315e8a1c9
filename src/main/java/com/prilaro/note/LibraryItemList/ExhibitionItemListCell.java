/*
 * List row for an exhibition library item, showing only its name and a wide picture. The
 * constructor inflates the exhibition cell layout as the top view and looks up the title and photo
 * views. setLibraryItem then fills both from one ExhibitionData.
 */
package com.prilaro.note.LibraryItemList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.note.ImageProcess.DefaultImages;
import com.prilaro.note.R;
import com.prilaro.note.db.ExhibitionData;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.LibraryItemInterface;

public class ExhibitionItemListCell extends LibraryItemListCell
{
    private LayoutInflater inflater;
    private TextView titleTextView;
    private ImageView exhibitionImageView;

    public ExhibitionItemListCell(Context context)
    {
        super(context);
        inflater = LayoutInflater.from(context);
        ViewGroup baseView = (ViewGroup)inflater.inflate(R.layout.library_item_exhibition_cell, null);
        setTopView(baseView);

        titleTextView = (TextView)baseView.findViewById(R.id.library_item_exhibition_title);
        exhibitionImageView = (ImageView)findViewById(R.id.library_item_exhibition_photo);
    }

    public void setLibraryItem(LibraryItemInterface libraryItem)
    {
        // The item must be an ExhibitionData, otherwise this cast throws ClassCastException.
        ExhibitionData exhibition = (ExhibitionData)libraryItem;
        titleTextView.setText(exhibition.getName());

        ImageData image = exhibition.getImage();
        if (image != null)
        {
            // Exhibitions use the wide thumbnail, and the wide default when there is no image,
            // unlike the square pictures of the company and contact cells.
            exhibitionImageView.setImageBitmap(image.getWideThumbnail());
        }
        else
        {
            exhibitionImageView.setImageBitmap(DefaultImages.getInstance().getDefaultNewNoteWideImage());
        }
    }
}
