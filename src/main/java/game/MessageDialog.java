/*
 * A boxed dialog that shows wrapped, scrollable text and turns a confirm or cancel choice into a
 * game action chosen by type. Types 10, 11 and 17 wrap their lines in init; other types count
 * lines at first paint. Scrolling moves textY, the y of the first line, which copies the
 * ScrollBar's scrollOffset. confirm sets resultCode 14 and cancel sets 15.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import m.Main;

public final class MessageDialog extends Widget
{
	public int type;
	public int resultCode;
	public boolean autoClose;
	public StringBuffer text;
	public int fontHeight;
	public ScrollBar scrollBar;
	public int lineCount;
	public int textWidth;
	public int textX,textY;
	public int textHeight,viewHeight;
	public static boolean returnToMenu;
	public Font textFont;
	public Vector lines;
	public ItemInfo item;
	public MapNpc2 quest;
	public static boolean purchasing;
	public String message;

	public MessageDialog()
	{
		text=new StringBuffer();
		message="";
		textWidth=0;
		resultCode=0;
	}

	public MessageDialog(Widget parent,int type,String title,String msg,int x,int y)
	{
		super(x,y);
		text=new StringBuffer();
		message="";
		textWidth=0;
		resultCode=0;
		setButtons(-1,1);
		message=msg;
		text.append(msg);
		this.type=type;
		this.parent=parent;
		textY=contentTop;
		// The text area is the given y, less the header (contentTop-top) and 24 pixels kept at the
		// bottom; the other constructors keep 32.
		viewHeight=top+y-contentTop-21-3;
		init();
	}

	public MessageDialog(Widget parent,int type,String title,String msg,ItemInfo item)
	{
		super(GameConfig.panelBoxWidth,GameConfig.boxHeight);
		text=new StringBuffer();
		message="";
		textWidth=0;
		resultCode=0;
		setButtons(-1,1);
		message=msg;
		text.append(msg);
		this.type=type;
		this.parent=parent;
		textY=contentTop;
		viewHeight=top+height-contentTop-21-11;
		this.item=item;
		init();
	}

	public MessageDialog(Widget parent,int type,String title,String msg)
	{
		super(GameConfig.panelBoxWidth,GameConfig.boxHeight);
		text=new StringBuffer();
		message="";
		textWidth=0;
		resultCode=0;
		setButtons(-1,1);
		message=msg;
		text.append(msg);
		this.type=type;
		this.parent=parent;
		textY=contentTop;
		viewHeight=height-(contentTop-top)-21-11;
		init();
	}

	public final void init()
	{
		// There are 13 pixels of margin on each side, matching textX=left+13. Overflowing text is
		// rewrapped 14 pixels narrower to make room for the bar, so width 200 gives 174, then 160.
		textWidth=width-26;
		if(type==10||type==11||type==17)
		{
			lines=ArgUtil.wrapText(message,textWidth);
			textHeight=lines.size()*GameConfig.smallFont.getHeight();
			// leave room for the scroll bar when the text does not fit
			if(textHeight>viewHeight){textWidth=textWidth-8-6;lines=ArgUtil.wrapText(message,textWidth);textHeight=lines.size()*GameConfig.smallFont.getHeight();}
		}
	}

	public final void paint(Graphics g)
	{
		super.paint(g);
		// A Font can only be read from a Graphics, so fontHeight and textX are fixed at the first
		// paint.
		if(textFont==null)
		{
			textFont=g.getFont();
			fontHeight=textFont.getHeight();
			textX=super.left+13;
		}
		g.setColor(1192744);
		if(type==10||type==11||type==17)
		{
			paintLines(g);
			return;
		}
		paintText(g);
	}

	public final void paintText(Graphics g)
	{
		String full;
		// Lines are measured only once, with the same narrowing as init when the text overflows.
		if(lineCount==0)
		{
			lineCount=TextUtil.countLines(text.toString(),textWidth);
			textHeight=lineCount*fontHeight;
			if(textHeight>viewHeight){textWidth=textWidth-8-6;lineCount=TextUtil.countLines(text.toString(),textWidth);textHeight=lineCount*fontHeight;}
		}
		g.setClip(super.left,contentTop,width,viewHeight);
		// The bar is built once, and its starting offset textY becomes its top limit.
		if(scrollBar==null)scrollBar=new ScrollBar(super.left+width-6-8,contentTop,textHeight,viewHeight,fontHeight,textY,this);
		if(scrollBar.pageCount>0)
		{
			scrollBar.paint(g);
			g.setColor(1192744);
			full=text.toString();
			TextUtil.drawWrapped(g,full,textX,textY,textWidth);
		}
		else if(type==16)
		{
			full=text.toString();
			if(lineCount==1)TextUtil.drawWrapped(g,full,textX,textY,textWidth);
			else TextUtil.drawWrapped(g,full,textX,textY,textWidth);
		}
		else TextUtil.drawWrapped(g,text.toString(),textX,textY,textWidth);
		ArgUtil.resetClip(g);
	}

	public final void paintLines(Graphics g)
	{
		g.setClip(super.left,contentTop,width,viewHeight);
		if(scrollBar==null)scrollBar=new ScrollBar(super.left+width-6-8,contentTop,textHeight,viewHeight,fontHeight,textY,this);
		if(scrollBar.pageCount>0)scrollBar.paint(g);
		int y=textY;
		for(int i=0;i<lines.size();i++)
		{
			g.drawString((String)lines.elementAt(i),textX,y,20);
			y+=fontHeight;
		}
		ArgUtil.resetClip(g);
	}

	public final void onKeyPressed(int keyCode,int action)
	{
		if(action==99){confirm();return;}
		if(action==98){cancel();return;}
		switch(action)
		{
		// Action 1 moves the offset back toward the top and 6 moves it one fontHeight step
		// further; setOffset clamps the value before textY takes it.
		case 1:
			if(scrollBar!=null&&scrollBar.currentPage>0){scrollBar.scrollOffset+=scrollBar.stepSize;scrollBar.setOffset(scrollBar.scrollOffset);textY=scrollBar.scrollOffset;}
			break;
		case 6:
			if(scrollBar!=null&&scrollBar.currentPage<scrollBar.pageCount){scrollBar.scrollOffset-=scrollBar.stepSize;scrollBar.setOffset(scrollBar.scrollOffset);textY=scrollBar.scrollOffset;}
			break;
		case 8:
			if(autoClose){hide();return;}
			break;
		}
	}

	public final void onKeyUp(int keyCode,int action){}

	public final void onPointerDown(int x,int y)
	{
		super.onPointerDown(x,y);
		// After the base class handles the press, state 1 confirms and state 2 cancels.
		if(state==1){confirm();return;}
		if(state==2){cancel();return;}
		if(scrollBar!=null)
		{
			int hit;
			// Hit 1 moves the text a step back toward its start and hit 2 a step further. textY
			// only follows while there are pages.
			if((hit=scrollBar.pressAt(x,y))==1)scrollBar.scrollOffset+=scrollBar.stepSize;
			else if(hit==2)scrollBar.scrollOffset-=scrollBar.stepSize;
			else if(autoClose&&hit==3){hide();}
			if(scrollBar.pageCount>0)textY=scrollBar.scrollOffset;
		}
		if(autoClose)hide();
	}

	public final void onPointerDragged(int x,int y)
	{
		if(scrollBar!=null&&scrollBar.pageCount>0){scrollBar.drag(x,y);textY=scrollBar.scrollOffset;}
	}

	public final void confirm()
	{
		// Returns without effect when the soft button on the confirm side is -1; which side that
		// is depends on GameCanvas.keysSwapped.
		if(GameCanvas.keysSwapped&&rightButton==-1||!GameCanvas.keysSwapped&&leftButton==-1)return;
		resultCode=14;
		// Type 16 passes key 99 to GameStage and 17 flags the purchase and broadcasts close. Types
		// 3 to 6 grant their reward only when ArgUtil.pay(2) succeeds: double experience, five
		// levels (with experience filled to nextExp at level 60), 20000 coins, or bag capacity 90.
		if(type==16)GameStage.instance.onDialogKey(99,0);
		else if(type==17){purchasing=true;sendClose();}
		else if(type==3){if(ArgUtil.pay(2)){GameStage.player.doubleExp=true;Widget.showToast("\u8d2d\u4e70\u6210\u529f!|\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u6863!");}}
		else if(type==4){if(ArgUtil.pay(2)){GameStage.player.levelUpBy(5);if(GameStage.player.level==60)GameStage.player.exp=GameStage.player.nextExp;Widget.showToast("\u8d2d\u4e70\u6210\u529f!|\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u6863!");}}
		else if(type==5){if(ArgUtil.pay(2)){GameStage.player.coin+=20000;Widget.showToast("\u8d2d\u4e70\u6210\u529f!|\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u6863!");}}
		else if(type==6){if(ArgUtil.pay(2)){GameStage.player.bagCapacity=90;Widget.showToast("\u8d2d\u4e70\u6210\u529f!|\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u6863!");}}
		else if(type==13)
		{
			int r;
			// collectItem runs before payment; a result of -1 or -2 shows its own toast and skips
			// payment. On success, hasFlag items report through GameStage, remove their map object
			// at tempIndex and add extraText to the box value.
			if((r=GameStage.player.collectItem(item,((ItemInfo)item).buyNum,1))==-1){if(item.hasFlag)GameStage.showToast("\u8d2d\u4e70\u5931\u8d25!");else Widget.showToast("\u8d2d\u4e70\u5931\u8d25!");}
			else if(r==-2){if(item.hasFlag)GameStage.showToast("\u5305\u88f9\u5df2\u6ee1!");else Widget.showToast("\u5305\u88f9\u5df2\u6ee1!");}
			else if(ArgUtil.pay(2))
			{
				if(item.hasFlag){GameStage.showToast("\u8d2d\u4e70\u6210\u529f!|\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u6863!");GameStage.instance.stageMap.markObjectDeleted(((ItemInfo)item).tempIndex);GameStage.instance.stageMap.addBoxValue(item.extraText);}
				else Widget.showToast("\u8d2d\u4e70\u6210\u529f!|\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u6863!");
			}
		}
		else if(type==19)
		{
			if(quest!=null&&ArgUtil.pay(2)){GameStage.player.onChestPurchased();quest.openChest();GameStage.showToast("\u8d2d\u4e70\u6210\u529f!|\u8bf7\u6ce8\u610f\u53ca\u65f6\u5b58\u6863!");}
		}
		else if(returnToMenu)
		{
			// The static flag is used only once: payment revives the player, and otherwise a new
			// main menu replaces the stage.
			returnToMenu=false;
			if(ArgUtil.pay(2))GameStage.player.reviveSelf();
			else{MainMenuStage menu=new MainMenuStage(true);Main.canvas.setStage(menu);}
		}
		hide();
	}

	public final void sendClose(){hide();ParamMap msg=new ParamMap();msg.code=2048;EventBus.dispatchEvent(msg);}

	public final void cancel()
	{
		// This guard mirrors confirm for the cancel side. The dialog hides before any follow-up,
		// and type 16 reports key 98.
		if(!GameCanvas.keysSwapped&&rightButton==-1||GameCanvas.keysSwapped&&leftButton==-1)return;
		resultCode=15;
		hide();
		if(type==16)GameStage.instance.onDialogKey(0,98);
		if(type==17){purchasing=false;sendClose();}
		if(returnToMenu){returnToMenu=false;MainMenuStage menu=new MainMenuStage(true);Main.canvas.setStage(menu);}
	}
}
