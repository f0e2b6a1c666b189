/*
 * Lets the user pick contacts from search results and a recent list, shows the picks on a second
 * tab, and returns them to the caller. onCreate builds views and adapters in initViews and then
 * calls initData, which reads the limit and any earlier picks from the Intent, so the adapters
 * must exist before initData runs. Each SelectContactData object carries its own select flag;
 * selectedContacts mirrors that flag, drives the commit label, and every toggle refreshes all
 * three lists. Commit hands selectedContacts back under "contactList", while back returns code 2
 * with no data.
 */
package com.mivara.deyijia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.SelectContactAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.SelectContactData;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ListViewExt;
import com.mivara.deyijia.widget.SelectContactDialog;

import java.util.ArrayList;
import java.util.List;

/**
*<dl>
* <dt> SelectContactActivity.java </dt>
* <dd>联系人选择界面</dd>
*</dl>
*/
public class SelectContactActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, RadioGroup.OnCheckedChangeListener, TextWatcher {
    /**
     * Entries shown by resultAdapter; cleared and rebuilt on each search.
     */
    private ArrayList<SelectContactData> resultList;
    private ArrayList<SelectContactData> recentList;
    private SelectContactAdapter resultAdapter;
    private SelectContactAdapter recentAdapter;

    private TextView titleView;
    private TextView commitView;
    private TextView resultView;
    private TextView recentView;
    private TextView selectedView;
    private EditText searchEdit;
    private ImageView backButton;
    private ImageView searchButton;
    private ImageView searchCancelButton;
    private RadioGroup tabGroup;
    private RadioButton leftRadio;
    private RadioButton rightRadio;
    private ListViewExt resultListView;
    private ListViewExt recentListView;
    private ListViewExt selectedListView;
    private LinearLayout resultLayout;
    private LinearLayout recentLayout;
    private LinearLayout selectedLayout;
    private LinearLayout leftLayout;
    private SelectContactAdapter selectedAdapter;
    /**
     * Selection passed in through the "selectedList" extra; null when the caller sent none.
     */
    private ArrayList<SelectContactData> initialSelected;
    /**
     * Pool that the result and recent slots are looked up in. It starts with the initial picks and
     * gains a null slot when it holds none.
     */
    private ArrayList<SelectContactData> contactPool;
    /**
     * Current picks in the order they were made. Its size is checked against maxContactNum before
     * each add and shown in the commit label.
     */
    private ArrayList<SelectContactData> selectedContacts;
    private SelectContactDialog maxNumDialog;
    /**
     * Defaults to App.gridSpanCount and is replaced by the "maxContactNum" extra when the caller
     * supplies one.
     */
    private int maxContactNum = App.gridSpanCount;

    /**
     * Hides the keyboard and refills the result list. It then reveals the result section and
     * checks the left tab, which switches to leftLayout through onCheckedChanged if the right tab
     * was showing.
     */
    private void searchContacts() {
        hideKeyboard();

        resultList.clear();

        // Nine slots are filled from the first null in contactPool. On the first pass one null is
        // appended if the pool has none, so each entry added here is an empty slot that
        // toggleContact ignores.
        for (int i = 0; i < 9; i++) {
            int idx = contactPool.indexOf(null);
            if (idx >= 0) {
                resultList.add(contactPool.get(idx));
            } else {
                contactPool.add(null);
                resultList.add(null);
            }
        }

        // The adapter's own list is cleared before refilling, so entries from an earlier search do
        // not linger.
        resultAdapter.getItems().clear();
        resultAdapter.addItems(resultList);

        resultLayout.setVisibility(View.VISIBLE);
        leftRadio.setText("搜索结果");
        recentView.setVisibility(View.VISIBLE);
        leftRadio.setChecked(true);
    }

    /**
     * Must run after initViews, because it writes to selectedAdapter, recentAdapter and
     * commitView.
     */
    private void initData() {
        recentList = new ArrayList();
        resultList = new ArrayList<>();
        contactPool = new ArrayList<>();
        selectedContacts = new ArrayList<>();

        // Falls back to the field's current value, App.gridSpanCount, when the extra is absent.
        maxContactNum = getIntent().getIntExtra("maxContactNum", maxContactNum);

        // Unchecked cast of the serializable extra. The same objects go into contactPool,
        // selectedContacts and selectedAdapter, so toggling one changes its row in every list once
        // the adapters are refreshed.
        initialSelected = (ArrayList<SelectContactData>) getIntent().getSerializableExtra("selectedList");
        if (initialSelected != null && initialSelected.size() > 0) {
            contactPool.addAll(initialSelected);
            selectedContacts.addAll(initialSelected);
            selectedAdapter.addItems(initialSelected);
            // Shows the count over the limit. For example, three initial picks with a limit of 9
            // give the commit string followed by "(3/9)".
            commitView.setText(getString(R.string.commit) + "(" + selectedContacts.size() + "/" + maxContactNum + ")");
        }

        // Uses the same null-slot lookup as searchContacts to produce three recent entries.
        for (int i = 0; i < 3; i++) {
            int idx = contactPool.indexOf(null);
            if (idx >= 0) {
                recentList.add(contactPool.get(idx));
            } else {
                contactPool.add(null);
                recentList.add(null);
            }
        }

        if (recentList != null && recentList.size() > 0) {
            recentAdapter.addItems(recentList);
            recentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds views, applies the secondary typeface and creates one adapter per list. Every listener
     * is routed to this activity, and the callbacks tell their sources apart by view id.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        commitView = (TextView) findViewById(R.id.commit);
        resultView = (TextView) findViewById(R.id.result);
        recentView = (TextView) findViewById(R.id.recent);
        selectedView = (TextView) findViewById(R.id.selected);
        searchEdit = (EditText) findViewById(R.id.content);
        backButton = (ImageView) findViewById(R.id.back);
        searchButton = (ImageView) findViewById(R.id.search);
        searchCancelButton = (ImageView) findViewById(R.id.search_cancel);
        tabGroup = (RadioGroup) findViewById(R.id.radiogroup);
        leftRadio = (RadioButton) findViewById(R.id.left_radio);
        rightRadio = (RadioButton) findViewById(R.id.right_radio);
        resultListView = (ListViewExt) findViewById(R.id.result_listview);
        recentListView = (ListViewExt) findViewById(R.id.recent_listview);
        selectedListView = (ListViewExt) findViewById(R.id.selected_listview);
        resultLayout = (LinearLayout) findViewById(R.id.result_layout);
        recentLayout = (LinearLayout) findViewById(R.id.recent_layout);
        selectedLayout = (LinearLayout) findViewById(R.id.selected_layout);
        leftLayout = (LinearLayout) findViewById(R.id.left_layout);

        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, commitView, resultView, recentView, selectedView, searchEdit, leftRadio, rightRadio});

