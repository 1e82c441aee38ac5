/*
 * Builds a settings screen from the fragment layout and wires each control to write straight into
 * one private preferences file, with no separate save step. A confirm dialog guards deletion of
 * every History row, and a success dialog follows it. Two multi-state toggles store the int they
 * report under "fontsize" and "cellHeight". Eighteen site switches share one handler that rescans
 * every switch through collectIgnoredSites and rewrites "ignoreSiteList" through saveIgnoredSites,
 * so each write holds the full switch state rather than just the one change. A review button opens
 * the store page and logs an analytics event only when the store actually opened.
 */
package com.pelvatia.myapplication.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelvatia.myapplication.Databases.Bookmark;
import com.pelvatia.myapplication.Databases.History;
import com.pelvatia.myapplication.R;
import com.pelvatia.myapplication.ViewPager.MainActivity;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;
import org.honorato.multistatetogglebutton.ToggleButton;

/**
 * Settings screen that clears read history, stores font size and cell height choices, and keeps a
 * comma-separated list of sites whose switch is off. All values live in the private
 * SharedPreferences file "com.pelvatia.myapplication".
 */
public class SettingsFragment extends Fragment{

    TextView historyCountText = null;
    /**
     * Opens the confirmation dialog that clears read history; bound from the fragment's own layout
     * in onViewCreated.
     */
    Button historyClearButton = null;
    /**
     * One switch per site, bound in onViewCreated to R.id.switch1 through R.id.switch18 in this
     * declaration order. A checked switch means the site is kept; an unchecked one puts the site's
     * key into the ignore list. All eighteen must be bound before any of them can fire, because
     * collectIgnoredSites dereferences every one.
     */
    Switch cook82Switch, bobaedreamSwitch, clienSwitch, ppomppuSwitch, slrclubSwitch, mlbparkSwitch, instizSwitch, todayhumorSwitch, humorunivSwitch, ddanziSwitch, dogdripSwitch, ruliwebSwitch, te31Switch, ygosuSwitch, theqooSwitch, dcinsideSwitch, invenSwitch, bestizSwitch;

    /**
     * Looked up in the host activity's view tree, not in this fragment's inflated layout.
     */
    Button reviewButton;

    /**
     * The selection is saved as an int under "fontsize" each time the value changes.
     */
    MultiStateToggleButton fontSizeButton = null;
    /**
     * The selection is saved as an int under "cellHeight" each time the value changes.
     */
    MultiStateToggleButton cellHeightButton = null;

