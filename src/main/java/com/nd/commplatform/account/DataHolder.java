/*
 * Adapts an arbitrary row object, held in item, to the texts a list row shows. Subclasses read
 * their fields from item, and the final getters return null while item is null, so a cleared
 * holder never calls a subclass getter.
 */
package com.nd.commplatform.account;

 public abstract class DataHolder {
    protected Object item;
    public abstract String getNickname();
    public void setItem(Object item){
        this.item = item;
    }
    public abstract void setNickname(String nickname);
    /**
     * Writes back only while an item is bound; with no item the nickname is dropped.
     */
    public final void updateNickname(String nickname) {
        if(!isEmpty()){
           setNickname(nickname); 
        }
    }
    public abstract String getDisplayName();
    public abstract String getUserId();
    public abstract CharSequence getSignature();
    public Object getItem(){
        return item;
    }
    protected boolean isEmpty(){
        return item == null;
    }
    public final String getIconUrl() {
        return isEmpty() ? null : getUserId();
    }
    public final String getIconKey() {
        return isEmpty() ? null : getNickname();
    }
    public final CharSequence getTitleText() {
        return isEmpty() ? null : getDisplayName();
    }
    public final CharSequence getSignatureText() {
        return isEmpty() ? null : getSignature();
    }
}
