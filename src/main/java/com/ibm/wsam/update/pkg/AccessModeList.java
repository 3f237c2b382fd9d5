package com.ibm.wsam.update.pkg;

import java.util.ArrayList;

/**
 * Access mode items, the first that matches a file gives its mode.
 */
public class AccessModeList {
    private ArrayList accessModeItemList = new ArrayList();

    public ArrayList getAccessModeItemList() {
        return accessModeItemList;
    }

    public void setAccessModeItemList(ArrayList list) {
        accessModeItemList = list;
    }
}
