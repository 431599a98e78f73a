package game;

import java.util.Hashtable;

public final class ParamMap {
  
    private Hashtable params; 
    public int code; 

    public ParamMap(int paramInt) { this.params = new Hashtable(paramInt); }
    public ParamMap() { this.params = new Hashtable(7); }
  
    // получить сам параметр
    public final String getParam(String paramString) {
        try { return (String)this.params.get(paramString); } 
        catch (Exception ex) { 
            System.out.println(new StringBuffer().append("getParam=").append(ex.toString()).toString()); 
            return null; 
        } 
    }
  
    // установить параметр
    public final void setParam(String paramString1, String paramString2) { this.params.put(paramString1, paramString2); }

    // удалить параметры
    public final void clearParams() { this.params.clear(); }
}
