/*
 * Renders Bookmark rows for a list, each in the shared list item layout. The adapter keeps the
 * caller's list as ArrayAdapter's own backing data, so replaceBookmarks refills that one list in
 * place and the view redraws from it. For each row getView sets the title height and font size
 * from stored preferences. It shows the bookmark date as a relative phrase and numbers the rows
 * downward. It also turns the source key into a coloured short label.
 */
package com.pelvatia.myapplication.bookmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvatia.myapplication.Databases.Bookmark;
import com.pelvatia.myapplication.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class BookmarkAdapter extends ArrayAdapter<Bookmark>{
    /**
     * Replaced in the constructor by the caller's list, which is the same object ArrayAdapter
     * reads, so changes made through this field change what the list shows.
     */
    List<Bookmark> bookmarks = new ArrayList<>();

    public BookmarkAdapter(Context context, List<Bookmark> items){
        super(context, 0,items);
        bookmarks = items;
    }

    /**
     * Clears and refills that shared list in place, then tells the view to redraw. b must be a
     * different list object: passing the adapter's own list would clear it before the copy and
     * leave it empty.
     */
    public synchronized void replaceBookmarks(List<Bookmark> b) {
        bookmarks.clear();
        bookmarks.addAll(b);

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Bookmark bookmark = getItem(position);

        // Rows are recycled, so every setting below is applied on each call, not only when a row
        // is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_list_item, parent, false);
        }

        //리스트아이템 크기 결정
        convertView.setBackgroundResource(R.color.white);
        TextView source = (TextView)convertView.findViewById(R.id.article_source);
        TextView title = (TextView)convertView.findViewById(R.id.article_title);
        ViewGroup.LayoutParams params = title.getLayoutParams();
        SharedPreferences prefs = getContext().getSharedPreferences("com.pelvatia.myapplication", Context.MODE_PRIVATE);
        int cellHeight = prefs.getInt("cellHeight",0);
        // cellHeight 0, 1 and 2 give a title height of 130, 170 or 210 pixels; for example, a
        // stored 1 gives 170. Any other value keeps the height the view already had, which for a
        // recycled row is the previous row's.
        if(cellHeight == 0) params.height = 130;
        else if(cellHeight == 1) params.height = 170;
        else if(cellHeight == 2) params.height = 210;
        title.setLayoutParams(params);

        //글씨크기결정
        int fontsize = prefs.getInt("fontsize",0);
        // fontsize 0 to 3 maps to 14, 17, 20 and 23 sp; any other value keeps the current size.
        if(fontsize==0) title.setTextSize(14);
        else if(fontsize==1) title.setTextSize(17);
        else if(fontsize==2) title.setTextSize(20);
        else if(fontsize==3) title.setTextSize(23);


        TextView time = (TextView)convertView.findViewById(R.id.article_time);
        TextView author = (TextView)convertView.findViewById(R.id.article_author);
        TextView cnt = (TextView)convertView.findViewById(R.id.article_cnt);
        TextView seq = (TextView)convertView.findViewById(R.id.article_seq);


        source.setText(bookmark.getArticle_source());
        title.setText(bookmark.getArticle_title());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            // The stored date must match the pattern above, and it is shown as a relative phrase
            // in the Korean locale. If parsing fails, the time view is left unchanged.
            date = df.parse(bookmark.getBookmark_date());
            PrettyTime p = new PrettyTime(new Locale("ko"));
            time.setText(p.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        author.setText(bookmark.getArticle_author());
        cnt.setText(bookmark.getArticle_cnt());
        // Numbers rows downward from the list size: with 5 bookmarks, position 0 shows 5 and
        // position 4 shows 1.
        seq.setText(Integer.toString((bookmarks.size() - position)));

        // Each known source key overwrites the raw key set above with its own colour and short
        // label; any other key gets a black background and a question mark.
        switch(bookmark.getArticle_source()){
            case "bobaedream":
                source.setBackgroundResource(R.color.bobaedream);
                source.setText("보배");
                break;
            case "clien":
                source.setBackgroundResource(R.color.clien);
                source.setText("클량");
                break;
            case "ppomppu":
                source.setBackgroundResource(R.color.ppomppu);
                source.setText("뽐뿌");
                break;
            case "slrclub":
                source.setBackgroundResource(R.color.slrclub);
                source.setText("SLR");
                break;
            case "mlbpark":
                source.setBackgroundResource(R.color.mlbpark);
                source.setText("MLB");
                break;
            case "instiz":
                source.setBackgroundResource(R.color.instiz);
                source.setText("인티");
                break;
            case "todayhumor":
                source.setBackgroundResource(R.color.todayhumor);
                source.setText("오유");
                break;
            case "humoruniv":
                source.setBackgroundResource(R.color.humoruniv);
                source.setText("웃대");
                break;
            case "ddanzi":
                source.setBackgroundResource(R.color.ddanzi);
                source.setText("딴지");
                break;
            case "dogdrip":
                source.setBackgroundResource(R.color.dogdrip);
                source.setText("드립");
                break;
            case "ruliweb":
                source.setBackgroundResource(R.color.ruliweb);
                source.setText("루리");
                break;
            case "te31":
                source.setBackgroundResource(R.color.te31);
                source.setText("알지");
                break;
            case "ygosu":
                source.setBackgroundResource(R.color.ygosu);
                source.setText("고수");
                break;
            case "theqoo":
                source.setBackgroundResource(R.color.theqoo);
                source.setText("더쿠");
                break;
            case "82cook":
                source.setBackgroundResource(R.color.a82cook);
                source.setText("82");
                break;
            case "dcinside":
                source.setBackgroundResource(R.color.dcinside);
                source.setText("디시");
                break;
            case "inven":
                source.setBackgroundResource(R.color.inven);
                source.setText("인벤");
                break;
            case "bestiz":
                source.setBackgroundResource(R.color.bestiz);
                source.setText("베티");
                break;
            default:
                source.setBackgroundResource(R.color.black);
                source.setText("?");
        }

        return convertView;
    }
}
