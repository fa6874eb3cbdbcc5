/*
 * Map keys that rows given to ResultDetailLVA must use for the number, title and percentage cells.
 */
package com.zallevan.abubakar.QuestionEngine.BindingModels.ResultDetailList;

public class ColumnConstants {

    public static final String DISEASE_NO_COLUMN = "NoColumn";
    public static final String DISEASE_TITLE_COLUMN = "DiseaseTitleColumn";
    public static final String DISEASE_PERCENTAGE_COLUMN = "DiseasePercentageColumn";

}
