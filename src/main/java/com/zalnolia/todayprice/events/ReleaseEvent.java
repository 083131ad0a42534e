/*
 * Carries a position, a name and an item, set once by the constructor and read through getters.
 */
package com.zalnolia.todayprice.events;

public class ReleaseEvent {

    private int pos;
    private String name;
    private int item;

    /**
     * Arguments go pos, name, item, unlike PriceEvent, which takes item before name.
     */
    public ReleaseEvent(int pos,String name,int item){
        this.pos=pos;
        this.name=name;
        this.item=item;
    }

    public int getPos(){
        return pos;
    }

    public String getName(){
        return name;
    }

    public int getItem(){
        return item;
    }

}
