// Stand-in for zhy AutoLayout: com.zhy.autolayout.utils.AutoUtils. No design-size scaling: sizes stay as laid out in XML.
package com.zhy.autolayout.utils;

import android.view.View;

public class AutoUtils {

    public static void autoSize(View view) {
    }
}
