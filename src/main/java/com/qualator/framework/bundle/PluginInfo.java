package com.qualator.framework.bundle;

import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qualator.framework.annotation.Export;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件信息：一个插件（bundle）的描述，来自 assets/bundle/plugins.cfg 的 "bundle" 数组、
 * 插件包内的 assets/bundle/bundleInfo.json，或已安装插件的配置文件（见 {@link BundleManager}）。
 * <pre>
 * {"packageName":"com.x.y", "verName":"1.2.0", "applicationName":"com.x.y.App",
 *  "isLazyLoad":false, "hasDex":true, "hasResource":true, "loadPrior":1,
 *  "packages":["com.x.y"], "dependency":["com.x.z"], "soFileNames":"liba.so,libb.so",
 *  "receivers":{"com.x.y.Receiver":["action.A","action.B"]},
 *  "localServices":[{"name":"svc","className":"com.x.y.SvcImpl"}],
 *  // 仅由框架写入已安装配置：
 *  "isDynamic":true, "archiveFilePath":"...", "fileName":"libcom_x_y.so", "status":0, "md5":"..."}
 * </pre>
 */
@Export
public class PluginInfo implements Comparable<PluginInfo>, Cloneable {

    /** 持久化的安装状态 */
    @Export
    public static final class InstallStatus {
        public static final int NORMAL = 0;
        /** 需要重置：下次启动时丢弃优化产物（动态插件回退到内置版本） */
        public static final int RESET = 1;
        /** 需要卸载：下次读取配置时删除安装目录 */
        public static final int WILL_UNINSTALL = 2;
        /** 插件文件已被移动到安装目录 */
        public static final int MOVE = 3;
    }

    /** 可对插件设置的状态（与安装状态同值，写入配置后即为安装状态） */
    @Export
    public static final class Status {
        public static final int NORMAL = InstallStatus.NORMAL;
        public static final int RESET = InstallStatus.RESET;
        public static final int WILL_UNINSTALL = InstallStatus.WILL_UNINSTALL;
    }

    /** 运行期状态 */
    @Export
    public static final class RuntimeStatus {
        /** 已解析，等待安装（懒加载） */
        public static final int PARSED_WAIT_INSTALL = 10;
        public static final int INSTALLED = 11;
    }

    public String packageName;
    public String verName;
    public String archiveFilePath;
    /** 静态插件在 lib 目录下的文件名 */
    public String soLibFileName;
    /** 插件包内需要解压的 so，逗号分隔 */
    public String soFileNames;
    public String md5;
    public boolean isDynamic;
    public boolean isLazyLoad;
    public boolean hasDex = true;
    public boolean hasDex2Oat;
    public boolean hasResource = true;
    /** 加载优先级，越小越先加载 */
    public int loadPrior = Integer.MAX_VALUE;
    public int status = Status.NORMAL;
    public int installStatus = InstallStatus.NORMAL;
    public ApplicationInfo applicationInfo;
    /** 插件自己的包名前缀，为空时取 packageName */
    public List<String> packages = new ArrayList<String>();
    public List<DependentInfo> dependentBundles = new ArrayList<DependentInfo>();
    public Map<String, List<IntentFilter>> receiverIntentFilters = new HashMap<String, List<IntentFilter>>();
    public List<LocalServiceInfo> localServices = new ArrayList<LocalServiceInfo>();

    public PluginInfo() {
    }

    public PluginInfo(String packageName) {
        this.packageName = packageName;
    }

