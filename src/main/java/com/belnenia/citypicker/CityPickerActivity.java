/*
 * Shows a screen for picking a city. A header row reports the current location, and the list below
 * holds cities read from the bundled JSON asset, sorted by pinyin. onCreate builds the list and
 * asks for coarse location permission through the generated dispatcher; once permission is
 * granted, requestLocation starts a one-shot fix. Its callback onLocated matches the fix against
 * the list, or builds a new City from it. setLocateState keeps mLocateState and the header text in
 * step, and onClick uses that state to either return the located city or retry. Tapping a list row
 * or a located header ends the activity with the chosen City in the result.
 */
package com.belnenia.citypicker;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.belnenia.citypicker.model.City;
import com.belnenia.citypicker.model.LocateState;
import com.belnenia.citypicker.utils.PinyinUtils;
import com.belnenia.jdialog.DefaultDialogFragment;
import com.belnenia.jdialog.base.JDialogInterface;
import com.belnenia.laijie.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 选择城市：最上面是定位到的城市，下面是按拼音排列的城市列表(assets/cities.json)。
 * 选中后以 "picked_city"(City) 返回 RESULT_OK。
 */
@RuntimePermissions
public class CityPickerActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Result extra key under which back() stores the picked City; callers read the City from the
     * result Intent with this key.
     */
    public static final String KEY_PICKED_CITY = "picked_city";
    private static final String CITIES_FILE = "cities.json";

    /**
     * Filled once in onCreate and only read afterwards; the adapter and onLocated both walk this
     * same sorted list.
     */
    private final List<City> mCities = new ArrayList<>();
    private TextView mLocateView;
    /**
     * Holds one of the LocateState values; onClick reads it to decide whether a header tap returns
     * a city, retries, or is ignored while a fix is running.
     */
    private int mLocateState = LocateState.LOCATING;
    /**
     * Assigned in onLocated before SUCCESS is entered, so setLocateState(SUCCESS) and back() can
     * use it without a null check.
     */
    private City mLocatedCity;
    /**
     * Created lazily in requestLocation and reused on retries; released in onDestroy.
     */
    private AMapLocationClient mLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.citypicker_activity);
        findViewById(R.id.citypicker_back).setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.citypicker_list);
        View header = LayoutInflater.from(this).inflate(R.layout.citypicker_header_locate, listView, false);
        mLocateView = (TextView) header.findViewById(R.id.citypicker_locate_city);
        mLocateView.setOnClickListener(this);
        // The header is added as not selectable, so its taps go to the mLocateView click listener.
        // It also shifts adapter positions by one.
        listView.addHeaderView(header, null, false);

        // Loaded before the adapter is set, so the first layout already has data.
        mCities.addAll(loadCities());
        listView.setAdapter(new CityAdapter());
        listView.setOnItemClickListener(this);

        // Shows the locating text before the permission flow runs, since that flow may first show
        // a dialog or end in a denial.
        setLocateState(LocateState.LOCATING);
        // Calls requestLocation directly if the permission is already held. Otherwise the
        // dispatcher may show the rationale, then routes to requestLocation, showDeniedForLocation
        // or showNeverAskForLocation.
        CityPickerActivityPermissionsDispatcher.requestLocationWithPermissionCheck(this);
    }

    /**
     * 读取城市列表并按拼音排序
     */
    private List<City> loadCities() {
        // Any read or parse error keeps the cities added before it, skips the rest and shows a
        // toast. An unreadable asset therefore yields an empty or partial list, still sorted.
        List<City> cities = new ArrayList<>();
        try {
            InputStream in = getAssets().open(CITIES_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Collects the whole asset before decoding, so a multi-byte UTF-8 character split
            // across two 4 KB reads is still decoded correctly.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Each entry needs string fields name, pinyin and code; a missing field throws and
                // ends the loop at that entry.
                cities.add(new City(object.getString("name"), object.getString("pinyin"), object.getString("code")));
            }
        } catch (Exception e) {
            Toast.makeText(this, "城市列表读取失败", Toast.LENGTH_SHORT).show();
        }
        // Case-insensitive pinyin order keeps entries with the same first letter next to each
        // other, which the adapter's letter headings depend on.
        Collections.sort(cities, new Comparator<City>() {
            @Override
            public int compare(City o1, City o2) {
                return o1.getPinyin().compareToIgnoreCase(o2.getPinyin());
            }
        });
        return cities;
    }

    /**
     * 获得定位权限后开始定位
     */
    @NeedsPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    void requestLocation() {
        // Reset on every retry, so the header shows progress and onClick ignores taps until the
        // result arrives.
        setLocateState(LocateState.LOCATING);
        try {
            if (mLocationClient == null) {
                mLocationClient = new AMapLocationClient(getApplicationContext());
                AMapLocationClientOption option = new AMapLocationClientOption();
                // Requests one fix per start; onLocated also calls stopLocation when the result
                // comes in.
                option.setOnceLocation(true);
                // The address is needed because onLocated reads the city name and city code from
                // the result.
                option.setNeedAddress(true);
                mLocationClient.setLocationOption(option);
                mLocationClient.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation location) {
                        onLocated(location);
                    }
                });
            }
            // Runs on the first request and on every retry; a reused client keeps the listener set
            // above.
            mLocationClient.startLocation();
        } catch (Exception e) {
            // A failure to create or start the client shows the failed text, which invites a tap
            // to retry.
            setLocateState(LocateState.FAILED);
        }
    }

    private void onLocated(AMapLocation location) {
        // Stops the client on every outcome, so a retry begins with a fresh start.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
        // A null result or any error code other than 0 counts as a failed fix.
        if (location == null || location.getErrorCode() != 0) {
            setLocateState(LocateState.FAILED);
            return;
        }
        // Without both a city name and a city code nothing can be matched, so this is reported as
        // NOT_FOUND, which also offers a retry.
        if (TextUtils.isEmpty(location.getCity()) || TextUtils.isEmpty(location.getCityCode())) {
            setLocateState(LocateState.NOT_FOUND);
            return;
        }
        mLocatedCity = null;
        for (City city : mCities) {
            // Both the code and a name prefix must match, and the first such entry wins. For
            // example, a fix named "深圳市" with the same code matches a list entry "深圳市", whose
            // alias is "深圳".
            if (city.getCode().equals(location.getCityCode()) && location.getCity().startsWith(city.getAlias())) {
                mLocatedCity = city;
                break;
            }
        }
        // 不在列表里的城市也可以选，编码和名称取自定位结果
        if (mLocatedCity == null) {
            // Gets an empty pinyin because the fix supplies none.
            mLocatedCity = new City(location.getCity(), "", location.getCityCode());
        }
        setLocateState(LocateState.SUCCESS);
    }

    /**
     * The dispatcher calls this when a rationale is due. In PermissionsDispatcher, proceed asks
     * for the permission again, and cancel leads to the denied handler.
     */
    @OnShowRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
    void showRationaleForLocation(final PermissionRequest request) {
        DefaultDialogFragment.getInstantiate(getSupportFragmentManager(), "CityPickerLocation")
                .setMessage("需要定位权限来获取您所在的城市")
                .setOnCancelListener("取消", new JDialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(String tag, JDialogInterface dialog) {
                        dialog.dismiss();
                        request.cancel();
                    }
                })
                .setOnConfirmListener("确定", new JDialogInterface.OnConfirmListener() {
                    @Override
                    public void onConfirm(String tag, JDialogInterface dialog) {
                        dialog.dismiss();
                        request.proceed();
                    }
                })
                .show();
    }

    @OnPermissionDenied(Manifest.permission.ACCESS_COARSE_LOCATION)
    void showDeniedForLocation() {
        // Leaves the header on the failure text, so a tap can ask for permission again.
        setLocateState(LocateState.FAILED);
        Toast.makeText(this, "没有定位权限，无法获取当前城市", Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_COARSE_LOCATION)
    void showNeverAskForLocation() {
        // The system will not prompt again, so a header tap routes back here until the permission
        // is granted in settings.
        setLocateState(LocateState.FAILED);
        Toast.makeText(this, "请在系统设置中允许定位权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is required for the generated dispatcher to call requestLocation or one of
        // the denial handlers.
        CityPickerActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void setLocateState(int state) {
        mLocateState = state;
        // Any state not listed, including FAILED, falls through to the default failure text.
        switch (state) {
            case LocateState.LOCATING:
                mLocateView.setText("正在定位…");
                break;
            case LocateState.SUCCESS:
                // Relies on mLocatedCity being set before SUCCESS; shows the alias, e.g. "深圳" for
                // "深圳市".
                mLocateView.setText(mLocatedCity.getAlias());
                break;
            case LocateState.NOT_FOUND:
                mLocateView.setText("未找到所在城市，点击重试");
                break;
            default:
                mLocateView.setText("定位失败，点击重试");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.citypicker_back) {
            finish();
        } else if (id == R.id.citypicker_locate_city) {
            // SUCCESS returns the located city, NOT_FOUND and FAILED restart the permission check
            // and fix, and taps while LOCATING do nothing.
            if (mLocateState == LocateState.SUCCESS) {
                back(mLocatedCity);
            } else if (mLocateState != LocateState.LOCATING) {
                CityPickerActivityPermissionsDispatcher.requestLocationWithPermissionCheck(this);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition accounts for the header offset. For the header row it returns the null
        // data passed to addHeaderView, which the instanceof check skips.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof City) {
            back((City) item);
        }
    }

    private void back(City city) {
        Intent data = new Intent();
        // City is Serializable, so the whole object travels in the extra.
        data.putExtra(KEY_PICKED_CITY, city);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the client created in requestLocation and clears the field, so a later call
        // sees no client.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    /**
     * 城市列表，每个拼音首字母的第一项上方显示该字母
     */
    private class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCities.size();
        }

        @Override
        public City getItem(int position) {
            return mCities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so both the letter and the name are set again on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.citypicker_item_city, parent, false);
            }
            TextView letter = (TextView) convertView.findViewById(R.id.citypicker_item_letter);
            TextView name = (TextView) convertView.findViewById(R.id.citypicker_item_name);
            City city = getItem(position);
            String current = PinyinUtils.getFirstLetter(city.getPinyin());
            // Row 0 compares against null and always shows its letter. For pinyin "baoding",
            // "beijing", "changsha", the first row shows its letter, the second hides it, and the
            // third shows its own.
            String previous = position > 0 ? PinyinUtils.getFirstLetter(getItem(position - 1).getPinyin()) : null;
            letter.setText(current);
            letter.setVisibility(current.equals(previous) ? View.GONE : View.VISIBLE);
            name.setText(city.getName());
            return convertView;
        }
    }
}
