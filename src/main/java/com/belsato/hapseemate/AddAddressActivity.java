/*
 * Lists, adds, edits and deletes the user's receiving addresses through remote requests, and lets
 * the user pick a province, city and district on three linked wheels. onCreate parses a bundled
 * XML asset into province, city, district and zip-code arrays and maps, then builds the wheels
 * from them and binds the list view to an adapter over the static addressList. onResume then
 * fetches the list. Each request goes to HttpTask with a numeric tag (1 list, 2 update, 3 add, 4
 * delete) that matches a case in requestHandler, which parses the JSON reply with Gson and updates
 * addressList, the adapter and the toasts by result code. inAddMode, operationMode and wheelAction
 * record which panel and which action are current while the screen slides between the list and the
 * form.
 */
package com.belsato.hapseemate;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.AddressListAdapter;
import com.belsato.hapseemate.adapter.ConfirmDialog;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.device.AddressItem;
import com.belsato.hapseemate.device.ApiResponse;
import com.belsato.hapseemate.widget.citypicker.model.City;
import com.belsato.hapseemate.widget.citypicker.model.District;
import com.belsato.hapseemate.widget.citypicker.model.Province;
import com.belsato.hapseemate.widget.citypicker.parser.AreaXmlHandler;
import com.belsato.hapseemate.net.HttpTask;
import com.belsato.hapseemate.util.SharedPrefs;
import com.belsato.hapseemate.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 收货地址管理界面逻辑
 */
