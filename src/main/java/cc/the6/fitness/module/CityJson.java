/*
 * Builds picker lists on demand from one fixed table. getProvince reads the first column. getCity
 * and getArea then look up the chosen name and split the city strings, so each call parses afresh
 * and returns a new list. A name found nowhere gives an empty list rather than null.
 */
package cc.the6.fitness.module;

import java.util.ArrayList;
import java.util.List;

/**
 * The region data behind CityPicker: provinces, their cities, and the areas of some cities. Each
 * item's info is the name shown on the wheel; its id is the position within its parent.
 */
public class CityJson {

    /**
     * One row a province: its name, then one entry a city, written "city:area,area". A city
     * without ":" has no areas.
     */
    private static final String[][] REGIONS = {
            {"北京市", "北京市:东城区,西城区,朝阳区,海淀区"},
            {"上海市", "上海市:黄浦区,徐汇区,静安区,浦东新区"},
            {"广东省", "广州市:越秀区,天河区,海珠区", "深圳市:福田区,罗湖区,南山区", "珠海市"},
            {"浙江省", "杭州市:上城区,西湖区,滨江区", "宁波市:海曙区,鄞州区", "温州市"},
            {"江苏省", "南京市:玄武区,秦淮区,鼓楼区", "苏州市:姑苏区,吴中区", "无锡市"},
            {"四川省", "成都市:锦江区,青羊区,武侯区", "绵阳市"}
    };

    public List<BaseInfo<String>> getProvince() {
        List<BaseInfo<String>> list = new ArrayList<>();
        for (int i = 0; i < REGIONS.length; i++) {
            // Ids are the row positions as strings: "0", "1" and so on.
            list.add(new BaseInfo<String>("" + i, REGIONS[i][0]));
        }
        return list;
    }

    /**
     * The cities of the province with that name; empty for an unknown name.
     */
    public List<BaseInfo<String>> getCity(String provinceName) {
        List<BaseInfo<String>> list = new ArrayList<>();
        for (String[] province : REGIONS) {
            // Matched by name, not id, so the caller passes the province's info string.
            if (province[0].equals(provinceName)) {
                for (int i = 1; i < province.length; i++) {
                    // split(":")[0] gives the city's name, e.g. "广州市" from "广州市:越秀区,天河区,海珠区", or
                    // the whole entry for "珠海市". Ids restart at "0" in each province.
                    list.add(new BaseInfo<String>("" + (i - 1), province[i].split(":")[0]));
                }
            }
        }
        return list;
    }

    /**
     * The areas of the city with that name; empty when the city has none or is unknown.
     */
    public List<BaseInfo<String>> getArea(String cityName) {
        List<BaseInfo<String>> list = new ArrayList<>();
        for (String[] province : REGIONS) {
            for (int i = 1; i < province.length; i++) {
                String[] city = province[i].split(":");
                // City names are searched across every province; "北京市" matches the city entry
                // under the 北京市 row. For example, getArea("深圳市") gives ids "0" to "2" for 福田区, 罗湖区
                // and 南山区.
                if (city[0].equals(cityName) && city.length > 1) {
                    String[] areas = city[1].split(",");
                    for (int j = 0; j < areas.length; j++) {
                        list.add(new BaseInfo<String>("" + j, areas[j]));
                    }
                }
            }
        }
        return list;
    }
}
