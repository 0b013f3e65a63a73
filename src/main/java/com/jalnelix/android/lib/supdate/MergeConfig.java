/*
 * An immutable, serializable set of the four strings a patch merge needs: the old file, the output
 * file, the patch file and the patch's expected MD5. Values are collected through the builder and
 * copied once into final fields.
 */
package com.jalnelix.android.lib.supdate;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class MergeConfig implements Serializable {

	public final String oldFilePath;
	public final String newFilePath;
	public final String patchPath;
	public final String patchMD5;

	private MergeConfig(MergeConfigBuilder builder) {
		this.oldFilePath = builder.oldFilePath;
		this.newFilePath = builder.newFilePath;
		this.patchPath = builder.patchPath;
		this.patchMD5 = builder.patchMD5;
	}

	public static class MergeConfigBuilder {

		private String oldFilePath;
		private String newFilePath;
		private String patchPath;
		private String patchMD5;

		public MergeConfigBuilder setOldFilePath(@NonNull String oldFilePath) {
			this.oldFilePath = oldFilePath;
			return this;
		}

		public MergeConfigBuilder setNewFilePath(@NonNull String newFilePath) {
			this.newFilePath = newFilePath;
			return this;
		}

		public MergeConfigBuilder setPatchPath(@NonNull String patchPath) {
			this.patchPath = patchPath;
			return this;
		}

		public MergeConfigBuilder setPatchMD5(@NonNull String patchMD5) {
			this.patchMD5 = patchMD5;
			return this;
		}

		public MergeConfig build() {
			return new MergeConfig(this);
		}
	}
}
