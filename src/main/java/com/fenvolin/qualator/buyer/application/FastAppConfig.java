/*
 * Serializable holder for a single public on/off flag, read and written directly.
 */
package com.fenvolin.qualator.buyer.application;

import java.io.Serializable;

class FastAppConfig implements Serializable {
    public boolean enable = false; //默认关闭
}
