package com.android.usage;

import android.content.Context;

/**
 *描述：foreground provider interface
 */
public interface ForegroundAppProvider {

    /**
     * 获取前台应用包名
     *
     * @return 前台应用包名
     */
    String getForegroundPackage(Context context);
}
