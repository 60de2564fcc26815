/*
 * Holds three lists of rows (goods including bonus rows, constructor ingredients and additional
 * goods) together with the server totals, the region, the promo code and the instrument count.
 * Adding merges into an existing row with the same id, type and modifiers. Removal and counting
 * match rows by id and, when given, by type, by modifiers or by position among the matching rows.
 * Server prices come in through updateProducts and updateAdditionalProducts and totals through the
 * setters. getBasketObject and getBasketJsonForParams serialize the live lists for requests, and
 * clear empties everything after an order.
 */
package ru.dalnedor.otf.core;

import com.google.gson.GsonBuilder;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.dalnedor.otf.core.model.BasketItem;
import ru.dalnedor.otf.core.model.BasketObject;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.ProductType;
import ru.dalnedor.otf.core.model.Region;
import ru.dalnedor.otf.core.model.SimpleModItem;

/**
 * The basket: goods (bonus and promo-gift rows among them), constructor products and additional
 * goods. Prices and totals come from the server's updateBasket answer.
 */
public class Basket {
    /**
     * Holds both PRODUCT and BONUS_PRODUCT rows, told apart only by the item's product type.
     */
    private final List<BasketItem> listGoods = new ArrayList<>();
    private final List<BasketItem> listConstructorProducts = new ArrayList<>();
    private final List<BasketItem> listAdditionalGoods = new ArrayList<>();
    /**
     * Products the server offers as additions; the setter keeps it non-null.
     */
    private List<ProductItem> supplyAdditionalProductsList = new ArrayList<>();
    private float totalPrice, totalItemsCost, deliverySum;
    private int instrumentsCount;
    private Region region;
    /**
     * Kept even while not applied; getBasketObject sends it only when applyPromoCode is true.
     */
    private String promoCode = "";
    private boolean applyPromoCode;

    public List<BasketItem> getListGoods() {
        return listGoods;
    }

    public List<BasketItem> getListConstructorProducts() {
        return listConstructorProducts;
    }

    public List<BasketItem> getListAdditionalGoods() {
        return listAdditionalGoods;
    }

    /**
     * Number of rows in the basket.
     */
    public int getCountProducts() {
        // Counts rows, not units: one product with count 3 adds 1 here but 3 to getCountItems.
        return listGoods.size() + listConstructorProducts.size() + listAdditionalGoods.size();
    }

    /**
     * Number of units in the basket.
     */
    public int getCountItems() {
        int count = 0;
        for (List<BasketItem> list : allLists()) {
            for (BasketItem item : list) count += item.getCount();
        }
        return count;
    }

    public String getTextCountProducts() {
        int n = getCountProducts();
        // Picks the plural form by the last two digits: 1 and 21 take the first form; 2 to 4 and
        // 22 take the second; 5, 11 to 14 and 25 take the third. Trace for 12: 12 % 10 is 2, but
        // 12 % 100 lies in 12..14, so it gets the third.
        String word = n % 10 == 1 && n % 100 != 11 ? "товар"
                : n % 10 >= 2 && n % 10 <= 4 && (n % 100 < 12 || n % 100 > 14) ? "товара" : "товаров";
        return n + " " + word;
    }

    public void addProduct(ProductItem item, int score) {
        addTo(listGoods, item, score);
    }

    public void addBonusProduct(ProductItem item, int score) {
        // The passed item itself is retyped, so it never merges with a plain row of the same id,
        // because addTo compares types.
        item.setProductType(ProductType.BONUS_PRODUCT);
        addTo(listGoods, item, score);
    }

    public void addConstructorItem(ConstructorItem item) {
        // A constructor item is always added with count 1.
        addConstructorProduct(item, 1);
    }

    public void addConstructorProduct(ProductItem item, int score) {
        addTo(listConstructorProducts, item, score);
    }

    public void addAdditionalProduct(ProductItem item, int count) {
        item.setProductType(ProductType.ADDITIONAL_PRODUCT);
        addTo(listAdditionalGoods, item, count);
    }

    /**
     * A product already in the list with the same type and modifiers gets the count added.
     */
    private void addTo(List<BasketItem> list, ProductItem item, int score) {
        // A match needs the same id, the same type and the same modifiers in the same order; the
        // same product with [A×1] and with [A×2] gives two rows.
        for (BasketItem row : list) {
            ProductItem p = row.getProductItem();
            if (p.getId() == item.getId() && p.getProductType() == item.getProductType()
                    && sameModifiers(p.getSelectedModifiers(), item.getSelectedModifiers())) {
                // Only the count of the existing row grows; the new item object is not stored, so
                // the row keeps its own price and fields.
                row.setCount(row.getCount() + score);
                return;
            }
        }
        list.add(new BasketItem(item, score));
    }

