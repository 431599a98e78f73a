package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteNode extends MapObject
{
    private int posX = 0;
    private int posY = 0;
    private int zOrder = 0; 
    private int fallbackSize = 0; 
    private int zeroSize = 0; 
    public MapData spriteData; 
    public Sprite frame; 
    public SpriteNode child;
    public int itemId;
    public int hue = 0; 
    public String fileName;
    public int flags2 = 0; 

    public SpriteNode()
    {
        type = 1;
    }

    public void reset()
    {
        spriteData = Sprite.load(fileName, true);
        if(spriteData == null)
            return;
        frame = new Sprite(spriteData);
        frame.setAction(itemId);
        frame.active = visible;
        frame.posX = posX;
        frame.posY = posY;
        frame.offsetY = zOrder;
    }

    public final void paint(Graphics g, int i, int j)
    {
        if(frame == null || !visible)
            return;
        paintContent(g, i, j);
        if(selectable)
            refresh();
    }

    public void paintContent(Graphics g, int i, int j)
    {
        frame.drawAt(g, i, j);
        paintChild(g, i, j);
    }

    public final void paintChild(Graphics g, int i, int j)
    {
        if(child != null)
        {
            child.setX(getX());
            child.setY((getY() - getFrameHeight() - getFootHeight()) - 8);
            child.paint(g, i, j);
        }
    }

    public void refresh()
    {
        advance();
    }

    public void onTick()
    {
    }

    public final void onUpdate2()
    {
        if(selectable)
            onTick();
    }

    // выход
    public void onAttach()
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
            return fallbackSize;
    }

    public final int getHeight()
    {
        if(frame != null)
            return frame.getOffsetY();
        else
            return zeroSize;
    }

    public final int getFrameHeight()
    {
        if(frame != null)
            return frame.getFirstActionOffsetY();
        else
            return zeroSize;
    }

    public final void setX(int i)
    {
        if(frame != null)
            frame.posX = i;
        else
            posX = i;
    }

    public final void setY(int i)
    {
        if(frame != null)
            frame.posY = i;
        else
            posY = i;
    }

    public final void setWidth(int i)
    {
    }

    public final void setHeight(int i)
    {
    }

    public final void setFootHeight(int i)
    {
        if(frame != null)
            frame.offsetY = i;
        else
            zOrder = i;
    }

    public final int getFootHeight()
    {
        if(frame != null)
            return frame.offsetY;
        else
            return zOrder;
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

    public final boolean isLast()
    {
        if(getIndex() == getCount() - 1)
            return true;
        else
            return false;
    }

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

    public final void setFrame(int i)
    {
        if(frame == null)
            return;
        frame.setAction(i);
        return;
    }

    public final int getFrameId()
    {
        return frame.getActionId();
    }

    public final boolean collidesWith(SpriteNode spritenode, SpriteNode spritenode1)
    {
        if(isInRange(spritenode, spritenode1))
            if(frame.attacksTarget(spritenode.frame, spritenode1.frame))
                return true;
            else
                return false;
        return false;
    }

    public final boolean isOverlapping(SpriteNode spritenode, SpriteNode spritenode1)
    {
        return frame.attacksTarget(spritenode.frame, spritenode1.frame);
    }

    public final boolean collidesVertically(SpriteNode spritenode, SpriteNode spritenode1)
    {
        if(isInRange(spritenode, spritenode1))
            if(frame.collidesWith(spritenode.frame, spritenode1.frame))
                return true;
            else
                return false;
        return false;
    }

    public final boolean collidesWithOffset(SpriteNode spritenode, short word0, SpriteNode spritenode1)
    {
        if(isInRange(spritenode, spritenode1))
            if(frame.collidesWithAction(spritenode.frame, word0, spritenode1.frame))
                return true;
            else
                return false;
        return false;
    }

    public final boolean isInRange(SpriteNode spritenode, SpriteNode spritenode1)
    {
        if(spritenode == null || spritenode1 == null)
            return false;
        if(Math.abs(spritenode.getY() - spritenode1.getY()) <= 15)
            return true;
        else
            return false;
    }

    public void applyProperty(String s, String s1)
    {
        if(s.equals("afile"))
            fileName =  s1;
        else
        if(s.equals("aid"))
        {
            itemId = ArgUtil.parseInt(s1, 0);
            if(frame != null)
                frame.setAction(itemId);
        } else
        if(s.equals("hue"))
        {
            hue = ArgUtil.parseInt(s1, 0);
        } else
        {
            super.applyProperty(s, s1);
        }
    }

    public final void releaseElement(SpriteNode spritenode)
    {
        if(spritenode == null)
            return;
        spritenode.onAttach();
    }

    // Получить свойство по имени
    public String getProperty(String s)
    {
        if(s.equals("afile"))
            return fileName;
        if(s.equals("aid"))
            return itemId + "";
        if(s.equals("hue"))
            return hue + "";
        else
            return super.getProperty(s);
    }

    public final void copyTo(SpriteNode spritenode)
    {
        if(spritenode == null)
            return;
        spritenode.itemId = itemId;
        spritenode.hue = hue;
        spritenode.fileName = fileName;
        spritenode.flags2 = flags2;
        spritenode.spriteData = spriteData;
        spritenode.frame = new Sprite(spritenode.spriteData);
        spritenode.frame.images = new Image[frame.images.length];
        for(int i = 0; i < frame.images.length; i++)
            spritenode.frame.images[i] = frame.images[i];

        super.copyFrom(spritenode);
    }

    // прибавочный строится по х ,у
    public final void addChild(String s, String s1)
    {
        child = new SpriteNode();
        child.applyProperty("afile", s);
        child.reset();
        child.setX(getX());
        child.setY(getY() - getFrameHeight() - getFootHeight());
        child.setFrame(ArgUtil.parseInt(s1, 0));
    }

    public final void removeChild()
    {
        if(child != null)
        {
            child.onAttach();
            child = null;
        }
    }

    public final boolean isBlocking(MapObject mapobject)
    {
        if(mapobject.type != 50 && mapobject.type != 53 && mapobject.type != 52 && mapobject.type != 70)
            return true;
        else
            return false;
    }

    public final boolean isPositionFree(int i, int j)
    {
        Vector vector = GameStage.instance.stageMap.getSpriteLayer();
        for(int k = 0; k < vector.size(); k++)
        {
            MapActor mapactor;
            if((mapactor = (MapActor)vector.elementAt(k)) != null && mapactor != this && !isBlocking(mapactor) && ArgUtil.intersects(mapactor.getPadding(), i + getPadding().x, j + getPadding().y, padding.width, padding.height))
                return true;
        }

        return false;
    }
};
