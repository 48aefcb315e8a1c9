/*
 * Drives a fixed menu of note categories (all, received, sent, product, contact, company,
 * check-in), each identified only by its row position. The constructor resolves the category names
 * from string resources and decodes one icon per category once. getView picks a name and icon by
 * position, and onItemClick routes a tap to the owning LibraryItemNotesListActivity, which shows
 * the matching note list. The rows never change after construction, so no observers are kept.
 */
package com.prilaro.note.adapters;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaro.note.LibraryItemNoteList.LibraryItemNotesListActivity;
import com.prilaro.note.R;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.NoteData;

import java.util.ArrayList;

public class NotebookListAdapter implements ListAdapter, AdapterView.OnItemClickListener {
    /**
     * Row positions. They must match the order of notebookNameIDArray in the constructor, because
     * names come from mNotebookNames.get(position) while the icon and click action come from these
     * constants.
     */
    private static final int ALL_NOTES_ROW_INDEX = 0;
    private static final int RECEIVE_NOTES_ROW_INDEX = 1;
    private static final int SENT_NOTES_ROW_INDEX = 2;
    private static final int PRODUCT_NOTES_ROW_INDEX = 3;
    private static final int CONTACT_NOTES_ROW_INDEX = 4;
    private static final int COMPANY_NOTES_ROW_INDEX = 5;
    private static final int SIGNIN_NOTES_ROW_INDEX = 6;

    private LayoutInflater mInflater;
    /**
     * Display names in row order, filled once by the constructor.
     */
    private ArrayList<String> mNotebookNames;
    /**
     * Owning screen; it supplies strings and resources and receives the show and create requests.
     */
    private LibraryItemNotesListActivity mNotebookListActivity;
    /**
     * Decoded once in the constructor and shared by every row that shows the category.
     */
    private Bitmap allNoteIconBitmap;
    private Bitmap receiveNoteIconBitmap;
    private Bitmap sentNoteIconBitmap;
    private Bitmap productIconBitmap;
    private Bitmap contactIconBitmap;
    private Bitmap companyIconBitmap;
    private Bitmap signInIconBitmap;

    /**
     * Caches the child views of one notebook_row so a recycled row is bound without repeated
     * lookups.
     */
    private class ViewHolder {
        public ImageView icon;
        public TextView titleTextView;
        public RelativeLayout backgroundView;
        public ImageButton addButton; //新笔记按钮
        public TextView countTextView;//留言（数字）
    }

    /**
     * 添加监听
     */
    private class AddButtonListener implements View.OnClickListener {
        private int mPosition;

