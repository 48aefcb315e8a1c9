/*
 * Shows the titles of a list of input fields sent by the caller and returns the one the user taps.
 * The caller puts a parcelable BasicInputData list under INPUT_FIELD_LIST_BUNDLE_KEY. A tap
 * returns that item under SELECTED_INPUT_FIELD_INFO_BUNDLE_KEY with RESULT_OK. The top bar's right
 * button and the back key both finish with RESULT_CANCELED.
 */
package com.prilaro.note.EditNote;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.prilaro.note.R;
import com.prilaro.note.views.TopBar.CommonTopBar;
import com.prilaro.note.views.TopBar.NoteEditorMoreInputFieldTopBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class NoteEditorMoreInputFieldListActivity extends Activity
{
    /**
     * Public keys that the caller and this screen share for bundle extras.
     */
    public static String INPUT_FIELD_LIST_BUNDLE_KEY = "INPUT_FIELD_LIST_BUNDLE_KEY";
    public static String SELECTED_INPUT_FIELD_INFO_BUNDLE_KEY = "SELECTED_INPUT_FIELD_INFO_BUNDLE_KEY";
    public static String NOTE_COLOR_BUNDLE_KEY = "NOTE_COLOR_BUNDLE_KEY";

    private String[] infoTitleArray;
    /*
     * 该信息列表中存储输入域
     */
    private ArrayList<BasicInputData> infoList;

    private NoteEditorMoreInputFieldTopBar topBar;

    /**
     * Paired with the onPause call so the analytics agent records when this screen is visible.
     */
    public void onResume()
    {
        super.onResume();

        MobclickAgent.onResume(this);
    }

    public void onPause()
    {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_note_editor_more_input_field_list);

        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.note_edit_more_input_field_root_view);
        rootView.setBackgroundColor(NoteEditorMoreInputFieldListActivity.this.getResources().getColor(R.color.global_background_color));

        topBar = (NoteEditorMoreInputFieldTopBar) findViewById(R.id.note_edit_more_input_field_topbar);

        infoList = new ArrayList<BasicInputData>();

        Bundle extraBundle = this.getIntent().getExtras();

        // Expects the caller's extras to hold the list. infoList keeps its order, so
        // infoTitleArray, built from it, lines up index for index.
        ArrayList<BasicInputData> list = extraBundle.getParcelableArrayList(INPUT_FIELD_LIST_BUNDLE_KEY);

        infoList.addAll(list);

        infoTitleArray = new String[infoList.size()];

        for(int i=0; i<infoList.size();i++)
        {
            BasicInputData data = infoList.get(i);

            infoTitleArray[i] = data.title;
        }

        // The top bar is always given black.
        int noteColor = Color.BLACK;

        topBar.setNoteColor(noteColor);

        MoreInputFieldListAdapter titleListAdapter = new MoreInputFieldListAdapter(this, infoTitleArray);

        ListView listView = (ListView) findViewById(R.id.note_edit_more_input_field_listView);

        listView.setAdapter(titleListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent dataIntent = new Intent();
                Bundle extraBundle = new Bundle();

                // The tapped position indexes infoList directly, because the adapter's rows come
                // from infoTitleArray in the same order.
                BasicInputData data = infoList.get(position);
                extraBundle.putParcelable(SELECTED_INPUT_FIELD_INFO_BUNDLE_KEY, data);
                dataIntent.putExtras(extraBundle);

                setResult(RESULT_OK, dataIntent);

                finish();
            }
        });

        topBar.setRightButtonListener(new CommonTopBar.ButtonClickListener()
        {
            @Override
            public void buttonClick()
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Back counts as a cancel, just like the top bar's right button.
     */
    public void onBackPressed()
    {
        setResult(RESULT_CANCELED);

        finish();
    }
}
