package com.qualator.framework.bundle;

import java.io.File;

/**
 * 插件 dex 的优化产物命名，与 dalvik 的 DexPathList 规则一致：文件名的扩展名换为 .dex，放在输出目录下。
 */
final class DexFileUtil {

    private DexFileUtil() {
    }

    /**
     * 运行时是否为 YunOS 的 lex 格式（其虚拟机带 java.vm.name = "lemur"）。
     */
    static boolean isLexFormat() {
        String vmName = System.getProperty("java.vm.name");
        return vmName != null && vmName.toLowerCase().contains("lemur");
    }

    static String generateOutputName(String sourcePathName, String outputDir) {
        String fileName = new File(sourcePathName).getName();
        int lastDot = fileName.lastIndexOf('.');
        if (lastDot < 0) {
            fileName = fileName + (isLexFormat() ? ".lex" : ".dex");
        } else {
            fileName = fileName.substring(0, lastDot) + (isLexFormat() ? ".lex" : ".dex");
        }
        return new File(outputDir, fileName).getPath();
    }
}
