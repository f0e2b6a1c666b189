/*
 * Hosts a two-page ViewPager, a HandpickFragment at position 0 and a PinterestFragment at position
 * 1, under three filter bars for house type, style and space. Each page keeps its own selection:
 * the *First fields and unsuffixed ids belong to page 0, the *Second fields to page 1, and
 * currentPage decides which set every read and write uses. On creation the option lists are
 * fetched in a chain, house types then styles then spaces. Each non-empty response is cached under
 * its endpoint URL, and the cached copy is used when a request fails. Tapping a bar sets
 * filterType and opens a lazily built CheckBoxPopWindow; the chosen item returns through
 * onItemSelected, which updates the bar and reloads the visible page, while onDismiss clears the
 * bar's highlight. When a swipe settles, the bars are redrawn from the new page's stored indexes
 * without reloading.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.fragment.HandpickFragment;
import com.mivara.deyijia.fragment.PinterestFragment;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.CenterDrawableTextView;
import com.mivara.deyijia.widget.HackyViewPager;
import com.mivara.deyijia.widget.PagerSlidingTabStrip;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.CheckBoxPopWindow;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Serves as click listener for the back, retry and filter-bar views, and as the popups' selection
 * and dismiss listener. The field filterType links these roles: the bar tapped decides which popup
 * opens, how a selection is applied and which bar loses its highlight.
 */
