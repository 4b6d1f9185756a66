// Stand-in for AppLovin MAX (com.applovin.mediation.MaxReward): the reward of a rewarded ad (the project reads nothing of it).
package com.applovin.mediation;

public class MaxReward {
}
