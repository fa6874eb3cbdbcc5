/*
 * Names the map keys under which each pregnancy list row keeps its column text, read by
 * PregnancyLVA when it fills a row.
 */
package com.zallevan.abubakar.BindingModels.PregnancyList;

public class ColumnConstants {
    public static final String ID_COLUMN = "IdColumn";
    public static final String NO_COLUMN = "NoColumn";
    public static final String DURATION_COLUMN = "DurationColumn";
    public static final String PARITY_COLUMN = "ParityColumn";
    public static final String GRAVIDA_COLUMN = "GravidaColumn";
}
