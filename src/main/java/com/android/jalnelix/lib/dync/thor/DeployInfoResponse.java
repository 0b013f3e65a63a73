/*
 * Response payload with a version, status, download address, checksum and a separate 32-bit
 * address, compared and hashed by value across all five fields.
 */
package com.android.jalnelix.lib.dync.thor;

import java.io.Serializable;

public class DeployInfoResponse implements Serializable {
	public String version; // 版本号
	public String status; // 状态
	public String url; // 下载地址
	public String md5; // 文件的md5
	public String url_32; // 32位下载地址

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		DeployInfoResponse that = (DeployInfoResponse) o;

		// Each field check treats two nulls as equal and a null against a non-null as unequal; the
		// field order here does not change the result.
		if (version != null ? !version.equals(that.version) : that.version != null) {
			return false;
		}
		if (status != null ? !status.equals(that.status) : that.status != null) {
			return false;
		}
		if (url != null ? !url.equals(that.url) : that.url != null) {
			return false;
		}
		if (url_32 != null ? !url_32.equals(that.url_32) : that.url_32 != null) {
			return false;
		}
		return md5 != null ? md5.equals(that.md5) : that.md5 == null;

	}

	@Override
	public int hashCode() {
		// Folds the five fields in a fixed order with multiplier 31 and 0 for null, so objects
		// equal under equals always get the same hash.
		int result = version != null ? version.hashCode() : 0;
		result = 31 * result + (status != null ? status.hashCode() : 0);
		result = 31 * result + (url != null ? url.hashCode() : 0);
		result = 31 * result + (md5 != null ? md5.hashCode() : 0);
		result = 31 * result + (url_32 != null ? url_32.hashCode() : 0);
		return result;
	}


	@Override
	public String toString() {
		// Null fields print as the text null inside the quotes rather than failing.
		return "DeployInfoResponse{" +
				"version='" + version + '\'' +
				", status='" + status + '\'' +
				", url='" + url + '\'' +
				", md5='" + md5 + '\'' +
				", url_32='" + url_32 + '\'' +
				'}';
	}
}
