/*
 * String key-value parameters plus an integer code, backed by a Hashtable with a default capacity
 * of 7. getParam returns null for a missing key, and it also prints and swallows any exception
 * from the lookup or cast.
 */
package game;

import java.util.Hashtable;

public final class ParamMap {
  
    private Hashtable params; 
    public int code; 

    public ParamMap(int capacity) { this.params = new Hashtable(capacity); }
    public ParamMap() { this.params = new Hashtable(7); }
  
    // получить сам параметр
    public final String getParam(String key) {
        try { return (String)this.params.get(key); } 
        catch (Exception ex) { 
            System.out.println(new StringBuffer().append("getParam=").append(ex.toString()).toString()); 
            return null; 
        } 
    }
  
    // установить параметр
    public final void setParam(String key, String value) { this.params.put(key, value); }

    // удалить параметры
    public final void clearParams() { this.params.clear(); }
}
