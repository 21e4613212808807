// Stand-in for the wheel picker (com.contrarywind): called when the wheel stops on another item.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
