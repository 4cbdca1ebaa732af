/*
 * Runs a full-screen canvas with a strip of tabs along the top, each tab a CanvasItem. Only the
 * selected tab's commands are attached to the canvas; keys, pointer events and commands are routed
 * to that tab, and its content is drawn shifted below the strip. Tab images are sized from the
 * screen width and rebuilt when the canvas size changes.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class TabbedScreen extends CommandCanvas implements CommandListener{
	
	public static Font smallFont=Font.getFont(
		Font.FACE_PROPORTIONAL,
		Font.STYLE_PLAIN,
		Font.SIZE_SMALL
	);
	private static int tabPadding=0;
	private static int tabHeight=smallFont.getHeight()+2;
	public static int tabTextColor=2;
	private CanvasItem[]tabs;
	private int selectedTab=0;
	private boolean active;
	private Image selectedTabImage;
	private Image tabImage;
	private ImageFilter imageTarget;
	/**
	 * Static, so every instance shares these sizes, and each constructor overwrites them.
	 */
	static int width;
	static int contentHeight;
	public TabbedScreen(int tabCount,ImageFilter imageFilter){
		super.setFullScreenMode(true);
		this.width=super.getWidth();
		this.contentHeight=super.getHeight()-tabHeight;
		// Fixed capacity; at most tabCount tabs can be added.
		tabs=new CanvasItem[tabCount];
		imageTarget=imageFilter;
		createTabImages();
	}
	public final void addTab(CanvasItem tab){
		int index=0;
		// Fills the first empty slot, so tabs appear in the order they are added.
		while(tabs[index]!=null){
			index++;
		}
		tabs[index]=tab;
		// Only the first tab is shown when added; later tabs get their commands through selectTab.
		if(index==0){
			for(int i1=0;i1<tabs[0].commands.size();i1++){
				super.addCommand((Command)tabs[0].commands.elementAt(i1));
			}
			tabs[0].onShow();
		}
	}
	/**
	 * Returns the area below the tab strip, not the full canvas height.
	 */
	public int getHeight(){
		return contentHeight;
	}
	public int getWidth(){
		return width;
	}
	public final void createTabImages(){
		// Each tab is a full width divided by capacity, even when fewer tabs have been added.
		selectedTabImage=Image.createImage(getWidth()/tabs.length,tabHeight);
		tabImage=Image.createImage(getWidth()/tabs.length,tabHeight);
		if(imageTarget!=null){
			imageTarget.drawUnselectedTab(tabImage);
			imageTarget.drawSelectedTab(selectedTabImage);
		}
	}
	protected final void paintContent(Graphics g){
		// Catches size changes such as rotation and rebuilds the tab images to fit.
		if(super.getWidth()!=width||super.getHeight()-tabHeight!=contentHeight){
			width=super.getWidth();
			contentHeight=super.getHeight()-tabHeight;
			createTabImages();
		}
        int tabWidth=getWidth()/tabs.length;
		g.setColor(0xffffff);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setFont(smallFont);
		int x=0;
		for(int i=0;i<tabs.length&&tabs[i]!=null;i++){
			if(i==selectedTab){
				g.drawImage(selectedTabImage,x,0,Graphics.TOP|Graphics.LEFT);
			}else{
				g.drawImage(tabImage,x,0,Graphics.TOP|Graphics.LEFT);
			}
			g.setColor(tabTextColor);
			g.drawString(
				tabs[i].title,
				x+3,
				0,
				Graphics.TOP|Graphics.LEFT
			);
			x+=tabWidth;
		}
		// The selected tab paints in its own coordinates starting under the strip; the translation
		// and color are then put back.
		g.translate(0,tabHeight);
		int color = g.getColor();
		tabs[this.selectedTab].paintScrollbar(g);
		g.translate(0,-tabHeight);
		g.setColor(color);
	}
	public void onUnhandledKey(int KeyCode) {
		int action=getGameAction(KeyCode);
		// The tab sees the key first; -1 means it did not use it, and only then do LEFT and RIGHT
		// switch tabs.
		if(tabs[this.selectedTab].onKeyPressed(KeyCode)==-1){
			if((action==Canvas.RIGHT)&&this.selectedTab<this.tabs.length-1&&tabs[this.selectedTab+1]!=null){
				selectTab(this.selectedTab+1);
			}else if(action==Canvas.LEFT&&this.selectedTab>0){
				selectTab(this.selectedTab-1);
			}
		}
		repaint();
	}
	public final void selectTab(int selectedTab){
		// The old tab's commands and onHide must run before the index changes, since they are
		// found through selectedTab.
		for(int i1=0;i1<tabs[this.selectedTab].commands.size();i1++){
			super.removeCommand((Command)tabs[this.selectedTab].commands.elementAt(i1));
		}
		tabs[this.selectedTab].onHide();
		this.selectedTab=selectedTab;
		for(int i1=0;i1<tabs[this.selectedTab].commands.size();i1++){
			super.addCommand((Command)tabs[this.selectedTab].commands.elementAt(i1));
		}
		tabs[this.selectedTab].onShow();
	}
	public final void setActive(boolean value){
		this.active=value;
	}
	protected final void onKeyReleased(int KeyCode) {
		tabs[this.selectedTab].onKeyReleased();
		repaint();
	}
	public void commandAction(Command command,Displayable disp) {
		// Commands are dropped until setActive(true) has been called.
		if(this.active){
			if(tabs[selectedTab].commandListener!=null){
				tabs[selectedTab].commandListener.commandAction(command,disp);
			}
		}
	}
	public final boolean isCurrentTab(CanvasItem topItem){
		if(topItem==tabs[selectedTab])
			return true;
		return false;
	}
	public final int toContentY(int y){
		return super.toContentY(y)+tabHeight;
	}
	public final boolean onPointer(byte eventCode,int pX,int pY,int startX,int startY){
		if(eventCode==1&&pY<selectedTabImage.getHeight()){
			for(int i=0;i<tabs.length&&tabs[i]!=null;i++){
				// Picks the first column whose right edge is past pX: width 240 with 3 tabs gives
				// 80 each, so pX 170 selects tab 2.
				if(((i+1)*selectedTabImage.getWidth())>pX){
					selectTab(i);
					repaint();
					return true;
				}
			}
			return false;
		}
		// Events outside a strip press are passed on with y values shifted into the tab's
		// coordinates.
		return tabs[selectedTab].handlePointerWithScrollbar(eventCode,pX,pY-tabHeight,startX,startY-tabHeight);
	}

}
