/*
 * A three-level region picker (province, city, district) shown as pages of a locked pager, so only
 * code moves between levels. On start, a cached region tree is read from disk in the background.
 * Then the server is asked for a newer version, sending the cached version or "0", and its tree
 * replaces the cache only when the reply flags it as new. Picking an entry fills the next page
 * from that node's children. A node with no children, or a district pick, ends the activity with
 * RESULT_OK and a bundle of province, city, region and show strings. Back moves up one level, and
 * leaving from the first page cancels.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.AddressesData;
import com.mivara.deyijia.data.AddressesData.AddressTree;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.adapter.AddressAdapter;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.BounceListView;
import com.mivara.deyijia.widget.LockViewPager;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class ProvinceSelectActivity extends BaseActivity implements View.OnClickListener {

    private LockViewPager viewPager;
    private AddressPagerAdapter addressPagerAdapter;
    private BounceListView provinceList;
    private AddressAdapter provinceAdapter;
    private BounceListView cityList;
    private BounceListView districtList;
    private AddressAdapter cityAdapter;
    private AddressAdapter districtAdapter;
    private View loadingView;
    private View errorView;
    private TextView titleView;
    /**
     * Holds the region tree in use, either loaded from the "addresses" cache or replaced by a
     * newer server reply. requestRegions and its callbacks decide the outcome by whether this
     * field is null.
     */
    private AddressesData addressesData;
    /**
     * provinces, cities and districts each hold the list shown on their page, taken from the
     * chosen parent node's children. The click handlers index into them by list position.
     */
    private ArrayList<AddressTree> provinces;
    private ArrayList<AddressTree> cities;
    private ArrayList<AddressTree> districts;
    private ArrayList<AddressTree> streets;
    /**
     * Empty until the user picks; these names make up the page titles and the result strings.
     */
    private String selectedProvince = "";
    private String selectedCity = "";
    /**
     * Saved when the city page is filled, so that backing out of the district page can rebuild the
     * same city list.
     */
    private int selectedProvinceIndex;
    private Button refreshButton;
    private ImageView backButton;

    /**
     * All loading starts from the cache; the network request is made only after the cache read
     * finishes.
     */
    private void loadAddresses() {
        loadCachedAddresses();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        titleView.setVisibility(View.VISIBLE);
        loadingView = findViewById(R.id.loading);
        errorView = findViewById(R.id.error);
        viewPager = (LockViewPager) findViewById(R.id.view_pager);
        refreshButton = (Button) findViewById(R.id.refresh);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        // Applies the secondary typeface to the title and the refresh button.
        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, refreshButton});
        addressPagerAdapter = new AddressPagerAdapter();
        viewPager.setAdapter(addressPagerAdapter);
        // Locked so the user cannot swipe past a level; pages change only through setCurrentItem
        // calls in this class.
        viewPager.setLocked(true);
        refreshButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Sends the cached tree's version, or "0" when nothing is cached, so the server can report
     * whether it has a newer tree.
     */
    private void requestRegions() {
        RequestParams params = new RequestParams();
        if (addressesData == null)
            params.addBodyParameter("v", "0");
        else
            params.addBodyParameter("v", addressesData.getVersion());
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://jia.mivara.com/apiv1/mall-user-consignee/regionv", params, new RequestCallBack<String>() {
                    @Override
                    public Object parseResponse(ResponseInfo<String> arg0) {
                        Type listType = new com.google.gson.reflect.TypeToken<AddressesData>() {
                        }.getType();
                        AddressesData mAddressesData = null;
                        try {
                            mAddressesData = DataUtil.fromJson(arg0.result, listType);
                            // A reply with no region list returns null. When is_new is above zero,
                            // the reply is saved under "addresses" and becomes addressesData.
                            // Otherwise the cached tree is returned in its place.
                            if (mAddressesData != null
                                    && mAddressesData.getRegion() != null
                                    && mAddressesData.getRegion().size() > 0) {
                                if (mAddressesData.getIs_new() > 0) {
                                    DataUtil.saveObject(mAddressesData, "addresses");
                                    addressesData = mAddressesData;
                                } else {
                                    mAddressesData = addressesData;
                                }
                            } else {
                                return null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return mAddressesData;
                    }

                    @Override
                    public void onResult(Object arg0) {
                        loadingView.setVisibility(View.GONE);
                        // Decides by the addressesData field, not by arg0. A null parse result
                        // still shows provinces when a cached tree exists, and only with no tree
                        // at all does the screen close with a json-error toast.
                        if (addressesData == null) {
                            finish();
                            new MessageToast(ProvinceSelectActivity.this,
                                    getResources().getString(R.string.failed_service_json_error),
                                    Toast.LENGTH_LONG);
                        } else
                            showProvinces();
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // If a cached tree exists, the failure is ignored and provinces are shown
                        // from the cache. Only with nothing cached are the error view and a toast
                        // shown; the toast follows the same unknown-host and timeout split used
                        // elsewhere.
                        loadingView.setVisibility(View.GONE);
                        if (addressesData == null) {
                            errorView.setVisibility(View.VISIBLE);
                            if (arg1 != null && !arg1.contains("java.net.UnknownHostException")
                                    && !arg1.contains("timed out")) {
                                Gson parser = new Gson();
                                Type listType = new com.google.gson.reflect.TypeToken<ErrorData>() {
                                }.getType();
                                try {
                                    ErrorData errorData = parser.fromJson(arg0.getResult(),
                                            listType);
                                    new MessageToast(ProvinceSelectActivity.this,
                                            errorData.error.getMessage(),
                                            Toast.LENGTH_LONG);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    new MessageToast(ProvinceSelectActivity.this,
                                            getResources().getString(
                                                    R.string.failed_service_json_error),
                                            Toast.LENGTH_LONG);
                                }
                            } else {
                                new MessageToast(ProvinceSelectActivity.this,
                                        getResources().getString(
                                                R.string.failed_service_connect),
                                        Toast.LENGTH_LONG);
                            }
                        } else {
                            errorView.setVisibility(View.GONE);
                            showProvinces();
                        }
                    }
                });
    }

    /**
     * The disk read runs in doInBackground and requestRegions starts in onPostExecute, so the
     * request always sees the cached version when one exists.
     */
    private void loadCachedAddresses() {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                addressesData = (AddressesData) DataUtil.loadObject("addresses");
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                requestRegions();
                this.cancel(true);
            }
        }.execute("");

    }

    /**
     * Resets the title, refills the province list when a tree is loaded, and moves the pager to
     * page 0.
     */
    private void showProvinces() {
        titleView.setText("省 市");
        if (addressesData != null) {
            provinces = addressesData.getRegion();
            provinceAdapter.clearItems();
            provinceAdapter.addItems(provinces);
        }
        viewPager.setCurrentItem(0, true);
    }

    /**
     * Fills the city page from the chosen province's children. A province with no children ends
     * the activity at once, and all four result keys then carry the province name.
     */
    private void showCities(int index) {
        cities = provinces.get(index).getChild();
        if (cities != null && cities.size() > 0) {
            titleView.setText(selectedProvince);
            selectedProvinceIndex = index;
            cityAdapter.clearItems();
            cityAdapter.addItems(cities);
            viewPager.setCurrentItem(1, true);
        } else {
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putString("province", selectedProvince);
            b.putString("city", selectedProvince);
            b.putString("region", selectedProvince);
            b.putString("show", selectedProvince);
            intent.putExtras(b);
            ProvinceSelectActivity.this.setResult(RESULT_OK, intent);
            ProvinceSelectActivity.this.finish();
        }

    }

    /**
     * Fills the district page, with the title formed from the province and city names. A city with
     * no districts ends the activity; region is that city's name, show is the province name plus
     * the city name, and the city key carries the province name.
     */
    private void showDistricts(int index) {
        districts = cities.get(index).getChild();
        if (districts != null && districts.size() > 0) {
            titleView.setText(new StringBuffer(selectedProvince).append(selectedCity));
            districtAdapter.clearItems();
            // Items are added straight into the adapter's list, so notifyDataSetChanged is needed
            // for the list view to show them.
            districtAdapter.getItems().addAll(districts);
            districtAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(2, true);
        } else {
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putString("province", selectedProvince);
            b.putString("city", selectedProvince);
            b.putString("region", cities.get(index).getName());
            b.putString("show", new StringBuffer(selectedProvince).append(cities.get(index).getName()).toString());
            intent.putExtras(b);
            ProvinceSelectActivity.this.setResult(RESULT_OK, intent);
            ProvinceSelectActivity.this.finish();
        }
    }

    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    /**
     * Page 0 cancels and closes. Page 1 returns to the provinces. Page 2 rebuilds the cities from
     * selectedProvinceIndex rather than from the current cities field.
     */
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            ProvinceSelectActivity.this.setResult(RESULT_CANCELED);
            super.onBackPressed();
        } else if (viewPager.getCurrentItem() == 1) {
            showProvinces();
        } else if (viewPager.getCurrentItem() == 2) {
            showCities(selectedProvinceIndex);
        }
    }

    /**
     * Only the back view's id is handled. It follows onBackPressed, except that on page 0 it calls
     * finish directly.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (viewPager.getCurrentItem() == 0) {
                    ProvinceSelectActivity.this.setResult(RESULT_CANCELED);
                    finish();
                } else if (viewPager.getCurrentItem() == 1) {
                    showProvinces();
                } else if (viewPager.getCurrentItem() == 2) {
                    showCities(selectedProvinceIndex);
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province_select);
        initViews();
        // Runs after initViews, because the load callbacks touch views that initViews looks up.
        loadAddresses();
    }

    /**
     * Three pages, each inflated from the same layout. The list field, adapter field and click
     * listener for a level are assigned only when the pager instantiates that page.
     */
    class AddressPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View view = null;
            switch (position) {
                case 0:
                    view = LayoutInflater.from(ProvinceSelectActivity.this).inflate(
                            R.layout.item_province_select, null);
                    provinceList = (BounceListView) view.findViewById(R.id.listview);
                    provinceAdapter = new AddressAdapter(ProvinceSelectActivity.this);
                    provinceList.setAdapter(provinceAdapter);
                    provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The name is stored before showCities runs, because showCities uses
                            // it for the title and for the result strings.
                            selectedProvince = provinces.get(position).getName();
                            showCities(position);
                        }
                    });
                    break;
                case 1:
                    view = LayoutInflater.from(ProvinceSelectActivity.this).inflate(
                            R.layout.item_province_select, null);
                    cityList = (BounceListView) view.findViewById(R.id.listview);
                    cityAdapter = new AddressAdapter(ProvinceSelectActivity.this);
                    cityList.setAdapter(cityAdapter);
                    cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            selectedCity = cities.get(position).getName();
                            showDistricts(position);
                        }
                    });
                    break;
                case 2:
                    view = LayoutInflater.from(ProvinceSelectActivity.this).inflate(
                            R.layout.item_province_select, null);
                    districtList = (BounceListView) view.findViewById(R.id.listview);
                    districtAdapter = new AddressAdapter(ProvinceSelectActivity.this);
                    districtList.setAdapter(districtAdapter);
                    districtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Final pick. show joins the three names with no separator; for
                            // example, province "A", city "B" and district "C" give "ABC".
                            Intent intent = new Intent();
                            Bundle b = new Bundle();
                            b.putString("province", selectedProvince);
                            b.putString("city", selectedCity);
                            b.putString("region", districts.get(position).getName());
                            b.putString("show", new StringBuffer(selectedProvince).append(selectedCity).append(districts.get(position).getName()).toString());
                            intent.putExtras(b);
                            ProvinceSelectActivity.this.setResult(RESULT_OK, intent);
                            ProvinceSelectActivity.this.finish();
                        }
                    });
                    break;
            }
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // Fixed at three pages: province, city and district.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so a page matches only its
            // own view.
            return arg0 == arg1;
        }

    }
}
