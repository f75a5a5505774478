/*
 * Lists the addiction categories and pairs each one with a string key, a label string resource and
 * an icon drawable resource, which callers read through the three getters.
 */
package com.dalrolio.android.imquit.addiction;

import com.dalrolio.android.imquit.R;

public enum AddictionType {
    Smoking("smoking", R.string.addictionSmoking, R.drawable.ic_smoking),
    Alcohol("alcohol", R.string.addictionAlcohol, R.drawable.ic_alcohol),
    Drugs("drugs", R.string.addictionDrugs, R.drawable.ic_drug),
    Game("game", R.string.addictionGame, R.drawable.ic_game),
    Sex("sex", R.string.addictionSex, R.drawable.ic_heart),
    Eating("eating", R.string.addictionEating, R.drawable.ic_eating),
    Other("other", R.string.addictionOther, R.drawable.ic_other);

    private int labelRes;
    private String key;
    private int iconRes;

    /**
     * Each constant passes its arguments as key, label, icon, matching this parameter order.
     */
    AddictionType(String key, int labelRes, int iconRes) {
        this.labelRes = labelRes;
        this.key = key;
        this.iconRes = iconRes;
    }

    /**
     * The key is lowercase and separate from the enum name, for example "smoking" for Smoking.
     */
    public String getKey() {
        return key;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
