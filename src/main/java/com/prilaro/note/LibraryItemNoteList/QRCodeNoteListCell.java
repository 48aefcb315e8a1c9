/*
 * Binds the first note of a group into a compact row with a date, a star rating, a title taken
 * from the note's linked entity, a from line and the entity's image. The constructor inflates the
 * layout and caches its views, and setNotes fills them on each bind. currentImageData holds the
 * image of the latest bind, so a download callback can tell whether the row still shows the note
 * that asked for it.
 */
package com.prilaro.note.LibraryItemNoteList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.note.R;
import com.prilaro.note.Utilities.DateTools;
import com.prilaro.note.Utilities.RatingView;
import com.prilaro.note.WeitianApp;
import com.prilaro.note.db.CompanyData;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.ExhibitionData;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ProductData;

import java.util.List;

public class QRCodeNoteListCell extends LibraryItemNoteListCell {

    private TextView noteTitleTextView;
    private TextView noteDateTextView;
    private TextView noteFromTextView;
    private RatingView noteRatingView;
    private ImageView noteImageView;
    private ImageData currentImageData;

    private LayoutInflater inflater;
    private Context context;

    public QRCodeNoteListCell(Context context) {
        super(context);

        this.context = context;
        inflater = LayoutInflater.from(this.context);

        ViewGroup topView = (ViewGroup)inflater.inflate(R.layout.qr_code_note_list_cell, null);
        this.setTopView(topView);

        noteTitleTextView = (TextView)findViewById(R.id.note_list_cell_title);
        noteDateTextView = (TextView)findViewById(R.id.note_list_cell_date);
        noteFromTextView = (TextView)findViewById(R.id.note_list_cell_from);
        noteRatingView = (RatingView)findViewById(R.id.note_list_cell_rating);
        noteImageView = (ImageView)findViewById(R.id.note_list_cell_icon);
    }

    @Override
    public void setNotes(List<NoteData> noteList) {
        // An empty list leaves the views unchanged.
        if(noteList.size() > 0) {
            NoteData note = noteList.get(0);
            long createTime = note.getCreateTime() * 1000l;
            long modifyTime = note.getModifyTime() * 1000l;
            // Times are stored in seconds and scaled to milliseconds; the creation date is shown
            // and the label made visible again unless both times are zero, in which case the label
            // is made invisible while keeping its space.
            if (!(createTime == 0 && modifyTime == 0)) {
                noteDateTextView.setVisibility(View.VISIBLE);
                noteDateTextView.setText(DateTools.timestampToStr(createTime, "yyyy-MM-dd"));
            } else {
                if (modifyTime == 0) {
                    noteDateTextView.setVisibility(View.INVISIBLE);
                } else {
                    noteDateTextView.setText(DateTools.timestampToStr(modifyTime, "yyyy-MM-dd"));
                }
            }
            int rating = note.getRating();
            // The raw rating is passed to RatingView unchanged.
            noteRatingView.setRating(rating);

            int noteType = note.getType();

            LibraryItemInterface dataObject = null;

            // Each note type casts the linked object to its own data class for the name, using an
            // empty title when the object is missing; any other type leaves the previous title in
            // place.
            if(noteType == NoteData.TYPE_PRODUCT) { // Product
                dataObject = note.getProduct();
                noteTitleTextView.setText(dataObject != null? ((ProductData)dataObject).getName() : "");
            } else if(noteType == NoteData.TYPE_COMPANY) { // Company
                dataObject = note.getCompany();
                noteTitleTextView.setText(dataObject != null? ((CompanyData)dataObject).getName() : "");
            } else if(noteType == NoteData.TYPE_CONTACT) { // Contact
                dataObject = note.getContact();
                noteTitleTextView.setText(dataObject != null? ((ContactData)dataObject).getName() : "");
            } else if(noteType == NoteData.TYPE_SIGNIN) { // Exhibition
                dataObject = note.getExhibition();
                noteTitleTextView.setText(dataObject != null? ((ExhibitionData)dataObject).getName() : "");
            }

            // The from line is filled from getFrom whatever the note's transfer state.
            noteFromTextView.setText(String.format(getContext().getString(R.string.from_format_string), note.getFrom()));

            ImageData imageData = null;
            if(dataObject != null) {
                imageData = dataObject.getImage();
            }
            // Stored before any download starts, so the callback below compares against the image
            // of the most recent bind.
            currentImageData = imageData;
            // There is no placeholder, so with no image the view is cleared.
            if(imageData != null) {
                if(!imageData.imageFileExists()) {
                    final ImageData data = imageData;
                    // try download
                    WeitianApp.getInstance().downloadImageData(imageData, new WeitianApp.GlobalImageDownloadFinishListener() {
                        @Override
                        public void imageDownloadFinish(ImageData image) {
                            ImageData current = QRCodeNoteListCell.this.currentImageData;
                            // Matching is by id against the current image, so a result arriving
                            // after a rebind to a different image is not shown; the listener is
                            // notified in every case so the list can re-lay out.
                            if(current != null && current.getId() == image.getId()) {
                                QRCodeNoteListCell.this.noteImageView.setImageBitmap(image.getThumbnail());
                            }

                            // notify cell change for auto re-layout
                            if(QRCodeNoteListCell.this.getContentChangeListener() != null) {
                                QRCodeNoteListCell.this.getContentChangeListener().cellContentDidChange();
                            }
                        }

                        public void imageDownloadFail() {
                            // On failure the thumbnail the captured image object holds is shown.
                            QRCodeNoteListCell.this.noteImageView.setImageBitmap(data.getThumbnail());
                        }
                    });
                } else {
                    noteImageView.setImageBitmap(imageData.getThumbnail());
                }
            } else {
                noteImageView.setImageDrawable(null);
            }
        }
    }

}