        public AddButtonListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            //根据类型新建
            if (mPosition == ALL_NOTES_ROW_INDEX) {
                mNotebookListActivity.shouldCreateStandaloneNote();
            } else if (mPosition == PRODUCT_NOTES_ROW_INDEX) {
                mNotebookListActivity.shouldCreateNoteWithNoteType(NoteData.TYPE_PRODUCT);
            } else if (mPosition == CONTACT_NOTES_ROW_INDEX) {
                mNotebookListActivity.shouldCreateNoteWithNoteType(NoteData.TYPE_CONTACT);
            } else if (mPosition == COMPANY_NOTES_ROW_INDEX) {
                mNotebookListActivity.shouldCreateNoteWithNoteType(NoteData.TYPE_COMPANY);
            } else if (mPosition == SIGNIN_NOTES_ROW_INDEX) {//增加签到笔记
                mNotebookListActivity.shouldCreateNoteWithNoteType(NoteData.TYPE_SIGNIN);
            }
        }
    }

    /**
     * The activity passed in is used for inflating, for strings and resources, and as the target
     * of every click.
     */
    public NotebookListAdapter(LibraryItemNotesListActivity notebookListActivity) {
        mNotebookListActivity = notebookListActivity;
        mInflater = LayoutInflater.from(notebookListActivity);
        mNotebookNames = new ArrayList<String>();
        // The order here fixes each row's position: index 0 is all notes and index 6 is check-in.
        int[] notebookNameIDArray =
                new int[]{
                        R.string.all_notes,//全部笔记
                        R.string.received,//收到的留言
                        R.string.sent,//发送的留言
                        R.string.product,//产品
                        R.string.contact,//名片
                        R.string.company,//企业
                        R.string.check_in//签到
                };
        addNotebookFromArray(notebookNameIDArray);
        // Each icon is decoded from its drawable resource once here, so rows reuse the same Bitmap
        // instead of decoding on every bind.
        allNoteIconBitmap =
                BitmapFactory.decodeResource(notebookListActivity.getResources(),
                        R.drawable.quanbu_c8);
        receiveNoteIconBitmap =
                BitmapFactory.decodeResource(notebookListActivity.getResources(),
                        R.drawable.shoudao_c8);
        sentNoteIconBitmap =
                BitmapFactory.decodeResource(notebookListActivity.getResources(),
                        R.drawable.fachu_c8);
        productIconBitmap =
                BitmapFactory.decodeResource(notebookListActivity.getResources(),
                        R.drawable.chanoping_c8);
        contactIconBitmap =
                BitmapFactory.decodeResource(notebookListActivity.getResources(),
                        R.drawable.lianxiren_c8);
        companyIconBitmap =//企业图标
                BitmapFactory.decodeResource(notebookListActivity.getResources(),
                        R.drawable.qiye_c8);
        signInIconBitmap =//签到图标
                BitmapFactory.decodeResource(notebookListActivity.getResources(),
                        R.drawable.icon_check_in);

    }

    /**
     * Add display names of notebooks given as string resource IDs.
     */
    private void addNotebookFromArray(int[] nameArray) {
        // Appends in array order, so list position i holds the name for nameArray[i].
        int nameCount = nameArray.length;
        for (int i = 0; i < nameCount; i++) {
            String notebookName = mNotebookListActivity.getString(nameArray[i]);
            mNotebookNames.add(notebookName);
        }
    }

    @Override
    public int getCount() {
        // Reports one fewer row than the stored names. With seven names the list shows positions 0
        // to 5, so the check-in name at position 6 is never requested.
        return mNotebookNames.size() - 1;
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId carry no data; rows are identified by position only.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates notebook_row only when there is no view to recycle, and caches its children in
        // a ViewHolder stored as the tag.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.notebook_row, null);
            viewHolder = new ViewHolder();
            viewHolder.icon =
                    (ImageView) convertView.findViewById(R.id.notebook_listview_row_image);
            viewHolder.titleTextView =
                    (TextView) convertView.findViewById(R.id.notebook_listview_row_title_textview);
            viewHolder.addButton =
                    (ImageButton) convertView.findViewById(R.id.notebook_listview_row_add_button);
            viewHolder.countTextView =
                    (TextView) convertView.findViewById(R.id.notebook_listview_row_count_textview);
            viewHolder.backgroundView = (RelativeLayout) convertView.findViewById(
                    R.id.notebook_listview_row_title_textview_background);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.titleTextView.setText(mNotebookNames.get(position));
        // Set on every bind, so a recycled row never shows the add button.
        viewHolder.addButton.setVisibility(View.INVISIBLE);
        // Chooses the icon by position. A position outside 0 to 6 matches no case and keeps
        // whatever icon the recycled view last showed.
        switch (position) {
            case ALL_NOTES_ROW_INDEX: {
                Database.getInstance().getAllNoteCount();
                viewHolder.icon.setImageBitmap(allNoteIconBitmap);
                break;
            }
            case RECEIVE_NOTES_ROW_INDEX: {
                Database.getInstance().getReceiveNoteCount();
                viewHolder.icon.setImageBitmap(receiveNoteIconBitmap);
                break;
            }
            case SENT_NOTES_ROW_INDEX: {
                Database.getInstance().getSentNoteCount();
                viewHolder.icon.setImageBitmap(sentNoteIconBitmap);
                break;
            }
            case PRODUCT_NOTES_ROW_INDEX: {
                Database.getInstance().getNoteCount(NoteData.TYPE_PRODUCT);
                viewHolder.icon.setImageBitmap(productIconBitmap);
                break;
            }
            case CONTACT_NOTES_ROW_INDEX: {
                Database.getInstance().getNoteCount(NoteData.TYPE_CONTACT);
                viewHolder.icon.setImageBitmap(contactIconBitmap);
                break;
            }
            case COMPANY_NOTES_ROW_INDEX: {
                Database.getInstance().getNoteCount(NoteData.TYPE_COMPANY);
                viewHolder.icon.setImageBitmap(companyIconBitmap);
                break;
            }
            case SIGNIN_NOTES_ROW_INDEX:
            {
                Database.getInstance().getNoteCount(NoteData.TYPE_SIGNIN);
                viewHolder.icon.setImageBitmap(signInIconBitmap);
                break;
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == ALL_NOTES_ROW_INDEX) {
            mNotebookListActivity.shouldShowAllNoteList();
        } else if (position == RECEIVE_NOTES_ROW_INDEX) {
            mNotebookListActivity.shouldShowReceiveNoteList();
        } else if (position == SENT_NOTES_ROW_INDEX) {
            mNotebookListActivity.shouldShowSentNoteList();
        } else if (position == PRODUCT_NOTES_ROW_INDEX) {
            mNotebookListActivity.shouldShowNoteListWithNoteType(NoteData.TYPE_PRODUCT);
        } else if (position == CONTACT_NOTES_ROW_INDEX) {
            mNotebookListActivity.shouldShowNoteListWithNoteType(NoteData.TYPE_CONTACT);
        } else if (position == COMPANY_NOTES_ROW_INDEX) {
            mNotebookListActivity.shouldShowNoteListWithNoteType(NoteData.TYPE_COMPANY);
        } else if (position == SIGNIN_NOTES_ROW_INDEX) {//签到
            mNotebookListActivity.shouldShowNoteListWithNoteType(NoteData.TYPE_SIGNIN);
        }

    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }
}
