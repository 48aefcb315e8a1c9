/*
 * Binds the first note of a group into a list row. The row shows the note's modify time, star
 * rating, counts of its linked entity and attachments, and a sent/received line, in either a
 * thumbnail-plus-text layout or a text-only layout. The constructor inflates the row once and
 * caches its views. setNotes runs on every bind and rewrites each view it controls, so a recycled
 * row does not keep the previous note's state. Missing thumbnails are requested from the app-wide
 * downloader, and pendingImage records which request the row still cares about, so that late
 * callbacks from an earlier bind are dropped.
 */
package com.prilaro.note.LibraryItemNoteList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaro.note.R;
import com.prilaro.note.Utilities.BitmapUtils;
import com.prilaro.note.Utilities.DateTimeUtils;
import com.prilaro.note.Utilities.DateTools;
import com.prilaro.note.Utilities.ViewUtils;
import com.prilaro.note.WeitianApp;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ResourceData;

import java.util.ArrayList;
import java.util.List;

public class NoteListCell extends LibraryItemNoteListCell {

    private ImageView noteImageView;
    private ImageView iv_play;
    private TextView noteTitleTextView;
    private TextView noteContentTextView;
    private TextView tv_cell_text;
    private TextView tv_from;
    private TextView tv_create_time;
    private TextView time_length;
    private RelativeLayout cell_both;
    private LinearLayout cell_text;
    private LinearLayout transferLayout;
    private ImageView iv_fachu_shoudao;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Decoded once and shared by every instance of the row, so each bind only assigns an existing
     * bitmap instead of decoding the drawable again.
     */
    private static Bitmap receiveIconBitmap = null;
    private static Bitmap sentIconBitmap = null;

    private LinearLayout lianxiren_container;
    private LinearLayout chanpin_container;
    private LinearLayout qiye_container;
    private LinearLayout luyin_container;
    private LinearLayout xiangce_container;
    private LinearLayout luxiang_container;

    private TextView tv_xingxing;
    private TextView tv_lianxiren;
    private TextView tv_chanpin;
    private TextView tv_qiye;
    private TextView tv_luyin;
    private TextView tv_xiangce;
    private TextView tv_luxiang;

    private ImageView iv_xingxing;

    /** The image whose download this cell is currently waiting for, or null if none. */
    private ImageData pendingImage = null;

