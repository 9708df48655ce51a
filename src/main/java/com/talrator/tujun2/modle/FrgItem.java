package com.talrator.tujun2.modle;

/**
 * One fragment page of a TitleBarFragmentActivity: its id (index) and its tag (name).
 */
public class FrgItem {
    public int index;
    public String name;

    public FrgItem(int pIndex, String pName) {
        index = pIndex;
        name = pName;
    }
}
