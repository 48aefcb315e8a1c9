/*
 * Keeps a growing list of voice attachment length texts and shows each one as a cell with its time
 * text and an icon. addAttachment appends an item and notifies the list. getAttachmentList returns
 * the adapter's own list, so changes made through it are not announced until something calls
 * notifyDataSetChanged.
 */
package com.prilaro.note.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.note.R;

import java.util.ArrayList;

/**
 * Lists voice attachment length texts in insertion order.
 */
public class VoiceAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<String> mAttachmentList;

    public VoiceAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mAttachmentList = new ArrayList<String>();
    }

    public ArrayList<String> getAttachmentList() {
        return mAttachmentList;
    }

    public void addAttachment(String lengthText) {
        mAttachmentList.add(lengthText);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAttachmentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAttachmentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All ids are 0; items are addressed by position only.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a new cell on every call and ignores convertView, so no view is recycled.
        View view = mInflater.inflate(R.layout.attachment_audio_cell, null);

        TextView attachmentTextView = (TextView) view
                .findViewById(R.id.audio_attachment_time_text_view);
        // Shows the stored length text itself as the cell text.
        attachmentTextView.setText(mAttachmentList.get(position));
        ImageView attachmentImageView =
                (ImageView) view.findViewById(R.id.attachment_item_imageview);
        attachmentImageView.setLongClickable(true);
        return view;
    }

}