        backButton.setVisibility(View.VISIBLE);
        commitView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.select_contact);
        // Makes the keyboard's action key a search key, which onEditorAction checks for.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        resultAdapter = new SelectContactAdapter(this);
        resultListView.setAdapter(resultAdapter);

        recentAdapter = new SelectContactAdapter(this);
        recentListView.setAdapter(recentAdapter);

        selectedAdapter = new SelectContactAdapter(this);
        selectedListView.setAdapter(selectedAdapter);

        backButton.setOnClickListener(this);
        commitView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchCancelButton.setOnClickListener(this);
        resultListView.setOnItemClickListener(this);
        recentListView.setOnItemClickListener(this);
        selectedListView.setOnItemClickListener(this);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.addTextChangedListener(this);
        tabGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Flips the tapped contact's select flag and keeps selectedContacts and the commit label in
     * step. Deselecting always goes through. Selecting is refused with the limit dialog once
     * selectedContacts.size() reaches maxContactNum: with a limit of 9, the tenth pick shows the
     * dialog and changes nothing.
     */
    private void toggleContact(List<SelectContactData> adapterList, int position) {
        SelectContactData selectedData = adapterList.get(position);
        // An empty slot (null) has nothing to select.
        if (selectedData == null) {
            return;
        }
        if (selectedData.isSelect()) {
            selectedData.toggle();
            // At zero picks the label drops its count suffix and shows the plain commit text.
            selectedContacts.remove(selectedData);
            if (selectedContacts.size() == 0) {
                commitView.setText(getString(R.string.commit));
            } else {
                commitView.setText(getString(R.string.commit) + "(" + selectedContacts.size() + "/" + maxContactNum + ")");
            }
        } else {
            if (selectedContacts.size() >= maxContactNum) {
                // The dialog is created once and reused on later limit hits.
                if (maxNumDialog == null) {
                    maxNumDialog = new SelectContactDialog(this, R.style.Dialog, 5);
                }
                maxNumDialog.show();
                // Returning here skips notifyAdapters, since no state changed.
                return;
            }

            selectedData.toggle();
            selectedContacts.add(selectedData);
            commitView.setText(getString(R.string.commit) + "(" + selectedContacts.size() + "/" + maxContactNum + ")");
        }
        notifyAdapters();
    }

    /**
     * All three lists are refreshed because a toggled object can appear in more than one of them.
     */
    private void notifyAdapters() {
        resultAdapter.notifyDataSetChanged();
        recentAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
    }

    /**
     * Without a focused view there is no window token to hide the keyboard from, so nothing is
     * done.
     */
    @Override
    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The clear button shows only while there is text. Clearing the text through that button hides
     * it again here.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            searchCancelButton.setVisibility(View.VISIBLE);
        } else {
            searchCancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The exit animation is set after super.finish so that it replaces the default transition for
     * this close.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    /**
     * The left tab shows the search and recent area and the right tab shows the selected list; the
     * two are never visible together.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.left_radio:
                leftLayout.setVisibility(View.VISIBLE);
                selectedLayout.setVisibility(View.GONE);
                break;
            case R.id.right_radio:
                leftLayout.setVisibility(View.GONE);
                selectedLayout.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Result code 2 marks leaving without committing, and the caller receives no data.
                setResult(2);
                finish();
                break;
            case R.id.search:
                // Empty text does not start a search.
                if (searchEdit.getText().length() > 0) {
                    searchContacts();
                }
                break;
            // Commit returns result code 0 with the current selectedContacts under "contactList",
            // even when it is empty.
            case R.id.commit:
                Intent it = new Intent();
                it.putExtra("contactList", selectedContacts);
                setResult(0, it);
                finish();
                break;
            case R.id.search_cancel:
                // Setting empty text triggers afterTextChanged, which hides this button.
                searchEdit.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_contact_activity);

        // initViews must come first, because initData fills the adapters it creates.
        initViews();
        initData();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true for every action marks it as handled, so the default IME behaviour never
        // runs. Only a search action with text triggers searchContacts.
        if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().length() > 0) {
            searchContacts();
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped list's id decides which adapter's items the position indexes into.
        switch (parent.getId()) {
            case R.id.result_listview:
                toggleContact((List) resultAdapter.getItems(), position);
                break;
            case R.id.recent_listview:
                toggleContact((List) recentAdapter.getItems(), position);
                break;
            case R.id.selected_listview:
                toggleContact((List) selectedAdapter.getItems(), position);
                break;
        }
    }
}
