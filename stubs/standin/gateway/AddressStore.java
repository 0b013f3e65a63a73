// Stand-in gateway (the app's API gateway can't be had): each buyer's delivery addresses.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The address APIs (scope "address"): list, detail, add, update, delete. A buyer has at most one
 * default address: the first one added is default, setting another default clears the old one,
 * and deleting the default makes the newest remaining address default. The order confirm page
 * ships to the address it names, or else to the default one. The region APIs list the regions
 * under a region (0 for the provinces) from a small table; a region with none under it ends a pick.
 * The phone's country code is picked from the countries of a small table, by their index letter.
 */
public final class AddressStore {
    public static final String SCOPE = "address";

    static final class Address {
        long id;
        String buyer;
        String name;
        String phone;
        String phoneAreaCode;
        int province;
        int city;
        int area;
        int town;
        String street;
        String houseNum;
        String longitude;
        String latitude;
        boolean isDefault;
    }

    /** Region code, parent code and name: provinces, then their cities, then their areas. */
    private static final Object[][] REGIONS = {
            {53L, 0L, "云南省"}, {11L, 0L, "北京市"},
            {5301L, 53L, "昆明市"}, {5308L, 53L, "普洱市"}, {1101L, 11L, "北京市"},
            {530102L, 5301L, "五华区"}, {530103L, 5301L, "盘龙区"}, {530802L, 5308L, "思茅区"},
            {110101L, 1101L, "东城区"}, {110105L, 1101L, "朝阳区"},
    };

    /** Country name, its phone code and the letter its name is indexed under. */
    private static final String[][] COUNTRIES = {
            {"中国大陆", "86", "Z"}, {"中国香港", "852", "Z"}, {"中国澳门", "853", "Z"}, {"中国台湾", "886", "Z"},
            {"美国", "1", "M"}, {"马来西亚", "60", "M"}, {"日本", "81", "R"}, {"韩国", "82", "H"},
            {"新加坡", "65", "X"}, {"英国", "44", "Y"}, {"澳大利亚", "61", "A"}, {"加拿大", "1", "J"},
    };

    private final Map<Long, Address> addresses = new LinkedHashMap<>();
    private long sequence = 300;

    public void registerWith(GatewayServer server) {
        server.register(SCOPE, "buyerGetAddressList", "1.0", this::list);
        server.register(SCOPE, "buyerGetAddressDetail", "1.0", this::detail);
        server.register(SCOPE, "buyerAddAddress", "1.0", this::add);
        server.register(SCOPE, "buyerUpdateAddress", "1.0", this::update);
        server.register(SCOPE, "buyerDeleteAddress", "1.0", this::delete);
        server.register(SCOPE, "baseGetSubAddress", "1.0", AddressStore::regions);
        server.register(SCOPE, "baseGetSortedSubAddress", "1.0", call -> {
            JSONObject sorted = new JSONObject();
            sorted.put("list", regions(call));
            return sorted;
        });
        server.register("commonserver", "country.getCountryCode", "1.0", call -> countries());
    }

    /**
     * The countries with their codes, by index letter (the table's order within a letter).
     */
    private static JSONArray countries() {
        List<String[]> sorted = new ArrayList<>(Arrays.asList(COUNTRIES));
        sorted.sort(Comparator.comparing(country -> country[2]));
        JSONArray list = new JSONArray();
        for (String[] country : sorted) {
            JSONObject view = new JSONObject();
            view.put("countryName", country[0]);
            view.put("countryCode", country[1]);
            view.put("indexStr", country[2]);
            list.add(view);
        }
        return list;
    }

    /**
     * The regions whose parent is the request's parentId, in the table's order.
     */
    private static JSONArray regions(ApiCall call) {
        long parentId = call.param().getLongValue("parentId");
        JSONArray list = new JSONArray();
        for (Object[] region : REGIONS) {
            if ((Long) region[1] == parentId) {
                JSONObject view = new JSONObject();
                view.put("id", region[0]);
                view.put("value", region[2]);
                list.add(view);
            }
        }
        return list;
    }

    private static String buyer(ApiCall call) throws ApiError {
        String buyer = call.userId();
        if (buyer == null) {
            throw new ApiError(2, "not login", "请先登录");
        }
        return buyer;
    }

    /**
     * The buyer's addresses, the default one first, then the newest.
     */
    private List<Address> own(String buyer) {
        List<Address> list = new ArrayList<>();
        for (Address address : addresses.values()) {
            if (address.buyer.equals(buyer)) {
                list.add(0, address);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isDefault) {
                list.add(0, list.remove(i));
                break;
            }
        }
        return list;
    }

    private Address find(String buyer, String id) throws ApiError {
        for (Address address : own(buyer)) {
            if (String.valueOf(address.id).equals(id)) {
                return address;
            }
        }
        throw new ApiError(404, "address not found", "地址不存在");
    }

    /**
     * The address an order of this buyer ships to: the one named, else the default; null when the
     * buyer has none.
     */
    synchronized JSONObject shipTo(String buyer, String addressId) {
        List<Address> list = own(buyer);
        for (Address address : list) {
            if (String.valueOf(address.id).equals(addressId)) {
                return confirmView(address);
            }
        }
        return list.isEmpty() ? null : confirmView(list.get(0));
    }

