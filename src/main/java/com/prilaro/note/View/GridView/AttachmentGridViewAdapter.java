/*
 * Backs a grid of attachment cells for audio, image and video ResourceData items kept in an
 * in-memory list. addAttachment and deleteAttachment change the list and trigger a redraw. getView
 * inflates a fresh cell for each position, sizes it so five fit across the screen, and binds click
 * and long-click listeners that carry the position. Those listeners look the item up when pressed
 * and report it to the AttachmentListEventListener given at construction, along with the owner key
 * and this adapter.
 */
package com.prilaro.note.View.GridView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaro.note.R;
import com.prilaro.note.Utilities.BitmapUtils;
import com.prilaro.note.adapters.CommonListAdapter;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.define.Define;
import com.prilaro.note.interfaces.AttachmentListEventListener;

import java.util.ArrayList;

public class AttachmentGridViewAdapter extends CommonListAdapter {
    /**
     * This is the only row type getRowType returns, so every position is drawn as an attachment
     * cell.
     */
    private final static int TYPE_ATTACHMENT_CELL = -1;

    private String mAttachmentKey;

    /**
     * Keeps attachments in display order; the position a cell is built for is its index in this
     * list.
     */
    private ArrayList<ResourceData> mAttachmentList;
    private LayoutInflater mInflater;
    private AttachmentListEventListener mAttachmentListEventListener;

    public AttachmentGridViewAdapter (
            Context context, AttachmentListEventListener attachmentListEventListener) {
        mAttachmentListEventListener = attachmentListEventListener;
        mInflater = LayoutInflater.from(context);
        mAttachmentList = new ArrayList<ResourceData>();
    }

    /**
     * Returns the live list, not a copy; changes made through it skip notifyDataSetChanged, so the
     * grid is not redrawn until something else triggers a refresh.
     */
    public ArrayList<ResourceData> getAttachmentList() {
        return mAttachmentList;
    }