    /**
     * 由 JSON 解析插件信息，格式错误时返回 null。
     */
    public static PluginInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            PluginInfo info = new PluginInfo();
            info.packageName = json.optString("packageName", null);
            info.verName = json.optString("verName", null);
            info.archiveFilePath = json.optString("archiveFilePath", null);
            info.soLibFileName = json.optString("fileName", null);
            info.soFileNames = json.optString("soFileNames", null);
            info.md5 = json.optString("md5", null);
            info.isDynamic = json.optBoolean("isDynamic", false);
            info.isLazyLoad = json.optBoolean("isLazyLoad", false);
            info.hasDex = json.optBoolean("hasDex", true);
            info.hasDex2Oat = json.optBoolean("hasDex2Oat", false);
            info.hasResource = json.optBoolean("hasResource", true);
            info.loadPrior = json.optInt("loadPrior", Integer.MAX_VALUE);
            info.installStatus = json.optInt("status", InstallStatus.NORMAL);
            info.status = info.installStatus;

            String applicationName = json.optString("applicationName", null);
            if (!TextUtils.isEmpty(applicationName)) {
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.className = applicationName;
                info.applicationInfo.packageName = info.packageName;
            }

            JSONArray packages = json.optJSONArray("packages");
            if (packages != null) {
                for (int i = 0; i < packages.length(); i++) {
                    info.packages.add(packages.getString(i));
                }
            }

            JSONArray dependency = json.optJSONArray("dependency");
            if (dependency != null) {
                for (int i = 0; i < dependency.length(); i++) {
                    info.dependentBundles.add(new DependentInfo(dependency.getString(i)));
                }
            }

            JSONObject receivers = json.optJSONObject("receivers");
            if (receivers != null) {
                Iterator<String> keys = receivers.keys();
                while (keys.hasNext()) {
                    String receiver = keys.next();
                    JSONArray actions = receivers.optJSONArray(receiver);
                    List<IntentFilter> filters = new ArrayList<IntentFilter>();
                    if (actions != null) {
                        for (int i = 0; i < actions.length(); i++) {
                            filters.add(new IntentFilter(actions.getString(i)));
                        }
                    }
                    info.receiverIntentFilters.put(receiver, filters);
                }
            }

