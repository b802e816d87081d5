package com.pridetor.headsetlauncher;

import android.content.pm.ResolveInfo;

/**
 * Just a POJO to save ResolveInfo and app checked state.
 */
public class ResolveData {
    /**
     * Pairs a ResolveInfo with its check state. sortingPos stays -1 until AllAppsList.initData
     * assigns it.
     */
    ResolveInfo mResolveInfo = null;
    // Check box state of the app item.
    Boolean isChecked = false;
    int sortingPos = -1;
    
    ResolveData(ResolveInfo resolveInfo, Boolean ischecked, int sortPos) {
        mResolveInfo = resolveInfo;
        isChecked = ischecked;
        sortingPos = sortPos;
    }
}
