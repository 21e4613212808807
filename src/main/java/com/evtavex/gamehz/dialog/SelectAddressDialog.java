/*
 * Shows a bottom-sheet picker with three linked wheels for province, city and district, built from
 * one flat AddressBean list. Top-level entries have parent "0", and each lower entry's parent
 * equals its owner's value. The plist, clist and dlist fields hold what each wheel currently shows
 * and are replaced whenever a higher wheel changes. This lets OK index them by the wheels' current
 * positions and join the chosen names into one string.
 */
package com.evtavex.gamehz.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.evtavex.gamehz.R;
import com.evtavex.gamehz.adapter.AddressWheelAdapter;
import com.evtavex.gamehz.bean.AddressBean;

import java.util.ArrayList;
import java.util.List;

public class SelectAddressDialog extends Dialog {

    private Activity context;
    /**
     * The full flat list is scanned on every wheel change; it must be non-null and contain at
     * least one top-level entry.
     */
    private List<AddressBean> addressBeanList;

    private TextView tv_cancel;
    private TextView tv_ok;
    private WheelView wv_province;
    private WheelView wv_city;
    private WheelView wv_ditrict;

    private OnOkCallback onOkCallback;
    public void setOnOkCallback(OnOkCallback onOkCallback){
        this.onOkCallback=onOkCallback;
    }

    public SelectAddressDialog(@NonNull Activity context, List<AddressBean> addressBeanList) {
        super(context, R.style.MyDialogStyle);

        this.context = context;
        this.addressBeanList = addressBeanList;

        setContentView(R.layout.dialog_selectaddress);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window=getWindow();
        window.setWindowAnimations(R.style.BottomDialogAnimation);
        WindowManager.LayoutParams params=window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity=Gravity.BOTTOM;
        window.setAttributes(params);

        initViews();
        setListeners();
    }

    //====== 地址数据处理
    private List<AddressBean> plist;// 省
    private List<AddressBean> clist;// 市
    private List<AddressBean> dlist;// 区
    // 通过父value查询所有子数据
    private List<AddressBean> getListByParent(String parentValue) {
        List<AddressBean> list = new ArrayList<>();
        for (AddressBean bean:addressBeanList) {
            if(parentValue.equals(bean.parent)){
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Binds the wheels and fills them for the first province and its first city. plist.get(0)
     * throws IndexOutOfBoundsException if no entry has parent "0"; an empty city list leaves the
     * district wheel empty.
     */
    private void initViews() {
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_ok = findViewById(R.id.tv_ok);
        wv_province = findViewById(R.id.wv_province);
        wv_city = findViewById(R.id.wv_city);
        wv_ditrict = findViewById(R.id.wv_ditrict);

        wv_province.setCyclic(false);//是否可以循环滑动
        wv_city.setCyclic(false);
        wv_ditrict.setCyclic(false);

        //省
        plist = getListByParent("0");
        wv_province.setAdapter(new AddressWheelAdapter(plist));
        //市
        clist = getListByParent(plist.get(0).value);
        wv_city.setAdapter(new AddressWheelAdapter(clist));
        //区
        dlist = clist.isEmpty() ? new ArrayList<AddressBean>() : getListByParent(clist.get(0).value);
        wv_ditrict.setAdapter(new AddressWheelAdapter(dlist));
    }

    private void setListeners() {
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel and outside touches close the picker without any callback.
                dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a callback the button still dismisses, but the selection is discarded.
                if (onOkCallback!=null) {
                    // Joins the names with "/". For example, names A, B and C give "A/B/C"; a
                    // province without cities gives "A", a city without districts "A/B".
                    String address = plist.get(wv_province.getCurrentItem()).name;
                    if (!clist.isEmpty()) {
                        address += "/" + clist.get(wv_city.getCurrentItem()).name;
                    }
                    if (!dlist.isEmpty()) {
                        address += "/" + dlist.get(wv_ditrict.getCurrentItem()).name;
                    }
                    onOkCallback.ok(address);
                }
                dismiss();
            }
        });
        //省
        wv_province.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // A new province resets the city and district wheels from its first city. If it
                // has no cities, both wheels are emptied.
                try {
                    // A failure, such as an index past the end of plist, is only printed; wheels
                    // updated before the failure keep their new adapters.
                    AddressBean bean = plist.get(index);
                    clist=getListByParent(bean.value);
                    wv_city.setAdapter(new AddressWheelAdapter(clist));
                    dlist=clist.isEmpty() ? new ArrayList<AddressBean>() : getListByParent(clist.get(0).value);
                    wv_ditrict.setAdapter(new AddressWheelAdapter(dlist));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //市
        wv_city.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Choosing a city refills only the district wheel; an empty clist makes get throw,
                // which the catch prints and ignores.
                try {
                    AddressBean bean = clist.get(index);
                    // An empty result leaves the district wheel empty, and OK then omits the
                    // district.
                    dlist=getListByParent(bean.value);
                    wv_ditrict.setAdapter(new AddressWheelAdapter(dlist));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Receives one to three names joined with "/", depending on which lists were non-empty.
     */
    public interface OnOkCallback {
        void ok(String address);
    }

}
