/*
 * Redirects navigation intents according to routing rules configured on the server. hook reads the
 * rule array held by DynamicUrlRouter, sorts it, and takes the first rule whose version fits the
 * app and whose regex is found in the intent's data string. jump then builds a fresh intent for
 * that rule's class. It copies the data and extras, rewrites the URL through replaceParams when
 * the rule has a param map, and starts the intent from the top activity or from the application.
 */
package com.jalnelix.dynamicurl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.fenvolin.Globals;
import com.fenvolin.compat.KDApplication;
import com.fenvolin.nav.Nav;
import com.fenvolin.util.Urls;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

class DynamicUrlInterceptor implements Nav.Hooker {
    private static final String TAG = "DynamicUrlIntercepor";

    private Application application;

    public DynamicUrlInterceptor(Application application){
        this.application  = application;
    }

    /**
     * Builds a new intent with the original data and extras, aimed at the item's class.
     * Class.forName throws for an unknown class rather than returning null, so that case ends in
     * the catch and returns false. Also returns false when there is no top activity, since nothing
     * is started then.
     */
    private boolean jump(Intent intent, RouterItem item) {
        try {
            Class<?> clazz = Class.forName(item.getClassName());
            if(clazz == null){
                return false;
            }

            Intent target = new Intent();
            target.setData(intent.getData());

            if(intent.getExtras() != null){
                target.putExtras(intent.getExtras());
            }


            if(item.getParamMap() != null && item.getParamMap().size() > 0){
                target.setData(replaceParams(intent,item.getParamMap()));
            }

           target.setClassName(item.getPackageName(), item.getClassName());

            // With a KDApplication the new intent is started from its top activity. A plain
            // Application is not an Activity, so starting from it needs FLAG_ACTIVITY_NEW_TASK.
            if(application!= null && application instanceof KDApplication){
                KDApplication kdApplication = (KDApplication) application;
                Activity activity = kdApplication.getTopicActivity();
                if(activity != null){
                    activity.startActivity(target);
                } else {
                    return false;
                }

            }else if(application != null){
                target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(target);

            }

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the values of the mapped source params of the intent's url under their new names.
     */
    private Uri replaceParams(Intent intent, Map<String,String> mapping){
        Uri uri = intent.getData();
        if(uri != null){
            String data = uri.toString();
            // Existing query params are kept and mapped values are added beside them. For example,
            // mapping {itemId -> id} on a URL ending in ?itemId=5 yields params holding both
            // itemId=5 and id=5.
            ArrayMap<String,String> params= Urls.getParams(data);
            SimpleArrayMap<String,String> replacement = new ArrayMap<String,String>();
            // mapping: source param name -> new param name
            if(params != null && mapping != null){
                Set<String> sets = mapping.keySet();
                Iterator<String> sourceIterator = sets.iterator();
                if(sets != null){
                    while (sourceIterator.hasNext()){
                        String sourceParam = sourceIterator.next();
                        String destParam = mapping.get(sourceParam);
                        String val = params.get(sourceParam);

                        // Sources missing from the URL, or mapped to an empty name, are skipped.
                        // If two sources map to one name, the later one in key-set order wins.
                        if(!TextUtils.isEmpty(val) && !TextUtils.isEmpty(destParam)){
                            replacement.put(destParam,val);
                        }
                    }
                }
            }


            if(replacement.size() > 0){
                params.putAll(replacement);
            }
            // The URL is rebuilt even when nothing was replaced, from the original string, the
            // encoded path, the params and the encoded fragment.
            data = Urls.generateUrl(data, uri.getEncodedPath(), params, uri.getEncodedFragment());
            uri = Uri.parse(data);
        }


        return uri;
    }


    /**
     * Returns false only when a matching rule's activity was started. No data, no rules, no match,
     * a failed jump or any thrown error all return true.
     */
    @Override
    public boolean hook(Context context, Intent intent) {
        try {
            Uri uri = intent.getData();

            if (uri != null) {
                String dataString = uri.toString();
                RouterItem[] items = DynamicUrlRouter.getInstance().getItems();
                if (items != null && items.length > 0) {
                    List<RouterItem> itemList = Arrays.asList(items);
                    // Arrays.asList is backed by the router's array, so this sorts that shared
                    // array in place by RouterItem's natural order, and the first match in that
                    // order wins.
                    Collections.sort(itemList);
                    for (RouterItem item : itemList) {
                        // An empty version matches every app version; otherwise it must equal the
                        // app's version name exactly.
                        if(TextUtils.isEmpty(item.getVersion()) || TextUtils.equals(Globals.getVersionName(),item.getVersion())){
                            String urlPattern = item.getUrl();
                            if(!TextUtils.isEmpty(urlPattern) ){
                                Pattern pattern = Pattern.compile(urlPattern);
                                // find looks for the pattern anywhere in the URL, so a pattern
                                // such as item\.htm matches any URL that merely contains item.htm
                                // unless the pattern is anchored with ^ and $.
                                if(pattern.matcher(dataString).find()){
                                    return !jump(intent, item);
                                }
                            }
                        }
                    }
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }
}
