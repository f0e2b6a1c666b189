/*
 * Lets the user pick a contact and opens a chat with that contact. The picker shows a
 * recent-contacts list built from a server response merged with a locally cached copy, and a
 * search-results list that slides in over it. Which list is visible decides which adapter a tapped
 * position indexes into, both for the pick and later in openChat. When select_type is "1", the
 * pick first fills the passed-in contact card with the chosen person's logo, name and role and
 * shows a share dialog; the chat opens only when that dialog exits. isSearching stops overlapping
 * searches and cancels, and isAnimating stops overlapping slide animations.
 */
package com.mivara.deyijia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.SelectContactAdapter2;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.SelectContactData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.BounceListView;
import com.mivara.deyijia.widget.ContactShareDialog;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class ContactListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener, TextWatcher {

    private TextView titleView;

    private ImageView backButton;

    private ImageView searchButton;

    private ImageView clearButton;

    private BounceListView listView;

    private BounceListView searchListView;

    private EditText searchInput;

    private TextView tagView;

    private ImageView loadingView;

    private ArrayList<SelectContactData> recentContacts;

    private ArrayList<SelectContactData> searchResults;

    private SelectContactAdapter2 recentAdapter;

    private SelectContactAdapter2 searchAdapter;

    /**
     * Set when a search starts, or when cancel begins hiding the overlay. It is cleared in both
     * search callbacks and at the end of the hide animation, and the search and cancel buttons are
     * ignored while it is set.
     */
    private boolean isSearching = false;

    /**
     * True from the start to the end of a slide animation. showSearchList and hideSearchList do
     * nothing while it is set.
     */
    protected boolean isAnimating;

    private String extraText1;

    private String extraText2;

    private String extraText3;

    private String selectType; // 1:share card

    /**
     * Passed in by the caller; in share mode its logo, username and role id are overwritten with
     * those of the picked contact.
     */
    private SelectContactData selectedContact;

    /**
     * Only assigned when the share dialog exits, so a chat opened without the dialog gets a null
     * "thumUrl" extra.
     */
    private String thumbUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        // The views must exist first, because initData starts the recent-contacts request, which
        // uses the loading view, the tag view and recentAdapter.
        initViews();
        initData();
    }

    private void initData() {
        selectType = getIntent().getStringExtra("select_type");
        //选中对象数据
        selectedContact = (SelectContactData) getIntent().getSerializableExtra("select_data");
        searchResults = new ArrayList<SelectContactData>();
        recentContacts = new ArrayList<SelectContactData>();
        loadRecentContacts();
    }

    private void initViews() {
        titleView = findViewById(R.id.title);
        searchInput = findViewById(R.id.content);
        backButton = findViewById(R.id.left_image);
        searchButton = findViewById(R.id.search);
        clearButton = findViewById(R.id.search_cancel);
        listView = findViewById(R.id.listview);
        searchListView = findViewById(R.id.listview_search);
        tagView = findViewById(R.id.tag);
        loadingView = findViewById(R.id.anim_view_tag);
        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, tagView, searchInput});
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.select_contact);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        recentAdapter = new SelectContactAdapter2(this);
        searchAdapter = new SelectContactAdapter2(this);
        listView.setAdapter(recentAdapter);
        searchListView.setAdapter(searchAdapter);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(this);
        listView.setOnItemClickListener(this);
        searchListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                hideLoading();
                // Back first closes the search overlay if it is visible. Only a second back
                // finishes the screen, with result code 2.
                if (searchListView.isShown()) {
                    hideSearchList();
                } else {
                    setResult(2);
                    finish();
                }
                break;
            case R.id.search: {
                if (isSearching)
                    return;
                // Empty input is ignored, so pressing search on a blank field sends no request.
                if (searchInput.getText().length() > 0) {
                    isSearching = true;
                    startSearch(searchInput.getText());
                }
            }
            break;
            case R.id.search_cancel:
                if (isSearching)
                    return;
                // Clearing the text also hides the clear button through afterTextChanged.
                searchInput.setText("");
                if (searchListView.isShown()) {
                    // Set so that search and cancel clicks are ignored until the hide animation
                    // ends and resets the flag.
                    isSearching = true;
                    hideSearchList();
                }
                break;
        }
    }

    private void loadRecentContacts() {
        showLoading();
        tagView.setText("最近联系人");
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("roleid", App.userManager.getRoleId());
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.home.example/apiv1/contact/listRecent", params,
                new RequestCallBack<String>() {

                    @Override
                    public Object parseResponse(ResponseInfo<String> httpResponse) {
                        Type type = new TypeToken<SelectContactData[]>() {
                        }.getType();
                        ArrayList<SelectContactData> list = null;
                        // Both the fetched array and the cached list are read here. Any exception
                        // leaves list as it was at that moment: null if fromJson threw, otherwise
                        // the cached list.
                        try {
                            SelectContactData[] array = DataUtil.fromJson(
                                    httpResponse.result, type);
                            ArrayList<SelectContactData> cachedList = (ArrayList<SelectContactData>) App.userManager.getObject(
                                    "https://api.home.example/apiv1/contact/listRecent",
                                    new TypeToken<ArrayList<SelectContactData>>() {
                                    }.getType());
                            // The cached list is the default result, so an empty or null response
                            // still shows what was cached, and a null cache with no response gives
                            // null.
                            list = cachedList;
                            if (array != null && array.length > 0) {
                                ArrayList<SelectContactData> newList = new ArrayList<SelectContactData>();
                                for (int i = 0; i < array.length; i++) {
                                    newList.add(array[i]);
                                }
                                if (cachedList == null || cachedList.size() <= 0) {
                                    list = newList;
                                } else {
                                    // merge the fetched contacts into the cached ones
                                    for (SelectContactData data : newList) {
                                        if (!cachedList.contains(data)) {
                                            cachedList.add(data);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return list;
                    }

                    @Override
                    public void onResult(Object result) {
                        hideLoading();
                        if (result != null) {
                            recentContacts = (ArrayList<SelectContactData>) result;
                            recentAdapter.clearItems();
                            recentAdapter.addItems(recentContacts);
                        } else {
                            // A null result, meaning nothing was fetched and nothing was cached,
                            // only shows a data-error toast and leaves the list as it was.
                            new MessageToast(ContactListActivity.this, getResources()
                                    .getString(R.string.success_service_json_error),
                                    Toast.LENGTH_LONG);
                        }

                    }

                    @Override
                    public void onFailure(HttpException response, String error) {
                        hideLoading();
                        // On failure the cached list is shown if it has entries, so recent
                        // contacts still appear when offline.
                        recentContacts = (ArrayList<SelectContactData>) App.userManager.getObject(
                                "https://api.home.example/apiv1/contact/listRecent",
                                new TypeToken<ArrayList<SelectContactData>>() {
                                }.getType());
                        if (recentContacts != null && recentContacts.size() > 0) {
                            recentAdapter.clearItems();
                            recentAdapter.addItems(recentContacts);
                        }
                        // A null error text, an unknown-host error or a timeout counts as a
                        // connection failure. Any other error is read as an ErrorData body for its
                        // message.
                        if (error == null || error.contains("java.net.UnknownHostException")
                                || error.contains("timed out")) {
                            new MessageToast(ContactListActivity.this, getResources().getString(
                                    R.string.failed_service_connect), Toast.LENGTH_LONG);
                        } else {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            ErrorData errorData = null;
                            try {
                                errorData = gson.fromJson(response.getResult(),
                                        type);
                                new MessageToast(ContactListActivity.this,
                                        errorData.error.getMessage(), Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(
                                        ContactListActivity.this,
                                        getResources().getString(
                                                R.string.failed_service_json_error),
                                        Toast.LENGTH_LONG);
                            }
                        }

                    }
                });
    }

    private void searchContacts(CharSequence content) {
        showLoading();
        tagView.setText("搜索结果");
        // The overlay slides in before the request is sent, holding the results left by
        // startSearch, which cleared them.
        showSearchList();
        RequestParams params = new RequestParams();
        params.addBodyParameter("roleid", App.userManager.getRoleId());
        params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("key", String.valueOf(content));
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.home.example/apiv1/contact/search", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        hideLoading();
                        isSearching = false;
                        Gson gson = new Gson();
                        Type type = new TypeToken<SelectContactData[]>() {
                        }.getType();
                        try {
                            // Results are appended to searchResults, which startSearch empties
                            // before each search, and then copied into the adapter. A body that
                            // parses to null makes array.length throw, and the catch turns that
                            // into the data-error toast.
                            SelectContactData[] array = gson.fromJson(response.result, type);
                            for (int i = 0; i < array.length; i++) {
                                searchResults.add(array[i]);
                            }
                            searchAdapter.getItems().clear();
                            searchAdapter.addItems(searchResults);
                            // The tag text tells the user whether any result came back.
                            if (searchResults != null && searchResults.size() > 0) {
                                tagView.setText("搜索结果");
                            } else {
                                tagView.setText("无搜索结果");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(ContactListActivity.this, getResources().getString(
                                    R.string.success_service_json_error), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onFailure(HttpException response, String error) {
                        hideLoading();
                        // Cleared on both success and failure, so the search button works again
                        // after any response.
                        isSearching = false;
                        if (error == null || error.contains("java.net.UnknownHostException")
                                || error.contains("timed out")) {
                            new MessageToast(ContactListActivity.this, getResources().getString(
                                    R.string.failed_service_connect), Toast.LENGTH_LONG);
                        } else {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            ErrorData errorData = null;
                            try {
                                errorData = gson.fromJson(response.getResult(), type);

                                new MessageToast(ContactListActivity.this,
                                        errorData.error.getMessage(), Toast.LENGTH_LONG);

                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(
                                        ContactListActivity.this,
                                        getResources().getString(
                                                R.string.failed_service_json_error),
                                        Toast.LENGTH_LONG);
                            }
                        }

                    }
                });
    }

    private void showSearchList() {
        if (isAnimating) {
            return;
        }
        if (!searchListView.isShown()) {
            // The adapter is refilled from searchResults before the slide-in. When reached through
            // startSearch it is empty at this point and is filled by the response.
            searchAdapter.clearItems();
            searchAdapter.addItems(searchResults);
            Animation animation = AnimationUtils
                    .loadAnimation(this, R.anim.slide_in_from_top);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                    // The visibility swap is posted to the main thread's queue so it runs after
                    // the animation callback returns, not inside it. Until then the recent list
                    // stays visible under the sliding overlay.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setVisibility(View.GONE);
                            searchListView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
            searchListView.startAnimation(animation);
        }
    }

    private void hideSearchList() {
        if (isAnimating) {
            return;
        }
        if (searchListView.isShown()) {
            // The recent list is made visible before the slide-out so it shows under the overlay
            // as it leaves.
            listView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.slide_out_to_top);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            searchListView.setVisibility(View.GONE);
                            tagView.setText("最近联系人");
                            // Resetting isSearching here lets the search and cancel buttons work
                            // again after a cancel.
                            isSearching = false;
                        }
                    });
                }

            });
            searchListView.startAnimation(animation);
        }
    }

    private void showLoading() {
        // The isShown guards stop a second request from restarting the spinner animation, and keep
        // hideLoading from acting on a spinner that is already gone.
        if (!loadingView.isShown()) {
            loadingView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.updating);
            loadingView.startAnimation(animation);
        }
    }

    private void hideLoading() {
        if (loadingView.isShown()) {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if ("1".equals(selectType)) {
            if (searchListView.isShown()) {
                // Subtracting the header count maps the list position to an adapter index; a
                // negative index means a header was tapped and is ignored.
                int index = position - searchListView.getHeaderViewsCount();
                if (index < 0) return;
                selectedContact.setLogo(searchAdapter.getItem(index).getLogo());
                selectedContact.setUsername(searchAdapter.getItem(index).getUsername());
                selectedContact.setRole_id(searchAdapter.getItem(index).getRole_id());
            } else {
                int index = position - listView.getHeaderViewsCount();
                if (index < 0) return;
                selectedContact.setLogo(recentAdapter.getItem(index).getLogo());
                selectedContact.setUsername(recentAdapter.getItem(index).getUsername());
                selectedContact.setRole_id(recentAdapter.getItem(index).getRole_id());
            }
            // In share mode the chat opens only when the dialog exits; cancelling keeps the user
            // on this screen. openChat receives the raw position and subtracts the headers itself.
            ContactShareDialog shareDialog = new ContactShareDialog(this, selectedContact, R.style.Dialog, new ContactShareDialog.OnShareActionListener() {
                @Override
                public void onExit() {
                    thumbUrl = selectedContact.getThumUrl();
                    openChat(position);
                    // finish runs after openChat has started the chat activity, so this picker is
                    // removed from the back stack.
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });

            shareDialog.show();
        } else {
            openChat(position);
        }
    }

    private void openChat(int position) {
        Intent intent = new Intent(ContactListActivity.this, ChatMessageActivity.class);
        String role_id = null, uid = null, role_type = null;
        // The index is taken from whichever list is visible when the chat opens.
        if (searchListView.isShown()) {
            position = position - searchListView.getHeaderViewsCount();
            if (position < 0) return;
            role_id = searchAdapter.getItem(position).getRole_id();
            uid = searchAdapter.getItem(position).getUid();
            // Only search results are checked for the current user: a match on both role id and
            // uid shows a toast and opens no chat.
            if (role_id != null && role_id.equals(App.userManager.getRoleId()) && uid.equals(App.userManager.getUid())) {
                new MessageToast(this, "不能和自己聊天的~", Toast.LENGTH_SHORT);
                return;
            }
            // role_type is only read when role_id is missing; the roleid extra is then worked out
            // from it below.
            if (role_id == null) {
                role_type = searchAdapter.getItem(position).getRole_type();
            }
        } else {
            position = position - listView.getHeaderViewsCount();
            if (position < 0) return;
            role_id = recentAdapter.getItem(position).getRole_id();
            uid = recentAdapter.getItem(position).getUid();
            if (role_id == null) {
                role_type = recentAdapter.getItem(position).getRole_type();
            }

        }
        if (role_id == null) {
            {
                // Text containing the first role marker maps to "1", text containing the second
                // maps to "2", and anything else maps to "3". A role_type holding only the second
                // marker, for example, gives roleid "2".
                if (role_type.contains("业主")) {
                    intent.putExtra("roleid", String.valueOf(1));
                } else if (role_type.contains("设计师")) {
                    intent.putExtra("roleid", String.valueOf(2));
                } else {
                    intent.putExtra("roleid", String.valueOf(3));
                }
            }
        } else {
            {
                intent.putExtra("roleid", role_id);
            }
        }
        intent.putExtra("uid", uid);
        intent.putExtra("thumUrl", thumbUrl);
        // select_type is passed through so the chat screen knows whether it was opened for a card
        // share.
        intent.putExtra("select_type", selectType);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().length() > 0) {
            startSearch(v.getText());
        }
        // Always returns true, so the editor action is consumed even when the input is empty and
        // no search starts.
        return true;
    }

    @Override
    public void hideKeyboard() {
        // The window token of the focused view is needed to hide the keyboard; with nothing
        // focused, nothing happens.
        View editView = getCurrentFocus();
        if (editView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(editView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    private void startSearch(CharSequence content) {
        // The results are emptied before the request, so searchContacts appends to an empty list
        // and showSearchList first shows an empty overlay.
        hideKeyboard();
        searchResults.clear();
        searchContacts(content);
    }

}
