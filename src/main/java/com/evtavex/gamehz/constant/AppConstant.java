/*
 * Holds app-wide constants: a company code, base addresses for API and image requests, and an app
 * directory under external storage that is resolved when the class initializes.
 */
package com.evtavex.gamehz.constant;

import android.os.Environment;

public class AppConstant {

    /**
     * 公司编号
     */
    public static final String COMPANY_CODE = "game";

    /**
     * 根路径
     */
      public static final String BASE_URL = "http://game-api.example/";

    /**
     * 图片根路径
     */
      public static final String BASE_IMAGEURL = "http://game-api.example/images/";

    /**
     * APP根目录
     */
    public static final String APP_BASE_DIR = Environment.getExternalStorageDirectory() + "/gamehz/";
}
