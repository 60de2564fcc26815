/*
 * Keeps, in static fields for the whole process, what the server sent: menu, navigation items,
 * template values, orders, regions with the chosen one, pickup points and promo items. Setters
 * turn null into an empty collection, so every getter except getSelectedRegion returns a non-null
 * value. Getters hand out the stored lists themselves, so changes made by callers, such as
 * OrderActivity clearing the selection of pickup points, are seen by every reader.
 */
package ru.dalnedor.otf.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.Category;
import ru.dalnedor.otf.core.model.CustomDrawerItem;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.Region;

/**
 * In-memory store of what the server sent: menu, navigation items, template values, orders,
 * regions, pickup points and promo items.
 */
public class Repository {
    private static List<Category> menuItems = new ArrayList<>();
    private static List<CustomDrawerItem> navigationMenuItems = new ArrayList<>();
    /**
     * Template name to a map of attribute name to value.
     */
    private static Map<String, Map<String, String>> templateValues = new HashMap<>();
    private static List<OrderInfo> orders = new ArrayList<>();
    private static List<Region> regions = new ArrayList<>();
    private static Region selectedRegion;
    private static List<Address> pointsSelfDelivery = new ArrayList<>();
    private static List<ProductItem> promoItems = new ArrayList<>();

    public static List<Category> getMenuItems() {
        return menuItems;
    }

    public static void setMenuItems(List<Category> items) {
        menuItems = items == null ? new ArrayList<>() : items;
    }

    public static List<CustomDrawerItem> getmNavigationMenuItemsCurrentProject() {
        return navigationMenuItems;
    }

    public static void setmNavigationMenuItemsCurrentProject(List<CustomDrawerItem> items) {
        navigationMenuItems = items == null ? new ArrayList<>() : items;
    }

    public static void setTemplateValues(Map<String, Map<String, String>> values) {
        templateValues = values == null ? new HashMap<>() : values;
    }

    /**
     * Value of a template attribute, "" when the server sent none.
     */
    public static String getSettingValue(String template, String attribute) {
        Map<String, String> attributes = templateValues.get(template);
        String value = attributes == null ? null : attributes.get(attribute);
        // A missing template and a missing attribute both give "", so callers cannot tell them
        // apart from a value that really is empty.
        return value == null ? "" : value;
    }

    public static List<OrderInfo> getOrders() {
        return orders;
    }

    public static void setOrders(List<OrderInfo> items) {
        orders = items == null ? new ArrayList<>() : items;
    }

    public static List<Region> getRegions() {
        return regions;
    }

    public static void setRegions(List<Region> items) {
        // Unlike the other setters, this one copies the list, so later changes to the caller's
        // list do not reach the stored regions.
        regions = items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    public static Region getSelectedRegion() {
        return selectedRegion;
    }

    public static void setSelectedRegion(Region region) {
        // May be null; nothing here checks that the region is one of getRegions.
        selectedRegion = region;
    }

    public static List<Address> getPointsSelfDelivery() {
        // The objects are shared with everyone who reads them, so a selection flag set on one
        // screen stays until it is reset.
        return pointsSelfDelivery;
    }

    public static void setPointsSelfDelivery(List<Address> points) {
        pointsSelfDelivery = points == null ? new ArrayList<>() : points;
    }

    public static void setPromoItems(List<ProductItem> items) {
        promoItems = items == null ? new ArrayList<>() : items;
    }

    /**
     * The promo item of that product id, null when the product is not a promo item.
     */
    public static ProductItem getPromoItemById(int id) {
        // Linear search; with duplicate ids the first item wins.
        for (ProductItem item : promoItems) {
            if (item.getId() == id) return item;
        }
        return null;
    }
}
