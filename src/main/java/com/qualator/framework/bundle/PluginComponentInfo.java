/*
 * A Parcelable snapshot of one plugin's components: application info, package name, intent filters
 * for broadcasts and services keyed by action, local and exported services, dependencies, and the
 * activity, receiver, service and provider arrays. writeToParcel and the Parcel constructor must
 * keep exactly the same field order. Each map is written as its size followed by pairs of key and
 * filter list, and is read back using that count.
 */
package com.qualator.framework.bundle;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginComponentInfo implements Parcelable {

    public ApplicationInfo applicationInfo;

    /** 包名 */
    public String packageName;

    /** 注册的action以及匹配BroadReceiver的filter */
    public Map<String, List<IntentFilter>> broadcastFilters = new HashMap<String, List<IntentFilter>>();

    /** 注册的action以及匹配Service的filter */
    public Map<String, List<IntentFilter>> serviceFilters = new HashMap<String, List<IntentFilter>>();

    /** 框架内部的localService */
    public List<PluginInfo.LocalServiceInfo> localServices = new ArrayList<PluginInfo.LocalServiceInfo>();

    /** 暴露给外部的service */
    public List<PluginInfo.LocalServiceInfo> exportedServices = new ArrayList<PluginInfo.LocalServiceInfo>();

    /** 依赖bundle的信息 */
    public List<PluginInfo.DependentInfo> dependencies = new ArrayList<PluginInfo.DependentInfo>();

    /** 插件的activity列表 */
    public ActivityInfo[] activityInfos;

    /** 插件的receiver列表 */
    public ActivityInfo[] receiverInfos;

    /** 插件的service列表 */
    public ServiceInfo[] serviceInfos;

    /** 插件的provider列表 */
    public ProviderInfo[] providerInfos;

    public PluginComponentInfo() {
    }

    protected PluginComponentInfo(Parcel in) {
        // The read order mirrors writeToParcel field by field; changing one side without the other
        // misreads every field after it.
        applicationInfo = in.readParcelable(ApplicationInfo.class.getClassLoader());
        packageName = in.readString();
        int size = in.readInt();
        // The map is sized from the written count. For example, a count of 2 reads two action
        // strings, each followed by its IntentFilter list.
        broadcastFilters = new HashMap<String, List<IntentFilter>>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            ArrayList<IntentFilter> intentList = in.createTypedArrayList(IntentFilter.CREATOR);
            broadcastFilters.put(key, intentList);
        }

        size = in.readInt();
        serviceFilters = new HashMap<String, List<IntentFilter>>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            ArrayList<IntentFilter> intentList = in.createTypedArrayList(IntentFilter.CREATOR);
            serviceFilters.put(key, intentList);
        }

        // A list written as null by writeTypedList comes back as null here, not as an empty list,
        // replacing the field's initial ArrayList.
        localServices = in.createTypedArrayList(PluginInfo.LocalServiceInfo.CREATOR);
        exportedServices = in.createTypedArrayList(PluginInfo.LocalServiceInfo.CREATOR);
        dependencies = in.createTypedArrayList(PluginInfo.DependentInfo.CREATOR);

        // A null array written by writeTypedArray reads back as null.
        activityInfos = in.createTypedArray(ActivityInfo.CREATOR);
        receiverInfos = in.createTypedArray(ActivityInfo.CREATOR);
        serviceInfos = in.createTypedArray(ServiceInfo.CREATOR);
        providerInfos = in.createTypedArray(ProviderInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(applicationInfo, flags);
        dest.writeString(packageName);
        // size() is called on both maps, so they must not be null; the field initializers and the
        // Parcel constructor both set them.
        dest.writeInt(broadcastFilters.size());
        for (Map.Entry<String, List<IntentFilter>> entry : broadcastFilters.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeTypedList(entry.getValue());
        }
        dest.writeInt(serviceFilters.size());
        for (Map.Entry<String, List<IntentFilter>> entry : serviceFilters.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeTypedList(entry.getValue());
        }

        dest.writeTypedList(localServices);
        dest.writeTypedList(exportedServices);
        dest.writeTypedList(dependencies);

        // The write flags are passed on to each nested component info.
        dest.writeTypedArray(activityInfos, flags);
        dest.writeTypedArray(receiverInfos, flags);
        dest.writeTypedArray(serviceInfos, flags);
        dest.writeTypedArray(providerInfos, flags);
    }

    /**
     * Entry point for reading from a Parcel; newArray returns an array of the requested size
     * filled with nulls.
     */
    public static final Parcelable.Creator<PluginComponentInfo> CREATOR = new Parcelable.Creator<PluginComponentInfo>() {

        @Override
        public PluginComponentInfo createFromParcel(Parcel in) {
            return new PluginComponentInfo(in);
        }

        @Override
        public PluginComponentInfo[] newArray(int size) {
            return new PluginComponentInfo[size];
        }
    };
}
