// Stand-in for the Flutter module's generated route tables: the Flutter app is not built here, so it declares no pages and no URL routes.
package melrelor.router;

public final class RouteConfig {
    private RouteConfig() {
    }

    /** JSON of the Flutter pages by route; empty when the module declares none. */
    public static String pageConfigJson() {
        return "";
    }

    /** JSON of URL forwards to Flutter routes; empty when the module declares none. */
    public static String urlRouteMap() {
        return "";
    }
}