    public void addAttachment(ResourceData resourceData) {
        mAttachmentList.add(resourceData);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first entry that isSameAttachment matches; with no match, the list and grid
     * are left as they were.
     */
    public void deleteAttachment(ResourceData resourceData) {
        for (ResourceData e: mAttachmentList) {
            if (e.isSameAttachment(resourceData)) {
                mAttachmentList.remove(e);
                notifyDataSetChanged();
                // Leaving the loop right after the remove is required, because continuing a
                // for-each over an ArrayList after a structural change throws
                // ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Identifier of the owner of the attachments, passed back to the event listener.
     *
     * @param attachmentOwnerKey owner identifier
     */
    public void setAttachmentKey(String attachmentOwnerKey) {
        mAttachmentKey = attachmentOwnerKey;
    }

    @Override
    public int getCount() {
        return mAttachmentList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused for a known attachment type, because each branch inflates a
        // new layout; an attachment of any other type gets convertView back exactly as it was
        // passed in.
        View contentView = convertView;
        int rowViewType = getRowType(position);

        if (rowViewType == TYPE_ATTACHMENT_CELL) {
            ResourceData thisAttachment = mAttachmentList.get(position);

            /**
             * 5 attachments each line, constant 70 dp as margin
             */
            int marginEdgePx = (int)(70 * Define.DENSITY);
            // Example: a 1080 px wide screen at density 3 gives a 210 px margin, so each cell is
            // (1080 - 210) / 5 = 174 px; integer division drops any remainder.
            int widthPx = (Define.widthPx - marginEdgePx) / 5;
            RelativeLayout.LayoutParams imageLayoutParam;
            imageLayoutParam = new RelativeLayout.LayoutParams(widthPx, widthPx);

            // Creating the cell view
            int attachmentType = thisAttachment.getType();
            if (attachmentType == ResourceData.TYPE_AUDIO) {
                // create audio cell view
                contentView = mInflater.inflate(R.layout.attachment_audio_cell, null);

                // set play time
                TextView timeTextView = contentView.findViewById(R.id.audio_attachment_time_text_view);
                timeTextView.setText(thisAttachment.getAudioLengthString());

                // set dimension
                ImageView playImageButton = contentView.findViewById(R.id.attachment_item_imageview);
                RelativeLayout.LayoutParams layoutParam =
                        (RelativeLayout.LayoutParams)playImageButton.getLayoutParams();
                // Width and height both take widthPx, so each cell is square.
                layoutParam.width = widthPx;
                layoutParam.height = widthPx;
                playImageButton.setLayoutParams(layoutParam);

                // set click listener
                playImageButton.setLongClickable(true);
                playImageButton.setOnClickListener(new ItemButtonClickListener(position));
                playImageButton.setOnLongClickListener(new ItemButtonLongPressListener(position));
            } else if (attachmentType == ResourceData.TYPE_IMAGE) {
                // create image cell view
                contentView = mInflater.inflate(R.layout.attachment_image_cell, null);

                // set itemButton click listener and dimension
                ImageButton itemButton = contentView.findViewById(R.id.attachment_item_button);
                RelativeLayout.LayoutParams layoutParam =
                        (RelativeLayout.LayoutParams)itemButton.getLayoutParams();
                layoutParam.width = widthPx;
                layoutParam.height = widthPx;
                itemButton.setLayoutParams(layoutParam);

                itemButton.setOnClickListener(new ItemButtonClickListener(position));
                itemButton.setOnLongClickListener(new ItemButtonLongPressListener(position));
                // Image cells show the stored thumbnail, while video cells below build one from
                // the local file every time the cell is drawn.
                itemButton.setImageBitmap(thisAttachment.getThumbnail());
            } else if (attachmentType == ResourceData.TYPE_VIDEO) {
                // create video cell view
                contentView = mInflater.inflate(R.layout.attachment_video_cell, null);

                // set video thumbnail
                ImageView thumbnailView = contentView.findViewById(R.id.attachment_item_imageview);
                thumbnailView.setOnClickListener(new ItemButtonClickListener(position));
                thumbnailView.setOnLongClickListener(new ItemButtonLongPressListener(position));

                // set dimension
                RelativeLayout.LayoutParams layoutParam =
                        (RelativeLayout.LayoutParams)thumbnailView.getLayoutParams();
                layoutParam.width = widthPx;
                layoutParam.height = widthPx;
                thumbnailView.setLayoutParams(layoutParam);

                // Asks for a widthPx by widthPx thumbnail so the frame fits the square cell.
                thumbnailView.setImageBitmap(BitmapUtils.createVideoThumbnail(
                        thisAttachment.getLocalPath(),
                        widthPx, widthPx));
            }

        }

        return contentView;
    }

    /**
     * Captures the position at bind time and looks the item up only when clicked, so it reports
     * whatever sits at that index then; with a null listener, a click does nothing.
     */
    private class ItemButtonClickListener implements View.OnClickListener {
        private int mPosition;

        public ItemButtonClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            ResourceData clickedAttachment = mAttachmentList.get(mPosition);
            if (mAttachmentListEventListener != null) {
                mAttachmentListEventListener.attachmentItemButtonClicked(
                        mAttachmentKey, AttachmentGridViewAdapter.this, clickedAttachment);
            }
        }
    }

    private class ItemButtonLongPressListener implements View.OnLongClickListener {
        private int mPosition;

        public ItemButtonLongPressListener(int position) {
            mPosition = position;
        }

        @Override
        public boolean onLongClick(View v) {
            ResourceData clickedAttachment = mAttachmentList.get(mPosition);
            if (mAttachmentListEventListener != null) {
                mAttachmentListEventListener.attachmentItemButtonLongClicked(
                        mAttachmentKey, AttachmentGridViewAdapter.this, clickedAttachment);
            }
            // Returning true consumes the long press, so the view's click listener does not also
            // fire when the press is released.
            return true;
        }
    }

    /**
     * Returns TYPE_ATTACHMENT_CELL for every position.
     */
    @Override
    public int getRowType(int position) {
        return TYPE_ATTACHMENT_CELL;
    }
}
