/*
 * List row for a contact library item. The constructor inflates the contact cell layout as the
 * cell's top view and keeps its name, position, company and photo views. setLibraryItem copies one
 * contact's fields into all four, so each call fully replaces what the cell showed before.
 */
package com.prilaro.note.LibraryItemList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.note.ImageProcess.DefaultImages;
import com.prilaro.note.R;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.LibraryItemInterface;

public class ContactItemListCell extends LibraryItemListCell
{
    private LayoutInflater inflater;
    private TextView contactNameTextView;
    private TextView positionTextView;
    private TextView companyTextView;
    private ImageView contactImageView;

    public ContactItemListCell(Context context)
    {
        super(context);
        inflater = LayoutInflater.from(context);
        ViewGroup baseView = (ViewGroup)inflater.inflate(R.layout.library_item_contact_cell, null);
        setTopView(baseView);

        contactNameTextView = (TextView)baseView.findViewById(R.id.library_item_contact_name);
        positionTextView = (TextView)baseView.findViewById(R.id.library_item_contact_position);
        companyTextView = (TextView)baseView.findViewById(R.id.library_item_contact_company_name);
        contactImageView = (ImageView)baseView.findViewById(R.id.library_item_contact_photo);
    }

    public void setLibraryItem(LibraryItemInterface libraryItem)
    {
        // Callers must pass a ContactData; any other library item fails this cast.
        ContactData contact = (ContactData)libraryItem;
        contactNameTextView.setText(contact.getName());
        positionTextView.setText(contact.getPosition());
        // Shows the company name stored on the contact itself.
        companyTextView.setText(contact.getCompanyName());

        ImageData image = contact.getImage();
        // A contact with no image gets the default contact picture rather than the square image
        // used for companies.
        if (image == null)
        {
            contactImageView.setImageBitmap(DefaultImages.getInstance().getDefaultContactImage());
        }
        else
        {
            contactImageView.setImageBitmap(image.getThumbnail());
        }
    }
}
