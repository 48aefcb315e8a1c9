/*
 * List row for a company library item. The constructor inflates the company cell layout, installs
 * it as the cell's top view and keeps its title, business scope and photo views. setLibraryItem
 * fills all three from one item, overwriting whatever an earlier call set, so the same cell can be
 * bound again to another company.
 */
package com.prilaro.note.LibraryItemList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.note.ImageProcess.DefaultImages;
import com.prilaro.note.R;
import com.prilaro.note.db.CompanyData;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.LibraryItemInterface;

public class CompanyItemListCell extends LibraryItemListCell
{
    private LayoutInflater inflater;
    private TextView titleTextView;
    private TextView scopeTextView;
    private ImageView companyImageView;

    public CompanyItemListCell(Context context)
    {
        super(context);
        inflater = LayoutInflater.from(context);
        ViewGroup baseView = (ViewGroup)inflater.inflate(R.layout.library_item_company_cell, null);
        // setTopView receives the inflated root, and the child views are then looked up inside it.
        setTopView(baseView);

        titleTextView = (TextView)baseView.findViewById(R.id.library_item_company_title);
        scopeTextView = (TextView)baseView.findViewById(R.id.library_item_company_scope);
        companyImageView = (ImageView)baseView.findViewById(R.id.library_item_company_photo);
    }

    public void setLibraryItem(LibraryItemInterface libraryItem)
    {
        // The item must be a CompanyData, otherwise this cast throws ClassCastException.
        CompanyData company = (CompanyData)libraryItem;
        titleTextView.setText(company.getName());
        scopeTextView.setText(company.getBusinessScope());

        ImageData image = company.getImage();
        if (image != null)
        {
            companyImageView.setImageBitmap(image.getThumbnail());
        }
        else
        {
            // Without a stored image a default square picture is set, so a rebound cell never
            // keeps a previous company's photo.
            companyImageView.setImageBitmap(DefaultImages.getInstance().getDefaultSquareNoteImage());
        }
    }
}