public class AddAddressActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so it outlives this activity instance. onEditItem sets it from the list position;
     * the update request sends it as the id, and the update reply uses it both to fetch the
     * adapter item and to compare against item ids.
     */
    public static int editingAddressId;// 在正在编辑的收货地址索引

    private LinearLayout inputMessageLayout;
    private LinearLayout addAddressLayout;
    private LinearLayout wheelLayout;//地区滚动条布局
    private LinearLayout regionLayout;// 选择地区布局
    private TextView cancelTextView;//滚动条取消
    private TextView okTextView;//滚动条确定
    private TextView titleTextView;
    private TextView provinceTextView;//省份文本区域
    private ListView addressListView;//已经保存收货地址列表
    private EditText nameEditText;//收货人名字编辑区域
    private EditText phoneEditText;//收货人电话编辑区域
    private EditText detailEditText;//详细收货地址编辑区域
    private CheckBox defaultCheckBox;//默认收货地址选择框
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;

    /**
     * True while the input form is shown. It decides which menu onCreateOptionsMenu inflates and
     * whether the back arrow returns to the list or finishes the activity.
     */
    private boolean inAddMode = false;// 进入添加收货地址模式标记
    /**
     * Read only when the OK menu item is pressed. The add menu item sets it to 1 and onEditItem
     * sets it to 0.
     */
    private int operationMode = 0;// 操作模式,0表示编辑已经编辑好的收货地址，1表示添加一个收货地址
    private AddressListAdapter addressAdapter;// 收货地址列表适配器，主要用于删除收货地址与列表控件绑定
    /**
     * Set from the item's id when the user confirms a deletion, and read by the tag 4 reply
     * handler.
     */
    private int deletingAddressId;// 正在删除的收货地址索引
    /**
     * Built by addAddress just before the add request is sent. On a successful reply it gets the
     * server-returned id, is appended to addressList and is then set back to null.
     */
    private AddressItem pendingAddress;//正在在添加的收货地址实体
    /**
     * Becomes 0 when the region panel opens and 1 after its cancel or OK button. The back arrow
     * hides the wheel only when this is 0, so a picker left open slides away along with the form.
     */
    int wheelAction = -1;//滚动条动作储存变量，主要存储在某一动作时，滚动条正在显示

    /**
     * Static and handed to the adapter. A successful list reply replaces this reference with the
     * parsed list instead of filling the old one.
     */
    public static List<AddressItem> addressList = new ArrayList<>();// 收货地址列表

    protected String[] provinceNames;//省份列表
    /**
     * Keyed by province name. A later province with the same name replaces the earlier entry.
     */
    protected Map<String, String[]> cityMap = new HashMap<String, String[]>();//地市列表
    /**
     * Keyed by city name alone, so equal city names in different provinces share one entry and the
     * last one parsed wins.
     */
    protected Map<String, String[]> districtMap = new HashMap<String, String[]>();//地区列表
    /**
     * Keyed by district name alone; zipCodeOf reads it, and the same last-one-wins rule applies to
     * equal names.
     */
    protected Map<String, String> zipCodeMap = new HashMap<String, String>();//邮编编码列表
    /**
     * The wheel listeners keep these selections current. loadAreaData first sets them to the first
     * entry at each level.
     */
    protected String selectedProvince;//选中的省份
    protected String selectedCity;//选中的地市
    protected String selectedDistrict = "";//选中的地区
    protected String zipCode = "";//选中的地区邮编编号

    /**
     * Parses the asset with AreaXmlHandler and reads its province tree. The default selection is
     * the first district of the first city of the first province, together with that district's
     * zip code. It then flattens the tree into provinceNames, cityMap, districtMap and zipCodeMap.
     * Any Throwable, including a missing asset or bad XML, is caught and printed, and the fields
     * keep whatever was filled before the failure.
     */
    protected void loadAreaData() {
        AssetManager assetManager = getAssets();
        try {
            InputStream inputStream = assetManager.open("province_data.xml");
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            AreaXmlHandler handler = new AreaXmlHandler();
            // The handler is filled through parse callbacks, so getProvinces is read only after
            // parse returns.
            parser.parse(inputStream, handler);
            inputStream.close();
            List<Province> provinceList = handler.getProvinces();
            if (provinceList != null && !provinceList.isEmpty()) {
                selectedProvince = provinceList.get(0).getName();
                List<City> cityList = provinceList.get(0).getCities();
                if (cityList != null && !cityList.isEmpty()) {
                    selectedCity = cityList.get(0).getName();
                    List<District> districtList = cityList.get(0).getDistricts();
                    selectedDistrict = districtList.get(0).getName();
                    zipCode = districtList.get(0).getZipCode();
                }
            }
            // One slot per province, in parsed order, which is also the order the province wheel
            // shows.
            provinceNames = new String[provinceList.size()];
            for (int i = 0; i < provinceList.size(); i++) {
                provinceNames[i] = provinceList.get(i).getName();
                List<City> cityList = provinceList.get(i).getCities();
                String[] cityNames = new String[cityList.size()];
                for (int j = 0; j < cityList.size(); j++) {
                    cityNames[j] = cityList.get(j).getName();
                    List<District> districtList = cityList.get(j).getDistricts();
                    String[] distrinctNameArray = new String[districtList.size()];
                    District[] distrinctArray = new District[districtList.size()];
                    for (int k = 0; k < districtList.size(); k++) {
                        District districtModel = new District(districtList.get(k).getName(), districtList.get(k).getZipCode());
                        // The zip code is recorded for every district while its name array is
                        // built.
                        zipCodeMap.put(districtList.get(k).getName(), districtList.get(k).getZipCode());
                        distrinctArray[k] = districtModel;
                        distrinctNameArray[k] = districtModel.getName();
                    }
                    districtMap.put(cityNames[j], distrinctNameArray);
                }
                cityMap.put(provinceList.get(i).getName(), cityNames);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: loadAreaData must fill provinceNames and the maps before initWheelViews reads
     * them. initViews must create addressAdapter before onResume's list request can be handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_address);
        loadAreaData();
        initViews();
        initWheelViews();
    }

    /**
     * Builds three wheels that share one style object. Each wheel's listener copies the selected
     * item's text into selectedProvince, selectedCity or selectedDistrict, which the wheel OK
     * button and addAddress read. The province wheel is joined to the city wheel through the
     * province-to-cities map, and the city wheel to the district wheel through the
     * city-to-districts map.
     */
    private void initWheelViews() {
        provinceWheel = (WheelView) findViewById(R.id.id_province);
        cityWheel = (WheelView) findViewById(R.id.id_city);
        districtWheel = (WheelView) findViewById(R.id.id_district);
        provinceWheel.setWheelAdapter(new ArrayWheelAdapter<>(AddAddressActivity.this));
        provinceWheel.setSkin(WheelView.Skin.Holo);
        provinceWheel.setWheelData(getProvinceNames());
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextSize = 14;
        style.textSize = 12;
        style.selectedTextColor = Color.parseColor("#4d4d4d");
        style.textColor = Color.GRAY;
        style.holoBorderColor = Color.parseColor("#d9d9d9");
        provinceWheel.setStyle(style);
        provinceWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                selectedProvince = o.toString();
            }
        });
        cityWheel.setWheelAdapter(new ArrayWheelAdapter<>(AddAddressActivity.this));
        cityWheel.setSkin(WheelView.Skin.Holo);
        // The first city data comes from the province at the current selection. For example,
        // selection 0 gives the cities of provinceNames[0].
        cityWheel.setWheelData(getCityMap().get(getProvinceNames().get(provinceWheel.getSelection())));
        cityWheel.setStyle(style);
        provinceWheel.join(cityWheel);
        provinceWheel.joinDatas(getCityMap());
        cityWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                selectedCity = o.toString();
            }
        });
        districtWheel.setWheelAdapter(new ArrayWheelAdapter<>(AddAddressActivity.this));
        districtWheel.setSkin(WheelView.Skin.Holo);
        // Chains two lookups: the province name at the province selection gives a city list, and
        // the city at the city selection gives the district list.
        districtWheel.setWheelData(getDistrictMap().get(getCityMap().get(getProvinceNames().get(provinceWheel.getSelection())).get(cityWheel.getSelection())));
        districtWheel.setStyle(style);
        cityWheel.join(districtWheel);
        cityWheel.joinDatas(getDistrictMap());
        districtWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                selectedDistrict = o.toString();
            }
        });
    }

    /**
     * Arrays.asList gives a fixed-size list view backed by provinceNames, not a copy.
     */
    private List<String> getProvinceNames() {
        return Arrays.asList(provinceNames);
    }

    /**
     * Rebuilds a new map on every call by converting each province's city array to a list.
     * initWheelViews calls it more than once.
     */
    private HashMap<String, List<String>> getCityMap() {
        HashMap<String, List<String>> cityMaps = new HashMap<String, List<String>>();
        String[] cityName;
        for (int i = 0; i < provinceNames.length; i++) {
            cityName = cityMap.get(provinceNames[i]);
            cityMaps.put(provinceNames[i], Arrays.asList(cityName));
        }
        return cityMaps;
    }

    /**
     * Walks every province's cities, so the result has one entry per distinct city name, each
     * holding that city's district names as a list.
     */
    private HashMap<String, List<String>> getDistrictMap() {
        HashMap<String, List<String>> districtMaps = new HashMap<String, List<String>>();
        for (int i = 0; i < provinceNames.length; i++) {
            String[] cityNames = cityMap.get(provinceNames[i]);
            for (int j = 0; j < cityNames.length; j++) {
                String[] districtName = districtMap.get(cityNames[j]);
                districtMaps.put(cityNames[j], Arrays.asList(districtName));
            }
        }
        return districtMaps;
    }

    /**
     * 初始化界面的控件信息
     * 主要为控件赋值
     * 为控件样式进行重置
     * 重置控件逻辑处理事件
     * 创建收货地址列表的适配器，主要实现编辑操作与删除操作
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        titleTextView.setText(R.string.address_shouhuo);
        toolbar.setTitle("");//清空标题
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        // In form mode the back arrow restores the list title, slides the list back in, rebuilds
        // the menu and closes an open wheel. Otherwise it finishes the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inAddMode) {
                    titleTextView.setText(R.string.address_shouhuo);
                    showListView();
                    inAddMode = false;
                    // Makes onCreateOptionsMenu run again so the list menu with the add item
                    // returns.
                    invalidateOptionsMenu();
                    if (wheelAction == 0) {
                        hideWheel();
                    }
                } else {
                    finish();
                }
            }
        });
        inputMessageLayout = (LinearLayout) findViewById(R.id.ll_input_add_msg);
        addAddressLayout = (LinearLayout) findViewById(R.id.ll_add_address);
        wheelLayout = (LinearLayout) findViewById(R.id.ll_wheel);
        regionLayout = (LinearLayout) findViewById(R.id.ll_shouhuo);
        nameEditText = (EditText) findViewById(R.id.et_name);
        phoneEditText = (EditText) findViewById(R.id.et_phone_number);
        provinceTextView = (TextView) findViewById(R.id.et_sheng);
        detailEditText = (EditText) findViewById(R.id.et_address_xiangxi);
        regionLayout.setOnClickListener(this);
        cancelTextView = (TextView) findViewById(R.id.tv_wheel_cancle);
        okTextView = (TextView) findViewById(R.id.tv_wheel_ok);
        cancelTextView.setOnClickListener(this);
        okTextView.setOnClickListener(this);

        addressListView = (ListView) findViewById(R.id.lis_address);
        defaultCheckBox = (CheckBox) findViewById(R.id.cb_is_default_address);
        // An anonymous subclass of the adapter, so the edit and delete callbacks can reach this
        // activity's form and request methods.
        addressAdapter = new AddressListAdapter(this, addressList) {

            @Override
            protected void onEditItem(final int position) {
                operationMode = 0;
                editingAddressId = position;
                showAddView();
                titleTextView.setText(R.string.edit_address);
                AddressItem item = addressAdapter.getAddressItem(position);
                nameEditText.setText(item.getName());
                phoneEditText.setText(item.getPhone());
                provinceTextView.setText(item.getRegion());
                detailEditText.setText(item.getAddress());
                // Checked when getDefault is 0, since 0 marks the default address.
                defaultCheckBox.setChecked((item.getDefault() == 0));
            }

            @Override
            protected void onDeleteItem(final AddressItem item) {
                final ConfirmDialog dialog1 = new ConfirmDialog();
                dialog1.show(AddAddressActivity.this,
                        AddAddressActivity.this.getText(R.string.dialog_hint).toString(),
                        getString(R.string.host_delete_dev),
                        AddAddressActivity.this.getText(R.string.cancel).toString(),
                        AddAddressActivity.this.getText(R.string.ok).toString(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog1.dismiss();// 取消按钮点击时关闭对话框
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog1.dismiss();// 确定按钮点击时关闭对话框
                                AddAddressActivity.this.deletingAddressId = item.getId();
                                deleteAddress(item.getId());
                            }
                        });
            }
        };
        addressListView.setAdapter(addressAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAddressList();
    }

    /**
     * 请求所有的收货地址列表信息
     */
    public void loadAddressList() {
        // Every request sends the stored "token" value along with its own fields.
        String token = CommonUtil.getValue(this, "token");
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        Map<String, String> urlMap = new HashMap<String, String>();
        urlMap.put("url", "https://www.receipt-api.example/receipt/list.html");
        // Tag 1 matches the list case in requestHandler.
        new HttpTask(requestHandler, 1).execute(urlMap, param);
    }

    /**
     * 删除指定id的收货地址
     *
     * @param id 收货地址id
     */
    public void deleteAddress(int id) {
        String token = CommonUtil.getValue(this, "token");
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("id", String.valueOf(id));
        Map<String, String> urlMap = new HashMap<String, String>();
        urlMap.put("url", "https://www.receipt-api.example/receipt/del.html");
        new HttpTask(requestHandler, 4).execute(urlMap, param);
    }

    /**
     * 更新正在编辑的收货地址
     *
     * @param item 收货地址实体
     */
    public void updateAddress(AddressItem item) {
        String token = CommonUtil.getValue(this, "token");
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("id", String.valueOf(editingAddressId));
        param.put("city", item.getCity());
        param.put("prov", item.getProvince());
        param.put("county", item.getCounty());
        param.put("address", item.getAddress());
        param.put("zipcode", zipCodeOf(item.getCounty()));
        param.put("default", String.valueOf(item.getDefault()));
        param.put("name", item.getName());
        param.put("phone", item.getPhone());
        Map<String, String> urlMap = new HashMap<String, String>();
        urlMap.put("url", "https://www.receipt-api.example/receipt/modify.html");
        // Tag 2 matches the update case in requestHandler.
        new HttpTask(requestHandler, 2).execute(urlMap, param);
    }

    /**
     * 添加新的收货地址
     *
     * @param province 省份
     * @param city     地市
     * @param district 地区
     * @param address  详细地址
     * @param zipCode  邮编
     * @param iDefault 默认地址标记，0表示默认
     * @param name     收货人名字
     * @param phone    收货人手机号
     */
    public void addAddress(String province, String city, String district, String address, String zipCode, int iDefault, String name, String phone) {
        // The checks run in order: empty name, blank phone, phone format, then a blank province,
        // city, district or detail address. The first failure shows its toast and returns before
        // any request is sent.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(AddAddressActivity.this, getString(R.string.address_name_empt));
            return;
        }

        if (phone.trim().equals("")) {
            ToastUtil.show(AddAddressActivity.this, getString(R.string.phone_empt));
            return;
        }

        if (!SharedPrefs.isValidPhone(phone)) {
            ToastUtil.show(AddAddressActivity.this, getString(R.string.phone_rule));
            return;
        }

        if (province.trim().equals("") || city.trim().equals("") || district.trim().equals("") || address.trim().equals("")) {
            ToastUtil.show(AddAddressActivity.this, getString(R.string.address_empt));
            return;
        }
        // Kept in a field so the add reply can give it its new id and append it. The constructor
        // gets the zipCode argument, while the request sends zipCodeOf(district).
        pendingAddress = new AddressItem(province, city, district, address, zipCode, iDefault, name, phone);
        String token = CommonUtil.getValue(this, "token");
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("prov", province);
        param.put("city", city);
        param.put("county", district);
        param.put("address", address);
        param.put("zipcode", zipCodeOf(district));
        param.put("default", String.valueOf(iDefault));
        param.put("name", name);
        param.put("phone", phone);
        Map<String, String> urlMap = new HashMap<String, String>();
        urlMap.put("url", "https://www.receipt-api.example/receipt/add.html");
        // Tag 3 matches the add case in requestHandler.
        new HttpTask(requestHandler, 3).execute(urlMap, param);
    }

    /**
     * Returns the district's code when the name is in zipCodeMap. Otherwise it returns the zipCode
     * field, which loadAreaData set to the first district's zip. HashMap.get with a null name also
     * returns null, so null falls back the same way.
     */
    private String zipCodeOf(String district) {
        String code = zipCodeMap.get(district);
        return code != null ? code : zipCode;
    }

    /**
     * Plays the form's exit animation. Its start callback shows the list panel and plays the enter
     * animation, and its end callback hides the form. clearAnimation first stops anything still
     * running on either panel.
     */
    private void showListView() {
        final Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.anim_left_to_right_in);
        final Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.anim_left_to_right_out);
        inputMessageLayout.clearAnimation();
        addAddressLayout.clearAnimation();
        outAnim.reset();
        inAnim.reset();
        inputMessageLayout.startAnimation(outAnim);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                addAddressLayout.setVisibility(View.VISIBLE);
                addAddressLayout.startAnimation(inAnim);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                inputMessageLayout.setVisibility(View.GONE);
                addAddressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (inAddMode) {
            getMenuInflater().inflate(R.menu.menu_no_help, menu);
        } else {
            getMenuInflater().inflate(R.menu.main_add, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add_host) {
            operationMode = 1;
            titleTextView.setText(R.string.add_address);
            nameEditText.setText("");
            phoneEditText.setText("");
            provinceTextView.setText("");
            detailEditText.setText("");
            // Starts unchecked, so a new address is sent with iDefault 1, not the default, unless
            // the user checks it.
            defaultCheckBox.setChecked(false);
            showAddView();
            return true;
        } else if (id == R.id.action_ok) {
            if (operationMode == 0) {
                if (SharedPrefs.isValidPhone(phoneEditText.getText().toString())) {
                    // Changes the adapter's item in place before the request, so the list shows
                    // the new values even if the server rejects them.
                    AddressItem item2 = addressAdapter.getAddressItem(editingAddressId);
                    item2.setName(nameEditText.getText().toString());
                    item2.setPhone(phoneEditText.getText().toString());
                    // The region is replaced only when the region text differs from the item's
                    // stored region, which happens after the wheel OK button. Then the current
                    // wheel selections are used.
                    if (!provinceTextView.getText().toString().equals(item2.getRegion())) {
                        item2.setProvince(selectedProvince);
                        item2.setCity(selectedCity);
                        item2.setCounty(selectedDistrict);
                    }
                    item2.setAddress(detailEditText.getText().toString());
                    // The flag is inverted: checked gives isDefault false and setDefault(0), the
                    // default marker; unchecked gives 1.
                    boolean isDefault = !defaultCheckBox.isChecked();
                    item2.setDefault(isDefault ? 1 : 0);
                    updateAddress(item2);
                } else {
                    ToastUtil.show(AddAddressActivity.this, getString(R.string.phone_rule));
                }
            } else if (operationMode == 1) {
                String name = nameEditText.getText().toString();
                String phoneNumber = phoneEditText.getText().toString();
                String address = detailEditText.getText().toString();
                boolean isDefault = defaultCheckBox.isChecked();
                // Same mapping as in edit mode: checked gives 0 and unchecked gives 1.
                int iDefault = isDefault ? 0 : 1;
                if (SharedPrefs.isValidPhone(phoneNumber)) {
                    // The region sent is the wheel selection, not the region text. If the wheel
                    // was never opened, these are the first entries chosen by loadAreaData.
                    addAddress(selectedProvince, selectedCity, selectedDistrict, address, zipCode, iDefault, name, phoneNumber);
                } else {
                    ToastUtil.show(AddAddressActivity.this, getString(R.string.phone_rule));
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets inAddMode and rebuilds the menu right away so the OK item appears. Then it slides the
     * list out and the form in, and hides the list when its animation ends.
     */
    private void showAddView() {
        inAddMode = true;
        invalidateOptionsMenu();
        final Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.anim_right_to_left_out);
        final Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.anim_right_to_left_in);
        addAddressLayout.startAnimation(outAnim);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                inputMessageLayout.setVisibility(View.VISIBLE);
                inputMessageLayout.startAnimation(inAnim);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                addAddressLayout.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_shouhuo:
                wheelAction = 0;
                InputMethodManager imm = (InputMethodManager) AddAddressActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.popwindow_in);
                wheelLayout.startAnimation(animation);
                wheelLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_wheel_cancle:
                wheelAction = 1;
                hideWheel();
                break;
            case R.id.tv_wheel_ok:
                wheelAction = 1;
                provinceTextView.setText(selectedProvince + selectedCity + selectedDistrict);
                hideWheel();
                break;
        }
    }

    /**
     * The panel is set to GONE only when the exit animation ends, so the animation stays visible
     * until it finishes.
     */
    public void hideWheel() {
        Animation animation = AnimationUtils.loadAnimation(AddAddressActivity.this, R.anim.popwindow_out);
        wheelLayout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                wheelLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Created with no Looper argument during construction, so it runs on the thread that built the
     * activity. msg.what picks the reply type and msg.obj holds the reply text.
     */
    public Handler requestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //1获取收货地址列表
                {
                    // Cleared before parsing, so a null reply or an error code leaves addressList
                    // empty.
                    addressList.clear();
                    Object obj = msg.obj;
                    Log.e("AddAddressActiv", "GET_LIST js:" + obj);
                    if (obj != null) {
                        Gson gson = new Gson();
                        Type objectType1 = new TypeToken<ApiResponse<List<AddressItem>>>() {
                        }.getType();
                        // The reply is parsed into an ApiResponse with a code and data. "0" means
                        // success, each negative code shows its own toast, and any other code
                        // shows nothing.
                        ApiResponse<List<AddressItem>> llMode = gson.fromJson(obj.toString(), objectType1);
                        String code = llMode.getCode();
                        if ("0".equals(code)) {
                            // Replaces the static reference and passes the new list to the
                            // adapter.
                            addressList = (List<AddressItem>) llMode.getData();
                            addressAdapter.setData(addressList);
                        } else if ("-1".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.platform_error));
                        } else if ("-2".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.receipt_address_is_empty));
                        } else if ("-3".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.the_token_overdue_invalid));
                        } else if ("-4".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.not_login));
                        }
                    } else {
                        ToastUtil.show(AddAddressActivity.this, getString(R.string.sys_err));
                    }
                }
                break;
                // 2为更新地址
                case 2: {
                    // The form closes, the keyboard hides and the list slides back before the
                    // reply is checked, so this happens on success and failure alike.
                    inAddMode = false;
                    invalidateOptionsMenu();
                    InputMethodManager imm = (InputMethodManager) AddAddressActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    showListView();
                    Object obj = msg.obj;
                    if (obj != null) {
                        Gson gson = new Gson();
                        Type objectType1 = new TypeToken<ApiResponse<String>>() {
                        }.getType();
                        ApiResponse<String> llMode = gson.fromJson(obj.toString(), objectType1);
                        String code = llMode.getCode();
                        if ("0".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.host_setting_success));
                            AddressItem item = addressAdapter.getAddressItem(editingAddressId);
                            // If the edited item is now the default (0), every other item is set
                            // to 1 and the edited item is moved to the front of the list.
                            if (item.getDefault() == 0) {
                                for (AddressItem addressItem : addressList) {
                                    if (addressItem.getId() != editingAddressId) {
                                        addressItem.setDefault(1);
                                    }
                                }
                                addressList.remove(item);
                                addressList.add(0, item);
                            }
                            addressAdapter.notifyDataSetChanged();
                            // Leaves the switch on success and skips the mode reset below, which
                            // is already done at the top of this case.
                            break;
                        } else if ("-1".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.platform_error));
                        } else if ("-2".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.phone_error));
                        } else if ("-3".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.the_token_overdue_invalid));
                        } else if ("-4".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.not_login));
                        } else if ("-5".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.ureceipt_name_error));
                        } else if ("-6".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.receipt_address_deatils_error));
                        } else if ("-7".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.sys_err));
                        } else if ("-8".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.receipt_address_id_error));
                        }
                        inAddMode = false;
                        invalidateOptionsMenu();
                    } else {
                        ToastUtil.show(AddAddressActivity.this, getString(R.string.sys_err));
                    }
                }
                break;
                // 3为添加地址
                case 3: {
                    // Like the update case, the form is closed before the reply is examined.
                    inAddMode = false;
                    invalidateOptionsMenu();
                    InputMethodManager imm = (InputMethodManager) AddAddressActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    showListView();
                    Object obj = msg.obj;
                    Log.e("AddAddressActivi", "ADD_ADDRESS js:" + obj);
                    if (obj != null) {
                        Gson gson = new Gson();
                        Type objectType1 = new TypeToken<ApiResponse<String>>() {
                        }.getType();
                        ApiResponse<String> dataModle = gson.fromJson(obj.toString(), objectType1);
                        String code = dataModle.getCode();
                        if ("0".equals(code)) {
                            String id = dataModle.getData();
                            // The data field holds the new id as a decimal string. A non-numeric
                            // value makes Integer.parseInt throw NumberFormatException.
                            pendingAddress.setId(Integer.parseInt(id));
                            addressList.add(pendingAddress);
                            // The new address is appended to the end of the list; the default flag
                            // does not reorder it here.
                            addressAdapter.updateData(addressList);
                            pendingAddress = null;
                            // The text fields are emptied only on success, so after an error code
                            // the entered values remain for another try.
                            nameEditText.setText("");
                            phoneEditText.setText("");
                            provinceTextView.setText("");
                            detailEditText.setText("");
                            break;
                        } else if ("-1".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.platform_error));
                        } else if ("-2".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.phone_error));
                        } else if ("-3".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.the_token_overdue_invalid));
                        } else if ("-4".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.not_login));
                        } else if ("-5".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.receipt_name_error));
                        } else if ("-6".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.receipt_address_deatils_error));
                        } else if ("-7".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.sys_err));
                        }
                        inAddMode = false;
                        invalidateOptionsMenu();
                    } else {
                        ToastUtil.show(AddAddressActivity.this, getString(R.string.sys_err));
                    }
                }
                break;
                // 4为删除地址
                case 4: {
                    // No panel change here, since deleting starts from the list view.
                    Object obj = msg.obj;
                    if (obj != null) {
                        Gson gson = new Gson();
                        Type objectType1 = new TypeToken<ApiResponse<String>>() {
                        }.getType();
                        ApiResponse<String> llMode = gson.fromJson(obj.toString(), objectType1);
                        String code = llMode.getCode();
                        if ("0".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.host_delete_success));
                            // Removes the item returned by getAddressItem(deletingAddressId) from
                            // addressList and refreshes the adapter.
                            AddressItem item = addressAdapter.getAddressItem(deletingAddressId);
                            addressList.remove(item);
                            addressAdapter.notifyDataSetChanged();
                        } else if ("-1".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.platform_error));
                        } else if ("-2".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.delete_receipt_address_faild));
                        } else if ("-3".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.the_token_overdue_invalid));
                        } else if ("-4".equals(code)) {
                            ToastUtil.show(AddAddressActivity.this, getString(R.string.not_login));
                        }

                    } else {
                        ToastUtil.show(AddAddressActivity.this, getString(R.string.sys_err));
                    }
                }
                    break;
                default:
                    break;
            }
            // Runs after the switch for every message, whatever its tag.
            super.handleMessage(msg);
        }
    };
}
