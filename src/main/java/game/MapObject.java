/*
 * Base for every placed map object. create turns a numeric type code into a concrete subclass, and
 * applyProperty and getProperty read and write the common fields by string key. Geometry goes
 * through abstract accessors that each subclass backs with its own storage. copyBaseTo copies the
 * shared fields, but not geometry, onto another object.
 */
package game;

import javax.microedition.lcdui.Graphics;

public abstract class MapObject extends BitFlags {
  public short objMapId = -1;
  
  public short id = 0;
  
  public String name = "";
  
  public int type;
  
  public int sonType;
  
  public String script;
  
  /**
   * Offsets relative to the object's position; getPadding turns them into map coordinates.
   */
  public Bounds padding = new Bounds();
  
  public boolean selectable = true;
  
  public boolean visible = true;
  
  public boolean removed;
  
  public abstract void reset();
  
  public abstract void releaseResources();
  
  public abstract void updateVisible();
  
  public abstract void paint(Graphics g, int offsetX, int offsetY);
  
  public abstract int getFootHeight();
  
  public abstract int getX();
  
  public abstract int getY();
  
  public abstract int getWidth();
  
  public abstract int getHeight();
  
  public abstract void setFootHeight(int value);
  
  public abstract void setX(int value);
  
  public abstract void setY(int value);
  
  public abstract void setWidth(int value);
  
  public abstract void setHeight(int value);
  
  /**
   * Only codes 50, 51 and 53 count; code 9 also creates a MainLayer but is not special.
   */
  public final boolean isSpecialType() {
    if (this.type == 53 || this.type == 50 || this.type == 51)
      return true; 
    return false;
  }
  
  public static final MapObject create(int type) {
    MapObject mapObject;
    switch (type) {
      case 0:
        mapObject = new MapImage();
        break;
      case 6:
        mapObject = new MapEventRect();
        break;
      case 1:
        mapObject = new SpriteNode();
        break;
      case 2:
      case 3:
      case 4:
      case 5:
      case 7:
      case 8:
        mapObject = new SkillEntry();
        break;
      case 9:
      case 50:
      case 51:
      case 53:
        mapObject = new MainLayer();
        break;
      case 52:
        mapObject = new MapNpc2();
        break;
      case 54:
      case 200:
      case 201:
        mapObject = new MapNpc();
        break;
      case 70:
        mapObject = new MapScene();
        break;
      case 101:
        mapObject = new TimedAction();
        break;
      case 102:
        mapObject = new MovingSprite();
        break;
      case 301:
        mapObject = new PickupSprite();
        break;
      // Any unlisted code leaves mapObject null, so setting type below throws
      // NullPointerException; callers must pass only the codes listed here.
      default:
        mapObject = null;
        break;
    } 
    mapObject.type = type;
    return mapObject;
  }
  
  public final void setVisible(boolean visible) {
    if (visible == this.visible)
      return; 
    this.visible = visible;
  }
  
  /**
   * Keys are matched exactly and unknown ones are ignored. Geometry and id keys pass the current
   * value as the parseInt fallback, while padding and footheight pass 0. Values stored as short
   * are narrowed, so 40000 becomes -25536.
   */
  public void applyProperty(String key, String value) {
    if (key.equals("sonType")) {
      this.sonType = ArgUtil.parseInt(value, this.sonType);
      return;
    } 
    if (key.equals("objMapId")) {
      this.objMapId = (short)ArgUtil.parseInt(value, this.objMapId);
      return;
    } 
    if (key.equals("id")) {
      this.id = (short)ArgUtil.parseInt(value, this.id);
      return;
    } 
    if (key.equals("x")) {
      setX(ArgUtil.parseInt(value, getX()));
      return;
    } 
    if (key.equals("y")) {
      setY(ArgUtil.parseInt(value, getY()));
      return;
    } 
    if (key.equals("width")) {
      setWidth(ArgUtil.parseInt(value, getWidth()));
      return;
    } 
    if (key.equals("height")) {
      setHeight(ArgUtil.parseInt(value, getHeight()));
      return;
    } 
    if (key.equals("name")) {
      this.name = value;
      return;
    } 
    if (key.equals("pleft")) {
      // padding is recreated here if it was set to null.
      if (this.padding == null)
        this.padding = new Bounds(); 
      this.padding.x = (short)ArgUtil.parseInt(value, 0);
      return;
    } 
    if (key.equals("ptop")) {
      if (this.padding == null)
        this.padding = new Bounds(); 
      this.padding.y = (short)ArgUtil.parseInt(value, 0);
      return;
    } 
    if (key.equals("pwidth")) {
      if (this.padding == null)
        this.padding = new Bounds(); 
      this.padding.width = (short)ArgUtil.parseInt(value, 0);
      return;
    } 
    if (key.equals("pheight")) {
      if (this.padding == null)
        this.padding = new Bounds(); 
      this.padding.height = (short)ArgUtil.parseInt(value, 0);
      return;
    } 
    if (key.equals("footheight")) {
      setFootHeight(ArgUtil.parseInt(value, 0));
      return;
    } 
    if (key.equals("visible")) {
      // Only the exact string "1" makes the object visible; "true" hides it.
      this.visible = value.equals("1");
      return;
    } 
    if (key.equals("script"))
      this.script = value; 
  }
  
  /**
   * Uses the same keys as applyProperty except script. It returns visible as "1" or "0" so the
   * value round-trips, and gives an empty string for any other key.
   */
  public String getProperty(String key) {
    if (key.equals("objMapId"))
      return this.objMapId + ""; 
    if (key.equals("id"))
      return this.id + ""; 
    if (key.equals("x"))
      return getX() + ""; 
    if (key.equals("y"))
      return getY() + ""; 
    if (key.equals("width"))
      return getWidth() + ""; 
    if (key.equals("height"))
      return getHeight() + ""; 
    if (key.equals("name"))
      return "" + this.name; 
    if (key.equals("pleft"))
      return "" + this.padding.x; 
    if (key.equals("ptop"))
      return "" + this.padding.y; 
    if (key.equals("pwidth"))
      return "" + this.padding.width; 
    if (key.equals("pheight"))
      return "" + this.padding.height; 
    if (key.equals("footheight"))
      return "" + getFootHeight(); 
    if (key.equals("visible")) {
      if (this.visible)
        return "1"; 
      return "0";
    } 
    if (key.equals("sonType"))
      return "" + this.sonType; 
    return "";
  }
  
  /**
   * Returns a new Bounds each call; for example, padding.x 4 at getX 100 gives x 104, with width
   * and height unchanged.
   */
  public Bounds getPadding() {
    Bounds bounds = new Bounds();
    bounds.x = (short)(this.padding.x + getX());
    bounds.y = (short)(this.padding.y + getY());
    bounds.width = this.padding.width;
    bounds.height = this.padding.height;
    return bounds;
  }
  
  /**
   * Copies values into the target's existing padding rather than sharing the Bounds, so later
   * edits to either padding stay separate. Position and size are not copied here.
   */
  public final void copyBaseTo(MapObject target) {
    if (target == null)
      return; 
    target.objMapId = this.objMapId;
    target.id = this.id;
    target.name = this.name;
    target.type = this.type;
    target.sonType = this.sonType;
    target.script = this.script;
    target.name = this.name;
    target.visible = this.visible;
    target.removed = this.removed;
    target.selectable = this.selectable;
    target.padding.x = this.padding.x;
    target.padding.y = this.padding.y;
    target.padding.width = this.padding.width;
    target.padding.height = this.padding.height;
  }
}
