/*
 * Request payload carrying two string flags describing device and process bitness.
 */
package com.android.jalnelix.lib.dync.thor;

import java.io.Serializable;

public class DeployInfoRequest implements Serializable {
	public String is64Device;// 是否是64位设备
	public String is64Process;// 是否是64位进程
}