    private static String text(Address address) {
        return region(address) + address.street + (address.houseNum == null ? "" : address.houseNum);
    }

    /** The names of the address's province, city and area, joined. */
    private static String region(Address address) {
        StringBuilder names = new StringBuilder();
        for (Object[] region : REGIONS) {
            long code = (Long) region[0];
            if (code == address.province || code == address.city || code == address.area) {
                names.append(region[2]);
            }
        }
        return names.toString();
    }

    private static JSONObject confirmView(Address address) {
        JSONObject view = new JSONObject();
        view.put("address_id", String.valueOf(address.id));
        view.put("buyer_name", address.name);
        view.put("phone", address.phone);
        view.put("street_address", address.street);
        view.put("address_str", text(address));
        return view;
    }

    private static JSONObject view(Address address) {
        JSONObject view = new JSONObject();
        view.put("id", address.id);
        view.put("name", address.name);
        view.put("phone", address.phone);
        view.put("phoneAreaCode", address.phoneAreaCode);
        view.put("isDefault", address.isDefault ? 1 : 0);
        view.put("addressStr", text(address));
        view.put("addressStrTown", region(address));
        view.put("street", address.street);
        view.put("houseNum", address.houseNum);
        view.put("longitude", address.longitude);
        view.put("latitude", address.latitude);
        view.put("province", address.province);
        view.put("city", address.city);
        view.put("area", address.area);
        view.put("town", address.town);
        return view;
    }

    private synchronized Object list(ApiCall call) throws ApiError {
        JSONArray list = new JSONArray();
        for (Address address : own(buyer(call))) {
            list.add(view(address));
        }
        return list;
    }

    private synchronized Object detail(ApiCall call) throws ApiError {
        Address address = find(buyer(call), call.param().getString("buyerAddressId"));
        JSONObject view = view(address);
        // The edit page fills its region and street from the address part.
        JSONObject part = new JSONObject();
        part.put("province", address.province);
        part.put("provinceName", name(address.province));
        part.put("city", address.city);
        part.put("cityName", name(address.city));
        part.put("area", address.area);
        part.put("areaName", name(address.area));
        part.put("town", address.town);
        part.put("street", address.street);
        part.put("houseNum", address.houseNum);
        view.put("address", part);
        return view;
    }

    private static String name(long code) {
        for (Object[] region : REGIONS) {
            if ((Long) region[0] == code) {
                return (String) region[2];
            }
        }
        return null;
    }

    /**
     * Fills an address from the request, after checking what a delivery needs.
     */
    private static void fill(Address address, JSONObject param) throws ApiError {
        String name = param.getString("buyerName");
        String phone = param.getString("buyerPhone");
        String street = param.getString("buyerStreet");
        if (name == null || name.trim().isEmpty()) {
            throw new ApiError(1101, "no name", "请填写收货人姓名");
        }
        if (phone == null || !phone.trim().matches("\\d{5,20}")) {
            throw new ApiError(1102, "bad phone", "请填写正确的手机号码");
        }
        if (street == null || street.trim().isEmpty()) {
            throw new ApiError(1103, "no street", "请填写详细地址");
        }
        address.name = name.trim();
        address.phone = phone.trim();
        address.phoneAreaCode = param.getString("phoneAreaCode");
        address.province = param.getIntValue("buyerProvince");
        address.city = param.getIntValue("buyerCity");
        address.area = param.getIntValue("buyerArea");
        address.town = param.getIntValue("buyerTown");
        address.street = street.trim();
        address.houseNum = param.getString("houseNum");
        address.longitude = param.getString("longitude");
        address.latitude = param.getString("latitude");
    }

    private void makeDefault(Address chosen) {
        for (Address address : addresses.values()) {
            if (address.buyer.equals(chosen.buyer)) {
                address.isDefault = address == chosen;
            }
        }
    }

    private synchronized Object add(ApiCall call) throws ApiError {
        String buyer = buyer(call);
        JSONObject param = call.param();
        Address address = new Address();
        address.buyer = buyer;
        fill(address, param);
        boolean first = own(buyer).isEmpty();
        address.id = ++sequence;
        addresses.put(address.id, address);
        if (first || param.getIntValue("isDefault") == 1) {
            makeDefault(address);
        }
        return view(address);
    }

    private synchronized Object update(ApiCall call) throws ApiError {
        String buyer = buyer(call);
        JSONObject param = call.param();
        Address address = find(buyer, param.getString("buyerAddressId"));
        fill(address, param);
        if (param.getIntValue("isDefault") == 1) {
            makeDefault(address);
        }
        return Boolean.TRUE;
    }

    private synchronized Object delete(ApiCall call) throws ApiError {
        String buyer = buyer(call);
        Address address = find(buyer, call.param().getString("buyerAddressId"));
        addresses.remove(address.id);
        List<Address> rest = own(buyer);
        if (address.isDefault && !rest.isEmpty()) {
            makeDefault(rest.get(0));
        }
        return Boolean.TRUE;
    }
}
