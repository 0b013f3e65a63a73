/*
 * Builds a short text label for the device's system build and tests it against a pattern.
 * getRomInfo detects the label once through SystemPropUtils, which answers "fail" for a missing
 * property, and keeps it in a static field. isKnownRom searches that label with a regex read from
 * ThorManager config, or with a built-in pattern when none is configured. Detection tries
 * vendor-specific properties in a fixed order and stops at the first one present.
 */
package framework.device;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.lib.protocol.thor.ThorConfig;
import com.jalnelix.android.lib.protocol.thor.ThorManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RomUtils {

  /**
   * Cached label; null or empty means detection has not produced a value yet.
   */
  private static String romInfo;

  /**
   * Any failure, including an invalid configured pattern, returns false instead of throwing.
   */
  public static boolean isKnownRom(Context context) {
    boolean result;
    try {
      String romRegex = ThorManager.getInstance().getStringConfig(ThorConfig.ROM_PATTERN);
      if (TextUtils.isEmpty(romRegex)) {
        // In the default pattern the second group is optional, so either name followed by a slash
        // is enough; a label containing "google/" matches.
        romRegex = "(google|asus)/(android_x86)?";
      }

      Pattern romPattern = Pattern.compile(romRegex);
      Matcher matcher = romPattern.matcher(getRomInfo(context));
      // find() matches anywhere in the label, not only the whole label.
      result = matcher.find();
    } catch (Exception e) {
      e.printStackTrace();
      result = false;
    }
    return result;
  }

  /**
   * 获取手机rom 信息
   */
  public static String getRomInfo(Context context) {
    // Detection always leaves a non-empty label (at least the slash of the fallback, or the fixed
    // error label), so after the first call the cached value is returned as is.
    if (TextUtils.isEmpty(romInfo)) {
      detectRomInfo(context);
    }
    return romInfo;
  }

  /**
   * Each check reads one property and accepts it only when it is non-blank and not
   * SystemPropUtils' "fail" marker. The first accepted check writes romInfo and returns, so
   * earlier checks win when a device sets several of these properties.
   */
  private static void detectRomInfo(Context context) {
    try {
      String miuiVersionName = SystemPropUtils.getSystemProp(context, "ro.miui.ui.version.name");
      // 小米
      if (!TextUtils2.isBlank(miuiVersionName)
              && !miuiVersionName.equals("fail")) {
        romInfo = "XiaoMi/MIUI/" + miuiVersionName;
        return;
      }

      String huaweiEmuiVersion = SystemPropUtils.getSystemProp(context, "ro.build.version.emui");
      // 华为
      if (!TextUtils2.isBlank(huaweiEmuiVersion)
              && !huaweiEmuiVersion.equals("fail")) {
        romInfo = "HuaWei/EMOTION/" + huaweiEmuiVersion;
        return;
      }

      String lenovoVibeVersion = SystemPropUtils.getSystemProp(context, "ro.lenovo.series");
      // 联想
      if (!TextUtils2.isBlank(lenovoVibeVersion)
              && !lenovoVibeVersion.equals("fail")) {
        String lenovoBuildVersion = SystemPropUtils.getSystemProp(context, "ro.build.version.incremental");
        // The series property only selects this branch; the label carries the incremental build
        // version instead.
        romInfo = "Lenovo/VIBE/" + lenovoBuildVersion;
        return;
      }

      String zteNubiaVersion = SystemPropUtils.getSystemProp(context, "ro.build.nubia.rom.name");
      // 中兴
      if (!TextUtils2.isBlank(zteNubiaVersion)
              && !zteNubiaVersion.equals("fail")) {
        String zteNubiaRomCode = SystemPropUtils.getSystemProp(context, "ro.build.nubia.rom.code");
        // Joins rom name and code with an underscore after the fixed prefix, e.g. name X and code
        // 7 end the label with "X_7".
        romInfo = "Zte/NUBIA/" + zteNubiaVersion + "_" + zteNubiaRomCode;
        return;
      }

      String meizuFlymeVersion = SystemPropUtils.getSystemProp(context, "ro.meizu.product.model");
      // meizu flyme
      if (!TextUtils2.isBlank(meizuFlymeVersion)
              && !meizuFlymeVersion.equals("fail")) {
        String meizuDisplayId = SystemPropUtils.getSystemProp(context, "ro.build.display.id");
        // Here too the probed property only selects the branch; the label ends with the build
        // display id.
        romInfo = "Meizu/FLYME/" + meizuDisplayId;
        return;
      }

      String oppoColorOSVersion = SystemPropUtils.getSystemProp(context, "ro.build.version.opporom");
      // oppo color os
      if (!TextUtils2.isBlank(oppoColorOSVersion)
              && !oppoColorOSVersion.equals("fail")) {
        romInfo = "Oppo/COLOROS/" + oppoColorOSVersion;
        return;
      }

      String vivoFuntouchOSVersion = SystemPropUtils.getSystemProp(context, "ro.vivo.os.build.display.id");
      // vivo funtouch
      if (!TextUtils2.isBlank(vivoFuntouchOSVersion)
              && !vivoFuntouchOSVersion.equals("fail")) {
        romInfo = "vivo/FUNTOUCH/" + vivoFuntouchOSVersion;
        return;
      }

      String htcOSVersion = SystemPropUtils.getSystemProp(context, "ro.aa.romver");
      // htc os
      if (!TextUtils2.isBlank(htcOSVersion)
              && !htcOSVersion.equals("fail")) {
        String htcBuildDescription = SystemPropUtils.getSystemProp(context, "ro.build.description");
        // '/' is a char, but because the left side is already a String it is appended as text,
        // giving prefix/version/description.
        romInfo = "htc/" + htcOSVersion + '/' + htcBuildDescription;
        return;
      }

      String tclOSVersion = SystemPropUtils.getSystemProp(context, "ro.lewa.version");
      // tcl
      if (!TextUtils2.isBlank(tclOSVersion)
              && !tclOSVersion.equals("fail")) {
        String tclDisplayId = SystemPropUtils.getSystemProp(context, "ro.build.display.id");
        romInfo = "tcl/" + tclOSVersion + '/' + tclDisplayId;
        return;
      }

      String amigoOSVersion = SystemPropUtils.getSystemProp(context, "ro.gn.gnromvernumber");
      // amigo os
      if (!TextUtils2.isBlank(amigoOSVersion)
              && !amigoOSVersion.equals("fail")) {
        String amigoDisplayId = SystemPropUtils.getSystemProp(context, "ro.build.display.id");
        romInfo = "amigo/" + amigoOSVersion + '/' + amigoDisplayId;
        return;
      }

      String dido = SystemPropUtils.getSystemProp(context, "ro.build.tyd.kbstyle_version");
      if (!TextUtils2.isBlank(dido)
              && !dido.equals("fail")) {
        romInfo = "dido/" + dido;
        return;
      }

      String buildFingerprint = SystemPropUtils.getSystemProp(context, "ro.build.fingerprint");
      String romId = SystemPropUtils.getSystemProp(context, "ro.build.rom.id");
      // Fallback when no vendor property matched: fingerprint and rom id joined by a slash. Either
      // part reads "fail" when absent, e.g. "fail/fail".
      romInfo = buildFingerprint + '/' + romId;

    } catch (Exception e) {
      e.printStackTrace();
      // Any exception leaves this fixed label, which is non-empty and so stays cached.
      romInfo = "unknow";
    }

  }
}
