package com.pelvatia.myapplication.hotkeyword;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvatia.myapplication.R;

import java.util.ArrayList;

/**
 * ArrayAdapter built on the list passed to the constructor, so that list is what getItem and
 * getCount read.
 */
public class HotKeywordAdapter extends ArrayAdapter<HotKeyword> {


    ArrayList<HotKeyword> items = new ArrayList<HotKeyword>();

    public HotKeywordAdapter(Context context, ArrayList<HotKeyword> hotKeywords) {
        super(context,0, hotKeywords);

        this.items = hotKeywords;

    }

    /**
     * items is the same list the ArrayAdapter holds, so clearing and refilling it in place changes
     * the rows shown. Passing in that same list would leave it empty, because clear runs before
     * addAll.
     */
    synchronized public void replaceItems(ArrayList<HotKeyword> hotKeywords){

        items.clear();

        items.addAll(hotKeywords);

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        HotKeyword hotKeyword = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_hotkeyword_item, parent, false);
        }
        // Lookup view for data population

        convertView.setBackgroundResource(R.color.white);

        // The title reads keyword(count), so "foo" and "12" give "foo(12)".
        TextView hotkeyword_title = (TextView) convertView.findViewById(R.id.hotkey_title);
        TextView hotkeyword_time = (TextView) convertView.findViewById(R.id.hotkey_time);
        TextView hotkeyword_ago = (TextView) convertView.findViewById(R.id.hotkey_ago);

        // Populate the data into the template view using the data object
        hotkeyword_title.setText(hotKeyword.keyword+"("+hotKeyword.count+")");
        hotkeyword_ago.setText(hotKeyword.ago);
        hotkeyword_time.setText(hotKeyword.time);

        // Return the completed view to render on screen
        return convertView;
    }

}