            JSONArray services = json.optJSONArray("localServices");
            if (services != null) {
                for (int i = 0; i < services.length(); i++) {
                    JSONObject service = services.getJSONObject(i);
                    info.localServices.add(new LocalServiceInfo(service.optString("name"), service.optString("className")));
                }
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("packageName", packageName);
            json.put("verName", verName);
            json.putOpt("archiveFilePath", archiveFilePath);
            json.putOpt("fileName", soLibFileName);
            json.putOpt("soFileNames", soFileNames);
            json.putOpt("md5", md5);
            json.put("isDynamic", isDynamic);
            json.put("isLazyLoad", isLazyLoad);
            json.put("hasDex", hasDex);
            json.put("hasDex2Oat", hasDex2Oat);
            json.put("hasResource", hasResource);
            json.put("loadPrior", loadPrior);
            // 运行期状态不写入；设置过的重置/卸载状态写入后在下次读取时生效
            json.put("status", (status == RuntimeStatus.PARSED_WAIT_INSTALL || status == RuntimeStatus.INSTALLED)
                    ? installStatus : status);
            if (applicationInfo != null && !TextUtils.isEmpty(applicationInfo.className)) {
                json.put("applicationName", applicationInfo.className);
            }
            if (!packages.isEmpty()) {
                json.put("packages", new JSONArray(packages));
            }
            if (!dependentBundles.isEmpty()) {
                JSONArray dependency = new JSONArray();
                for (DependentInfo dependentInfo : dependentBundles) {
                    dependency.put(dependentInfo.bundleName);
                }
                json.put("dependency", dependency);
            }
            if (!receiverIntentFilters.isEmpty()) {
                JSONObject receivers = new JSONObject();
                for (Map.Entry<String, List<IntentFilter>> entry : receiverIntentFilters.entrySet()) {
                    JSONArray actions = new JSONArray();
                    for (IntentFilter filter : entry.getValue()) {
                        for (int i = 0; i < filter.countActions(); i++) {
                            actions.put(filter.getAction(i));
                        }
                    }
                    receivers.put(entry.getKey(), actions);
                }
                json.put("receivers", receivers);
            }
            if (!localServices.isEmpty()) {
                JSONArray services = new JSONArray();
                for (LocalServiceInfo serviceInfo : localServices) {
                    services.put(new JSONObject().put("name", serviceInfo.name).put("className", serviceInfo.className));
                }
                json.put("localServices", services);
            }
        } catch (Exception e) {
            // JSONObject.put 只在 NaN 等非法数字时抛出，这里不会发生
        }
        return json;
    }

    /**
     * 包名或版本缺失的配置无效。
     */
    public boolean isInvalid() {
        return TextUtils.isEmpty(packageName) || TextUtils.isEmpty(verName);
    }

    /**
     * 类名属于插件的包（packages 中的前缀，未配置时为插件包名）时可由该插件加载。
     */
    public boolean canLoad(String className) {
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        if (packages.isEmpty()) {
            return !TextUtils.isEmpty(packageName) && className.startsWith(packageName + ".");
        }
        for (String prefix : packages) {
            if (className.startsWith(prefix + ".")) {
                return true;
            }
        }
        return false;
    }

    public PluginInfo copy() {
        try {
            PluginInfo info = (PluginInfo) super.clone();
            info.packages = new ArrayList<String>(packages);
            info.dependentBundles = new ArrayList<DependentInfo>(dependentBundles);
            info.receiverIntentFilters = new HashMap<String, List<IntentFilter>>(receiverIntentFilters);
            info.localServices = new ArrayList<LocalServiceInfo>(localServices);
            return info;
        } catch (CloneNotSupportedException e) {
            return this;
        }
    }

    /**
     * 按加载优先级排序，同优先级按包名。
     */
    @Override
    public int compareTo(PluginInfo another) {
        if (loadPrior != another.loadPrior) {
            return loadPrior < another.loadPrior ? -1 : 1;
        }
        String name = packageName == null ? "" : packageName;
        return name.compareTo(another.packageName == null ? "" : another.packageName);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PluginInfo)) {
            return false;
        }
        PluginInfo other = (PluginInfo) o;
        return TextUtils.equals(packageName, other.packageName) && TextUtils.equals(verName, other.verName)
                && TextUtils.equals(archiveFilePath, other.archiveFilePath);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }

    @Override
    public String toString() {
        return "PluginInfo{" + packageName + "-" + verName + ", dynamic=" + isDynamic + ", lazy=" + isLazyLoad
                + ", status=" + status + ", path=" + archiveFilePath + "}";
    }

    /**
     * 依赖的插件
     */
    @Export
    public static class DependentInfo implements Parcelable {
        public String bundleName;

        public DependentInfo(String bundleName) {
            this.bundleName = bundleName;
        }

        protected DependentInfo(Parcel in) {
            bundleName = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(bundleName);
        }

        public static final Creator<DependentInfo> CREATOR = new Creator<DependentInfo>() {
            @Override
            public DependentInfo createFromParcel(Parcel in) {
                return new DependentInfo(in);
            }

            @Override
            public DependentInfo[] newArray(int size) {
                return new DependentInfo[size];
            }
        };
    }

    /**
     * 插件提供的本地服务：服务名与实现类
     */
    @Export
    public static class LocalServiceInfo implements Parcelable {
        public String name;
        public String className;

        public LocalServiceInfo(String name, String className) {
            this.name = name;
            this.className = className;
        }

        protected LocalServiceInfo(Parcel in) {
            name = in.readString();
            className = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(className);
        }

        public static final Creator<LocalServiceInfo> CREATOR = new Creator<LocalServiceInfo>() {
            @Override
            public LocalServiceInfo createFromParcel(Parcel in) {
                return new LocalServiceInfo(in);
            }

            @Override
            public LocalServiceInfo[] newArray(int size) {
                return new LocalServiceInfo[size];
            }
        };
    }
}