    private static boolean sameModifiers(List<SimpleModItem> a, List<SimpleModItem> b) {
        // Both lists must be non-null. The comparison follows list order, so the same modifiers in
        // another order do not match.
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).getId() != b.get(i).getId() || a.get(i).getCount() != b.get(i).getCount()) return false;
        }
        return true;
    }

    /**
     * Removes every row with this id from the goods and constructor lists, whatever the type;
     * additional goods are left alone.
     */
    public void removeProductById(int id) {
        removeRows(listGoods, id, null, null, -1);
        removeRows(listConstructorProducts, id, null, null, -1);
    }

    /**
     * Removes the row at the position among the rows of that product.
     */
    public void removeProductById(int productId, int position) {
        // position counts only the rows of productId in listGoods, of any type: with rows [A, B,
        // A'] and position 1, A' is removed.
        removeRows(listGoods, productId, null, null, position);
    }

    public void removeProductByIdWithModifiers(int id, List<SimpleModItem> modifiers, int position) {
        removeRows(listGoods, id, null, modifiers, position);
    }

    public void removeProductByIdWithModifiers(int id, List<SimpleModItem> modifiers) {
        removeRows(listGoods, id, null, modifiers, -1);
    }

    public void removeBonusProductById(int id) {
        removeRows(listGoods, id, ProductType.BONUS_PRODUCT, null, -1);
    }

    public void removeBonusProductById(int id, int position) {
        removeRows(listGoods, id, ProductType.BONUS_PRODUCT, null, position);
    }

    public void removeAdditionalProductById(int id) {
        removeRows(listAdditionalGoods, id, null, null, -1);
    }

    public void removeProductByIdFromAdditionalProductsList(int parentId, int id) {
        removeRows(listAdditionalGoods, id, null, null, -1);
    }

    /**
     * Removes the ingredient ingrId of the constructor id.
     */
    public void removeConstructorProduct(int id, int ingrId) {
        Iterator<BasketItem> it = listConstructorProducts.iterator();
        while (it.hasNext()) {
            ProductItem p = it.next().getProductItem();
            // constructorIdOf gives 0 for a row that is not a ConstructorItem, so with id 0 such
            // rows match too.
            if (p.getId() == ingrId && constructorIdOf(p) == id) it.remove();
        }
    }

    /**
     * Removes every ingredient of the constructor id.
     */
    public void removeConstructorProduct(int id) {
        Iterator<BasketItem> it = listConstructorProducts.iterator();
        while (it.hasNext()) {
            if (constructorIdOf(it.next().getProductItem()) == id) it.remove();
        }
    }

    private static int constructorIdOf(ProductItem p) {
        return p instanceof ConstructorItem ? ((ConstructorItem) p).getConstructorId() : 0;
    }

    /**
     * Removes the rows of a product (of the type and modifiers when given), or with position >= 0
     * only the position-th of them.
     */
    private void removeRows(List<BasketItem> list, int id, ProductType type, List<SimpleModItem> modifiers, int position) {
        // Counts only the rows that pass the filter, so position is relative to the matching rows,
        // not to the whole list.
        int index = 0;
        Iterator<BasketItem> it = list.iterator();
        while (it.hasNext()) {
            ProductItem p = it.next().getProductItem();
            if (p.getId() != id || (type != null && p.getProductType() != type)
                    || (modifiers != null && !sameModifiers(p.getSelectedModifiers(), modifiers))) continue;
            if (position < 0 || index == position) {
                it.remove();
                // With a position, the method stops after that one removal; with -1 it goes on and
                // removes every match.
                if (position >= 0) return;
            }
            index++;
        }
    }

    public int getCountProductItemsById(int id) {
        // Counts plain rows only, so bonus rows of the same id are left out;
        // getCountBonusProductItemsById counts those.
        return count(listGoods, id, ProductType.PRODUCT);
    }

    public int getCountBonusProductItemsById(int id) {
        return count(listGoods, id, ProductType.BONUS_PRODUCT);
    }

    public int getCountConstructorProductItemsById(int id) {
        // With no type filter, every ingredient row of the id is summed.
        return count(listConstructorProducts, id, null);
    }

    private static int count(List<BasketItem> list, int id, ProductType type) {
        int count = 0;
        for (BasketItem item : list) {
            if (item.getProductItem().getId() == id && (type == null || item.getProductItem().getProductType() == type)) {
                count += item.getCount();
            }
        }
        return count;
    }

    /**
     * Sets the count of every row of the product; 0 removes them.
     */
    public void setProductCountByID(int productId, int count) {
        // Goes through all three lists and every type, so plain, bonus and additional rows of the
        // id all take the same count.
        for (List<BasketItem> list : allLists()) {
            Iterator<BasketItem> it = list.iterator();
            while (it.hasNext()) {
                BasketItem item = it.next();
                if (item.getProductItem().getId() != productId) continue;
                // A count of zero removes the rows; any other value, negative ones included, is
                // stored unchanged.
                if (count == 0) it.remove();
                else item.setCount(count);
            }
        }
    }

    /**
     * Removes the bonus and promo-gift rows; true when any was removed.
     */
    public boolean removeBonusItems() {
        boolean removed = false;
        Iterator<BasketItem> it = listGoods.iterator();
        while (it.hasNext()) {
            // Only the product type is checked, so promo gifts that updateProducts added as
            // BONUS_PRODUCT rows are removed here too.
            if (it.next().getProductItem().getProductType() == ProductType.BONUS_PRODUCT) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Takes the server's prices for the goods; a bonus (promo gift) product the basket lacks is
     * added as a row.
     */
    public void updateProducts(List<ProductItem> products) {
        if (products == null) return;
        for (ProductItem product : products) {
            // The non-short-circuit | updates both lists even when the first already holds the
            // product.
            boolean found = updatePrice(listGoods, product) | updatePrice(listConstructorProducts, product);
            if (!found && product.getProductType() == ProductType.BONUS_PRODUCT) {
                // The server's own object is added with count 1, and it is not passed through
                // addTo.
                listGoods.add(new BasketItem(product, 1));
            }
        }
    }

    public void updateAdditionalProducts(List<ProductItem> products) {
        if (products == null) return;
        // Unlike updateProducts, an additional product the basket lacks is not added.
        for (ProductItem product : products) updatePrice(listAdditionalGoods, product);
    }

    private static boolean updatePrice(List<BasketItem> list, ProductItem product) {
        boolean found = false;
        for (BasketItem item : list) {
            // Every row with that id and type gets the price, so each modifier variant of a
            // product ends up with the same price.
            if (item.getProductItem().getId() == product.getId()
                    && item.getProductItem().getProductType() == product.getProductType()) {
                item.getProductItem().setPrice(product.getPrice());
                found = true;
            }
        }
        return found;
    }

    /**
     * Empties the basket after an order.
     */
    public void clear() {
        for (List<BasketItem> list : allLists()) list.clear();
        // The region and the offered additional products survive clearing.
        totalPrice = totalItemsCost = deliverySum = 0;
        instrumentsCount = 0;
        promoCode = "";
        applyPromoCode = false;
    }

    private List<List<BasketItem>> allLists() {
        // A new outer list on each call, but it holds the live lists, so iterator removals through
        // it change the basket.
        List<List<BasketItem>> lists = new ArrayList<>();
        lists.add(listGoods);
        lists.add(listConstructorProducts);
        lists.add(listAdditionalGoods);
        return lists;
    }

    public BasketObject getBasketObject() {
        BasketObject object = new BasketObject();
        JSONObject params = App.getDefaultPostParams();
        object.appID = (String) params.get("appID");
        object.platform_type = (String) params.get("platform_type");
        // The live lists are assigned, not copies, so the object reflects the basket at the moment
        // it is serialized.
        object.products = listGoods;
        object.constructorProducts = listConstructorProducts;
        object.additionalProducts = listAdditionalGoods;
        object.regionId = region == null ? 0 : region.getId();
        // A code that has been entered but not applied is sent as "".
        object.promoCode = applyPromoCode ? promoCode : "";
        object.instrumentsCount = instrumentsCount;
        return object;
    }

    /**
     * The same basket as getBasketObject, as a parameter map; json-simple keeps whole numbers
     * whole (Long), where a plain Gson map reads every number as a decimal.
     */
    public Map getBasketJsonForParams() {
        // Only fields marked @Expose on the object and its rows are written.
        String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(getBasketObject());
        try {
            return (Map) new JSONParser().parse(json);
        } catch (ParseException e) {
            // A parse failure comes back as an unchecked exception, so callers need no
            // ParseException handling.
            throw new IllegalStateException(e);
        }
    }

    public List<ProductItem> getSupplyAdditionalProductsList() {
        return supplyAdditionalProductsList;
    }

    public void setSupplyAdditionalProductsList(List<ProductItem> list) {
        // A null list is stored as an empty one, so the getter never returns null.
        supplyAdditionalProductsList = list == null ? new ArrayList<>() : list;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public float getTotalItemsCost() {
        return totalItemsCost;
    }

    public void setTotalItemsCost(float totalItemsCost) {
        this.totalItemsCost = totalItemsCost;
    }

    public String getDeliverySum() {
        // Returns the sum already formatted as money text, not the number.
        return Utils.formatMoney(deliverySum);
    }

    public void setDeliverySum(float deliverySum) {
        this.deliverySum = deliverySum;
    }

    public int getInstrumentsCount() {
        return instrumentsCount;
    }

    public void setInstrumentsCount(int instrumentsCount) {
        this.instrumentsCount = instrumentsCount;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public boolean isApplyPromoCode() {
        return applyPromoCode;
    }

    public void setApplyPromoCode(boolean applyPromoCode) {
        this.applyPromoCode = applyPromoCode;
    }
}
