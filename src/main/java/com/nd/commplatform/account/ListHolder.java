/*
 * Base row holder that records the row's list position and whether it is bound to data and
 * therefore clickable.
 */
package com.nd.commplatform.account;

public class ListHolder {
    private boolean selected = false;
    private int position = 0;
    public void setPosition(int position){
        this.position = position;
    }
    public void setSelected(boolean select){
        this.selected = select;
    }
    public int getPosition(){
        return position;
    }
    public boolean isSelected() {
        return selected;
    }
}