public class HandpickAndPinterestActivity extends BaseActivity implements View.OnClickListener,
		CheckBoxPopWindow.OnItemSelectedListener, PopupWindow.OnDismissListener {

	/**
	 * Supplies the two pages and keeps its own references to them, so the activity can call
	 * page-specific load methods by position.
	 */
	private class HandpickPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Index 0 holds the HandpickFragment and index 1 the PinterestFragment; the casts in
		 * onClick and applyFilterSelection depend on that order.
		 */
		private Fragment[] fragments = new Fragment[2];
		private final String[] tabTitles = { "本地精选", "装修美图" };

		/**
		 * Besides building the adapter, this writes the activity's filterType. initViews passes
		 * currentPage, so after onCreate filterType is 0 rather than its declared 4.
		 */
		public HandpickPagerAdapter(FragmentManager fm, int type) {
			super(fm);
			filterType = type;
		}

		/**
		 * FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
		 * position yet; any position other than 0 yields the Pinterest page.
		 */
		@Override
		public Fragment getItem( int position) {
			switch (position) {
				case 0:
					fragments[0] = new HandpickFragment();
					return fragments[0];
				default:
					fragments[1] = PinterestFragment.newInstance(HandpickAndPinterestActivity.this);
					return fragments[1];
			}
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public CharSequence getPageTitle( int position) {
			// Valid for positions 0 and 1 only; getCount keeps the pager inside that range.
			return tabTitles[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			fragments[position] = (Fragment) item;
			return item;
		}

		/**
		 * Returns the live array, so callers see the fragments most recently attached by the pager.
		 */
		public Fragment[] getFragments() {
			return fragments;
		}
	}

	/**
	 * Result codes of the loadCached methods: 0 when a non-empty cached list is not yet stale, 1
	 * when it is older than the 12-hour check allows, and 2 when no non-empty list is cached.
	 */
	private class RequestCache {
		private static final int CACHED_AND_NOTEXPIRED = 0;
		private static final int CACHED_AND_EXPIRED = 1;
		private static final int NOT_CACHED = 2;
	}

	/**
	 * Page shown in the pager, updated only when a swipe settles. It selects which set of *First
	 * or *Second fields every filter read and write uses.
	 */
	private int currentPage = 0;
	private View rootView;
	private ImageButton backButton;
	private HackyViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private FragmentManager fragmentManager;
	private HandpickPagerAdapter pagerAdapter;
	
	private CenterDrawableTextView houseTypeText;
	private CenterDrawableTextView styleText;
	private CenterDrawableTextView spaceText;
	private Button retryButton;
	
	/**
	 * Positions of the last choice per page in the option lists. They start at 0, which is the
	 * "全部" entry once a list is loaded, because each loader puts that entry first.
	 */
	private int houseTypeIndexFirst;
	private int houseTypeIndexSecond;
	/**
	 * Ids handed to the fragments: the unsuffixed ids serve page 0 and the *Second ids serve page
	 * 1.
	 */
	private String houseTypeId;
	private String houseTypeIdSecond;
	private int styleIndexFirst;
	private int styleIndexSecond;
	private String styleId;
	private String styleIdSecond;
	private int spaceIndexFirst;
	private int spaceIndexSecond;
	private String spaceId;
	private String spaceIdSecond;
	private int[] locationOnScreen = new int[2];
	/**
	 * Each list is refilled in place with its "全部" entry at index 0 followed by the server or
	 * cached items, so a server item at position i sits at index i+1.
	 */
	private ArrayList<DefData> styleOptions = new ArrayList<DefData>();
	private ArrayList<DefData> houseTypeOptions = new ArrayList<DefData>();
	private ArrayList<DefData> spaceOptions = new ArrayList<DefData>();
	/**
	 * Fixed "全部" entries with id 0, built in initDefaultOptions before any loader runs, so they
	 * exist when a list is first filled.
	 */
	private DefData allHouseType;
	private DefData allStyle;
	private DefData allSpace;

	private int initialFilterType = App.pageSize;
	private int initialPage = 1;
	
	// filter type, 0: house type, 1: style, 5: all three from one item, others: space
	private int filterType = 4;
	
	// style popup
	private CheckBoxPopWindow stylePopup;
	// house type popup
	private CheckBoxPopWindow houseTypePopup;
	// space number popup
	private CheckBoxPopWindow spacePopup;
	private boolean popupLoaded;
	private View dividerTop;
	private View dividerLeft;
	private View dividerRight;
	private View dividerBottom;
	
	private int[] tempLocation;
	
	private LinearLayout loadingLayout;
	private LinearLayout errorLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is inflated without a parent and kept in rootView before initViews looks up
		// its children.
		setContentView((rootView = LayoutInflater.from(this).inflate(
				R.layout.activity_h_and_p, null)));
		// Views are looked up first because the loaders' callbacks touch loadingLayout and the
		// popups; initDefaultOptions then starts the option chain.
		initViews();
		initDefaultOptions();
	}
	
	private void initDefaultOptions() {
		allHouseType = new DefData();
		allHouseType.setTitle("全部");
		allHouseType.setId(0);
		
		allStyle = new DefData();
		allStyle.setTitle("全部");
		allStyle.setId(0);
		
		allSpace = new DefData();
		allSpace.setTitle("全部");
		allSpace.setId(0);
		
		// Starts the request chain; styles and spaces are requested from the callbacks, not from
		// here.
		loadHouseTypes();
	}

	private void initViews() {
		tabStrip = ((PagerSlidingTabStrip) findViewById(R.id.tabs));
		tabStrip.setVisibility(View.VISIBLE);

		backButton = ((ImageButton) findViewById(R.id.back));
		viewPager = ((HackyViewPager) findViewById(R.id.pager));
		houseTypeText = (CenterDrawableTextView) this.findViewById(R.id.house_type);
	    styleText = (CenterDrawableTextView) this.findViewById(R.id.style);
	    spaceText = (CenterDrawableTextView) this.findViewById(R.id.space);
	    
	    errorLayout = (LinearLayout) findViewById(R.id.error);
		retryButton = (Button) findViewById(R.id.btn_retry);

		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		
		retryButton = (Button) findViewById(R.id.btn_retry);
		ViewUtils.setSecondaryTypeface(new TextView[] { retryButton });
		
	    fragmentManager = getSupportFragmentManager();
	    // The second argument also overwrites filterType; see the adapter constructor.
	    pagerAdapter = new HandpickPagerAdapter(fragmentManager, currentPage);
		viewPager.setAdapter(pagerAdapter);

		tabStrip.setTypeface(
				App.fallbackTypeface, 0);
		tabStrip.setTabGap(0);

		tabStrip.setViewPager(viewPager);

		viewPager
				.setCurrentItem(currentPage);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(final int arg0) {
				// Acting only at SCROLL_STATE_IDLE applies the bars once per settled swipe instead
				// of on every drag step.
				if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
					// currentPage must change before applyIndexSelections runs, because that call
					// stores ids into the fields chosen by currentPage.
					currentPage = viewPager.getCurrentItem();
					
					if (currentPage == 0) {
						// Example: settling on page 1 with styleIndexSecond 0 puts
						// styleOptions.get(0), the "全部" entry, into the style bar as "全部风格" and
						// sets styleIdSecond to its id. No reload happens because isLoad is false.
						applyIndexSelections(styleIndexFirst, houseTypeIndexFirst, spaceIndexFirst);
					} else {
						applyIndexSelections(styleIndexSecond, houseTypeIndexSecond, spaceIndexSecond);
					}
				}
			}

			@Override
			public void onPageScrolled(final int position, final float positionOffset,
									   final int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected( final int position) {
			}
		});
		
	    styleText.setOnClickListener(this);
	    spaceText.setOnClickListener(this);
	    houseTypeText.setOnClickListener(this);

		retryButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick( View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.btn_retry:
				hideError();
				
				// Retry reloads only the visible page, using that page's own three ids, after the
				// error view is hidden.
				if (currentPage == 0) {
					((HandpickFragment)pagerAdapter.getFragments()[0]).loadCases(false, houseTypeId, styleId, spaceId);
				} else {
					((PinterestFragment)pagerAdapter.getFragments()[1]).loadPictures(false, houseTypeIdSecond, styleIdSecond, spaceIdSecond);
				}
				
				break;
			// Each bar case sets filterType before opening the popup, because onItemSelected and
			// onDismiss read it later to know which bar the popup belongs to.
			case R.id.style:
				// set color to style line
				styleText.setSelected(true);

				// set filter type to 1, which means style filter
				filterType = 1;
				
				// pop up filter
				showFilterPopup();
				break;
			case R.id.house_type:
				// set color to house type line
				houseTypeText.setSelected(true);
				
				// set filter type to 0, which means house type filter
				filterType = 0;
				
				// pop up filter
				showFilterPopup();
				break;
			case R.id.space:
				// set color to space line
				spaceText.setSelected(true);
				
				// set filter type to 2, which means space filter
				filterType = 2;
				
				// pop up filter
				showFilterPopup();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Opens the popup matching filterType and preselects the current page's stored index. A popup
	 * is built on first use with the shared option list; on later opens only its selected position
	 * is reset. filterType values other than 0, 1 and 2 open nothing.
	 */
	private void showFilterPopup() {
		switch (filterType) {
			case 0:
				int houseTypeIndex = -1;
				
				if (currentPage == 0) {
					houseTypeIndex = houseTypeIndexFirst;
				} else {
					houseTypeIndex = houseTypeIndexSecond;
				}
				
				// The loaders call setItems on a popup that already exists, so a popup created
				// before a list arrives still receives the list later.
				if (houseTypePopup == null) {
					houseTypePopup = new CheckBoxPopWindow(this,
	    				houseTypeText, this, this, houseTypeOptions, houseTypeIndex, true);
				} else {
					houseTypePopup.setSelectedPosition(houseTypeIndex);
				}
				houseTypePopup.showAt(houseTypeText);
				break;
			case 1:
				int styleIndex = -1;
				
				if (currentPage == 0) {
					styleIndex = styleIndexFirst;
				} else {
					styleIndex = styleIndexSecond;
				}
				
				if (stylePopup == null) {
	    			stylePopup = new CheckBoxPopWindow(this, 
	    				styleText, this, this, styleOptions, styleIndex, true);
				} else {
					stylePopup.setSelectedPosition(styleIndex);
				}
				stylePopup.showAt(styleText);
				break;
			case 2:
				int spaceIndex = -1;
				
				if (currentPage == 0) {
					spaceIndex = spaceIndexFirst;
				} else {
					spaceIndex = spaceIndexSecond;
				}
				
				if (spacePopup == null) {
					spacePopup = new CheckBoxPopWindow(this,
	    				spaceText, this, this, spaceOptions, spaceIndex, true);
				} else {
					spacePopup.setSelectedPosition(spaceIndex);
				}
				spacePopup.showAt(spaceText);
				break;
		}
	}
	
	@Override
	public void onItemSelected(DefData data) {
		// A selection made in a popup always reloads the visible page's fragment.
		applyFilterSelection(data, true);
	}
	
	/**
	 * Applies the three indexes by switching filterType to 1, 0 and 2 in turn, which leaves
	 * filterType at 2 afterwards. An empty option list skips its bar, and that bar's id stays
	 * unchanged.
	 */
	private void applyIndexSelections(int styleIndex, int houseTypeIndex, int spaceNumberIndex) {
		filterType = 1;
		if (styleOptions != null && styleOptions.size() > 0) {
			applyFilterSelection(styleOptions.get(styleIndex), false);
		}
		
		filterType = 0;
		if (houseTypeOptions != null && houseTypeOptions.size() > 0) {
			applyFilterSelection(houseTypeOptions.get(houseTypeIndex), false);
		}
		
		filterType = 2;
		if (spaceOptions != null && spaceOptions.size() > 0) {
			applyFilterSelection(spaceOptions.get(spaceNumberIndex), false);
		}
	}
	
	/**
	 * Routes data by filterType. The 0, 1 and default branches each handle one bar: they store the
	 * item's id for the current page, show its title and record the index of the first option with
	 * an equal title. If no title matches, the old index stays. Case 5 instead reads the style,
	 * room and structure ids carried by a single item.
	 */
	private void applyFilterSelection(DefData data, boolean isLoad) {
		switch (filterType) {
		case 0:
	    	if (currentPage == 0) {
	    		houseTypeId = data.getId();
	    	} else {
	    		houseTypeIdSecond = data.getId();
	    	}
	    	
	    	houseTypeText.setText(data.getTitle());
	    	// A "全部" title is shown as "全部户型" instead; the stored id is still the one of the "全部"
	    	// entry.
	    	if (houseTypeText.getText().equals("全部")) {
				houseTypeText.setText("全部户型");
			}
	    	
	    	// set house type index for next time show
			for (int i = 0; i < this.houseTypeOptions.size(); i ++) {
				DefData defData = houseTypeOptions.get(i);
				// Matching by title rather than id means that options sharing a title resolve to
				// the first of them.
				if (defData.getTitle().equals(data.getTitle())) {
					
					if (currentPage == 0) {
						houseTypeIndexFirst = i;
					} else {
						houseTypeIndexSecond = i;
					}
					
					break;
				}
			}
			break;
			
	    case 1:
	    	styleText.setText(data.getTitle());
	    	if (styleText.getText().equals("全部")) {
				styleText.setText("全部风格");
			}
	    	
	    	// set style index for next time show
	    	if (currentPage == 0) {
	    		styleId = data.getId();
	    	} else {
	    		styleIdSecond = data.getId();
	    	}
	    	
			for (int i = 0; i < this.styleOptions.size(); i ++) {
				DefData defData = styleOptions.get(i);
				if (defData.getTitle().equals(data.getTitle())) {
					
					if (currentPage == 0) {
						styleIndexFirst = i;
					} else {
						styleIndexSecond = i;
					}
					
					break;
				}
			}
			break;
			
	    // Besides 2, this branch also takes filterType 4 and any other value except 0, 1 and 5.
	    default:
			// set space index for next time show
	    	if (currentPage == 0) {
	    		spaceId = data.getId();
	    	} else {
	    		spaceIdSecond = data.getId();
	    	}
	    	
	    	spaceText.setText(data.getTitle());
	    	if (spaceText.getText().equals("全部")) {
				spaceText.setText("全部空间");
			}
	    	
	    	for (int i = 0; i < this.spaceOptions.size(); i ++) {
				DefData defData = spaceOptions.get(i);
				if (defData.getTitle().equals(data.getTitle())) {
					
					if (currentPage == 0) {
						spaceIndexFirst = i;
					} else {
						spaceIndexSecond = i;
					}
					
					break;
				}
			}
			break;
		// Each of the three loops sets the bar's text and the current page's id only on an id
		// match; with no match, both keep their earlier values. This case never updates the stored
		// indexes.
		case 5:
			for (int i = 0; i < styleOptions.size(); i ++) {
				if (styleOptions.get(i).getId().equals(data.getStyleid())) {
					styleText.setText(styleOptions.get(i).getTitle());
					// set style id
			    	if (currentPage == 0) {
			    		styleId = styleOptions.get(i).getId();
			    	} else {
			    		styleIdSecond = styleOptions.get(i).getId();
			    	}
					break;
				}
			}
			// Covers a matched option that is the "全部" entry, whose title is then shown with the
			// bar's own label.
			if (styleText.getText().equals("全部")) {
				styleText.setText("全部风格");
			}
			
			for (int i = 0; i < this.houseTypeOptions.size(); i ++) {
				if (houseTypeOptions.get(i).getId().equals(data.getRoomid())) {
					houseTypeText.setText(houseTypeOptions.get(i).getTitle());
					// set house type id
					if (currentPage == 0) {
						houseTypeId = houseTypeOptions.get(i).getId();
					} else {
						houseTypeIdSecond = houseTypeOptions.get(i).getId();
					}
					break;
				}
			}
			if (houseTypeText.getText().equals("全部")) {
				houseTypeText.setText("全部户型");
			}
			
			for (int i = 0; i < this.spaceOptions.size(); i ++) {
				if (spaceOptions.get(i).getId().equals(data.getStructureid())) {
					spaceText.setText(spaceOptions.get(i).getTitle());
					
					// set space id
			    	if (currentPage == 0) {
			    		spaceId = spaceOptions.get(i).getId();
			    	} else {
			    		spaceIdSecond = spaceOptions.get(i).getId();
			    	}
					break;
				}
			}
			if (spaceText.getText().equals("全部")) {
				spaceText.setText("全部空间");
			}
			break;
	    }
		
		// Only popup selections reach this point with isLoad true. The fragment first receives the
		// page's three ids and then loads with them: page 0 through HandpickFragment and page 1
		// through PinterestFragment.
		if (isLoad) {
			Fragment[] fragments = pagerAdapter.getFragments();
			if (fragments != null && fragments.length > 0) {
				if (currentPage == 0) {
					((HandpickFragment)fragments[0]).setFilter(houseTypeId, styleId, spaceId);
					((HandpickFragment)fragments[0]).loadCases(false, houseTypeId, styleId, spaceId);
				} else {
					((PinterestFragment)fragments[1]).setFilterTags(houseTypeIdSecond, styleIdSecond, spaceIdSecond);
					((PinterestFragment)fragments[1]).loadPictures(false, houseTypeIdSecond, styleIdSecond, spaceIdSecond);
				}
			}
		}
	}
	
	@Override
	public void finish() {
		// Setting the exit animation inside finish makes every finish call, including the back
		// button's in onClick, slide the screen out to the right.
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}
	
	/** 加载装修风格 **/
	private void loadStyles() {
		
		// The request carries no parameters; the endpoint URL doubles as the cache key in
		// App.userManager.
		RequestParams params = new RequestParams();
		BaseApplication.httpUtils.send(this,
				HttpRequest.HttpMethod.POST, "https://api.example/apiv1/def-goodat-style/list", params,
				new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException responseInfo,
							String msg) {
						// Fills styleOptions from the cache when a non-empty copy exists,
						// otherwise leaves it as it was. The space request is not sent from this
						// path.
						loadCachedStyles();
						loadingLayout.setVisibility(View.GONE);
						
						// A null message, or one naming an unknown host or a time-out, is treated
						// as a connection problem; any other failure body is read as ErrorData
						// JSON.
						if (msg == null || msg.contains("java.net.UnknownHostException")
								|| msg.contains("timed out")) {
							new MessageToast(
									HandpickAndPinterestActivity.this,
									getResources().getString(
											R.string.failed_service_connect), Toast.LENGTH_LONG);
						} else {
							
							Gson parser = new Gson();
							Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
							// If the body is not ErrorData JSON, or parses to null so that
							// errorData.error throws, the catch shows the generic JSON-error
							// message instead.
							try {
								ErrorData errorData = parser.fromJson(responseInfo.getResult(), type);
								new MessageToast(
										HandpickAndPinterestActivity.this,
										errorData.error.getMessage(), Toast.LENGTH_LONG);
							} catch (Exception e) {
								e.printStackTrace();
								
								new MessageToast(
										HandpickAndPinterestActivity.this,
										getResources().getString(
												R.string.failed_service_json_error), Toast.LENGTH_LONG);
							}
						}
					}

					@Override
					public Object parseResponse(
							ResponseInfo<String> responseInfo) {
						// Runs before onResult and hands it the parsed object, or null when
						// parsing throws.
						Type type = new com.google.gson.reflect.TypeToken<DefData>() {}.getType();
						DefData data = null;
						try {
							data = DataUtil.fromJson(
									responseInfo.result, type);
							
							// Only a non-empty list is cached. It is stamped with
							// SystemClock.elapsedRealtime(), milliseconds since boot, and
							// loadCachedStyles checks this tag against 12 hours.
							if (data != null && data.getData() != null && data.getData().size() > 0) {
								data.setTimeTag(SystemClock.elapsedRealtime());
								App.userManager.setObject(
										"https://api.example/apiv1/def-goodat-style/list", data, type);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						return data;
					}

					@Override
					public void onResult(Object bean) {
						// A null bean from a failed parse changes nothing here, but the chain
						// still continues to loadSpaces below.
						if (bean != null) {
							DefData data = (DefData) bean;
							
							if (data == null || data.getData() == null || data.getData().size() <= 0) {
								new MessageToast(HandpickAndPinterestActivity.this, getResources().getString(
										R.string.load_all), Toast.LENGTH_SHORT);
							} else {
								// The list is cleared and refilled, and setItems then passes the
								// rebuilt list to a popup that already exists.
								styleOptions.clear();
								
								styleOptions.add(0, allStyle);
								styleOptions.addAll(data.getData());
								
								if (stylePopup != null) {
									stylePopup.setItems(styleOptions);
								}
							}
						}
						
						// The space request starts even when the style response was null or empty,
						// but not when the style request failed through onFailure.
						loadSpaces(); 
					}
				});
	}
	
	/** 加载户型 **/
	private void loadHouseTypes() {
		
		RequestParams params = new RequestParams();
		// Options load as a chain: house types, then styles from this onResult, then spaces from the
		// styles onResult. The onFailure callbacks do not continue the chain, so after a failure here only cached
		// house types are filled and no style or space request is sent.
		BaseApplication.httpUtils.send(this,
				HttpRequest.HttpMethod.POST, "https://api.example/apiv1/def-style/list", params,
				new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException responseInfo,
							String msg) {
						// loadSpaces is the only other place that hides the loading view, and it
						// is not reached after this failure, so the view is hidden here directly.
						loadCachedHouseTypes();
						loadingLayout.setVisibility(View.GONE);
						
						if (msg == null || msg.contains("java.net.UnknownHostException")
								|| msg.contains("timed out")) {
							new MessageToast(
									HandpickAndPinterestActivity.this,
									getResources().getString(
											R.string.failed_service_connect), Toast.LENGTH_LONG);
						} else {
							
							Gson parser = new Gson();
							Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
							try {
								ErrorData errorData = parser.fromJson(responseInfo.getResult(), type);
								new MessageToast(
										HandpickAndPinterestActivity.this,
										errorData.error.getMessage(), Toast.LENGTH_LONG);
							} catch (Exception e) {
								e.printStackTrace();
								
								new MessageToast(
										HandpickAndPinterestActivity.this,
										getResources().getString(
												R.string.failed_service_json_error), Toast.LENGTH_LONG);
							}
						}
					}

					@Override
					public Object parseResponse(
							ResponseInfo<String> responseInfo) {
						Type type = new com.google.gson.reflect.TypeToken<DefData>() {}.getType();
						DefData data = null;
						try {
							data = DataUtil.fromJson(
									responseInfo.result, type);

							if (data != null && data.getData() != null && data.getData().size() > 0) {
								data.setTimeTag(SystemClock.elapsedRealtime());
								App.userManager.setObject(
										"https://api.example/apiv1/def-style/list", data, type);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						return data;
					}

					@Override
					public void onResult(Object bean) {
						if (bean != null) {
							DefData data = (DefData) bean;
							
							if (data == null || data.getData() == null	|| data.getData().size() <= 0) {
								new MessageToast(HandpickAndPinterestActivity.this, getResources().getString(
										R.string.load_all), Toast.LENGTH_SHORT);
							} else {
								// Index 0 becomes allHouseType, so houseTypeIndexFirst and
								// houseTypeIndexSecond, both starting at 0, select "全部" until the
								// user picks something else.
								houseTypeOptions.clear();
								
								houseTypeOptions.add(0, allHouseType);
								houseTypeOptions.addAll(data.getData());
								
								if (houseTypePopup != null) {
									houseTypePopup.setItems(houseTypeOptions);
								}
							}
						}
						
						loadStyles();
					}
				});
	}
	
	/** 加载居室空间 **/
	private void loadSpaces() {
		// The loading view is hidden as soon as the last request of the chain starts, before its
		// response arrives.
		hideLoading();
		
		RequestParams params = new RequestParams();
		BaseApplication.httpUtils.send(this,
				HttpRequest.HttpMethod.POST, "https://api.example/apiv1/def-space/list", params,
				new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException responseInfo,
							String msg) {
						loadCachedSpaces();
						hideLoading();
						
						if (msg == null || msg.contains("java.net.UnknownHostException")
								|| msg.contains("timed out")) {
							new MessageToast(
									HandpickAndPinterestActivity.this,
									getResources().getString(
											R.string.failed_service_connect), Toast.LENGTH_LONG);
						} else {
							
							Gson parser = new Gson();
							Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
							try {
								ErrorData errorData = parser.fromJson(responseInfo.getResult(), type);
								new MessageToast(
										HandpickAndPinterestActivity.this,
										errorData.error.getMessage(), Toast.LENGTH_LONG);
							} catch (Exception e) {
								e.printStackTrace();
								
								new MessageToast(
										HandpickAndPinterestActivity.this,
										getResources().getString(
												R.string.failed_service_json_error), Toast.LENGTH_LONG);
							}
						}
					}

					@Override
					public Object parseResponse(
							ResponseInfo<String> responseInfo) {
						Type type = new com.google.gson.reflect.TypeToken<DefData>() {}.getType();
						DefData data = null;
						try {
							data = DataUtil.fromJson(
									responseInfo.result, type);
							
							if (data != null && data.getData() != null && data.getData().size() > 0) {
								data.setTimeTag(SystemClock.elapsedRealtime());
								App.userManager.setObject(
										"https://api.example/apiv1/def-space/list", data, type);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						return data;
					}

					@Override
					public void onResult(Object bean) {
						if (bean != null) {
							DefData data = (DefData) bean;
							
							// A non-null bean is always the parsed DefData, so only its list needs
							// checking. An empty list returns before spaceOptions is touched.
							if (data.getData() == null || data.getData().size() <= 0) {
								new MessageToast(HandpickAndPinterestActivity.this, getResources().getString(
										R.string.load_all), Toast.LENGTH_SHORT);
								return;
							}
							spaceOptions.clear();
							
							spaceOptions.add(0, allSpace);
							spaceOptions.addAll(data.getData());
							
							if (spacePopup != null) {
								spacePopup.setItems(spaceOptions);
							}
						}
					}
				});
	}
	
	/** 加载装修风格 **/
	private int loadCachedStyles() {
		// Reads the copy stored by parseResponse under the same URL key. When the copy is missing
		// or empty, NOT_CACHED is returned and styleOptions is left as it was.
		Type type = new com.google.gson.reflect.TypeToken<DefData>() {}.getType();
		DefData data = (DefData) App.userManager.getObject(
				"https://api.example/apiv1/def-goodat-style/list", type);
		
		if (data == null || data.getData() == null || data.getData().size() <= 0) {
			return RequestCache.NOT_CACHED;
		}
		styleOptions.clear();
		
		styleOptions.add(0, allStyle);
		styleOptions.addAll(data.getData());
		
		// The list is filled before this check, so even an expired copy is used; the check only
		// chooses between the two cached codes.
		if (DateUtils.isOlderThanHours(data.getTimeTag(), 12)) {
			return RequestCache.CACHED_AND_EXPIRED;
		} else {
			return RequestCache.CACHED_AND_NOTEXPIRED;
		}
	}
	
	/** 加载户型 **/
	private int loadCachedHouseTypes() {
		// Same steps as loadCachedStyles, applied to the house-type key and houseTypeOptions.
		Type type = new com.google.gson.reflect.TypeToken<DefData>() {}.getType();
		DefData data = (DefData) App.userManager.getObject(
				"https://api.example/apiv1/def-style/list", type);
		
		if (data == null || data.getData() == null || data.getData().size() <= 0) {
			return RequestCache.NOT_CACHED;
		}
			houseTypeOptions.clear();
		
			houseTypeOptions.add(0, allHouseType);
			houseTypeOptions.addAll(data.getData());
		
		if (DateUtils.isOlderThanHours(data.getTimeTag(), 12)) {
			return RequestCache.CACHED_AND_EXPIRED;
		} else {
			return RequestCache.CACHED_AND_NOTEXPIRED;
		}
	}
	
	/** 加载居室空间 **/
	private int loadCachedSpaces() {
		// Same steps as loadCachedStyles, applied to the space key and spaceOptions.
		Type type = new com.google.gson.reflect.TypeToken<DefData>() {}.getType();
		DefData data = (DefData) App.userManager.getObject(
				"https://api.example/apiv1/def-space/list", type);
		
		if (data == null || data.getData() == null || data.getData().size() <= 0) {
			return RequestCache.NOT_CACHED;
		}
		spaceOptions.clear();
		
		spaceOptions.add(0, allSpace);
		spaceOptions.addAll(data.getData());
		
		if (DateUtils.isOlderThanHours(data.getTimeTag(), 12)) {
			return RequestCache.CACHED_AND_EXPIRED;
		} else {
			return RequestCache.CACHED_AND_NOTEXPIRED;
		}
	}
	
	public void hideError() {
		errorLayout.setVisibility(View.GONE);
	}
	
	public void showError() {
		errorLayout.setVisibility(View.VISIBLE);
	}
	
	public void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
	}
	
	public void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onDismiss() {
		// Only the bar matching filterType loses its highlight; for 5, or any value other than 0,
		// 1 and 2, nothing changes.
		switch (filterType) {
			case 0:
				houseTypeText.setSelected(false);
				break;
			case 1:
				styleText.setSelected(false);
				break;
			case 2:
				spaceText.setSelected(false);
				break;
		}
	}
}
