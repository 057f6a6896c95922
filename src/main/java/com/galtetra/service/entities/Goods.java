/*
 * Gson-mapped price catalog that holds product lists, nanny hire options, save-item packs and a
 * reanimation price. The lookup methods scan a list for a matching id, hour count or item number
 * and return its price, or 0 when nothing matches. The getters for nanny options and save items
 * sort the stored list before returning it.
 */
package com.galtetra.service.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class Goods {

    private List<Products> products;
    @SerializedName("consumable_products")
    private List<Products> consumableProducts;
    @SerializedName("hire_nanny")
    private List<HireNanny> hireNanny;
    @SerializedName("save_items")
    private List<SaveItem> saveItems;
    @SerializedName("reanimate_baby")
    private Integer reanimateBaby;

    public Goods() {

    }

    public List<Products> getProducts() {
        return products;
    }

    public void setProducts(List<Products> products) {
        this.products = products;
    }

    public List<Products> getConsumableProducts() {
        return consumableProducts;
    }

    public void setConsumableProducts(List<Products> consumableProducts) {
        this.consumableProducts = consumableProducts;
    }

    public boolean isProductConsumable(int productID) {
        // If consumable_products was absent from the JSON, the list is null and this loop throws
        // NullPointerException.
        for (Products p : consumableProducts) {
            if (p.getId() == productID) {
                return true;
            }
        }
        return false;
    }

    public void setHireNanny(List<HireNanny> hireNanny) {
        this.hireNanny = hireNanny;
    }

    public void setSaveItems(List<SaveItem> saveItems) {
        this.saveItems = saveItems;
    }

    public void setReanimateBaby(Integer reanimateBaby) {
        this.reanimateBaby = reanimateBaby;
    }

    public List<HireNanny> getHireNanny() {
        // Sorts the stored list itself on each call, so the field and the caller share the
        // ascending order from the element's compareTo.
        Collections.sort(hireNanny);
        return hireNanny;
    }

    public List<SaveItem> getSaveItems() {
        Collections.sort(saveItems);
        return saveItems;
    }

    public Integer getReanimateBaby() {
        return reanimateBaby;
    }

    public int getProductPrice(int productID) {
        // Regular products are searched before consumables, so an id found in both lists returns
        // the regular price.
        for (Products p : products) {
            if (p.getId() == productID) {
                return p.getPrice();
            }
        }
        for (Products p : consumableProducts) {
            if (p.getId() == productID) {
                return p.getPrice();
            }
        }
        return 0;
    }

    public int getNannyCredits(int hours) {
        for (HireNanny item : hireNanny) {
            // Example: hours 3 matches an entry whose time is 3 and returns its price; with no
            // such entry the result is 0.
            if (item.getTime() == hours) {
                return item.getPrice();
            }
        }
        return 0;
    }

    public int getSaveItemsCredits(int saveItems) {
        for (SaveItem s : this.saveItems) {
            if (s.getItemNumber() == saveItems) {
                return s.getPrice();
            }
        }
        return 0;
    }
}
