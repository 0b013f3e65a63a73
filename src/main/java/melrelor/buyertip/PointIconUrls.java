/*
 * Holds one shared URL constant for the points icon.
 */
package melrelor.buyertip;

public class PointIconUrls {  //积分icon 链接
    public static final String pointIconUrl = "https://h5.vendor.example/m/for-app/point-icon.html";
}
