/*
 * Single callback that passes a MobileSignalInfo when mobile signal information changes.
 */
package com.fenbenia.gps.inter;

import com.fenbenia.gps.bean.MobileSignalInfo;

public interface OnMobileSignalChanged {
    void onMobileSignalChanged(MobileSignalInfo info);
}
