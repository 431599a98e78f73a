/*
 * Map object drawn through a Sprite frame loaded from the file named by the afile property.
 * Position and foot height live in local fields until reset loads the data and builds the frame;
 * after that they are read and written on the frame, so values set before reset carry over.
 * Painting draws the frame, then an optional child sprite placed above it, and advances the
 * animation for selectable nodes. The collision helpers first require both nodes to be within 15
 * pixels vertically, then delegate to the Sprite tests.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteNode extends MapObject
{
    private int posX = 0;
    private int posY = 0;
    private int footHeight = 0; 
    private int fallbackWidth = 0; 
    private int fallbackHeight = 0; 
    public MapData spriteData; 
    public Sprite frame; 
    public SpriteNode child;
    public int actionId;
    public int hue = 0; 
    public String fileName;
    public int flags2 = 0; 

    public SpriteNode()
    {
        type = 1;
    }

    /**
     * fileName must be set through afile first. If loading fails, the method returns and leaves
     * frame unchanged. Otherwise the new frame takes actionId, visibility and the stored position
     * and foot height.
     */
    public void reset()
    {
        spriteData = Sprite.load(fileName, true);
        if(spriteData == null)
            return;
        frame = new Sprite(spriteData);
        frame.setAction(actionId);
        frame.active = visible;
        frame.posX = posX;
        frame.posY = posY;
        frame.offsetY = footHeight;
    }

    /**
     * Draws nothing without a frame or when hidden. Selectable nodes also advance one animation
     * frame per paint, after drawing.
     */
    public final void paint(Graphics g, int offsetX, int offsetY)
    {
        if(frame == null || !visible)
            return;
        paintContent(g, offsetX, offsetY);
        if(selectable)
            refresh();
    }

    public void paintContent(Graphics g, int offsetX, int offsetY)
    {
        frame.drawAt(g, offsetX, offsetY);
        paintChild(g, offsetX, offsetY);
    }

    /**
     * Repositions the child on every paint so it follows this node: same x, with y raised by the
     * frame height, the foot height and a further 8 pixels. Example: y 100, frame height 30 and
     * foot 4 give 58.
     */
    public final void paintChild(Graphics g, int offsetX, int offsetY)
    {
        if(child != null)
        {
            child.setX(getX());
            child.setY((getY() - getFrameHeight() - getFootHeight()) - 8);
            child.paint(g, offsetX, offsetY);
        }
    }

    public void refresh()
    {
        advance();
    }

    public void onTick()
    {
    }

    /**
     * onTick is a hook, empty here, and runs only for selectable nodes.
     */
    public final void updateVisible()
    {
        if(selectable)
            onTick();
    }

    // выход
    public void releaseResources()
    {
        if(frame == null)
            return;
        if(frame.data.names != null)
        {
            for(int i = 0; i < frame.data.names.length; i++)
                ItemCache.getInstance().take(frame.data.names[i]);

        }
        frame.images = null;
        if(spriteData != null)
            ItemCache.getInstance().take(fileName);
        spriteData = null;
        frame = null;
    }

    /**
     * Like the accessors below, this reads the frame when one exists and the local field
     * otherwise.
     */
    public final int getX()
    {
        if(frame != null)
            return frame.posX;
        else
            return posX;
    }

    public final int getY()
    {
        if(frame != null)
            return frame.posY;
        else
            return posY;
    }

    public final int getWidth()
    {
        if(frame != null)
            return frame.getHeight();
        else
            return fallbackWidth;
    }

    public final int getHeight()
    {
        if(frame != null)
            return frame.getOffsetY();
        else
            return fallbackHeight;
    }

    public final int getFrameHeight()
    {
        if(frame != null)
            return frame.getFirstActionOffsetY();
        else
            return fallbackHeight;
    }

    public final void setX(int x)
    {
        if(frame != null)
            frame.posX = x;
        else
            posX = x;
    }

    public final void setY(int y)
    {
        if(frame != null)
            frame.posY = y;
        else
            posY = y;
    }

    /**
     * Width and height cannot be set; both setters ignore their argument.
     */
    public final void setWidth(int width)
    {
    }

    public final void setHeight(int height)
    {
    }

    public final void setFootHeight(int height)
    {
        if(frame != null)
            frame.offsetY = height;
        else
            footHeight = height;
    }

    public final int getFootHeight()
    {
        if(frame != null)
            return frame.offsetY;
        else
            return footHeight;
    }

    public final int getFrameOffset()
    {
        if(frame != null)
            return frame.getFirstActionOffsetY();
        else
            return 0;
    }

    public final int getContentHeight()
    {
        if(frame != null)
            return frame.getHeight();
        else
            return 0;
    }

    public final int getIndex()
    {
        if(frame != null)
            return frame.frameIndex;
        else
            return -1;
    }

    /**
     * Without a frame, getIndex returns -1 and getCount - 1 is -2, so the result is false.
     */
    public final boolean isLast()
    {
        if(getIndex() == getCount() - 1)
            return true;
        else
            return false;
    }

    /**
     * Needs a frame: unlike most accessors it has no null check. paint reaches it only when a
     * frame exists.
     */
    public final void advance()
    {
        frame.nextFrame();
    }

    public final int getCount()
    {
        if(frame != null)
            return frame.getFrameCount();
        else
            return -1;
    }

    public final void setFrame(int action)
    {
        if(frame == null)
            return;
        frame.setAction(action);
        return;
    }

    /**
     * Needs a frame; there is no null check.
     */
    public final int getFrameId()
    {
        return frame.getActionId();
    }

    /**
     * Both nodes must be non-null and within 15 pixels vertically before attacksTarget runs. This
     * node's own frame performs the test, so it must exist.
     */
    public final boolean collidesWith(SpriteNode node, SpriteNode other)
    {
        if(isInRange(node, other))
            if(frame.attacksTarget(node.frame, other.frame))
                return true;
            else
                return false;
        return false;
    }

    /**
     * Same test with no range check and no null guard.
     */
    public final boolean isOverlapping(SpriteNode node, SpriteNode other)
    {
        return frame.attacksTarget(node.frame, other.frame);
    }

    public final boolean collidesVertically(SpriteNode node, SpriteNode other)
    {
        if(isInRange(node, other))
            if(frame.collidesWith(node.frame, other.frame))
                return true;
            else
                return false;
        return false;
    }

    public final boolean collidesWithOffset(SpriteNode node, short action, SpriteNode other)
    {
        if(isInRange(node, other))
            if(frame.collidesWithAction(node.frame, action, other.frame))
                return true;
            else
                return false;
        return false;
    }

    /**
     * Example: y values 100 and 115 are in range, but 100 and 116 are not.
     */
    public final boolean isInRange(SpriteNode node, SpriteNode other)
    {
        if(node == null || other == null)
            return false;
        if(Math.abs(node.getY() - other.getY()) <= 15)
            return true;
        else
            return false;
    }

    /**
     * Handles afile, aid and hue and passes other keys to the parent class. aid is also applied at
     * once to a live frame, while afile only stores the name until the next reset. Numbers are
     * parsed by ArgUtil.parseInt with 0 as the default.
     */
    public void applyProperty(String key, String value)
    {
        if(key.equals("afile"))
            fileName =  value;
        else
        if(key.equals("aid"))
        {
            actionId = ArgUtil.parseInt(value, 0);
            if(frame != null)
                frame.setAction(actionId);
        } else
        if(key.equals("hue"))
        {
            hue = ArgUtil.parseInt(value, 0);
        } else
        {
            super.applyProperty(key, value);
        }
    }

    public final void releaseElement(SpriteNode node)
    {
        if(node == null)
            return;
        node.releaseResources();
    }

    // Получить свойство по имени
    public String getProperty(String key)
    {
        if(key.equals("afile"))
            return fileName;
        if(key.equals("aid"))
            return actionId + "";
        if(key.equals("hue"))
            return hue + "";
        else
            return super.getProperty(key);
    }

    /**
     * Shares this node's sprite data with the target and gives it a new Sprite whose fresh image
     * array holds the same Image references. This node must have a frame. Base fields are copied
     * last through copyBaseTo.
     */
    public final void copyTo(SpriteNode target)
    {
        if(target == null)
            return;
        target.actionId = actionId;
        target.hue = hue;
        target.fileName = fileName;
        target.flags2 = flags2;
        target.spriteData = spriteData;
        target.frame = new Sprite(target.spriteData);
        target.frame.images = new Image[frame.images.length];
        for(int i = 0; i < frame.images.length; i++)
            target.frame.images[i] = frame.images[i];

        super.copyBaseTo(target);
    }

    // прибавочный строится по х ,у
    public final void addChild(String afile, String aid)
    {
        child = new SpriteNode();
        child.applyProperty("afile", afile);
        child.reset();
        child.setX(getX());
        child.setY(getY() - getFrameHeight() - getFootHeight());
        child.setFrame(ArgUtil.parseInt(aid, 0));
    }

    public final void removeChild()
    {
        if(child != null)
        {
            child.releaseResources();
            child = null;
        }
    }

    /**
     * Types 50, 52, 53 and 70 block; every other type is passable.
     */
    public final boolean isPassable(MapObject object)
    {
        if(object.type != 50 && object.type != 53 && object.type != 52 && object.type != 70)
            return true;
        else
            return false;
    }

    /**
     * Tests whether a rectangle at x and y, shifted by this node's padding offset and sized by its
     * padding, intersects the padding of any other blocking visible sprite on the stage map. Each
     * entry is cast to MapActor, and null entries and this node itself are skipped.
     */
    public final boolean isOccupied(int x, int y)
    {
        Vector sprites = GameStage.instance.stageMap.getVisibleSprites();
        for(int i = 0; i < sprites.size(); i++)
        {
            MapActor actor;
            if((actor = (MapActor)sprites.elementAt(i)) != null && actor != this && !isPassable(actor) && ArgUtil.intersects(actor.getPadding(), x + getPadding().x, y + getPadding().y, padding.width, padding.height))
                return true;
        }

        return false;
    }
};
