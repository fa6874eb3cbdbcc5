/*
 * Holds one pregnancy as three public strings: an id, an LMP date and an end date. toString shows
 * only the two dates and leaves the id out.
 */
package com.zallevan.abubakar.BindingModels.PregnancyList;

public class Pregnancy {
    public String id;
    public String lmpDate;
    public String endDate;

    public Pregnancy(){

    }

    public Pregnancy(String id, String lmpDate, String endDate){
        this.id = id;
        this.lmpDate = lmpDate;
        this.endDate = endDate;
    }


    /**
     *
     * @return The LMP date and end date, separated by " - ".*/
    @Override
    public String toString(){
        // A null date prints as the text null, because string concatenation turns null into that
        // word.
        return lmpDate + " - " + endDate;
    }
}
