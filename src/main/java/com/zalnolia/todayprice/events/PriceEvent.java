/*
 * Carries a type, an item, a name and a position, each set once by the constructor and returned by
 * its own getter.
 */
package com.zalnolia.todayprice.events;

public class PriceEvent {

    private int item;
    private String name;
    private int pos;
    private int type;
    /**
     * Type comes first here although its field is declared last, so callers pass type, item, name,
     * pos.
     */
    public PriceEvent(int type,int item,String name,int pos){
        this.item=item;
        this.name=name;
        this.pos=pos;
        this.type=type;
    }

    public int getItem(){
        return item;
    }
    public String getName(){
        return name;
    }
    public int getPos(){
        return pos;
    }

    public int getType(){
        return type;
    }

}
