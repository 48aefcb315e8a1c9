/*
 * Product row that puts a product's name and image into an inflated top layout over the inherited
 * bottom view. setLibraryItem always sets the default wide image first and then replaces it with
 * the product's wide thumbnail when one exists. Because of this, a recycled cell never keeps the
 * previous product's picture.
 */
package com.prilaro.note.LibraryItemList;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.note.ImageProcess.DefaultImages;
import com.prilaro.note.R;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.ProductData;

public class ProductItemListCell extends LibraryItemListCell {
	private LayoutInflater inflater;
	private TextView titleTextView;
	private ImageView productImageView;

	public ProductItemListCell(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		
		ViewGroup topView = (ViewGroup)inflater.inflate(R.layout.library_item_product_cell, null);
		setTopView(topView);
		
		titleTextView = (TextView)topView.findViewById(R.id.library_item_product_title);
		productImageView = (ImageView) findViewById(R.id.library_item_product_photo);
	}
	
	public void setLibraryItem(LibraryItemInterface item) {
		// item must be a ProductData, or the cast throws ClassCastException.
		ProductData product = (ProductData)item;
		titleTextView.setText(product.getName());
		Bitmap bitmap = DefaultImages.getInstance().getDefaultNewNoteWideImage();
        productImageView.setImageBitmap(bitmap);

		ImageData pic = product.getImage();
		if (pic != null) {
			productImageView.setImageBitmap(pic.getWideThumbnail());
		}
	}
}