    public NoteListCell(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // If either shared icon is missing, both are decoded again, so the pair is always filled
        // together.
        if(receiveIconBitmap == null || sentIconBitmap == null) {
            receiveIconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.shoudao_hui);
            sentIconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.fachu);
        }

        // The layout is inflated without a parent and handed to setTopView, and the findViewById
        // lookups that follow run after that call.
        ViewGroup topView = (ViewGroup) inflater.inflate(R.layout.product_note_list_cell, null);
        this.setTopView(topView);
        transferLayout = (LinearLayout) findViewById(R.id.transfer_cell_transfer_name_container);
        tv_from = (TextView) findViewById(R.id.product_transfer_note_list_cell_transfer_text_view);
        iv_fachu_shoudao = (ImageView) findViewById(R.id.product_transfer_note_list_cell_transfer_image_view);
        cell_both = (RelativeLayout) findViewById(R.id.cell_both);
        cell_text = (LinearLayout) findViewById(R.id.cell_text);

        noteTitleTextView = (TextView) findViewById(R.id.note_list_cell_title);
        noteContentTextView = (TextView) findViewById(R.id.note_list_cell_content);
        noteImageView = (ImageView) findViewById(R.id.product_note_list_cell_icon);
        iv_play = (ImageView) findViewById(R.id.iv_note_list_cell_play);
        tv_cell_text = (TextView) findViewById(R.id.tv_cell_text);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        time_length = (TextView) findViewById(R.id.tv_note_list_cell_icon_title);
    }

    @Override
    public void setNotes(List<NoteData> noteList) {
        // Cleared first so that a download started during an earlier bind of this recycled row no
        // longer matches in its callbacks and cannot overwrite the new content.
        pendingImage = null;
        lianxiren_container = (LinearLayout) findViewById(R.id.lianxiren_container);
        chanpin_container = (LinearLayout) findViewById(R.id.chanpin_container);
        qiye_container = (LinearLayout) findViewById(R.id.qiye_container);
        luyin_container = (LinearLayout) findViewById(R.id.luyin_container);
        xiangce_container = (LinearLayout) findViewById(R.id.xiangce_container);
        luxiang_container = (LinearLayout) findViewById(R.id.luxiang_container);

        tv_xingxing = (TextView) findViewById(R.id.tv_xingxing);
        tv_lianxiren = (TextView) findViewById(R.id.tv_lianxiren);
        tv_chanpin = (TextView) findViewById(R.id.tv_chanpin);
        tv_qiye = (TextView) findViewById(R.id.tv_qiye);
        tv_luyin = (TextView) findViewById(R.id.tv_luyin);
        tv_xiangce = (TextView) findViewById(R.id.tv_xiangce);
        tv_luxiang = (TextView) findViewById(R.id.tv_luxiang);

        iv_xingxing = (ImageView) findViewById(R.id.iv_xingxing);

        // Only the first note of the group is shown; an empty list leaves every view as it was
        // from the previous bind, apart from pendingImage.
        if(noteList.size() > 0) {
            NoteData note = noteList.get(0);
            // A modify time of 0 counts as unset; INVISIBLE hides the label while keeping its
            // space, so the row layout does not shift.
            if(note.getModifyTime() == 0) {
                tv_create_time.setVisibility(View.INVISIBLE);
            } else {
                tv_create_time.setVisibility(View.VISIBLE);
                tv_create_time.setText(DateTimeUtils.secondsToDateString(note.getModifyTime()));
            }
            int rating_number = note.getRating();
            // A positive rating shows the number beside a yellow star; zero or a negative rating
            // removes the number and shows the grey star.
            if(rating_number > 0) {
                tv_xingxing.setVisibility(View.VISIBLE);
                tv_xingxing.setText(String.valueOf(note.getRating()));
                iv_xingxing.setImageResource(R.drawable.xing_huang);
            } else {
                tv_xingxing.setVisibility(View.GONE);
                iv_xingxing.setImageResource(R.drawable.xing_hui);
            }
            int noteType = note.getType();
            int img_count = 0;
            int audio_count = 0;
            int video_count = 0;

            int product_count = 0;
            int company_count = 0;
            int contact_count = 0;

            int item_count = 0;

            ArrayList<ResourceData> resList = note.getResourceList();
            if(resList != null && resList.size() > 0){
                // Resources of any other type are not counted in any total.
                for(ResourceData resourceData : resList) {
                    if(resourceData.getType() == ResourceData.TYPE_IMAGE) {
                        img_count ++;
                    } else if(resourceData.getType() == ResourceData.TYPE_AUDIO) {
                        audio_count ++;
                    } else if(resourceData.getType() ==ResourceData.TYPE_VIDEO){
                        video_count ++;
                    }
                }
            }

            LibraryItemInterface dataObject = null;
            // Only one branch applies per note, so at most one of the product, company and contact
            // counts becomes 1; a sign-in note supplies an exhibition object for its image and
            // name but adds no count.
            if (noteType == NoteData.TYPE_PRODUCT) { // Product
                dataObject = note.getProduct();
                product_count ++;
            } else if (noteType == NoteData.TYPE_COMPANY) { // Company
                dataObject = note.getCompany();
                company_count ++;
            } else if (noteType == NoteData.TYPE_CONTACT) { // Contact
                dataObject = note.getContact();
                contact_count ++;
            } else if (noteType == NoteData.TYPE_SIGNIN) { // Exhibition
                dataObject = note.getExhibition();
            }
            ImageData imageData = null;
            if (dataObject != null) {
                imageData = dataObject.getImage();
            }
            // item_count tallies how many count containers are visible, in the order product,
            // company, contact, images, audio; the video container below is shown only while that
            // tally is below five.
            if (product_count > 0) {
                chanpin_container.setVisibility(View.VISIBLE);
                tv_chanpin.setText(String.valueOf(product_count));
                item_count++;
            } else {
                chanpin_container.setVisibility(View.GONE);
            }
            if (company_count > 0) {
                qiye_container.setVisibility(View.VISIBLE);
                tv_qiye.setText(String.valueOf(company_count));
                item_count++;
            } else {
                qiye_container.setVisibility(View.GONE);
            }
            if (contact_count > 0) {
                lianxiren_container.setVisibility(View.VISIBLE);
                tv_lianxiren.setText(String.valueOf(contact_count));
                item_count++;
            } else {
                lianxiren_container.setVisibility(View.GONE);
            }
            if (img_count > 0) {
                xiangce_container.setVisibility(View.VISIBLE);
                tv_xiangce.setText(String.valueOf(img_count));
                item_count++;
            } else {
                xiangce_container.setVisibility(View.GONE);
            }
            if (audio_count > 0) {
                luyin_container.setVisibility(View.VISIBLE);
                tv_luyin.setText(String.valueOf(audio_count));
                item_count++;
            } else {
                luyin_container.setVisibility(View.GONE);
            }
            if (video_count > 0 && item_count < 5) {
                    luxiang_container.setVisibility(View.VISIBLE);
                    tv_luxiang.setText(String.valueOf(video_count));
            } else {
                luxiang_container.setVisibility(View.GONE);
            }

            // The transfer line appears only for received or sent notes: received shows the
            // from-format string with getFrom and the receive icon, sent shows the sent-to string
            // with getTo and the sent icon; any other transfer type hides the whole line.
            if (note.getTransferType() == NoteData.TranferType.Receive || note.getTransferType() == NoteData.TranferType.Sent) {
                transferLayout.setVisibility(View.VISIBLE);

                if (note.getTransferType() == NoteData.TranferType.Receive) {
                    tv_from.setText(String.format(getContext().getString(R.string.from_format_string), note.getFrom()));
                    iv_fachu_shoudao.setImageBitmap(receiveIconBitmap);
                } else if (note.getTransferType() == NoteData.TranferType.Sent) {
                    tv_from.setText(String.format(getContext().getString(R.string.sent_to_format_string), note.getTo()));
                    iv_fachu_shoudao.setImageBitmap(sentIconBitmap);
                }
            } else {
                transferLayout.setVisibility(View.GONE);
            }
            // Counted only after the photo container has been set, so an entity's own image does
            // not change the displayed photo count but does make attachment_count non-zero; for
            // example, a product note with an image and no resources shows no photo count yet
            // still uses the thumbnail layout.
            if (imageData != null) {
                img_count++;
            }
            int attachment_count = img_count + audio_count + video_count;
            final int cell_height;
            int cell_width;
            DisplayMetrics dm = new DisplayMetrics();
            cell_width = getResources().getDisplayMetrics().widthPixels;
            // The thumbnail is a square whose side is one fifth of the screen width after 70dp is
            // removed; for example, on a 1080px-wide screen where 70dp converts to 210px, the side
            // is (1080 - 210) / 5 = 174px, applied to cell_both's height and to the image view's
            // width and height.
            cell_height = (int) ((cell_width - ViewUtils.convertDpToPixel(70,context)) / 5);
            LinearLayout.LayoutParams parengParams = (LinearLayout.LayoutParams) cell_both.getLayoutParams();
            parengParams.height = cell_height;
            cell_both.setLayoutParams(parengParams);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) noteImageView.getLayoutParams();
            params.width = cell_height;
            params.height = cell_height;
            noteImageView.setLayoutParams(params);
            // With any attachment, or an entity image, the thumbnail layout replaces the text-only
            // layout.
            if (attachment_count > 0) {
                cell_both.setVisibility(View.VISIBLE);
                cell_text.setVisibility(View.GONE);
                noteImageView.setVisibility(View.VISIBLE);
                // The label prefers the linked entity's non-empty name, then a non-empty memo, and
                // finally "@" followed by the modify time; the time is in seconds, and the long
                // literal 1000l makes the conversion to milliseconds a long multiplication.
                if (!(dataObject == null || dataObject.getName() == null || dataObject.getName().equals(""))) {
                    noteContentTextView.setText(dataObject.getName());
                } else if (note.getMemo() != null && !note.getMemo().equals("")) {
                    noteContentTextView.setText(note.getMemo());
                } else {
                    noteContentTextView.setText(String.format("@%s", DateTools.timestampToStr(note.getModifyTime() * 1000l, "HH:mm, dd-MM-yyyy")));
                }
                // The linked entity's image takes priority over the note's resources, so the play
                // icon and duration are hidden.
                if (imageData != null) {
                    iv_play.setVisibility(View.GONE);
                    time_length.setVisibility(View.GONE);
                    // When the file is not yet on disk the row asks the app to download it; the
                    // captured data and pendingImage together identify this bind.
                    if (!imageData.imageFileExists()) {
                        final ImageData data = imageData;
                        pendingImage = data;
                        // try download
                        WeitianApp.getInstance().downloadImageData(imageData, new WeitianApp.GlobalImageDownloadFinishListener() {
                            @Override
                            public void imageDownloadFinish(ImageData image) {
                                // The bitmap is set only if the row is still waiting on this exact
                                // object and the ids match; the content-change listener is
                                // notified either way.
                                if (data != null && pendingImage == data && data.getId() == image.getId()) {
                                    NoteListCell.this.noteImageView.setImageBitmap(image.getThumbnail());

                                }
                                // notify cell change for auto re-layout
                                if (NoteListCell.this.getContentChangeListener() != null) {
                                    NoteListCell.this.getContentChangeListener().cellContentDidChange();
                                }
                            }

                            public void imageDownloadFail() {
                                if (pendingImage == data) {
                                    // On failure the row falls back to whatever thumbnail the
                                    // image object can give, again only if it is still the pending
                                    // one.
                                    NoteListCell.this.noteImageView.setImageBitmap(data.getThumbnail());
                                }
                            }
                        });

                    } else {
                        noteImageView.setImageBitmap(imageData.getThumbnail());
                    }
                } else {
                    // Without an entity image, only the first resource chooses the thumbnail, even
                    // when the note has several.
                    if (resList.size() > 0) {
                        ResourceData resourceData = resList.get(0);
                        if (resourceData.getType() == ResourceData.TYPE_IMAGE) {
                            iv_play.setVisibility(View.GONE);
                            time_length.setVisibility(View.GONE);
                            // An ImageData with id 0 is built from the resource's remote URL and
                            // local file name, so the same existence check and download path as
                            // entity images can be used.
                            final ImageData mImageData = new ImageData(0, resList.get(0).getRemoteURL(), resList.get(0).getLocalFileName());
                            if (!mImageData.imageFileExists()) {
                                pendingImage = mImageData;
                                WeitianApp.getInstance().downloadImageData(mImageData, new WeitianApp.GlobalImageDownloadFinishListener() {
                                    @Override
                                    public void imageDownloadFinish(ImageData image) {
                                        if (mImageData != null && pendingImage == mImageData && mImageData.getId() == image.getId()) {
                                            NoteListCell.this.noteImageView.setImageBitmap(image.getThumbnail());
                                        }
                                        // notify cell change for auto re-layout
                                        if (NoteListCell.this.getContentChangeListener() != null) {
                                            NoteListCell.this.getContentChangeListener().cellContentDidChange();
                                        }
                                    }

                                    @Override
                                    public void imageDownloadFail() {
                                        if (pendingImage == mImageData) {
                                            NoteListCell.this.noteImageView.setImageBitmap(mImageData.getThumbnail());
                                        }
                                    }
                                });
                            } else {
                                noteImageView.setImageBitmap(mImageData.getThumbnail());
                            }

                        } else if (resourceData.getType() == ResourceData.TYPE_AUDIO) {
                            // Audio shows a fixed recording icon with its duration text instead of
                            // a picture.
                            iv_play.setVisibility(View.GONE);
                            time_length.setVisibility(View.VISIBLE);
                            time_length.setText(resourceData.getAudioLengthString());
                            noteImageView.setImageResource(R.drawable.luyinbiaoshi);
                        } else if (resourceData.getType() == ResourceData.TYPE_VIDEO) {
                            // Video shows the play overlay and a thumbnail made from the local
                            // file, sized to the square computed above.
                            iv_play.setVisibility(View.VISIBLE);
                            time_length.setVisibility(View.GONE);
                            noteImageView.setImageBitmap(BitmapUtils.createVideoThumbnail(resourceData.getLocalPath(),
                                    cell_height, cell_height));
                        }
                    }
                }

            } else {
                // Without attachments, product, company and contact notes still use the thumbnail
                // layout with a default placeholder; every other type falls to the text-only
                // layout.
                if (noteType == NoteData.TYPE_COMPANY || noteType == NoteData.TYPE_PRODUCT || noteType == NoteData.TYPE_CONTACT) {
                    cell_both.setVisibility(View.VISIBLE);
                    cell_text.setVisibility(View.GONE);
                    noteImageView.setVisibility(View.VISIBLE);
                    iv_play.setVisibility(View.GONE);
                    time_length.setVisibility(View.GONE);
                    if (!(dataObject == null || dataObject.getName() == null || dataObject.getName().equals(""))) {
                        noteContentTextView.setText(dataObject.getName());
                    } else if (note.getMemo() != null && !note.getMemo().equals("")) {
                        noteContentTextView.setText(note.getMemo());
                    } else {
                        noteContentTextView.setText(String.format("@%s", DateTools.timestampToStr(note.getModifyTime() * 1000l, "HH:mm, dd-MM-yyyy")));
                    }
                    // The contact placeholder is used for contact notes and for any note whose
                    // getBiaoqian value equals "contact".
                    if (noteType == NoteData.TYPE_CONTACT || note.getBiaoqian().equals("contact")) {
                        noteImageView.setImageResource(R.drawable.default_img_note_contact_list);
                    } else {
                        noteImageView.setImageResource(R.drawable.default_img_note_list);
                    }
                } else {
                    // In the text-only layout the same name, memo and time fallback fills
                    // tv_cell_text instead of noteContentTextView.
                    cell_both.setVisibility(View.GONE);
                    cell_text.setVisibility(View.VISIBLE);
                    if (!(dataObject == null || dataObject.getName() == null || dataObject.getName().equals(""))) {
                        tv_cell_text.setText(dataObject.getName());
                    } else if (note.getMemo() != null && !note.getMemo().equals("")) {
                        tv_cell_text.setText(note.getMemo());
                    } else {
                        tv_cell_text.setText(String.format("@%s", DateTools.timestampToStr(note.getModifyTime() * 1000l, "HH:mm, dd-MM-yyyy")));
                    }
                }
            }
        }
    }


}
