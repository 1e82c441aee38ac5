/*
 * Binds a mixed list of articles and native ads to a RecyclerView and picks a row layout for each
 * entry from its runtime class. getItemViewType maps each entry to 0 (Article) or 1 (Ad).
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it, reading display
 * preferences and the History table on every bind. Article rows report clicks by their index in
 * the mixed list, ads counted, and callers resolve that index with getArticleAt. When an ads
 * manager is supplied, row numbers skip the ad entries.
 */
package com.pelvatia.myapplication.article;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.pelvatia.myapplication.Databases.Bookmark;
import com.pelvatia.myapplication.Databases.History;
import com.pelvatia.myapplication.R;

import java.util.ArrayList;
import java.util.List;

class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Entries are Article or NativeAd objects. The list is kept by reference, so changes the
     * caller makes show once the adapter is notified.
     */
    private List<Object> articles;
    /**
     * Only tested for null in this class: when it is non-null, row numbers count articles alone.
     */
    private NativeAdsManager adsManager;
    private static int adInterval = 12;
    /**
     * Used to read SharedPreferences and to build the AdChoicesView for ad rows.
     */
    private Context context;
    private ItemClickListener listener;

    ArticleAdapter(Context context, List<Object> articles, ItemClickListener listener, NativeAdsManager adsManager) {
        this.articles = articles;
        this.context = context;
        this.listener = listener;
        this.adsManager = adsManager;
    }

    /**
     * Holds one article row's text views and forwards taps on the whole row to the shared click
     * listener.
     */
    private static class ArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView sourceView;
        TextView seqView;
        TextView titleView;
        TextView timeView;
        TextView authorView;
        TextView countView;
        private ItemClickListener listener;

        ArticleViewHolder(View view, ItemClickListener listener) {
            super(view);
            this.listener = listener;
            // The listener sits on the row root, so a tap anywhere in the row counts as a click.
            view.setOnClickListener(this);

            sourceView = (TextView) view.findViewById(R.id.article_source);
            seqView = (TextView) view.findViewById(R.id.article_seq);
            titleView = (TextView) view.findViewById(R.id.article_title);
            timeView = (TextView) view.findViewById(R.id.article_time);
            authorView = (TextView) view.findViewById(R.id.article_author);
            countView = (TextView) view.findViewById(R.id.article_cnt);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is the index in the mixed list, ads included, and can be
            // RecyclerView.NO_POSITION (-1). getArticleAt returns null for that value.
            listener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Holds the native ad row's views. adView is the root view that gets registered with the ad
     * for interaction.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {
        View adView;
        ImageView adImage;
        TextView adTitle;
        TextView adBody;
        Button ctaButton;
        LinearLayout adChoicesContainer;

        AdViewHolder(View adView) {
            super(adView);
            this.adView = adView;
            adImage = (ImageView) adView.findViewById(R.id.adImage);
            adTitle = (TextView) adView.findViewById(R.id.tvAdTitle);
            adBody = (TextView) adView.findViewById(R.id.tvAdBody);
            ctaButton = (Button) adView.findViewById(R.id.btnCTA);
            adChoicesContainer = (LinearLayout) adView.findViewById(R.id.adChoicesContainer);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // These type codes must match the values getItemViewType returns.
        if(viewType == 0) {
            view = inflater.inflate(R.layout.fragment_list_item, parent, false);
            return new ArticleViewHolder(view, listener);
        } else if(viewType == 1) {
            view = inflater.inflate(R.layout.fragment_item_native_ad, parent, false);
            return new AdViewHolder(view);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if(viewType == 0) {
            // Type 0 is returned only for Article entries, so both casts hold.
            ArticleViewHolder articleHolder = (ArticleViewHolder)holder;
            Article article = (Article)articles.get(position);
            TextView sourceAcronymView = articleHolder.sourceView;
            TextView seqView = articleHolder.seqView;
            TextView titleView = articleHolder.titleView;
            TextView timeView = articleHolder.timeView;
            TextView authorView = articleHolder.authorView;
            TextView countView = articleHolder.countView;
            sourceAcronymView.setText(article.getSource());

            // Title height comes from the cellHeight preference: 0, 1 and 2 give 130, 170 and 210
            // pixels. Any other value leaves the height as the view already had it.
            ViewGroup.LayoutParams params= titleView.getLayoutParams();
            // Preferences are read again on each bind, so a changed setting reaches rows as they
            // are rebound.
            SharedPreferences pref = context.getSharedPreferences("com.pelvatia.myapplication", Context.MODE_PRIVATE);
            int cellHeight = pref.getInt("cellHeight", 0);
            if(cellHeight == 0){ //일반
                params.height = 130;
            }else if(cellHeight == 1){ //중간
                params.height= 170;
            }else if(cellHeight == 2) { // 넓게
                params.height=210;
            }
            titleView.setLayoutParams(params);

            // A fontsize of 0, 1, 2 or 3 maps to 14, 17, 20 or 23 sp. Other values keep the
            // current size.
            int fontSize = pref.getInt("fontsize", 0);
            if(fontSize == 0 ){ // 일반
                titleView.setTextSize(14);
            }else if(fontSize ==1){ //중간
                titleView.setTextSize(17);
            }else if(fontSize ==2) { // 넓게
                titleView.setTextSize(20);
            }else if(fontSize ==3) { // 넓게
                titleView.setTextSize(23);
            }

            // Titles of articles that have a History row with the same source and id are drawn
            // gray, and others black. Both branches set a color because a recycled holder may
            // still carry the last article's color. The query runs each time a row is bound.
            if (Bookmark.findWithQuery(History.class, "Select * from History where articleSource = ? and articleId = ?", article.getSource(), article.getArticleId()).size() !=0){
                titleView.setTextColor(Color.GRAY);
            } else {
                titleView.setTextColor(Color.BLACK);
            }

            // Replaces the source text set above with a short label and a background color for
            // each known source string. An unknown source gets a black badge showing "?". A null
            // source makes the String switch throw NullPointerException.
            switch (article.source) {
                case "82cook" :
                    sourceAcronymView.setBackgroundResource(R.color.a82cook);
                    sourceAcronymView.setText("82");
                    break;
                case "bestiz" :
                    sourceAcronymView.setBackgroundResource(R.color.bestiz);
                    sourceAcronymView.setText("베티");
                    break;
                case "bobaedream" :
                    sourceAcronymView.setBackgroundResource(R.color.bobaedream);
                    sourceAcronymView.setText("보배");
                    break;
                case "clien" :
                    sourceAcronymView.setBackgroundResource(R.color.clien);
                    sourceAcronymView.setText("클량");
                    break;
                case "mlbpark" :
                    sourceAcronymView.setBackgroundResource(R.color.mlbpark);
                    sourceAcronymView.setText("MLB");
                    break;
                case "ppomppu" :
                    sourceAcronymView.setBackgroundResource(R.color.ppomppu);
                    sourceAcronymView.setText("뽐뿌");
                    break;
                case "slrclub" :
                    sourceAcronymView.setBackgroundResource(R.color.slrclub);
                    sourceAcronymView.setText("SLR");
                    break;
                case "theqoo" :
                    sourceAcronymView.setBackgroundResource(R.color.theqoo);
                    sourceAcronymView.setText("더쿠");
                    break;
                case "te31" :
                    sourceAcronymView.setBackgroundResource(R.color.te31);
                    sourceAcronymView.setText("알지");
                    break;
                case "todayhumor" :
                    sourceAcronymView.setBackgroundResource(R.color.todayhumor);
                    sourceAcronymView.setText("오유");
                    break;
                case "instiz" :
                    sourceAcronymView.setBackgroundResource(R.color.instiz);
                    sourceAcronymView.setText("인티");
                    break;
                case "dogdrip" :
                    sourceAcronymView.setBackgroundResource(R.color.dogdrip);
                    sourceAcronymView.setText("드립");
                    break;
                case "humoruniv" :
                    sourceAcronymView.setBackgroundResource(R.color.humoruniv);
                    sourceAcronymView.setText("웃대");
                    break;
                case "inven" :
                    sourceAcronymView.setBackgroundResource(R.color.inven);
                    sourceAcronymView.setText("인벤");
                    break;
                case "ruliweb" :
                    sourceAcronymView.setBackgroundResource(R.color.ruliweb);
                    sourceAcronymView.setText("루리");
                    break;
                case "dcinside" :
                    sourceAcronymView.setBackgroundResource(R.color.dcinside);
                    sourceAcronymView.setText("디시");
                    break;
                case "ddanzi" :
                    sourceAcronymView.setBackgroundResource(R.color.ddanzi);
                    sourceAcronymView.setText("딴지");
                    break;
                case "ygosu" :
                    sourceAcronymView.setBackgroundResource(R.color.ygosu);
                    sourceAcronymView.setText("고수");
                    break;
                default:
                    sourceAcronymView.setBackgroundResource(R.color.black);
                    sourceAcronymView.setText("?");
                    break;
            }
            // With ads in the list, the shown number counts articles only: passing position + 1 to
            // toArticlePosition subtracts the ads that come before this row.
            if(adsManager != null) {
                seqView.setText(String.valueOf(toArticlePosition(position + 1)));
            } else {
                seqView.setText(String.valueOf(position + 1));
            }
            titleView.setText(article.getTitle());
            timeView.setText(article.getTime());
            authorView.setText(article.getAuthor());
            countView.setText(article.getCount());
        } else if(viewType == 1) {
            AdViewHolder adHolder = (AdViewHolder)holder;
            // Type 1 entries are cast to NativeAd, so every Ad placed in the list must be a
            // NativeAd.
            NativeAd adObject = (NativeAd)articles.get(position);
            ImageView adImage= adHolder.adImage;
            TextView adTitle = adHolder.adTitle;
            TextView adBody = adHolder.adBody;
            Button ctaButton = adHolder.ctaButton;
            LinearLayout adChoicesContainer = adHolder.adChoicesContainer;
            adTitle.setText(adObject.getAdTitle());
            adBody.setText(adObject.getAdBody());
            NativeAd.downloadAndDisplayImage(adObject.getAdIcon(), adImage);
            ctaButton.setText(adObject.getAdCallToAction());
            AdChoicesView adChoicesView= new AdChoicesView(context, adObject, true);
            // Clearing the container first stops a recycled holder from collecting several
            // AdChoices views.
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adChoicesView);
            // These four views are made clickable for the ad. Registering the root adView ties the
            // whole row to this ad object on each bind.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(adImage);
            clickableViews.add(ctaButton);
            clickableViews.add(adTitle);
            clickableViews.add(adBody);
            adObject.registerViewForInteraction(adHolder.adView, clickableViews);
        }
    }

    @Override
    public int getItemCount() {
        return this.articles.size();
    }

    /**
     * Returns the article at an index in the mixed list. It returns null for a negative index, an
     * index past the end, or an ad entry; a NO_POSITION (-1) click, for example, gives null.
     */
    public Article getArticleAt(int position) {
        if(position < 0) {
            return null;
        }
        if(this.articles.size() > position) {
            Object item = this.articles.get(position);
            if(item instanceof Article) {
                return (Article)item;
            }
        }
        return null;
    }

    /**
     * Chooses the row type from the entry's class: 0 for Article, 1 for Ad, and -1 for anything
     * else.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = this.articles.get(position);
        if(item instanceof Article) {
            return 0;
        } else if(item instanceof Ad) {
            return 1;
        }
        return -1;
    }

    /**
     * Counts the Ad entries at indices below position and subtracts that count. Example: for
     * [Article, Article, Ad, Article], binding position 3 calls this with 4; one ad lies below
     * index 4, so the row shows 3. The loop also ends at the list end.
     */
    private int toArticlePosition(int position) {
        int count = 0;
        for(int i = 0; i < this.articles.size(); i++) {
            if(i >= position) {
                break;
            }
            if(this.articles.get(i) instanceof Ad) {
                count++;
            }
        }
        return position - count;
    }
}
