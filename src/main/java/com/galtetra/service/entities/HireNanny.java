package com.galtetra.service.entities;

/**
 * Nanny hours mapped to their price; tiers are ordered by hours.
 */
public class HireNanny implements Comparable<HireNanny> {

    private int time;
    private int price;

    public HireNanny(int time, int price) {
        this.time = time;
        this.price = price;
    }

    public int getTime() {
        return time;
    }

    public int getPrice() {
        return price;
    }

    @Override
    public int compareTo(HireNanny hireNanny) {
        return time - hireNanny.getTime();
    }
}
