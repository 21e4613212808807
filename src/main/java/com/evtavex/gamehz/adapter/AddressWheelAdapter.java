/*
 * Feeds a list of AddressBean entries to a wheel picker, showing each entry's name field as the
 * item at that index.
 */
package com.evtavex.gamehz.adapter;

import com.contrarywind.adapter.WheelAdapter;
import com.evtavex.gamehz.bean.AddressBean;

import java.util.List;

public class AddressWheelAdapter implements WheelAdapter<String> {
    List<AddressBean> addressBeanList;
    public AddressWheelAdapter(List<AddressBean> addressBeanList) {
        this.addressBeanList = addressBeanList;
    }

    @Override
    public int getItemsCount() {
        // A null list counts as empty, so the wheel shows no items instead of throwing.
        return addressBeanList==null?0:addressBeanList.size();
    }

    @Override
    public String getItem(int index) {
        return addressBeanList.get(index).name;
    }

    @Override
    public int indexOf(String o) {
        return 0;
    }
}
