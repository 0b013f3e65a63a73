package com.fenvolin.qualator.buyer.fragment.search;

/**
 * What a cell of the area filter stands for: its group (0 all, 1 same city, 2 hot areas, 3 cities,
 * 4 provinces) and the name shown.
 */
class AreaItemTag {
    private int type;
    private String name;

    int getType() {
        return type;
    }

    void setType(int type) {
        this.type = type;
    }

    String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }
}
