/*
 * Adds nothing to DataAdapter; it gives the duration list its own adapter type.
 */
package com.torromex.nurse.adapter;

import android.content.Context;

/**
 * 授权时长列表（AutoSignData），与 DataAdapter 相同：布局 adapter_data，点击回调所选时长
 */
public class AutoSignDataAdapter extends DataAdapter {

    public AutoSignDataAdapter(Context context) {
        super(context);
    }
}