    /**
     * Joins the list with commas and commits it under "ignoreSiteList". For example, with only
     * clien and ygosu switched off the stored string is "clien,ygosu". A null list leaves
     * siteListStr null, and putString with null removes the key, so when every site is on there is
     * no entry at all. Nothing escapes commas, so a site key must never contain one.
     */
    private void saveIgnoredSites(ArrayList<String> ignoredSites){
        String siteListStr = null;
        if(ignoredSites != null ){
            siteListStr = TextUtils.join(",", ignoredSites);
        }
        // getActivity() returns null once the fragment is detached, so this must run only while it
        // is attached, as it does when called from the switch listeners.
        SharedPreferences prefs = getActivity().getSharedPreferences("com.pelvatia.myapplication", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ignoreSiteList", siteListStr);
        // commit writes synchronously on the calling thread, so the new list is persisted before
        // the switch handler returns.
        editor.commit();
    }

    // Returns null when every site is enabled
    private ArrayList<String> collectIgnoredSites(){
        // Builds the keys of unchecked switches. It first checks whether any switch is off and
        // only then collects, so a non-null result always holds at least one key and is never an
        // empty list. Keys follow the fixed switch order below, not the order the user toggled
        // them: turning off inven and then clien yields ["clien", "inven"].
        ArrayList<String> ignoredSites = new ArrayList<String>();
        boolean allTouched = true;
        // The OR chain stops at the first unchecked switch; allTouched stays true only if all
        // eighteen are checked, and any one off sets it false.
        if(!cook82Switch.isChecked() || !bobaedreamSwitch.isChecked() || !clienSwitch.isChecked() ||
            !ppomppuSwitch.isChecked() || !slrclubSwitch.isChecked() || !mlbparkSwitch.isChecked() ||
            !instizSwitch.isChecked() || !todayhumorSwitch.isChecked() || !humorunivSwitch.isChecked() ||
            !ddanziSwitch.isChecked() || !dogdripSwitch.isChecked() || !ruliwebSwitch.isChecked() ||
            !te31Switch.isChecked() || !ygosuSwitch.isChecked() || !theqooSwitch.isChecked() ||
            !dcinsideSwitch.isChecked() || !invenSwitch.isChecked() || !bestizSwitch.isChecked()){
            allTouched = false;
        }

        if(allTouched == true){
            ignoredSites = null;
        }
        else{
            // These literals are exactly what lands in the stored list, so renaming one changes
            // the stored value. Note the key "82cook" differs from the field name cook82Switch.
            if(!cook82Switch.isChecked()){
                ignoredSites.add("82cook");
            }
            if(!bobaedreamSwitch.isChecked()){
                ignoredSites.add("bobaedream");
            }
            if(!clienSwitch.isChecked()){
                ignoredSites.add("clien");
            }
            if(!ppomppuSwitch.isChecked()){
                ignoredSites.add("ppomppu");
            }
            if(!slrclubSwitch.isChecked()){
                ignoredSites.add("slrclub");
            }
            if(!mlbparkSwitch.isChecked()){
                ignoredSites.add("mlbpark");
            }
            if(!instizSwitch.isChecked()){
                ignoredSites.add("instiz");
            }
            if(!todayhumorSwitch.isChecked()){
                ignoredSites.add("todayhumor");
            }
            if(!humorunivSwitch.isChecked()){
                ignoredSites.add("humoruniv");
            }
            if(!ddanziSwitch.isChecked()){
                ignoredSites.add("ddanzi");
            }
            if(!dogdripSwitch.isChecked()){
                ignoredSites.add("dogdrip");
            }
            if(!ruliwebSwitch.isChecked()){
                ignoredSites.add("ruliweb");
            }
            if(!te31Switch.isChecked()){
                ignoredSites.add("te31");
            }
            if(!ygosuSwitch.isChecked()){
                ignoredSites.add("ygosu");
            }
            if(!theqooSwitch.isChecked()){
                ignoredSites.add("theqoo");
            }
            if(!dcinsideSwitch.isChecked()){
                ignoredSites.add("dcinside");
            }
            if(!invenSwitch.isChecked()){
                ignoredSites.add("inven");
            }
            if(!bestizSwitch.isChecked()){
                ignoredSites.add("bestiz");
            }
        }

        // Either null (all checked) or a list of 1 to 18 keys in switch order.
        return ignoredSites;
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Holds the inflated layout that onCreateView hands back to the fragment manager.
     */
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; passing true would give the view a parent early and make that add fail.
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);

        return rootView;
    }

