/*
 * Keys under which each result row's HashMap holds its four column texts; ResultListLVA reads
 * every cell by these keys.
 */
package com.zallevan.abubakar.QuestionEngine.BindingModels.ResultList;

public class ColumnConstants {

    public static final String DSS_SESSION_ID = "DSSSessionIdColumn";
    public static final String DSS_NO_COLUMN = "DSSNoColumn";
    public static final String DSS_DATE_COLUMN = "DSSDateColumn";
    public static final String DSS_COND_COLUMN = "DSSCondColumn";
}
