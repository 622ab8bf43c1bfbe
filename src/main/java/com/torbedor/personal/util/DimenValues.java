/*
 * Resolves 26 dimension values through PluginRely.getDimen, each from a fixed numeric resource id,
 * and exposes them as int constants. All are static finals, so the first touch of any field runs
 * all 26 lookups once, and the values do not change for the life of the class. Field names give
 * only an order and carry no size meaning.
 */
package com.torbedor.personal.util;

import com.torbedor.iReader.plugin.PluginRely;

public class DimenValues {
    /**
     * The ids are used exactly as written, so each must exist in the resource table PluginRely
     * reads.
     */
    public static final int dimen01 = PluginRely.getDimen(2097479695);
    public static final int dimen02 = PluginRely.getDimen(2097479749);
    public static final int dimen03 = PluginRely.getDimen(2097479740);
    public static final int dimen04 = PluginRely.getDimen(2097479738);
    public static final int dimen05 = PluginRely.getDimen(2097479735);
    public static final int dimen06 = PluginRely.getDimen(2097479731);
    public static final int dimen07 = PluginRely.getDimen(2097479725);
    public static final int dimen08 = PluginRely.getDimen(2097479721);
    public static final int dimen09 = PluginRely.getDimen(2097479720);
    public static final int dimen10 = PluginRely.getDimen(2097479715);
    public static final int dimen11 = PluginRely.getDimen(2097479714);
    public static final int dimen12 = PluginRely.getDimen(2097479708);
    public static final int dimen13 = PluginRely.getDimen(2097479703);
    public static final int dimen14 = PluginRely.getDimen(2097479702);
    public static final int dimen15 = PluginRely.getDimen(2097479700);
    public static final int dimen16 = PluginRely.getDimen(2097479698);
    public static final int dimen17 = PluginRely.getDimen(2097479694);
    public static final int dimen18 = PluginRely.getDimen(2097479687);
    public static final int dimen19 = PluginRely.getDimen(2097479754);
    public static final int dimen20 = PluginRely.getDimen(2097479748);
    public static final int dimen21 = PluginRely.getDimen(2097479744);
    public static final int dimen22 = PluginRely.getDimen(2097479739);
    public static final int dimen23 = PluginRely.getDimen(2097479727);
    public static final int dimen24 = PluginRely.getDimen(2097479718);
    public static final int dimen25 = PluginRely.getDimen(2097479707);
    public static final int dimen26 = PluginRely.getDimen(2097479686);
}
