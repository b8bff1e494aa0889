/*
 * Stand-in for the scanner library's ZxingConfig (that library is not served): the scan settings
 * that the fragments hand to CaptureActivity under "zxingConfig".
 */
package com.zxinglibrary.bean;

import java.io.Serializable;

public class ZxingConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean fullScreenScan = true;

    public void setFullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
    }
}