    /**
     * Runs right after onCreateView with view being the inflated layout; every lookup below
     * searches that layout except the review button, which searches the activity.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        historyCountText = (TextView)view.findViewById(R.id.historyCountText);
        historyClearButton = (Button)view.findViewById(R.id.historyClear);
        // Nothing is deleted on this click; it only shows the question dialog.
        historyClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Warning dialog asks whether to delete the read-post history. The cancel button
                // just closes it; only the confirm button reaches the deletion below.
                new SweetAlertDialog(SettingsFragment.this.getActivity(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("히스토리")
                    .setContentText("읽은 글 내역을 삭제할까요?")
                    .setConfirmText("삭제!")
                    .showCancelButton(true)
                    .setCancelText("취소")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            Bookmark.findWithQuery(History.class, "Select * from History ");
                            // Removes every row of the History table in one call.
                            History.deleteAll(History.class);
                            // The question dialog is dismissed before the success dialog is shown
                            // so the two do not stack on screen.
                            sweetAlertDialog.dismiss();
                            // The activity is fetched again at click time, so the fragment must
                            // still be attached when the user confirms.
                            new SweetAlertDialog(SettingsFragment.this.getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("삭제 완료!")
                                .setContentText("읽은 글 내역이 삭제되었어요")
                                .show();
                        }
                    })
                    .show();
            }
        });

        fontSizeButton = (MultiStateToggleButton)view.findViewById(R.id.fontSizeButton);
        // Four labelled choices: default, 2x, 3x, 4x.
        fontSizeButton.setElements(new CharSequence[]{"기본", "2배", "3배", "4배"});
        fontSizeButton.setColorRes(R.color.colorPrimary, R.color.white);
        // The toggle's int is stored exactly as reported, with no mapping to a scale factor here;
        // whatever reads "fontsize" must interpret the same four choices in the same order.
        fontSizeButton.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                System.out.println(value);
                SharedPreferences prefs = SettingsFragment.this.getActivity().getSharedPreferences("com.pelvatia.myapplication", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Overwrites the previous value, so only the latest choice is kept.
                editor.putInt("fontsize", value);
                editor.commit();
            }
        });

        cellHeightButton = (MultiStateToggleButton)view.findViewById(R.id.cellHeightButton);
        // Three choices, default, 2x and 3x, so cellHeight has one state fewer than fontsize.
        cellHeightButton.setElements(new CharSequence[]{"기본", "2배", "3배"});
        cellHeightButton.setColorRes(R.color.colorPrimary, R.color.white);
        // Same pattern as the font size toggle: the reported int is written unchanged and
        // committed synchronously.
        cellHeightButton.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                System.out.println(value);
                SharedPreferences prefs = SettingsFragment.this.getActivity().getSharedPreferences("com.pelvatia.myapplication", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("cellHeight", value);
                editor.commit();
            }
        });


        // Layout ids map to sites purely by position; reordering these lines or the layout's ids
        // silently changes which site a switch controls.
        cook82Switch = (Switch)view.findViewById(R.id.switch1);
        bobaedreamSwitch = (Switch)view.findViewById(R.id.switch2);
        clienSwitch = (Switch)view.findViewById(R.id.switch3);
        ppomppuSwitch = (Switch)view.findViewById(R.id.switch4);
        slrclubSwitch = (Switch)view.findViewById(R.id.switch5);
        mlbparkSwitch = (Switch)view.findViewById(R.id.switch6);
        instizSwitch = (Switch)view.findViewById(R.id.switch7);
        todayhumorSwitch = (Switch)view.findViewById(R.id.switch8);
        humorunivSwitch = (Switch)view.findViewById(R.id.switch9);
        ddanziSwitch = (Switch)view.findViewById(R.id.switch10);
        dogdripSwitch = (Switch)view.findViewById(R.id.switch11);
        ruliwebSwitch = (Switch)view.findViewById(R.id.switch12);
        te31Switch = (Switch)view.findViewById(R.id.switch13);
        ygosuSwitch = (Switch)view.findViewById(R.id.switch14);
        theqooSwitch = (Switch)view.findViewById(R.id.switch15);
        dcinsideSwitch = (Switch)view.findViewById(R.id.switch16);
        invenSwitch = (Switch)view.findViewById(R.id.switch17);
        bestizSwitch = (Switch)view.findViewById(R.id.switch18);

        // Html.fromHtml(String, int) exists only from API 24 (N), so older devices use the
        // one-argument form. Both branches must carry identical markup or labels will look
        // different across Android versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // Each label shows the site name in a larger size with its domain in grey on the next
            // line.
            cook82Switch.setText(Html.fromHtml("<big>82COOK</big><br/><font color='grey'>82cook.com</font>", Html.FROM_HTML_MODE_LEGACY));
            bobaedreamSwitch.setText(Html.fromHtml("<big>보배드림</big><br/><font color='grey'>bobaedream.co.kr</font>", Html.FROM_HTML_MODE_LEGACY));
            clienSwitch.setText(Html.fromHtml("<big>클리앙</big><br/><font color='grey'>clien.net</font>", Html.FROM_HTML_MODE_LEGACY));
            ppomppuSwitch.setText(Html.fromHtml("<big>뽐뿌</big><br/><font color='grey'>ppomppu.co.kr</font>", Html.FROM_HTML_MODE_LEGACY));
            slrclubSwitch.setText(Html.fromHtml("<big>SLR</big><br/><font color='grey'>slrclub.com</font>", Html.FROM_HTML_MODE_LEGACY));
            mlbparkSwitch.setText(Html.fromHtml("<big>MLBPARK</big><br/><font color='grey'>mlbpark.donga.com</font>", Html.FROM_HTML_MODE_LEGACY));
            instizSwitch.setText(Html.fromHtml("<big>인스티즈</big><br/><font color='grey'>instiz.net</font>", Html.FROM_HTML_MODE_LEGACY));
            todayhumorSwitch.setText(Html.fromHtml("<big>오늘의유머</big><br/><font color='grey'>todayhumor.co.kr</font>", Html.FROM_HTML_MODE_LEGACY));
            humorunivSwitch.setText(Html.fromHtml("<big>웃긴대학</big><br/><font color='grey'>humoruniv.com</font>", Html.FROM_HTML_MODE_LEGACY));
            ddanziSwitch.setText(Html.fromHtml("<big>딴지일보</big><br/><font color='grey'>ddanzi.com</font>", Html.FROM_HTML_MODE_LEGACY));
            dogdripSwitch.setText(Html.fromHtml("<big>개드립</big><br/><font color='grey'>dogdrip.net</font>", Html.FROM_HTML_MODE_LEGACY));
            ruliwebSwitch.setText(Html.fromHtml("<big>루리웹</big><br/><font color='grey'>ruliweb.daum.net</font>", Html.FROM_HTML_MODE_LEGACY));
            te31Switch.setText(Html.fromHtml("<big>알지롱</big><br/><font color='grey'>te31.com</font>", Html.FROM_HTML_MODE_LEGACY));
            ygosuSwitch.setText(Html.fromHtml("<big>와이고수</big><br/><font color='grey'>ygosu.com</font>", Html.FROM_HTML_MODE_LEGACY));
            theqooSwitch.setText(Html.fromHtml("<big>더쿠</big><br/><font color='grey'>theqoo.net</font>", Html.FROM_HTML_MODE_LEGACY));
            dcinsideSwitch.setText(Html.fromHtml("<big>디시인사이드</big><br/><font color='grey'>dcinside.com</font>", Html.FROM_HTML_MODE_LEGACY));
            invenSwitch.setText(Html.fromHtml("<big>인벤</big><br/><font color='grey'>inven.co.kr</font>", Html.FROM_HTML_MODE_LEGACY));
            bestizSwitch.setText(Html.fromHtml("<big>베스티즈</big><br/><font color='grey'>bestiz.net</font>", Html.FROM_HTML_MODE_LEGACY));
        }
        else {
            // Same eighteen labels as the branch above, through the older one-argument call.
            cook82Switch.setText(Html.fromHtml("<big>82COOK</big><br/><font color='grey'>82cook.com</font>"));
            bobaedreamSwitch.setText(Html.fromHtml("<big>보배드림</big><br/><font color='grey'>bobaedream.co.kr</font>"));
            clienSwitch.setText(Html.fromHtml("<big>클리앙</big><br/><font color='grey'>clien.net</font>"));
            ppomppuSwitch.setText(Html.fromHtml("<big>뽐뿌</big><br/><font color='grey'>ppomppu.co.kr</font>"));
            slrclubSwitch.setText(Html.fromHtml("<big>SLR</big><br/><font color='grey'>slrclub.com</font>"));
            mlbparkSwitch.setText(Html.fromHtml("<big>MLBPARK</big><br/><font color='grey'>mlbpark.donga.com</font>"));
            instizSwitch.setText(Html.fromHtml("<big>인스티즈</big><br/><font color='grey'>instiz.net</font>"));
            todayhumorSwitch.setText(Html.fromHtml("<big>오늘의유머</big><br/><font color='grey'>todayhumor.co.kr</font>"));
            humorunivSwitch.setText(Html.fromHtml("<big>웃긴대학</big><br/><font color='grey'>humoruniv.com</font>"));
            ddanziSwitch.setText(Html.fromHtml("<big>딴지일보</big><br/><font color='grey'>ddanzi.com</font>"));
            dogdripSwitch.setText(Html.fromHtml("<big>개드립</big><br/><font color='grey'>dogdrip.net</font>"));
            ruliwebSwitch.setText(Html.fromHtml("<big>루리웹</big><br/><font color='grey'>ruliweb.daum.net</font>"));
            te31Switch.setText(Html.fromHtml("<big>알지롱</big><br/><font color='grey'>te31.com</font>"));
            ygosuSwitch.setText(Html.fromHtml("<big>와이고수</big><br/><font color='grey'>ygosu.com</font>"));
            theqooSwitch.setText(Html.fromHtml("<big>더쿠</big><br/><font color='grey'>theqoo.net</font>"));
            dcinsideSwitch.setText(Html.fromHtml("<big>디시인사이드</big><br/><font color='grey'>dcinside.com</font>"));
            invenSwitch.setText(Html.fromHtml("<big>인벤</big><br/><font color='grey'>inven.co.kr</font>"));
            bestizSwitch.setText(Html.fromHtml("<big>베스티즈</big><br/><font color='grey'>bestiz.net</font>"));
        }




        // Listeners are registered only after all eighteen switches are bound and labelled, so no
        // handler can run while a switch field is still null.
        cook82Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The handler ignores which switch changed and its new state; it rebuilds the
                // whole list from every switch and overwrites the stored value. Turning bestiz off
                // while clien is already off stores "clien,bestiz".
                ArrayList<String> ignoredSites = SettingsFragment.this.collectIgnoredSites();
                SettingsFragment.this.saveIgnoredSites(ignoredSites);
            }
        });

        // Each remaining switch gets a handler identical to the first one.
        bobaedreamSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                ArrayList<String> ignoredSites = SettingsFragment.this.collectIgnoredSites();
                SettingsFragment.this.saveIgnoredSites(ignoredSites);
            }
        });

        clienSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                ArrayList<String> ignoredSites = SettingsFragment.this.collectIgnoredSites();
                SettingsFragment.this.saveIgnoredSites(ignoredSites);
            }
        });

        ppomppuSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                ArrayList<String> ignoredSites = SettingsFragment.this.collectIgnoredSites();
                SettingsFragment.this.saveIgnoredSites(ignoredSites);
            }
        });

        slrclubSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                ArrayList<String> ignoredSites = SettingsFragment.this.collectIgnoredSites();
                SettingsFragment.this.saveIgnoredSites(ignoredSites);
            }
        });

        mlbparkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                ArrayList<String> ignoredSites = SettingsFragment.this.collectIgnoredSites();
                SettingsFragment.this.saveIgnoredSites(ignoredSites);
            }
        });

        instizSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                ArrayList<String> ignoredSites = SettingsFragment.this.collectIgnoredSites();
                SettingsFragment.this.saveIgnoredSites(ignoredSites);
            }
        });

        todayhumorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                ArrayList<String> ignoredSites = SettingsFragment.this.collectIgnoredSites();
                SettingsFragment.this.saveIgnoredSites(ignoredSites);
            }
        });

        humorunivSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                ArrayList<String> ignoredSites = SettingsFragment.this.collectIgnoredSites();
                SettingsFragment.this.saveIgnoredSites(ignoredSites);
            }
        });

        ddanziSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                ArrayList<String> ignoredSites = SettingsFragment.this.collectIgnoredSites();
                SettingsFragment.this.saveIgnoredSites(ignoredSites);
            }
        });

        dogdripSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                ArrayList<String> ignoredSites = SettingsFragment.this.collectIgnoredSites();
                SettingsFragment.this.saveIgnoredSites(ignoredSites);
            }
        });

        ruliwebSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                ArrayList<String> ignoredSites = SettingsFragment.this.collectIgnoredSites();
                SettingsFragment.this.saveIgnoredSites(ignoredSites);
            }
        });

        te31Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                ArrayList<String> ignoredSites = SettingsFragment.this.collectIgnoredSites();
                SettingsFragment.this.saveIgnoredSites(ignoredSites);
            }
        });

        ygosuSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                ArrayList<String> ignoredSites = SettingsFragment.this.collectIgnoredSites();
                SettingsFragment.this.saveIgnoredSites(ignoredSites);
            }
        });

        theqooSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                ArrayList<String> ignoredSites = SettingsFragment.this.collectIgnoredSites();
                SettingsFragment.this.saveIgnoredSites(ignoredSites);
            }
        });

        dcinsideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                ArrayList<String> ignoredSites = SettingsFragment.this.collectIgnoredSites();
                SettingsFragment.this.saveIgnoredSites(ignoredSites);
            }
        });

        invenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                ArrayList<String> ignoredSites = SettingsFragment.this.collectIgnoredSites();
                SettingsFragment.this.saveIgnoredSites(ignoredSites);
            }
        });

        // Adding a site needs a switch field, a binding above, a label in both Html branches, a
        // key in collectIgnoredSites and a handler like this one; skipping any of them leaves that
        // site out of the list.
        bestizSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                ArrayList<String> ignoredSites = SettingsFragment.this.collectIgnoredSites();
                SettingsFragment.this.saveIgnoredSites(ignoredSites);
            }
        });


        // This searches the activity's hierarchy, so R.id.review must exist there when
        // onViewCreated runs; if it does not, setOnClickListener below throws
        // NullPointerException.
        reviewButton = (Button)getActivity().findViewById(R.id.review);
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pelvatia.myapplication"));
                try {
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the URI.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No store app is installed.
                    e.printStackTrace();
                    // Returning here skips the analytics event, so a review event is sent only
                    // when the store actually opened.
                    return;
                }
                // The cast requires the host to be MainActivity; any other host throws
                // ClassCastException here after the store has already opened.
                MainActivity activity = (MainActivity)getActivity();
                Tracker tracker = activity.getTracker();
                // Sends one event with category "setting" and action "review" through the tracker
                // the activity supplies.
                tracker.send(new HitBuilders.EventBuilder().setCategory("setting").setAction("review").build());

            }
        });
    }
}
