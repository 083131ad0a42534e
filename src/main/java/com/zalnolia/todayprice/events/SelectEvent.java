/*
 * Carries an integer list whose reference getSeletEvent returns as stored, so changes made by
 * either side show through.
 */
package com.zalnolia.todayprice.events;

import java.util.List;

public class SelectEvent {

    private List<Integer> list;
    public SelectEvent(List<Integer> list){
        this.list=list;
    }
    public List<Integer> getSeletEvent(){
        return list;
    }


}
