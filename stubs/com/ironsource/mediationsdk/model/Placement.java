// Stand-in for the IronSource SDK (ad service, not rebuilt): a rewarded video placement.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String name;
    private final int rewardAmount;

    public Placement(String name, int rewardAmount) {
        this.name = name;
        this.rewardAmount = rewardAmount;
    }

    public String getName() {
        return name;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    @Override
    public String toString() {
        return "Placement{" + name + ", reward " + rewardAmount + "}";
    }
}
