/*
 * Drives a case-search screen: a text box with a server-supplied hint word, hot-search and history
 * tags, a live list of associated words, and a three-tab pager of result fragments. On creation it
 * sends two POST requests, one for the box's hint word and one for the hot tags, and the hot-tag
 * callback then rebuilds the history tags from the stored string. Typing calls the association
 * endpoint, while tapping a tag, an association or the keyboard's search key runs doSearch, which
 * hands the keyword to every tab fragment. The suppressTextWatch flag keeps doSearch's own setText
 * from running the typing path, and onDestroy saves up to five history words for the next visit.
 */
package com.mivara.deyijia.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.SearchHotAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.CaseHotTextData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.fragment.CaseResultFragment;
import com.mivara.deyijia.util.JsonUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.FilterLinearLayout;
import com.mivara.deyijia.widget.KeyboardVisibilityListener;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.TagListView;
import com.mivara.deyijia.widget.TagViewLite;
import com.mivara.deyijia.widget.tablayoutnum.SlidingTabLayout;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class SearchCaseActivity extends BaseActivity implements View.OnClickListener, KeyboardVisibilityListener.KeyboardCallback{
    private EditText searchInput;
    private TextView hotTagTitle, historyTagTitle;
    private ImageView clearButton;
    private TextView historyDeleteView;
    private RelativeLayout historyLayout;
    /**
     * In-memory history in insertion order, oldest first; it mirrors the tags in historyTagList
     * and is what onDestroy saves.
     */
    private ArrayList<String> historyWords;
    private TagListView hotTagList, historyTagList;

    private KeyboardVisibilityListener keyboardHelper;

    /**
     * True only while the hint holds a word from the hint request; the first focus gain then moves
     * that word into the text and resets the flag.
     */
    private boolean hintShown = false;
    private LinearLayout contentLayout;
    private RecyclerView resultList;
    private SearchHotAdapter resultAdapter;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private SearchPagerAdapter pagerAdapter;
    /**
     * One title per pager page; its length is the pager's page count, so it must match the three
     * fragments in tabFragments.
     */
    private String[] tabTitles = new String[]{"案例", "工地", "商家"};
    /**
     * Filled in initViews with exactly three fragments, at index 0 to 2; doSearch, the text
     * watcher and the adapter all index into it.
     */
    private List<CaseResultFragment> tabFragments = new ArrayList<>();

    private FilterLinearLayout errorLayout;
    private View retryView;
    private FilterLinearLayout loadingLayout;
    /**
     * Set by doSearch just before its own setText, so the next afterTextChanged skips the typing
     * path and then resets the flag.
     */
    private boolean suppressTextWatch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_case);

        initViews();
    }

    private void initViews() {
        historyWords = new ArrayList<String>();
        searchInput = (EditText) findViewById(R.id.search);
        searchInput.setOnClickListener(this);
        TextView cancelBtn = (TextView) findViewById(R.id.cancle);
        hotTagTitle = (TextView) findViewById(R.id.hot_tag_tv);
        historyTagTitle = (TextView) findViewById(R.id.his_tag_tv);
        historyDeleteView = (TextView) findViewById(R.id.his_detele);
        historyLayout = (RelativeLayout) findViewById(R.id.rl_his);
        clearButton = (ImageView) findViewById(R.id.clear_btn);
        hotTagList = (TagListView) findViewById(R.id.tags_hot_text);
        historyTagList = (TagListView) findViewById(R.id.tags_his_text);
        resultList = (RecyclerView) findViewById(R.id.search_result_rv);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        loadingLayout = (FilterLinearLayout) findViewById(R.id.loading);
        errorLayout = (FilterLinearLayout) findViewById(R.id.error);
        retryView = findViewById(R.id.retry);
        // Retry sends both requests again because a failed hot-tag request is the only one that
        // shows the error layout.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);

                loadHotWords(true);
                loadHotWords(false);
            }
        });

        ViewUtils.setSecondaryTypeface(new TextView[]{
                cancelBtn,
                hotTagTitle,
                historyTagTitle
        });
        cancelBtn.setOnClickListener(this);
        historyDeleteView.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // viewPager has to be looked up first, since findOrCreateTabFragment builds a tag from its
        // id; the fragments have to exist before the adapter is set, because getItem reads them
        // from tabFragments. Page positions 0, 1 and 2 map to types 1, 2 and 3.
        tabFragments.add(findOrCreateTabFragment(0, 1));
        tabFragments.add(findOrCreateTabFragment(1, 2));
        tabFragments.add(findOrCreateTabFragment(2, 3));
        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive, so all three fragments stay
        // attached while the first or last tab shows.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setViewPager(viewPager);


        // true fetches the hint word and false fetches the hot tags; they are separate requests
        // and their callbacks can run in either order.
        loadHotWords(true);
        loadHotWords(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        resultList.setLayoutManager(layoutManager);
        resultAdapter = new SearchHotAdapter(this);
        resultList.setAdapter(resultAdapter);
        resultAdapter.setOnItemClickListener(new SearchHotAdapter.OnHotWordClickListener() {
            @Override
            public void onWordClick(String keyword) {
                startSearch(keyword);
            }
        });

        // Watches the decor view for the soft keyboard and reports back through onKeyboardShown
        // and onKeyboardHidden below.
        keyboardHelper = new KeyboardVisibilityListener(getWindow().getDecorView());
        keyboardHelper.addListener(this);

        searchInput.addTextChangedListener(new SearchTextWatcher());
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return SearchCaseActivity.this.onEditorAction(v, actionId, event);
            }
        });
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only a gain of focus is handled; a loss leaves the box and lists unchanged.
                if (!hasFocus)
                    return;

                // The hint is read before it is cleared, so the check below still sees the server
                // word after it has moved into the text.
                String hint = searchInput.getHint().toString();
                if (!TextUtils.isEmpty(hint) && hintShown) {
                    // This setText is not guarded by suppressTextWatch, so the watcher fires and
                    // looks up associations for the moved hint word.
                    searchInput.setText(hint);
                    searchInput.setSelection(hint.length());
                    searchInput.setHint("");
                }
                hintShown = false;

                // With no hint, the association list is emptied and hidden and the hot and history
                // area is shown again.
                if (TextUtils.isEmpty(hint)) {
                    // Reset the associated words.
                    resultAdapter.setHotWords(null);
                    contentLayout.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns the fragment the FragmentManager already holds for this page after the activity is
     * recreated, found by the tag that FragmentPagerAdapter gives its pages,
     * android:switcher:<pager id>:<position>. Only when no such fragment exists does it build a
     * new one of the given type. Reusing the restored fragment keeps tabFragments pointing at the
     * instances the adapter actually shows.
     */
    private CaseResultFragment findOrCreateTabFragment(int position, int type) {
        Fragment restored = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + viewPager.getId() + ":" + position);
        if (restored instanceof CaseResultFragment) {
            return (CaseResultFragment) restored;
        }
        return CaseResultFragment.newInstance(type);
    }

    /**
     * Loads either the hint word of the search box or the hot search tags.
     *
     * @param isHotWord true for the hint word, false for the hot search tags
     */
    private void loadHotWords(final boolean isHotWord) {
        String url;
        if (isHotWord) {
            url = "https://portal.example/apiv1/new-search/hotWord";
        } else {
            url = "https://portal.example/apiv1/new-search/hotSearch";
        }

        // Both endpoints are posted with no body parameters; parseResponse turns the raw text into
        // the object passed to onResult.
        BaseApplication.httpUtils.send(
                this,
                HttpRequest.HttpMethod.POST,
                url,
                null,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String errorMsg) {
                        // A failure hides the loading view for both requests, but only the hot-tag
                        // request shows the error layout with its retry button.
                        loadingLayout.setVisibility(View.GONE);
                        if (!isHotWord)
                            errorLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        String resultString = response.result;
                        com.google.gson.Gson parser = new com.google.gson.Gson();

                        try {
                            JSONObject jsonObject = new JSONObject(resultString);
                            // Takes the top-level data field as a string, whether it held an
                            // object, an array or text.
                            String data = JsonUtils.getStringOrEmpty(jsonObject, "data");
                            if (isHotWord) {
                                // For the hint word the data field is itself a JSON object, and
                                // its own data field is the word returned; a missing field yields
                                // the empty string from getStringOrEmpty.
                                JSONObject chidObject = new JSONObject(data);
                                return JsonUtils.getStringOrEmpty(chidObject, "data");
                            }

                            // An empty or [] data field means no hot tags; returning null makes
                            // onResult hide the hot section.
                            if (TextUtils.isEmpty(data) || "[]".equals(data))
                                return null;

                            // Gson maps the data field onto CaseHotTextData, whose data list holds
                            // the tag words.
                            return parser.fromJson(data, CaseHotTextData.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public void onResult(Object result) {
                        loadingLayout.setVisibility(View.GONE);

                        // A null result hides the hot section and restores history only for the
                        // hot-tag request; for the hint request hideHotWords does nothing.
                        if (result == null) {
                            hideHotWords(isHotWord);
                            return;
                        }

                        if (isHotWord) {
                            String wantWord = (String) result;
                            // An empty word leaves the layout's default hint and hintShown
                            // unchanged.
                            if (!TextUtils.isEmpty(wantWord)) {
                                searchInput.setHint(wantWord);
                                hintShown = true;
                            }
                        } else {
                            CaseHotTextData hotData = (CaseHotTextData) result;
                            ArrayList<String> hotWords = hotData.data;
                            // An empty list is handled like a null result, so the history tags are
                            // still restored.
                            if (hotWords == null || hotWords.size() <= 0) {
                                hideHotWords(isHotWord);
                                return;
                            }

                            hotTagTitle.setVisibility(View.VISIBLE);
                            hotTagList.setVisibility(View.VISIBLE);
                            // Each word becomes a clickable tag that runs a full search and adds
                            // the word to history; history is restored only after all hot tags are
                            // added.
                            for (int i = 0; i < hotWords.size(); i++) {
                                hotTagList.addTagInternal(hotWords.get(i),
                                              true, false,
                                              new TagViewLite.OnTagClickListener() {
                                                  @Override
                                                  public void onTagClick(View view, String keyword, boolean isDeleted) {
                                                      startSearch(keyword);
                                                  }
                                              }, R.layout.search_item_tag_word
                                              , -1, -1, true);
                            }

                            // Restore the history words.
                            restoreHistoryWords();
                        }
                    }
                });
    }

    /**
     * Only the hot-tag request owns the hot section, so a false flag hides it and restores history
     * while a true flag leaves everything as it is.
     */
    private void hideHotWords(boolean isHotWord){
        if (!isHotWord) {
            hotTagTitle.setVisibility(View.GONE);
            hotTagList.setVisibility(View.GONE);

            // Restore the history words.
            restoreHistoryWords();
        }
    }

    /**
     * Posts the typed text as the word parameter and fills the association list with the words
     * that come back; each keystroke that leaves non-empty text sends one request.
     */
    private void loadAssociateWords(String keyword) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("word", keyword);

        BaseApplication.httpUtils.send(
                this,
                HttpRequest.HttpMethod.POST,
                "https://portal.example/apiv1/new-search/lxWord",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String errorMsg) {
                        // A null message, an unknown host or a timeout counts as a connection
                        // failure; any other error body is parsed as ErrorData and its message
                        // printed.
                        if (errorMsg == null ||
                            errorMsg.contains("java.net.UnknownHostException") ||
                            errorMsg.contains("timed out")) {
                            new MessageToast(SearchCaseActivity.this,
                                             getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                        } else {
                            com.google.gson.Gson parser = new com.google.gson.Gson();
                            Type type = new com.google.gson.reflect.TypeToken<ErrorData>() { }.getType();
                            try {
                                // If the body is not ErrorData or has no error part, the exception
                                // lands in the catch below and the JSON error toast is built
                                // instead.
                                ErrorData result = parser.fromJson(error.getResult(), type);
                                System.out.println("SearchHotActivity,getHotText=" + result.error.getMessage());
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                new MessageToast(SearchCaseActivity.this,
                                                 getResources().getString(
                                                         R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        String resultString = response.result;
                        CaseHotTextData resultData = null;

                        com.google.gson.Gson parser = new com.google.gson.Gson();

                        try {
                            // 校验返回内容是否为JSON
                            new JSONObject(resultString);
                            // The JSONObject check above only makes sure the body is an object;
                            // Gson then maps the whole response, not a data field, onto
                            // CaseHotTextData.
                            resultData = parser.fromJson(resultString, CaseHotTextData.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return resultData;
                    }

                    @Override
                    public void onResult(Object result) {
                        // Any unparsable body or empty word list hides the association list
                        // instead of showing stale or empty rows.
                        if (result == null) {
                            resultList.setVisibility(View.GONE);
                            return;
                        }

                        CaseHotTextData hotData = (CaseHotTextData) result;
                        ArrayList<String> words = hotData.data;
                        if (words == null || words.size() <= 0) {
                            resultList.setVisibility(View.GONE);
                            return;
                        }

                        resultList.setVisibility(View.VISIBLE);
                        resultAdapter.setHotWords(words);
                    }
                });
    }

    /**
     * Appends a searched word to history and to the history tags, ignoring a word already there
     * and keeping at most five. When the list is empty the word is added with no further checks,
     * and in every case the history section is shown once the list has words.
     */
    private void addHistoryWord(final String word) {
        if (historyWords.size() == 0) {
            historyWords.add(word);
            historyTagList.addTagInternal(word,
                    false, false,
                    new TagViewLite.OnTagClickListener() {
                        @Override
                        public void onTagClick(View view, String keyword, boolean isDeleted) {
                            startSearch(word);
                        }
                    }, R.layout.search_item_tag_word
                    , -1, -1, true);
        } else {
            // Add the hot word to history words.
            if (!historyWords.contains(word)) {
                historyWords.add(word);
                // 保留最新5个历史搜索
                if (historyWords.size() > 6 || historyWords.size() == 6) {
                    // Example: with five words a new sixth one makes the size 6, so the oldest
                    // word at index 0 is removed from the tags and the list, leaving five.
                    historyTagList.removeTag(historyWords.get(0));
                    historyWords.remove(0);
                }
                // Runs only when the word was not already in the list.
                historyTagList.addTagInternal(word,
                        false, false,
                        new TagViewLite.OnTagClickListener() {
                            @Override
                            public void onTagClick(View view, String keyword, boolean isDeleted) {
                                startSearch(keyword);
                            }
                        }, R.layout.search_item_tag_word
                        , -1, -1, true);
            }
        }

        // This shows the history section even when it was hidden after the delete button emptied
        // the list.
        if (historyWords.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            historyTagList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 功能描述：点击搜索键的动作
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search action or an Enter key-down searches; every editor action is still reported
        // as handled by returning true.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN)) {
            // quit the soft keyboard
            InputMethodManager inputManager = (InputMethodManager) v.getContext()
                                                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when the input method is active, before the search runs.
            if (inputManager.isActive()) {
                inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }

            // 执行搜索
            String keyword = searchInput.getText().toString();
            // An empty box falls back to the hint text, such as the word set by the hint request;
            // if that is empty too, no search starts.
            if (TextUtils.isEmpty(keyword) && !keyword.equals(getResources().getString(R.string.want_case))) {
                keyword = searchInput.getHint().toString();
            }
            if (!TextUtils.isEmpty(keyword))
                startSearch(keyword);
        }
        return true;
    }

    /**
     * Makes the box focusable again, since onKeyboardHidden turns focus off, and then asks for the
     * keyboard only if the helper reports it hidden.
     */
    private void focusSearchInput() {
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();

        if (!keyboardHelper.isKeyboardShown()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Entry point for searches the user starts from a tag, an association row or the keyboard, so
     * each adds its keyword to history.
     */
    public void startSearch(String keyword) {
        doSearch(keyword, false);
    }

    /**
     * Runs a search for a keyword: hides the keyboard, puts the keyword in the box with the cursor
     * at its end, and swaps the hot and history area for the result tabs. When isProgrammatic is
     * true the word is not added to history.
     */
    public void doSearch(String keyword, boolean isProgrammatic) {
        // Must be set before setText below, because setText fires afterTextChanged, which would
        // otherwise clear every tab and bring the hot area back.
        suppressTextWatch = true;

        // 搜索
        InputMethodManager inputManager = (InputMethodManager) searchInput.getContext()
                                                                          .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(searchInput.getApplicationWindowToken(), 0);
        }

        searchInput.setText(keyword);
        searchInput.setSelection(keyword.length());
        if (!isProgrammatic) {
            addHistoryWord(keyword);
        }

        // The association list is emptied and hidden and contentLayout is hidden so the pager
        // shows.
        resultAdapter.setHotWords(null);
        resultList.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);

        // Every tab gets the same keyword, so each fragment can load its own results, and the
        // pager returns to the first tab.
        tabFragments.get(0).setKeyword(keyword);
        tabFragments.get(1).setKeyword(keyword);
        tabFragments.get(2).setKeyword(keyword);
        viewPager.setCurrentItem(0);

        // The clear button is shown only after a search; the text watcher hides it again on the
        // next user edit.
        clearButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays a slide-out-to-right exit animation whenever the screen closes, including through
        // the cancel button.
        overridePendingTransition(R.anim.no_ani,
                                  R.anim.slide_out_to_right);
    }

    /**
     * Handles user edits of the search box; doSearch's own setText is skipped through
     * suppressTextWatch.
     */
    class SearchTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable text) {
            if (!suppressTextWatch) {
                String keyword = text.toString();
                // Non-empty text asks for associations, and empty text hides and empties the
                // association list.
                if (!TextUtils.isEmpty(keyword)) {
                    loadAssociateWords(keyword);
                } else {
                    resultList.setVisibility(View.GONE);
                    resultAdapter.setHotWords(null);
                }

                // Any edit shows the hot and history area again and clears all three tabs'
                // results, since they no longer match the text.
                clearButton.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                if (tabFragments.size() > 0) {
                    tabFragments.get(0).clearResults();
                    tabFragments.get(1).clearResults();
                    tabFragments.get(2).clearResults();
                }
            }
            // Reset on every call, so the suppression covers only the single setText right after
            // doSearch sets the flag.
            suppressTextWatch = false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    /**
     * Turning focus off when the keyboard closes lets a tap on the box reach onClick, which calls
     * focusSearchInput again.
     */
    @Override
    public void onKeyboardHidden() {
        searchInput.setFocusable(false);
        searchInput.setFocusableInTouchMode(false);
    }

    /**
     * Any keyboard-shown event focuses the box; the int argument is not used.
     */
    @Override
    public void onKeyboardShown(int node) {
        focusSearchInput();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stored history is cleared first, so an empty list saves nothing and the next visit
        // shows no history.
        App.userManager.setTagSearch("");
        if (historyWords.size() != 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < historyWords.size(); i++) {
                // Only indexes 0 to 4 are written, joined by ";" with none after the last word or
                // index 4; example: a, b, c is saved as a;b;c.
                if (i <= 5 && i != 5) {
                    sb.append(historyWords.get(i));
                    if (i != historyWords.size() - 1 && i != 4) {
                        sb.append(";");
                    }
                }
            }
            App.userManager.setTagSearch(sb.toString());
        }
    }

    /**
     * Reads the saved ";"-joined history, adds its words to historyWords and builds one tag per
     * entry in the list. With nothing stored it hides the history section and empties the list.
     */
    private void restoreHistoryWords() {
        String hisWord = App.userManager.getTagSearch();

        if (hisWord != null && !TextUtils.isEmpty(hisWord)) {
            historyLayout.setVisibility(View.VISIBLE);
            historyTagList.setVisibility(View.VISIBLE);
            if (hisWord.contains(";")) {
                String[] hiswords = hisWord.split(";");
                for (int i = 0; i < hiswords.length; i++) {
                    if (hiswords[i] != null && !TextUtils.isEmpty(hiswords[i])) {
                        // The limit counts words already in historyWords as well, so the list
                        // stops at five; empty pieces from ";;" are skipped.
                        if (historyWords.size() >= 5)
                            break;

                        historyWords.add(hiswords[i]);
                    }
                }
            } else {
                // A stored string with no ";" is one word and is added without the limit check.
                historyWords.add(hisWord);
            }

            // A tag is added for every entry in historyWords, including any added before this
            // call.
            for (int i = 0; i < historyWords.size(); i++) {
                historyTagList.addTagInternal(historyWords.get(i),
                        true, false,
                        new TagViewLite.OnTagClickListener() {
                            @Override
                            public void onTagClick(View view, String keyword, boolean isDeleted) {
                                startSearch(keyword);
                            }
                        }, R.layout.search_item_tag_word
                        , -1, -1, true);
            }

        } else {
            historyLayout.setVisibility(View.GONE);
            historyWords.clear();
            historyTagList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the screen, the delete text clears history, the clear icon resets the
        // search, and a tap on the box focuses it.
        switch (v.getId()) {
            case R.id.cancle:
                finish();
                break;
            case R.id.his_detele:
                // delete the search history
                App.userManager.setTagSearch("");
                // Clears the persisted history and removes every history tag before the list
                // itself is emptied, since removeTag needs each word.
                for (String word : historyWords) {
                    historyTagList.removeTag(word);
                }
                historyWords.clear();
                historyLayout.setVisibility(View.GONE);
                historyTagList.setVisibility(View.GONE);
                break;
            case R.id.clear_btn:
                // This setText goes through the text watcher, which also hides the clear button;
                // the lines below then reset the lists and tabs again and return focus to the box.
                searchInput.setText("");

                resultAdapter.setHotWords(null);
                contentLayout.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);

                if (tabFragments.size() > 0) {
                    tabFragments.get(0).clearResults();
                    tabFragments.get(1).clearResults();
                    tabFragments.get(2).clearResults();
                }

                searchInput.setFocusable(true);
                searchInput.setFocusableInTouchMode(true);
                searchInput.requestFocus();
                break;
            // Reached when the box is not focusable after the keyboard was hidden;
            // focusSearchInput makes it editable again and shows the keyboard.
            case R.id.search:
                focusSearchInput();
                break;
        }
    }

    /**
     * Serves the three fragments already built in tabFragments, titled from tabTitles by position.
     */
    public class SearchPagerAdapter extends FragmentPagerAdapter {

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Three pages, one per title; positions above two would go past tabFragments.
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int pos) {
            // FragmentPagerAdapter calls this only when no fragment with the page's tag exists, so
            // restored fragments found in initViews are never replaced.
            return tabFragments.get(pos);
        }
    }
}
