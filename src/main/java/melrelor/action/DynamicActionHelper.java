/*
 * Turns dynamic-card events into page jumps and UT tracking calls. dispatchAction forwards click
 * events to trackClick. trackClick and getExposureArgs both pick the first DynamicCardParam in
 * dataModel.cardParam whose componentName equals the logical name, then work from its click or
 * exposure settings. Argument values are resolved against dataModel.feed: a value starting with
 * "$" is read as a dotted path into that JSON, and any other value is used as is. Every method is
 * static and no state is kept between calls.
 */
package melrelor.action;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vdynamic.card.action.DynamicActionType;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.WDLokiDataModel;

import java.util.HashMap;
import java.util.Map;

public class DynamicActionHelper {

  public static final int DEFAULT_FLAG = 1;

  // ------------------------- event hooks

  public static void dispatchAction(DynamicActionType type, String logicalName, WDLokiDataModel dataModel, JSONObject remoteData) {
    // Only ACTION_CLICK is handled; every other action type is ignored.
    if (type == DynamicActionType.ACTION_CLICK) {
      trackClick(logicalName, dataModel, remoteData);
    }
  }

  public static Map<String, String> getExposureArgs(String logicalName, WDLokiDataModel dataModel) {
    if (TextUtils.isEmpty(logicalName) || dataModel == null
        || dataModel.cardParam == null || dataModel.cardParam.isEmpty()) {
      return null;
    }
    HomeBaseFeedBean.DynamicCardParam param = null;
    // The first matching entry wins, so a later entry with the same componentName is never used;
    // an entry whose componentName is null never matches.
    for (HomeBaseFeedBean.DynamicCardParam p : dataModel.cardParam) {
      if (logicalName.equals(p.componentName)) {
        param = p;
        break;
      }
    }
    if (param == null || param.exposure == null || param.exposure.ut == null)
      return null;
    // Null comes back for any missing input, name or exposure UT setting, while a found setting
    // with no args gives an empty map.
    return resolveArgs(param.exposure.ut.args, dataModel.feed);
  }

  public static void trackClick(String logicalName, WDLokiDataModel dataModel, JSONObject remoteData) {
    if (TextUtils.isEmpty(logicalName) || dataModel == null
        || dataModel.cardParam == null || dataModel.cardParam.isEmpty()) {
      return;
    }
    HomeBaseFeedBean.DynamicCardParam param = null;
    for (HomeBaseFeedBean.DynamicCardParam p : dataModel.cardParam) {
      if (logicalName.equals(p.componentName)) {
        param = p;
        break;
      }
    }
    if (param == null || param.click == null) {
      return;
    }
    // prefer to jumping first
    if (param.click.action != null) {
      openTargetUrl(param.click.action, dataModel.feed);
    }
    // then WDUT
    if (param.click.ut != null) {
      trackUt(param.click.ut, dataModel.feed, remoteData);
    }
  }

  /**
   * @param action jump to param
   * @param feed   entity
   */
  public static void openTargetUrl(HomeBaseFeedBean.DynamicActionParam action, JSONObject feed) {
    if (action == null || TextUtils.isEmpty(action.targetUrl)) {
      return;
    }
    String parsedUrl = resolveValue("targetUrl", action.targetUrl, feed);
    HybridClient.toStaticH5(AppUtil.getAppContext(), parsedUrl);
  }

  public static void trackUt(HomeBaseFeedBean.DynamicUTParam ut, JSONObject dataModel, JSONObject remoteData) {
    // ut must be non-null, which trackClick checks before calling. When remoteData is given, the
    // resolved args are added into that same object.
    WDUT.trackClickEvent(ut.arg1, buildArgs(ut.args, dataModel, remoteData));
  }

  //-------------------------- ut argument builder

  /**
   * Build ut parameters.
   *
   * @param orig       input args
   * @param dataModel   data source
   * @param remoteData target object, created when null
   */
  public static JSONObject buildArgs(Map<String, String> orig, JSONObject dataModel, JSONObject remoteData) {
    // result obj
    JSONObject retObj = remoteData == null ? new JSONObject() : remoteData;

    if (orig != null && !orig.isEmpty()) {
      // An exception while resolving a value ends the loop early, for example a "$" value with a
      // null dataModel; entries already put stay, so a partial set of args is returned.
      try {
        for (Map.Entry<String, String> entry : orig.entrySet()) {
          // filter empty value
          if (TextUtils.isEmpty(entry.getValue()))
            continue;
          String value = resolveValue(entry.getKey(), entry.getValue(), dataModel);
          retObj.put(entry.getKey(), value);
        }
      } catch (Exception exp) {
      }
    }

    return retObj;
  }

  public static Map<String, String> resolveArgs(Map<String, String> orig, JSONObject dataModel) {
    Map<String, String> args = new HashMap<>();
    if (orig != null && !orig.isEmpty()) {
      try {
        for (Map.Entry<String, String> entry : orig.entrySet()) {
          // filter empty value
          if (TextUtils.isEmpty(entry.getValue()))
            continue;
          String value = resolveValue(entry.getKey(), entry.getValue(), dataModel);
          args.put(entry.getKey(), value);
        }
      } catch (Exception exp) {
      }
    }
    return args;
  }

  /**
   * Examples: key "shopId" with expr "$" reads path "shopId"; expr "$shop.id" reads path
   * "shop.id"; expr "home" is returned unchanged. expr must be non-null, which is why callers skip
   * empty values first.
   */
  public static String resolveValue(String key, String expr, JSONObject dataModel) {
    // no expr means use as regular string
    if (!expr.startsWith("$")) {
      return expr;
    }
    // if no path specified, uses the `key` param as default value.
    String path = expr.length() > 1 ? expr.substring(1) : key;
    return resolvePath(path, dataModel);
  }

  public static String resolvePath(String path, JSONObject dataModel) {
    // known issue: cant resolve path with '.' in name. but it seems not to happen in production yet.
    if (!path.contains(".") && dataModel.get(path) != null) {
      return dataModel.get(path).toString();
    }

    // process:
    // 1. try to go down path step by step
    // 2. on failed, return latest object, or empty string
    String[] steps = path.split("\\.");
    JSONObject obj = null;

    try {
      // Tracing "a.b": if "a" holds a JSONObject without "b", toString throws on the last step and
      // the JSON text of "a" is returned. If "a" is missing, the next step throws while obj is
      // null, so "" is returned. A single missing key such as "x" also gives "".
      for (int i = 0; i < steps.length; ++i) {
        String k = steps[i];
        JSONObject source = i == 0 ? dataModel : obj;
        if (i == steps.length - 1) {
          return source.get(k).toString();
        }
        obj = (JSONObject)source.get(k);
      }
    } catch (Exception e) {
      // ignore
    }
    return obj != null ? obj.toString() : "";
  }

}
